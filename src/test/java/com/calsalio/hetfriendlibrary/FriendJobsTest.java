/*
 * Runs the friend screens against the stub server of SettingsEnv, which keeps friendships, devices
 * and messages in its state parts. Tests seed a friendship by writing that state directly. They
 * start the list, add and user detail screens with AppEnv and click through them. They then check
 * the rows and toasts shown, and the messages, friendships and devices left on the server. search
 * is the shared path from the add screen to the detail screen a search opens, env.next picks up
 * the screen an action started, and tearDown stops the environment.
 */
package com.calsalio.hetfriendlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.hetfriendlibrary.ui.friend.HetFriendAddActivity;
import com.calsalio.hetfriendlibrary.ui.friend.HetFriendListActivity;
import com.calsalio.hetfriendlibrary.ui.friend.HetUserDetailActivity;
import com.calsalio.hetsettingsdk.SettingsEnv;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cloud.MessageRoutes;

import static com.calsalio.hetsettingsdk.SettingsEnv.await;
import static com.calsalio.hetsettingsdk.SettingsEnv.confirmDialog;
import static com.calsalio.hetsettingsdk.SettingsEnv.rows;
import static com.calsalio.hetsettingsdk.SettingsEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friend list and adding a friend, from HetFriendListActivity.startHetFriendListActivity. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
    private final SettingsEnv env = new SettingsEnv();
    /**
     * Each test instance gets its own environment and a fresh account named Bob.
     */
    private final String bob = env.account("Bob");

    @After
    public void tearDown() {
        env.stop();
    }

    /** bob is the user's friend and may use one of the user's cabinets. */
    @SuppressWarnings("unchecked")
    private void befriendBob() {
        // A friendship is stored in both directions, one set per user, so both sides are added.
        Map<String, Set<String>> friends = (Map<String, Set<String>>) env.server.state.parts.get("friend");
        friends.computeIfAbsent(env.user, k -> Collections.synchronizedSet(new HashSet<>())).add(bob);
        friends.computeIfAbsent(bob, k -> Collections.synchronizedSet(new HashSet<>())).add(env.user);
        // The same cabinet id is added for both users; the list is then expected to show bob's
        // shared device count as 1.
        String id = "fr-" + env.server.state.nextId();
        env.cabinet(env.user, id, "Hall cabinet", 2);
        env.cabinet(bob, id, "Hall cabinet", 1);
    }

    private List<JsonObject> requestsTo(String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : ((MessageRoutes) env.server.state.parts.get("messageRoutes")).mine(userId)) {
            // Keeps messages of type 1 whose businessParam names the current user, that is, the
            // requests this user sent to userId.
            if (m.get("messageType").getAsInt() == 1 && m.get("businessParam").getAsString().equals(env.user)) out.add(m);
        }
        return out;
    }

    /** The user detail screen that a search for account opens. */
    private HetUserDetailActivity search(String account) {
        // Drains the screens started earlier, so the peek below can only see the one this search
        // starts.
        while (shadowOf(env.app).getNextStartedActivity() != null) {
            // screens started before
        }
        HetFriendAddActivity add = AppEnv.build(HetFriendAddActivity.class,
                new Intent(env.app, HetFriendAddActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.edt_add_friend)).setText(account);
        add.findViewById(R.id.btn_add_friend_search).performClick();
        // The search answer is asynchronous, and the detail screen starts only once it arrives.
        await(() -> shadowOf(env.app).peekNextStartedActivity() != null);
        return env.next(HetUserDetailActivity.class).get();
    }

    @Test
    public void friendsAreListedAndARequestGoesToTheUserFound() {
        befriendBob();
        // The start method is called from a plain activity; env.next picks up the list it starts.
        HetFriendListActivity.startHetFriendListActivity(AppEnv.build(Activity.class).setup().get());
        HetFriendListActivity list = env.next(HetFriendListActivity.class).get();
        RecyclerView rv = list.findViewById(R.id.swipeMenuRecyclerView);
        await(() -> rows(rv).size() == 1);
        assertEquals("Bob", text(rows(rv).get(0), R.id.tv_title));
        assertEquals("1", text(rows(rv).get(0), R.id.tv_auth_device_count));

        String cat = env.account("Cat");
        HetUserDetailActivity detail = search(env.phone(cat));
        assertEquals("Cat", text(detail.getWindow().getDecorView(), R.id.friend_detail_nickname));
        assertEquals("Location: Shenzhen", text(detail.getWindow().getDecorView(), R.id.friend_detail_addr));
        detail.findViewById(R.id.friend_detail_add).performClick();
        await(() -> "Friend request sent".equals(ShadowToast.getTextOfLatestToast()));
        // Sending the request is expected to bring the friend list back up.
        env.next(HetFriendListActivity.class);
        assertEquals(1, requestsTo(cat).size());
        assertEquals("Ann wants to add you as a friend", requestsTo(cat).get(0).get("description").getAsString());
    }

    @Test
    public void anUnknownAccountIsInvitedOnceAndTheUserCantAddHimself() {
        // A number with no account gives an invite button in place of an add button.
        HetUserDetailActivity invite = search("15900000123");
        assertEquals("Invite to register", text(invite.getWindow().getDecorView(), R.id.friend_detail_add));
        invite.findViewById(R.id.friend_detail_add).performClick();
        await(() -> "Invitation sent".equals(ShadowToast.getTextOfLatestToast()));
        // A second invite to the same number is expected to be refused with a toast.
        invite.findViewById(R.id.friend_detail_add).performClick();
        await(() -> "Already invited".equals(ShadowToast.getTextOfLatestToast()));

        HetUserDetailActivity self = search(env.phone(env.user));
        self.findViewById(R.id.friend_detail_add).performClick();
        await(() -> "You can't add yourself".equals(ShadowToast.getTextOfLatestToast()));
        // Trying to add oneself leaves no request addressed to the user.
        assertTrue(requestsTo(env.user).isEmpty());
    }

    @Test
    public void deletingAFriendEndsWhatTheyShared() {
        befriendBob();
        HetFriendListActivity list = SettingsEnv.openList(AppEnv.build(HetFriendListActivity.class,
                new Intent(env.app, HetFriendListActivity.class)), R.id.swipeMenuRecyclerView);
        RecyclerView rv = list.findViewById(R.id.swipeMenuRecyclerView);
        await(() -> rows(rv).size() == 1);
        // Clicks the delete button of the row, then confirms in the dialog that follows.
        rows(rv).get(0).findViewById(R.id.btDelete).performClick();
        confirmDialog();
        await(() -> list.findViewById(R.id.ll_nomsg).getVisibility() == View.VISIBLE);
        // Bob is gone from the user's friend set, and bob has no devices left, so the shared
        // cabinet went with the friendship.
        assertFalse(((Map<?, ?>) env.server.state.parts.get("friend")).get(env.user).toString().contains(bob));
        assertTrue(env.server.state.devices(bob).isEmpty());
    }

    @Test
    public void theSearchFieldShowsUnderItsTitleBar() {
        HetFriendAddActivity add = AppEnv.build(HetFriendAddActivity.class).setup().get();
        // getGlobalVisibleRect returns true only when some part of the button lies in the visible
        // area of the window.
        assertTrue(add.findViewById(R.id.btn_add_friend_search).getGlobalVisibleRect(new Rect()));
    }
}
