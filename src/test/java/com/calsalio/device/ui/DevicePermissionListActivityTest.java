/*
 * Shares one cabinet with two extra accounts and opens the permission list from the first row of
 * the detail screen's first info group. It then deletes one share, with confirmation. rows lays
 * the RecyclerView out at a fixed size so it creates child views, then keeps those whose holder is
 * a HelperRecyclerViewHolder. names reads each row's name text. After Alice is deleted the list
 * shrinks to Bob, Alice's server list is empty, and Bob keeps his one device.
 */
package com.calsalio.device.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.calsalio.device.DeviceCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The users a device is shared with, as the detail screen's permission row opens them; removing one. */
@RunWith(RobolectricTestRunner.class)
public class DevicePermissionListActivityTest {

    /** The data rows the list shows now (laid out at 1080x1920). */
    static List<View> rows(RecyclerView rv) {
        // Measuring and laying out by hand gives the list a size so it binds its visible rows;
        // only rows that fit within 1920 px are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Children whose holder is of another type are skipped, so they never count as rows.
            if (rv.getChildViewHolder(rv.getChildAt(i)) instanceof HelperRecyclerViewHolder) rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (View row : rows(rv)) names.add(((TextView) row.findViewById(R.id.device_permission_name)).getText().toString());
        return names;
    }

    @Test
    public void listsTheSharedUsersAndRemovesOne() {
        DeviceUiEnv env = new DeviceUiEnv();
        DeviceBean device = env.ownCabinet("Cabinet A");
        String alice = env.account("Alice");
        String bob = env.account("Bob");
        // Both users get the same deviceId with share 1, as shared users of the owner's cabinet.
        env.cabinet(alice, device.getDeviceId(), "Cabinet A", 1);
        env.cabinet(bob, device.getDeviceId(), "Cabinet A", 1);

        DeviceDetailActivity detail = DeviceUiEnv.detail(device).get();
        View ctrl = ((ViewGroup) detail.findViewById(R.id.device_detail_first_info)).getChildAt(0);
        DevicePermissionListActivity a = DeviceUiEnv.open(ctrl.findViewById(R.id.device_detail_use_count), DevicePermissionListActivity.class).get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.deviceui_permission_list);
        waitFor(() -> names(list).size() == 2);
        assertTrue(names(list).contains("Alice") && names(list).contains("Bob"));

        // Row order is not assumed. rows and names walk the same children in the same order, so
        // Alice's index in names picks her row.
        View aliceRow = rows(list).get(names(list).indexOf("Alice"));
        aliceRow.findViewById(R.id.btDelete).performClick();
        DeviceUiEnv.confirmDialog();
        waitFor(() -> names(list).size() == 1);
        assertEquals("Bob", names(list).get(0));
        assertTrue(env.server.state.devices(alice).isEmpty());
        assertEquals(1, env.server.state.devices(bob).size());
    }
}
