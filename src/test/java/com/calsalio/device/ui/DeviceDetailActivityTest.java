/*
 * Drives DeviceDetailActivity through DeviceUiEnv against records in the server state, opening
 * each follow-on screen from the click that starts it. The tests edit the server's JSON record
 * directly, both to set up data that differs from the launch extra and to check what the screens
 * sent. A name set on the server wins over the extra, a rename is trimmed and stored, and a blank
 * name is refused with a toast. A room move is saved, an unbind deletes the record and finishes
 * the screen, and a record removed before launch brings up a dialog. To see fresh values the tests
 * pause and resume the screen, then wait for the new text.
 */
package com.calsalio.device.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calsalio.device.DeviceCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SDK detail screen: device info from the server, rename round trip, unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {
    private DeviceUiEnv env;

    @Before
    public void setUp() {
        env = new DeviceUiEnv();
    }

    private static String text(DeviceDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Finds the user's device record by deviceId, or returns null when it is absent. The object
     * returned is the entry in the server's list, so edits to it change what the server serves.
     */
    private JsonObject record(String deviceId) {
        for (JsonObject d : env.server.state.devices(env.user)) {
            if (d.get("deviceId").getAsString().equals(deviceId)) return d;
        }
        return null;
    }

    @Test
    public void showsTheDeviceAndRenamesIt() {
        DeviceBean device = env.ownCabinet("Cabinet A");
        // The record is renamed after the DeviceBean was made, so the extra says Cabinet A while
        // the server says Cabinet B.
        record(device.getDeviceId()).addProperty("deviceName", "Cabinet B");
        ActivityController<DeviceDetailActivity> detail = DeviceUiEnv.detail(device);
        DeviceDetailActivity a = detail.get();
        // the server's details, not the extra's
        waitFor(() -> text(a, R.id.device_detail_name).equals("Cabinet B"));
        // These values come from cabinet(): device_detail_nickname shows productCode 2347,
        // device_detail_room shows the macAddress, and device_detail_pos_value shows the room
        // name.
        assertEquals("2347", text(a, R.id.device_detail_nickname));
        assertEquals("A0B1C2D3E4F5", text(a, R.id.device_detail_room));
        assertEquals("Living room", text(a, R.id.device_detail_pos_value));

        DeviceNameActivity rename = DeviceUiEnv.open(a.findViewById(R.id.device_detail_name_lay), DeviceNameActivity.class).get();
        EditText edit = (EditText) rename.findViewById(R.id.deviceui_name_edit);
        assertEquals("Cabinet B", edit.getText().toString());
        // The spaces on both ends are typed on purpose, and the stored name must come out as Hall
        // cabinet.
        edit.setText("  Hall cabinet ");
        // Clicking right_text, a view from the UI SDK's resources, submits the name.
        rename.findViewById(com.calsalio.ui.sdk.R.id.right_text).performClick();
        waitFor(rename::isFinishing);
        assertEquals("Hall cabinet", record(device.getDeviceId()).get("deviceName").getAsString());

        // After the pause and resume the screen shows the server's name again, which the wait
        // below checks.
        detail.pause().resume();
        waitFor(() -> text(a, R.id.device_detail_name).equals("Hall cabinet"));
    }

    @Test
    public void anEmptyNameIsNotSent() {
        DeviceBean device = env.ownCabinet("Cabinet A");
        DeviceDetailActivity a = DeviceUiEnv.detail(device).get();
        DeviceNameActivity rename = DeviceUiEnv.open(a.findViewById(R.id.device_detail_name_lay), DeviceNameActivity.class).get();
        ((EditText) rename.findViewById(R.id.deviceui_name_edit)).setText("   ");
        rename.findViewById(com.calsalio.ui.sdk.R.id.right_text).performClick();
        // The test waits for any toast, then checks that it is the empty-name message. The screen
        // stays open and the record keeps Cabinet A, so the blank name was not stored.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(rename.getString(R.string.device_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("Cabinet A", record(device.getDeviceId()).get("deviceName").getAsString());
    }

    @Test
    public void movesTheDeviceToAnotherRoom() {
        DeviceBean device = env.ownCabinet("Cabinet A");
        // A second cabinet of the same user is placed in room 2, Hall. The room list is then
        // expected to hold two rows, with Hall second.
        JsonObject other = env.cabinet(env.user, "ui-" + env.server.state.nextId(), "Cabinet B", 2);
        other.addProperty("roomId", "2");
        other.addProperty("roomName", "Hall");
        ActivityController<DeviceDetailActivity> detail = DeviceUiEnv.detail(device);
        DeviceDetailActivity a = detail.get();
        DeviceRoomListActivity rooms = DeviceUiEnv.open(a.findViewById(R.id.device_detail_room_rl), DeviceRoomListActivity.class).get();
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.deviceui_room_list);
        waitFor(() -> DevicePermissionListActivityTest.rows(list).size() == 2);
        View hall = DevicePermissionListActivityTest.rows(list).get(1);
        assertEquals("Hall", ((TextView) hall.findViewById(R.id.deivce_room_name)).getText().toString());
        // Hall's check mark is hidden because the device is still in room 1. Tapping the row
        // stores roomId 2 and closes the list.
        assertEquals(View.GONE, hall.findViewById(R.id.device_room_item_check).getVisibility());
        hall.performClick();
        waitFor(rooms::isFinishing);
        assertEquals("2", record(device.getDeviceId()).get("roomId").getAsString());
        detail.pause().resume();
        waitFor(() -> text(a, R.id.device_detail_pos_value).equals("Hall"));
    }

    @Test
    public void unbindRemovesTheDeviceAndCloses() {
        DeviceBean device = env.ownCabinet("Cabinet A");
        DeviceDetailActivity a = DeviceUiEnv.detail(device).get();
        a.findViewById(R.id.btn_unbind).performClick();
        // The unbind button asks first, and pressing confirm on the latest dialog is what removes
        // the record.
        DeviceUiEnv.confirmDialog();
        waitFor(a::isFinishing);
        assertTrue(record(device.getDeviceId()) == null);
    }

    @Test
    public void aRemovedDeviceShowsNotExist() {
        DeviceBean device = env.ownCabinet("Cabinet A");
        // The record is gone before the screen starts, so the screen's lookup of this id finds
        // nothing and the not-exist dialog appears.
        env.server.state.devices(env.user).remove(record(device.getDeviceId()));
        DeviceDetailActivity a = DeviceUiEnv.detail(device).get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(com.calsalio.ui.sdk.R.id.common_dialog_title);
        assertEquals(a.getString(R.string.device_not_exist), title.getText().toString());
    }

    @Test
    public void theRowsShowUnderTheTitleBar() {
        // getGlobalVisibleRect returns true only if some part of the room row is visible on
        // screen.
        DeviceDetailActivity a = DeviceUiEnv.detail(env.ownCabinet("Cabinet A")).get();
        // its own layout: no rows of the app's detail screen above its own
        assertTrue(a.findViewById(R.id.device_detail_room_rl).getGlobalVisibleRect(new Rect()));
    }
}
