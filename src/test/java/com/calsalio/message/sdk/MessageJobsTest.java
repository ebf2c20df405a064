/*
 * Opens each message screen as its caller would, against the test cloud server, and checks what it
 * shows and what a tap changes on the server. Results are read back from the server with
 * cloud.messages, by type: 0 for the system list, 1 for friends, 2 for device shares and 3 for
 * invitations, as the tests use them. Rows are read with MsgCloud's rows helper, and waitFor waits
 * for answers to arrive. tearDown stops the server after every test.
 */
package com.calsalio.message.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.base.RxBus;
import com.calsalio.message.sdk.ui.base.MsgWebViewActivity;
import com.calsalio.message.sdk.ui.messageMain.HetMsgMainActivity;
import com.calsalio.message.sdk.ui.messageTypeList.device.HetMsgDeviceActivity;
import com.calsalio.message.sdk.ui.messageTypeList.device.HetMsgDeviceInviteActivity;
import com.calsalio.message.sdk.ui.messageTypeList.friends.HetMsgFriendActivity;
import com.calsalio.message.sdk.ui.messageTypeList.invitation.HetMsgInvitationActivity;
import com.calsalio.message.sdk.ui.messageTypeList.operation.HetOperateMsgActivity;
import com.calsalio.message.sdk.ui.messageTypeList.system.HetMsgSysActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import static com.calsalio.message.sdk.MsgCloud.rows;
import static com.calsalio.message.sdk.MsgCloud.text;
import static com.calsalio.message.sdk.MsgCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message screens, each started by the intent its caller sends, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    private final MsgCloud cloud = new MsgCloud();

    @After
    public void tearDown() {
        cloud.server.stop();
    }

    @Test
    public void typeRowsShowUnreadCountAndFriendlyTimeAndOpenTheirList() {
        // The main screen needs no intent extras.
        HetMsgMainActivity a = AppEnv.build(HetMsgMainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_message_main);
        // One row for each of the five message types.
        waitFor(() -> rows(rv).size() == 5);
        View sys = rows(rv).get(0);
        assertEquals("System messages", text(sys, R.id.tv_title));
        assertEquals("Welcome to Smart...", text(sys, R.id.tv_description));
        assertEquals("12", text(sys, R.id.tv_unread));
        // The time is shown relative to now, not as a date.
        assertEquals("30 min ago", text(sys, R.id.tv_createtime));
        assertEquals("1", text(rows(rv).get(1), R.id.tv_unread));

        sys.performClick();
        // A type row opens its own list screen.
        assertEquals(HetMsgSysActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Activities", text(rows(rv).get(4), R.id.tv_title));
        rows(rv).get(4).performClick();
        // The fifth row, "Activities", opens the operations list.
        assertEquals(HetOperateMsgActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemListPagesDeletesOnLongPressAndOpensAMessagePage() {
        HetMsgSysActivity a = MsgCloud.openList(HetMsgSysActivity.class, R.id.xRecyclerView);
        RecyclerView rv = a.findViewById(R.id.xRecyclerView);
        // The first page holds 10 of the 12 system messages, and onLoadMore brings the other 2.
        waitFor(() -> rows(rv).size() == 10);
        a.onLoadMore();
        waitFor(() -> rows(rv).size() == 12);
        assertEquals("Survey invitation", text(rows(rv).get(11), R.id.tv_title));

        // A long press asks for confirmation before deleting.
        rows(rv).get(1).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
        waitFor(() -> rows(rv).size() == 11);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(11, cloud.messages(0).size());
        // The row that was third moves up to second after the delete.
        assertEquals("Service update", text(rows(rv).get(1), R.id.tv_title));

        rows(rv).get(0).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        MsgWebViewActivity web = AppEnv.build(MsgWebViewActivity.class, page).setup().get();
        WebView view = (WebView) ((LinearLayout) web.findViewById(R.id.ll_root)).getChildAt(0);
        // The page opens the message's businessParam with "&isapp=true" added.
        assertEquals(cloud.messages(0).get(0).get("businessParam").getAsString() + "&isapp=true",
                shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void twoSystemDeletesAnsweredTogetherRemoveTheirOwnRows() throws InterruptedException {
        HetMsgSysActivity a = MsgCloud.openList(HetMsgSysActivity.class, R.id.xRecyclerView);
        RecyclerView rv = a.findViewById(R.id.xRecyclerView);
        waitFor(() -> rows(rv).size() == 10);
        // the second delete starts before the first answer is handled
        for (int row = 1; row <= 2; row++) {
            // Thread.sleep does not run the main looper, so both delete answers are queued before
            // the list handles either one.
            rows(rv).get(row).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.tv_common_dialog_confirm).performClick();
            long end = System.nanoTime() + 5_000_000_000L;
            while (cloud.messages(0).size() != 12 - row && System.nanoTime() < end) Thread.sleep(20);
            assertEquals(12 - row, cloud.messages(0).size());
        }
        waitFor(() -> rows(rv).size() == 8);
        // Removing the original second and third rows leaves the first row, followed by the
        // fourth: each answer removed its own row.
        assertEquals("Welcome to Smart", text(rows(rv).get(0), R.id.tv_title));
        assertEquals("Shoe care tips", text(rows(rv).get(1), R.id.tv_title));
    }

    @Test
    public void acceptingAFriendTurnsTheRowAccepted() {
        HetMsgFriendActivity a = MsgCloud.openList(HetMsgFriendActivity.class, R.id.swipeMenuRecyclerView);
        RecyclerView rv = a.findViewById(R.id.swipeMenuRecyclerView);
        waitFor(() -> rows(rv).size() == 1);
        View accept = rows(rv).get(0).findViewById(R.id.tv_accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        waitFor(() -> "Accepted".equals(text(rows(rv).get(0), R.id.tv_accept)));
        assertFalse(rows(rv).get(0).findViewById(R.id.tv_accept).isEnabled());
        // On the server, status 2 marks the request as accepted.
        assertEquals(2, cloud.messages(1).get(0).get("status").getAsInt());
    }

    @Test
    public void aFriendRequestAnsweredElsewhereIsRefusedAndTheRowStays() {
        HetMsgFriendActivity a = MsgCloud.openList(HetMsgFriendActivity.class, R.id.swipeMenuRecyclerView);
        RecyclerView rv = a.findViewById(R.id.swipeMenuRecyclerView);
        waitFor(() -> rows(rv).size() == 1);
        // The request is marked as accepted on the server first, so the accept call is refused.
        cloud.messages(1).get(0).addProperty("status", 2);
        rows(rv).get(0).findViewById(R.id.tv_accept).performClick();
        waitFor(() -> "Failed to accept the friend request".equals(ShadowToast.getTextOfLatestToast()));
        // A refused accept leaves the button as it was.
        assertEquals("Accept", text(rows(rv).get(0), R.id.tv_accept));
    }

    @Test
    public void invitationsListAndDelete() {
        HetMsgInvitationActivity a = MsgCloud.openList(HetMsgInvitationActivity.class, R.id.swipeMenuRecyclerView);
        RecyclerView rv = a.findViewById(R.id.swipeMenuRecyclerView);
        waitFor(() -> rows(rv).size() == 2);
        rows(rv).get(0).findViewById(R.id.btDelete).performClick();
        waitFor(() -> rows(rv).size() == 1);
        assertEquals("Ann invites you ...", text(rows(rv).get(0), R.id.tv_description));
        // The server keeps only the invitation that was not deleted.
        assertEquals(1, cloud.messages(3).size());
    }

    @Test
    public void acceptingASharedDeviceAddsItToTheUsersDevices() {
        HetMsgDeviceActivity list = MsgCloud.openList(HetMsgDeviceActivity.class, R.id.swipeMenuRecyclerView);
        RecyclerView rv = list.findViewById(R.id.swipeMenuRecyclerView);
        waitFor(() -> rows(rv).size() == 1);
        assertEquals("Tom invites you to control a device", text(rows(rv).get(0), R.id.tv_title));
        rows(rv).get(0).performClick();
        Intent invite = shadowOf(list).getNextStartedActivity();
        HetMsgDeviceInviteActivity a = AppEnv.build(HetMsgDeviceInviteActivity.class, invite).setup().get();
        // The invite screen loads the device's details before the user can agree.
        waitFor(() -> "Hall cabinet".equals(text(a.getWindow().getDecorView(), R.id.tv_device_name)));

        List<Object> bound = new ArrayList<>();
        // Listens on "device_bind" during the agree, and unregisters afterwards so that a later
        // test does not receive these events.
        Observable<Object> sub = RxBus.getInstance().register("device_bind", bound::add);
        a.findViewById(R.id.btn_agree).performClick();
        waitFor(a::isFinishing);
        RxBus.getInstance().unregister("device_bind", sub);

        JsonObject device = null;
        for (JsonObject d : cloud.server.state.devices(MsgCloud.USER)) {
            if (d.get("deviceId").getAsString().equals("20001-cabinet")) device = d;
        }
        // Agreeing adds the device to the user's devices as shared (share 1).
        assertEquals(1, device.get("share").getAsInt());
        assertEquals(2, cloud.messages(2).get(0).get("status").getAsInt());
        // The bus event carries the id of the device that was bound.
        assertTrue(bound.contains("20001-cabinet"));
    }

    @Test
    public void theMessageListShowsUnderItsTitleBar() {
        HetMsgMainActivity a = AppEnv.build(HetMsgMainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_message_main);
        // Waits on the adapter's count, since the rows helper would do its own layout.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        // laid out by the window, not by the rows helper
        assertTrue(rv.getGlobalVisibleRect(new Rect()));
    }
}
