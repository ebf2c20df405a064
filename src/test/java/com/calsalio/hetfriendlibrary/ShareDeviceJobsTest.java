/*
 * Drives the device-sharing screens under Robolectric against the SettingsEnv server state. The
 * constructor seeds two cabinets for the signed-in user and one for Bob. Each test then launches a
 * screen from a bare caller activity, polls the RecyclerView rows, and clicks through. It checks
 * both the toasts and the records the server now holds. One test covers the invite flow and its
 * single invitation message. The other covers taking a device back from Bob while Cat keeps hers.
 */
package com.calsalio.hetfriendlibrary;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.hetfriendlibrary.ui.share.HetShareDeviceInviteActivity;
import com.calsalio.hetfriendlibrary.ui.share.HetShareDeviceListActivity;
import com.calsalio.hetsettingsdk.SettingsEnv;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cloud.MessageRoutes;

import static com.calsalio.hetsettingsdk.SettingsEnv.await;
import static com.calsalio.hetsettingsdk.SettingsEnv.rows;
import static com.calsalio.hetsettingsdk.SettingsEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing the user's devices with a friend, as the friend's device list opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceJobsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own environment
     * and its own seeded cabinets.
     */
    private final SettingsEnv env = new SettingsEnv();
    private final String bob = env.account("Bob");
    private final Activity caller = AppEnv.build(Activity.class).setup().get();
    /**
     * Ids come from the server state's counter, so the two cabinets never share an id. The test
     * later matches businessParam against this exact string.
     */
    private final String hall = "sh-" + env.server.state.nextId();
    private final String bedroom = "sh-" + env.server.state.nextId();

    public ShareDeviceJobsTest() {
        env.cabinet(env.user, hall, "Hall cabinet", 2);
        env.cabinet(env.user, bedroom, "Bedroom cabinet", 2);
        // bob already uses the bedroom cabinet
        env.cabinet(bob, bedroom, "Bedroom cabinet", 1);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void sharingADeviceSendsTheFriendAnInvitation() {
        HetShareDeviceInviteActivity.startHetShareDeviceInviteActivity(caller, bob);
        HetShareDeviceInviteActivity a = env.next(HetShareDeviceInviteActivity.class).get();
        RecyclerView rv = a.findViewById(R.id.rv_device_invite);
        // Exactly one row is expected, the hall cabinet, because Bob already has the bedroom one.
        await(() -> rows(rv).size() == 1);
        assertEquals("Hall cabinet", text(rows(rv).get(0), R.id.tv_title));
        // Pressing invite with nothing ticked must be refused with a toast, and the screen stays
        // open for the second attempt.
        a.findViewById(R.id.btn_device_invite).performClick();
        assertEquals("Please choose the devices to share", ShadowToast.getTextOfLatestToast());

        ((CheckBox) rows(rv).get(0).findViewById(R.id.checkbox_device)).setChecked(true);
        a.findViewById(R.id.btn_device_invite).performClick();
        // The screen finishes only after the invite succeeds, so waiting on isFinishing orders the
        // server checks after the send.
        await(a::isFinishing);
        assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
        List<JsonObject> invitations = new ArrayList<>();
        // Keeps Bob's messages of type 2 whose businessParam is the hall id. A count of exactly
        // one shows the invitation went out once.
        for (JsonObject m : ((MessageRoutes) env.server.state.parts.get("messageRoutes")).mine(bob)) {
            if (m.get("messageType").getAsInt() == 2 && m.get("businessParam").getAsString().equals(hall)) invitations.add(m);
        }
        assertEquals(1, invitations.size());
        assertEquals("Ann shares the Smart shoe cabinet \"Hall cabinet\" with you", invitations.get(0).get("description").getAsString());
    }

    @Test
    public void theSharedListTakesADeviceBackFromThatFriendOnly() {
        String cat = env.account("Cat");
        // Cat also holds the bedroom cabinet, so the delete can be shown to remove Bob's link
        // alone.
        env.cabinet(cat, bedroom, "Bedroom cabinet", 1);
        HetShareDeviceListActivity.startHetShareDeviceListActivity(caller, bob, "1");
        HetShareDeviceListActivity a = env.nextList(HetShareDeviceListActivity.class, R.id.rv_share_device_main);
        RecyclerView rv = a.findViewById(R.id.rv_share_device_main);
        await(() -> rows(rv).size() == 1);
        assertEquals("Bedroom cabinet", text(rows(rv).get(0), R.id.tv_title));
        rows(rv).get(0).findViewById(R.id.btDelete).performClick();
        // Waits on the server first and on the rows second, since the row goes only once the list
        // reloads after the deletion.
        await(() -> env.server.state.devices(bob).isEmpty());
        await(() -> rows(rv).isEmpty());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, env.server.state.devices(cat).size());
    }
}
