/*
 * Drives the feedback screens through Robolectric against the shared test cloud, and checks each
 * outcome twice: once on screen, and once in the feedback records the server keeps for the
 * logged-in user, which stored() reads. Every screen is begun through its static start method, and
 * env.next then builds it from the intent it started. The helpers chain in a fixed order: add
 * opens the add screen, submit presses its title-bar button and waits for it to close before
 * building the list screen it opened, and shownRows waits for the list to show a given number of
 * rows.
 */
package com.calsalio.hetsettingsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hetsettingsdk.adapter.FeedbackReplyAdapter;
import com.calsalio.hetsettingsdk.ui.activity.feedback.BelongToActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedbackAddActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedbackDetailActivity;
import com.calsalio.hetsettingsdk.ui.activity.feedback.PhotoPickerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.calsalio.hetsettingsdk.SettingsEnv.await;
import static com.calsalio.hetsettingsdk.SettingsEnv.byText;
import static com.calsalio.hetsettingsdk.SettingsEnv.rows;
import static com.calsalio.hetsettingsdk.SettingsEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback as the settings screen opens it: the list, adding one (type, device, picture), detail. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a new account, logged in by the
     * SettingsEnv constructor.
     */
    private final SettingsEnv env = new SettingsEnv();
    /**
     * The caller only gives the static start methods a context; the intents they start are read
     * back from the application by env.next.
     */
    private final Activity caller = AppEnv.build(Activity.class).setup().get();

    @After
    public void tearDown() {
        // Ends the database delegate that the SettingsEnv constructor started with
        // initActiveAndroid.
        env.stop();
    }

    @SuppressWarnings("unchecked")
    private List<JsonObject> stored() {
        // Reads the server's private feedback map by reflection, keyed by user id; a user with no
        // feedback yet gives an empty list, so isEmpty holds before the first submit.
        Object routes = env.server.state.parts.get("settings");
        try {
            java.lang.reflect.Field f = routes.getClass().getDeclaredField("feedback");
            f.setAccessible(true);
            List<JsonObject> list = ((Map<String, List<JsonObject>>) f.get(routes)).get(env.user);
            return list == null ? Collections.<JsonObject>emptyList() : list;
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here rather than giving a wrong count.
            throw new IllegalStateException(e);
        }
    }

    private FeedbackAddActivity add(ArrayList<DeviceBean> devices) {
        FeedbackAddActivity.startFeedbackAddActivity(caller, devices);
        // Asserts that the started screen is the add screen before building it.
        return env.next(FeedbackAddActivity.class).get();
    }

    /** Submits and returns the list screen that the add screen goes back to. */
    private FeedBackActivity submit(FeedbackAddActivity a) {
        // The add screen finishes only once a submit is accepted, and only then does it start the
        // list screen that env.next expects.
        a.findViewById(com.calsalio.ui.sdk.R.id.right_text).performClick();
        await(a::isFinishing);
        return env.next(FeedBackActivity.class).get();
    }

    private static List<View> shownRows(FeedBackActivity list, int count) {
        RecyclerView rv = list.findViewById(R.id.feedback_list);
        // Each check lays the list out again; await gives up after 250 rounds of 20 ms and fails
        // with "timed out".
        await(() -> rows(rv).size() == count);
        return rows(rv);
    }

    @Test
    public void anEmptyListOpensAddAndASubmittedFeedbackIsListed() {
        // The new user has no feedback, so the list screen closes itself and starts the add screen
        // in its place.
        FeedBackActivity.startFeedbackActivity(caller, new ArrayList<DeviceBean>());
        FeedBackActivity empty = env.next(FeedBackActivity.class).get();
        await(empty::isFinishing);
        FeedbackAddActivity a = env.next(FeedbackAddActivity.class).get();

        ((EditText) a.findViewById(R.id.suggestion_et)).setText("The door sticks");
        EditText contact = a.findViewById(R.id.suggestion_contact);
        contact.setText("12345");
        // The contact "12345" is neither a phone number nor an email, so the submit stops at a
        // toast and the server stores nothing.
        a.findViewById(com.calsalio.ui.sdk.R.id.right_text).performClick();
        assertEquals("Please enter a valid phone number or email", ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());

        // The account's own number (137 followed by eight digits) is accepted.
        contact.setText(env.phone(env.user));
        View row = shownRows(submit(a), 1).get(0);
        assertEquals("Suggestion", text(row, R.id.name));
        assertEquals("The door sticks", text(row, R.id.question));
        JsonObject f = stored().get(0);
        // The default type is stored as 1 and listed as "Suggestion".
        assertEquals(1, f.get("feedbackType").getAsInt());
        assertEquals(env.phone(env.user), f.get("contact").getAsString());
    }

    @Test
    public void aHardwareFeedbackNeedsItsDeviceAndShowsItsProduct() {
        // Share 2 makes the cabinet the user's own, and nextId keeps its device id unique across
        // tests.
        JsonObject cabinet = env.cabinet(env.user, "fb-" + env.server.state.nextId(), "Hall cabinet", 2);
        // The start method takes an ArrayList, so the cabinet JSON is turned into a DeviceBean
        // with Gson and wrapped in one.
        FeedbackAddActivity a = add(new ArrayList<>(Collections.singletonList(new Gson().fromJson(cabinet, DeviceBean.class))));
        a.findViewById(R.id.questionType).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((RadioGroup) types.findViewById(R.id.rg_type)).check(R.id.type1);
        types.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Hardware device", text(a.getWindow().getDecorView(), R.id.tv_question_type));
        // a type picked and then cancelled leaves the device row as the saved type 1 wants it
        a.findViewById(R.id.questionType).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((RadioGroup) again.findViewById(R.id.rg_type)).check(R.id.type0);
        again.findViewById(R.id.tv_cancel).performClick();
        // Choosing type0 and then cancelling must leave the device row shown, as the saved
        // hardware type requires.
        await(() -> a.findViewById(R.id.belongDevice).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.suggestion_et)).setText("No power");
        a.findViewById(com.calsalio.ui.sdk.R.id.right_text).performClick();
        // A hardware feedback with text but no device is refused with a toast.
        assertEquals("Please choose the device", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.belongDevice).performClick();
        // Skips any earlier starts for a result until it reaches the device picker.
        ShadowActivity.IntentForResult pick = env.forResult(a, BelongToActivity.class);
        BelongToActivity belong = AppEnv.build(BelongToActivity.class, pick.intent).setup().get();
        rows(belong.findViewById(R.id.device_list)).get(0).performClick();
        // Hands the picker's result intent back to the add screen as RESULT_OK, as the framework
        // would deliver it.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(belong).getResultIntent());
        // the picker lists the devices by product
        assertEquals("Smart shoe cabinet", text(a.getWindow().getDecorView(), R.id.tv_device_name));

        // The list row is named by the product name, not by the device name "Hall cabinet".
        assertEquals("Smart shoe cabinet", text(shownRows(submit(a), 1).get(0), R.id.name));
        JsonObject f = stored().get(0);
        // Hardware is stored as type 2, together with the cabinet's product id 2347.
        assertEquals(2, f.get("feedbackType").getAsInt());
        assertEquals(2347, f.getAsJsonObject("product").get("productId").getAsInt());

        // a hardware feedback that comes back without its product still opens its detail
        f.remove("product");
        // The list is opened again so that it loads the edited record, now without a product.
        FeedBackActivity.startFeedbackActivity(caller, new ArrayList<DeviceBean>());
        shownRows(env.next(FeedBackActivity.class).get(), 1).get(0).performClick();
        RecyclerView rv = env.next(FeedbackDetailActivity.class).get().findViewById(R.id.feedback_detail_list);
        await(() -> replies(rv).size() == 1);
        // With no product, the reply row's name comes out empty instead of the screen failing.
        assertEquals("", text(replies(rv).get(0), R.id.tv_name));
    }

    @Test
    public void aPasteOverASelectionAtTheLimitKeepsTheStartOfThePaste() {
        EditText et = add(new ArrayList<DeviceBean>()).findViewById(R.id.suggestion_et);
        // With 150 characters the field is full, so replacing 10 of them with 15 would make 155;
        // only the first 10 pasted characters are kept, which leaves 150.
        et.setText(String.join("", Collections.nCopies(150, "a")));
        et.getText().replace(0, 10, "ABCDEFGHIJKLMNO");
        assertEquals("ABCDEFGHIJ" + String.join("", Collections.nCopies(140, "a")), et.getText().toString());
    }

    @Test
    public void twoPicturesGoUpFirstAndTheDetailShowsThemAndTakesAReply() throws IOException, InterruptedException {
        ArrayList<String> paths = new ArrayList<>();
        // The same fixed bytes are written to two cache files, so the picker result holds two real
        // paths.
        for (String name : new String[]{"door.png", "sole.png"}) {
            File png = new File(env.app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(png)) {
                out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
            }
            paths.add(png.getPath());
        }
        // Granted in advance so that choosing from the album does not stop at a permission
        // request.
        shadowOf(env.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FeedbackAddActivity a = add(new ArrayList<DeviceBean>());
        // Calls the screen's picture listener directly with no view, as the add slot at position 0
        // would.
        a.OnPictureClickListener(null, FeedbackAddActivity.ADD_PICTURE, 0);
        View album = byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.uploadHeader_fromAlbert));
        ((View) album.getParent()).performClick();
        ShadowActivity.IntentForResult picker = env.forResult(a, PhotoPickerActivity.class);
        // With no picture chosen yet, the picker may select up to 3.
        assertEquals(3, picker.intent.getIntExtra("max_select_count", 0));
        android.content.Intent chosen = new android.content.Intent();
        chosen.putStringArrayListExtra("select_result", paths);
        // The chosen paths come back under "select_result", the key the add screen reads.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
        ((EditText) a.findViewById(R.id.suggestion_et)).setText("See the scratch");

        // the list closed and opened again: only the open one loads again when a reply comes
        AppEnv.destroy(submit(a));
        // A second list screen is opened; the destroyed first one must no longer react when a
        // reply comes in.
        FeedBackActivity.startFeedbackActivity(caller, new ArrayList<DeviceBean>());
        View row = shownRows(env.next(FeedBackActivity.class).get(), 1).get(0);
        // Both pictures reached the server with the feedback.
        assertEquals(2, stored().get(0).getAsJsonArray("pictures").size());
        row.performClick();
        FeedbackDetailActivity detail = env.next(FeedbackDetailActivity.class).get();
        RecyclerView rv = detail.findViewById(R.id.feedback_detail_list);
        await(() -> replies(rv).size() == 1);
        assertEquals("See the scratch", text(replies(rv).get(0), R.id.tv_desc));
        // The first reply row's grid shows the two stored pictures.
        assertEquals(2, ((AdapterView<?>) replies(rv).get(0).findViewById(R.id.gv_feedback_picture)).getCount());

        ((EditText) detail.findViewById(R.id.et_content)).setText("Any news?");
        // Cleared so that listRequests counts only the reloads caused by the reply.
        env.server.requests.clear();
        detail.findViewById(R.id.tv_send).performClick();
        // Waits for the new reply row and at least one list request.
        await(() -> replies(rv).size() == 2 && listRequests() > 0);
        assertEquals("Any news?", text(replies(rv).get(1), R.id.tv_desc));
        assertEquals("Suggestion", text(replies(rv).get(1), R.id.tv_name));
        Thread.sleep(1000); // time for a second reload to reach the cloud
        // Exactly one list reload, from the list screen that is still open.
        assertEquals(1, listRequests());
    }

    private long listRequests() {
        // Counts while holding the request list's monitor, so the stream is not read while that
        // list changes under the same lock.
        synchronized (env.server.requests) {
            return env.server.requests.stream().filter(r -> r.path.equals("/v1/app/cms/feedback/getList")).count();
        }
    }

    private static List<View> replies(RecyclerView rv) {
        // Called only for its measure and layout pass, so that the reply rows exist as children.
        rows(rv);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Keeps the children whose holder is a ReplyHolder and skips the other rows of the
            // detail list.
            if (rv.getChildViewHolder(rv.getChildAt(i)) instanceof FeedbackReplyAdapter.ReplyHolder) out.add(rv.getChildAt(i));
        }
        return out;
    }
}
