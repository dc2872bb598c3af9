/*
 * Tests the feedback dialog against a local FeedbackServer. The dialog loads its reason tree from
 * the server and walks the user through reason, scene and subtype pages. It checks the description
 * and posts the fields, plus any screenshot, back to the server. Each test starts the server,
 * points the dialog at it through the "ixtafen.feedback.server" system property, and clears the
 * singleton FeedbackManager and the games. The home screen is opened as the host; tearDown clears
 * the property and stops the server.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackManager;
import com.ixtafen.feedback.server.FeedbackServer;
import com.ixtafen.puzzle.activity.main.IndexSetActivity;
import com.ixtafen.sdkx.SdkxKt;
import com.tjbaobao.framework.base.BaseApplication;

import app.model.RenderParams;
import app.score.GameConfigDao;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {
    /**
     * Passed to the dialog and expected back as the "app_id" field of each submission.
     */
    private static final String APP_ID = "com.inapp.jigsaw.puzzles.jigsaw1000";
    private FeedbackServer server;
    private IndexSetActivity home;

    @Before
    public void setUp() throws Exception {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        // Picasso's provider is set up by hand, since the test runner does not start it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The database outlives a test class; the home screen opens here with no games.
        for (RenderParams game : GameConfigDao.findAll()) {
            GameConfigDao.deleteByCode(game.getCode());
        }
        // The manager is a process singleton: each test starts with no loaded tree and no request.
        FeedbackManager.getInstance().reset();
        FeedbackManager.getInstance().getSelectedItems().clear();
        // A fresh server for each test, so each test's submissions list starts empty.
        server = new FeedbackServer();
        server.start();
        // Set before the home screen is built, so feedback opened from it uses this server.
        System.setProperty("ixtafen.feedback.server", server.url());
        home = Robolectric.buildActivity(IndexSetActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("ixtafen.feedback.server");
        server.shutdown();
    }

    /** Runs the main thread until the condition holds (background work posts to it), 10 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Each round moves the looper clock 50 ms and gives background threads 20 ms of real
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * No real-time wait comes before the click; after it, 500 ms of looper time runs.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens feedback on the home screen and waits for the served reasons. */
    private Dialog open() throws InterruptedException {
        FeedbackDialog.show(home, "1.0", APP_ID);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first reason button becomes visible only once the tree has been served and shown.
        waitFor(() -> dialog.findViewById(R.id.feedback_reason_1).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void theSdkOpensFeedbackForTheAppOnTheCurrentScreen() throws InterruptedException {
        // The SDK's feedback entry opens the dialog without the test passing a host or an app id.
        SdkxKt.getSdkX().showFeedback();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.feedback_reason_1).getVisibility() == View.VISIBLE);
    }

    /**
     * Finds the child of the container whose text equals the label exactly, and fails the test if
     * none does.
     */
    private static View child(Dialog dialog, int container, String text) {
        ViewGroup group = dialog.findViewById(container);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(((TextView) group.getChildAt(i)).getText().toString())) return group.getChildAt(i);
        }
        throw new AssertionError("no " + text);
    }

    private static void type(Dialog dialog, String description, String contact) {
        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText(description);
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText(contact);
    }

    @Test
    public void showsTheReasonsOfTheServedTree() throws Exception {
        Dialog dialog = open();
        assertTrue(dialog.isShowing());
        int[] ids = {R.id.feedback_reason_1, R.id.feedback_reason_2, R.id.feedback_reason_3, R.id.feedback_reason_4};
        String[] labels = {"Something doesn't work", "A purchase went wrong", "I have an idea", "I like the game"};
        for (int i = 0; i < ids.length; i++) {
            // The four reason buttons show the served labels in this order.
            assertEquals(labels[i], ((Button) dialog.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void sceneSubtypeDescriptionAndContactReachTheServer() throws Exception {
        Dialog dialog = open();
        // Reason 1 leads to a scene page and then a subtype page before the description.
        tap(dialog.findViewById(R.id.feedback_reason_1));
        tap(child(dialog, R.id.feedback_scene, "Playing a puzzle"));
        tap(child(dialog, R.id.feedback_subtype, "Pieces don't fit"));
        type(dialog, "A corner piece will not snap", "player@mail.example");
        tap(dialog.findViewById(R.id.feedback_submit));

        Button send = dialog.findViewById(R.id.feedback_finish_button);
        assertNotNull(send);
        // After submit, the description page is gone and the finish page with its send button is
        // shown.
        assertNull(dialog.findViewById(R.id.feedback_custom_layout));
        tap(send);
        waitFor(() -> server.submissions().size() == 1);
        Map<String, String> fields = server.submissions().get(0).fields;
        assertEquals(APP_ID, fields.get("app_id"));
        assertEquals("1.0", fields.get("app_version"));
        // The submitted type id is the chosen subtype's, "pieces", not the reason's.
        assertEquals("pieces", fields.get("feedback_type_id"));
        assertEquals("A corner piece will not snap", fields.get("feedback_desc"));
        assertEquals("player@mail.example", fields.get("contact"));
        // The dialog closes once the success has shown.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void anEmptyDescriptionIsRefusedWhereTheStepNeedsOne() throws Exception {
        Dialog dialog = open();
        // Reason 3 goes straight to the description page, which needs text.
        tap(dialog.findViewById(R.id.feedback_reason_3));
        type(dialog, "", "player@mail.example");
        tap(dialog.findViewById(R.id.feedback_submit));

        assertEquals(home.getString(R.string.feedback_description_empty), ShadowToast.getTextOfLatestToast());
        // The refused submit leaves the dialog on the description page, with no finish button.
        assertNull(dialog.findViewById(R.id.feedback_finish_button));
        assertTrue(dialog.findViewById(R.id.feedback_custom_layout).isShown());
    }

    @Test
    public void reopeningKeepsTheChosenReasonAndItsDescription() throws Exception {
        Dialog dialog = open();
        tap(dialog.findViewById(R.id.feedback_reason_3));
        type(dialog, "Add a timer", "player@mail.example");
        // The manager is not reset between the two shows, so its state carries over to the
        // reopened dialog.
        tap(dialog.findViewById(R.id.feedback_close));
        assertFalse(dialog.isShowing());

        FeedbackDialog.show(home, "1.0", APP_ID);
        Dialog again = ShadowDialog.getLatestDialog();
        // The reopened dialog is only idled, not waited on, before its fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Add a timer", ((EditText) again.findViewById(R.id.feedback_user_input)).getText().toString());
        // Submit works on the reopened dialog without reason 3 being chosen again.
        tap(again.findViewById(R.id.feedback_submit));
        tap(again.findViewById(R.id.feedback_finish_button));
        waitFor(() -> server.submissions().size() == 1);
        // "idea" is the type id sent for reason 3.
        assertEquals("idea", server.submissions().get(0).fields.get("feedback_type_id"));
        assertEquals("Add a timer", server.submissions().get(0).fields.get("feedback_desc"));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheStartPageLeavesWithItsScrollWrapper() throws Exception {
        Dialog dialog = open();
        ViewGroup pages = dialog.findViewById(R.id.feedback_page_parent);
        tap(dialog.findViewById(R.id.feedback_reason_4));
        // After reason 4 in landscape, the page parent holds a single child.
        assertEquals(1, pages.getChildCount());
        // Reason 4 leads directly to the finish page.
        assertNotNull(dialog.findViewById(R.id.feedback_finish_button));
    }

    @Test
    public void aPurchaseComplaintWithAScreenshotFromTheGalleryReachesTheServer() throws Exception {
        // A 40 x 30 PNG in the cache folder is what the gallery answers with.
        File shot = new File(home.getCacheDir(), "order.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reason 2 opens a separate dialog, which is taken as the latest one shown.
        tap(open().findViewById(R.id.feedback_reason_2));
        Dialog complaint = ShadowDialog.getLatestDialog();
        tap(complaint.findViewById(R.id.feedback_continue));
        // The first screenshot card starts a content pick for a result on the home screen.
        tap(complaint.findViewById(R.id.feedback_shot_card_1));
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // The card's close button shows once the picked picture has loaded into it.
        waitFor(() -> complaint.findViewById(R.id.feedback_shot_close).getVisibility() == View.VISIBLE);
        type(complaint, "Coins were not added", "player@mail.example");
        tap(complaint.findViewById(R.id.feedback_submit));

        waitFor(() -> server.submissions().size() == 1);
        FeedbackServer.Submission sent = server.submissions().get(0);
        // The type id is the one served for the purchase reason.
        assertEquals("xd45kd8jfn661jqa", sent.fields.get("feedback_type_id"));
        assertEquals("Coins were not added", sent.fields.get("feedback_desc"));
        // Exactly one file is attached: the picked screenshot.
        assertEquals(1, sent.files.size());
        waitFor(() -> !complaint.isShowing());
    }

    @Test
    public void aFailedSendSaysSoAndOffersTheButtonAgain() throws Exception {
        Dialog dialog = open();
        tap(dialog.findViewById(R.id.feedback_reason_4));
        // The server is stopped after the reasons have loaded, so only the send fails.
        server.shutdown();
        Button send = dialog.findViewById(R.id.feedback_finish_button);
        tap(send);
        waitFor(() -> home.getString(R.string.feedback_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After 1.3 s of looper time following the failure message, the send button is visible
        // again and the dialog stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(View.VISIBLE, send.getVisibility());
        assertTrue(dialog.isShowing());
    }
}
