/*
 * Robolectric tests of CommonDialog as made by its Builder. One test checks that the title,
 * message and button labels reach their views, and that an empty cancel text is replaced by the
 * default label. It also checks that confirming calls back with no content and dismisses the
 * dialog. The other test uses the edit-text type: confirm must hand on the typed text, and cancel,
 * after the dialog is shown again, must call back and dismiss. Both tests read the callback's
 * record in calls.
 */
package com.calsalio.ui.sdk;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    private Activity activity;
    /**
     * Records each callback in order, as "cancel" or as "confirm" plus the content array, e.g.
     * "confirm[Living room]". JUnit makes a new instance for each test, so the list starts empty
     * every time.
     */
    private final List<String> calls = new ArrayList<>();
    private final BaseAbstractDialog.CommonDialogCallBack callBack = new BaseAbstractDialog.CommonDialogCallBack() {
        @Override
        public void onCancelClick() {
            calls.add("cancel");
        }

        @Override
        public void onConfirmClick(String... content) {
            calls.add("confirm" + Arrays.toString(content));
        }
    };

    @Before
    public void setUp() {
        activity = AppEnv.build(Activity.class).setup().get();
    }

    /**
     * Reads the text of the view with this id inside the dialog. An id the dialog lacks makes
     * findViewById give null, so the call fails with a NullPointerException instead of a wrong
     * value.
     */
    private static String text(CommonDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsItsTextsAndConfirms() {
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setTitle("Unbind device")
                .setMessage("The device will be removed")
                .setConfirmText("Unbind")
                .setCancleText("")
                .setCommonDialogCallBack(callBack)
                .create();
        dialog.show();

        assertEquals("Unbind device", text(dialog, R.id.common_dialog_title));
        assertEquals("The device will be removed", text(dialog, R.id.common_dialog_message));
        assertEquals("Unbind", text(dialog, R.id.tv_common_dialog_confirm));
        // Empty button text falls back to the default label.
        assertEquals(activity.getString(R.string.btn_cancel), text(dialog, R.id.tv_common_dialog_cancel));

        dialog.findViewById(R.id.tv_common_dialog_confirm).performClick();
        // An empty varargs array prints as "[]", so this checks that the default-type dialog
        // confirmed once with no content.
        assertEquals(Arrays.asList("confirm[]"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editTypeHandsOnTheTextAndCancelCallsBack() {
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setDialogType(CommonDialog.DialogType.OnlyEditText)
                .setEditTextMessage("Home")
                .setCommonDialogCallBack(callBack)
                .create();
        dialog.show();
        ((EditText) dialog.findViewById(R.id.common_dialog_edit_text)).setText("Living room");
        dialog.findViewById(R.id.tv_common_dialog_confirm).performClick();

        // The confirm click above is expected to dismiss the dialog, so it is shown again before
        // the same dialog's cancel button is tested.
        dialog.show();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_common_dialog_cancel).performClick();
        assertEquals(Arrays.asList("confirm[Living room]", "cancel"), calls);
        assertFalse(dialog.isShowing());
    }
}
