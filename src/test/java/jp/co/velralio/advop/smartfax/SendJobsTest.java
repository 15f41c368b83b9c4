/*
 * Robolectric tests that drive the fax app's main activity through the FaxStart helpers, then
 * check two things: what the screen shows, and what the printer's REST service recorded (jobs,
 * communication log, recent destinations, tel line). Each test sets mActivity by launching first,
 * and every helper here reads it, so no helper may run before the launch. The touch helpers build
 * motion events by hand and move the paused main looper's clock themselves: timeouts such as long
 * presses and touch locks only fire when the test idles the looper. The After method stops
 * FaxStart after every test, and the REST lookups rely on FaxStart having started its server.
 */
package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout;
import jp.co.velralio.advop.smartfax.application.SmartFaxPersonalize;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.sendSetting.AdditionalPrintFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.AdditionalPrintSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.DensityFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.DensitySettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.DustBoxFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.StandardMessageSettingFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;

/**
 * The qualifiers fix width, height, orientation and density, so the pixel positions that the touch
 * and swipe helpers compute come out the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SendJobsTest {

    /**
     * Set by each test through FaxStart.launch, directly or through startWithTokyo; every helper
     * below dereferences it.
     */
    private MainActivity mActivity;

    @After
    public void stopPrinter() {
        // JUnit runs this after every test, including failing ones, so the next test never finds
        // FaxStart still running.
        FaxStart.stop();
    }

    /** Asks the printer stand-in's REST server for its state. */
    private static JSONObject rest(String path) throws Exception {
        // The port is read from FaxStart.sRest on each call, so the request follows whatever port
        // that server holds; path is appended under the fax service root, so rest("jobs/1") asks
        // for job 1.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + FaxStart.sRest.getPort() + "/rws/service/fax/" + path).openConnection();
        // getInputStream throws for an HTTP error status, failing the calling test;
        // try-with-resources closes the stream either way.
        try (InputStream in = connection.getInputStream()) {
            // The whole body is decoded as UTF-8 and must be a single JSON object; an array or
            // empty body makes the JSONObject constructor throw.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private List<String> texts() {
        // Collects from the activity window's root view, so the screen assertions see every text
        // FaxStart.texts finds in that tree.
        return FaxStart.texts(mActivity.getWindow().getDecorView());
    }

    private Fragment fragment(String tag) {
        // Returns null when no fragment with that tag is added; callers use the result without a
        // null check.
        return mActivity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Starts the app and picks the address book's first entry (Tokyo Office). */
    private void startWithTokyo() throws Exception {
        mActivity = FaxStart.launch();
        // Row 0 of the address book list; the later assertions expect its text "[00001]Tokyo
        // Office" and entryId "1" in the job setting.
        FaxStart.pickRow(mActivity, FaxStart.addressBookList(mActivity), 0);
    }

    /** The strings of the ids, as the screen shows them. */
    private List<String> strings(int... ids) {
        // Keeps the order of the ids, e.g. strings(a, b) gives [getString(a), getString(b)];
        // callers compare with containsAll, so that order does not matter to them.
        return Arrays.stream(ids).mapToObj(mActivity::getString).collect(Collectors.toList());
    }

    /** Presses the shown and enabled key, then lets the screen settle. */
    private void pressShown(int id) throws Exception {
        FaxStart.press(mActivity, mActivity.findViewById(id));
        // The settle afterwards lets the panel's touch lock run out, so the next press is taken
        // and not dropped.
        settle();
    }

    /** Touches the view at (x, y), moves to (x, toY), holds for the given time and lifts, as a finger does. */
    private static void touch(View view, float x, float y, float toY, long millis) {
        // One down time for the whole gesture; each event takes its time from the looper's clock,
        // which the idles below move forward.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves are sent only when the finger travels. There are five moves, each 100 ms after the
        // last, at fifths of the way: y = 300 and toY = 0 send moves at 240, 180, 120, 60 and 0.
        for (int step = 1; step <= 5 && toY != y; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (toY - y) * step / 5, 0));
        }
        // The hold runs delayed tasks due in that span, so a hold of 1000 ms lets long-press
        // callbacks fire before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        // a dialog that came up meanwhile takes the window focus, which lets go of the pressed key, as on a device
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            view.getRootView().dispatchWindowFocusChanged(false);
        }
        // The lift comes at (x, toY), where the last move left the finger.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Holds a finger on the middle of the view, where it is reachable, for the given time and lifts it. */
    private void hold(View view, long millis) throws InterruptedException {
        FaxStart.reachable(mActivity, view);
        // Start and end are the same point, so touch sends no moves: this is a press held for
        // millis.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getHeight() / 2f, millis);
    }

    /** Swipes the send settings up or down until the view lies wholly on the screen. */
    private void swipeTo(View view) throws InterruptedException {
        // The list that holds the send settings; swiping it is what scrolls the panels.
        View list = mActivity.findViewById(R.id.panel_container_list);
        Rect shown = new Rect();
        // Stops once the whole height of the view is visible on screen; after 20 swipes without
        // that, the assertion after the loop fails.
        for (int i = 0; i < 20 && !(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight()); i++) {
            int[] at = new int[2];
            int[] top = new int[2];
            view.getLocationOnScreen(at);
            list.getLocationOnScreen(top);
            // from the list's middle, where a touch reaches it, half its height up or down
            FaxStart.reachable(mActivity, list);
            // When the view's top lies below the list's top, the finger goes from the middle to
            // the list's top, scrolling later content into sight; otherwise it goes to the bottom.
            // With a list 400 px high, that is 200 to 0 or 200 to 400.
            touch(list, list.getWidth() / 2f, list.getHeight() / 2f, at[1] > top[1] ? 0 : list.getHeight(), 150);
            // a user waits until the list stops; its fling moves as frames are drawn, which Robolectric leaves to the test
            View root = list.getRootView();
            // One bitmap the size of the root, reused as the target for every frame drawn while
            // the fling runs.
            Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            // Starting at -1 forces at least one step. The loop ends when a 100 ms step plus a
            // drawn frame leaves scrollY where it was, meaning the list has stopped.
            for (int scrolled = -1; scrolled != list.getScrollY(); ) {
                scrolled = list.getScrollY();
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                root.draw(frame);
            }
        }
        // The message carries the view's toString, naming the view that never came wholly into
        // sight.
        assertTrue(view + " on the screen", view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
    }

    /** Asserts that the key carries the word on it, in the view. */
    private void assertWordOn(View view, int key, int word) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case; only
        // the first match is checked below.
        view.findViewsWithText(found, mActivity.getString(word), View.FIND_VIEWS_WITH_TEXT);
        Rect keyRect = new Rect();
        Rect wordRect = new Rect();
        // Both rectangles are in screen coordinates; the word's visible area must lie inside the
        // key's visible area, and the failure message is the word itself.
        assertTrue(mActivity.getString(word), view.findViewById(key).getGlobalVisibleRect(keyRect) && !found.isEmpty()
                && found.get(0).getGlobalVisibleRect(wordRect) && keyRect.contains(wordRect));
    }

    /** Lets the panel's touch lock run out, as a user's next touch would. */
    private static void settle() {
        // Three seconds of looper time, so every task posted for that span, the lock's release
        // among them, runs now.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }

    @Test
    public void sendSettings() throws Exception {
        startWithTokyo();
        pressShown(R.id.layout_send_setting);
        // Checked after opening the send settings: the immediate send, unset sender and unset send
        // notice texts are shown together.
        assertTrue(texts().toString(), texts().containsAll(strings(R.string.txid_fax_txsetting_btn_immdiate_tx,
                R.string.txid_fax_txsetting_btn_sender_not_set, R.string.txid_fax_txsetting_btn_send_notice_not_set)));
        // the Density panel shows its scale, the cursor over its middle notch: the normal density
        View density = FaxStart.find(mActivity.getFragmentManager(), DensityFragment.class).getView();
        ImageView cursor = density.findViewById(R.id.notch_density_balloon);
        Rect cursorRect = new Rect();
        Rect scale = new Rect();
        assertTrue(cursor.getDrawable() != null && cursor.getGlobalVisibleRect(cursorRect)
                && ((ViewGroup) density.findViewById(R.id.notch_density_area)).getChildAt(0).getGlobalVisibleRect(scale));
        // Cursor and first notch child centred within 1 px horizontally.
        assertEquals(scale.exactCenterX(), cursorRect.exactCenterX(), 1);
        // its screen shows the scale's seven steps, the chosen one (normal, the fourth) in a colour of its own, the cursor over it
        FaxStart.press(mActivity, density);
        settle();
        View screen = FaxStart.find(mActivity.getFragmentManager(), DensitySettingFragment.class).getView();
        ViewGroup steps = screen.findViewById(R.id.fax_density_bar_area);
        List<Integer> colours = new ArrayList<>();
        // The bar is taken to have seven children; a missing one fails on the cast or the null
        // child.
        for (int i = 0; i < 7; i++) {
            ImageView step = (ImageView) steps.getChildAt(i);
            assertTrue("step " + i, step.getDrawable() != null && step.getGlobalVisibleRect(scale));
            // getCurrent resolves the drawable for the view's present state before the cast; the
            // colour is the ColorStateList's default.
            colours.add(((GradientDrawable) step.getDrawable().getCurrent()).getColor().getDefaultColor());
        }
        // Index 0 equals six of the seven colours and index 3 differs, so index 3 is the only step
        // with its own colour, e.g. [g, g, g, b, g, g, g].
        assertTrue(colours.toString(), Collections.frequency(colours, colours.get(0)) == 6 && !colours.get(3).equals(colours.get(0)));
        cursor = screen.findViewById(R.id.notch_density_balloon);
        assertTrue(cursor.getDrawable() != null && cursor.getGlobalVisibleRect(cursorRect) && steps.getChildAt(3).getGlobalVisibleRect(scale));
        // The cursor on the setting screen must sit over the fourth step, within 1 px, as on the
        // panel.
        assertEquals(scale.exactCenterX(), cursorRect.exactCenterX(), 1);
        // its auto density check box shows by its colour whether it is on, and a press changes it
        ImageView check = screen.findViewById(R.id.auto_density_check_box);
        // The colour before the press, compared after it to show the check changed.
        int checkColour = ((GradientDrawable) check.getDrawable().getCurrent()).getColor().getDefaultColor();
        FaxStart.press(mActivity, screen.findViewById(R.id.auto_density_btn));
        assertTrue(check.isShown() && ((GradientDrawable) check.getDrawable().getCurrent()).getColor().getDefaultColor() != checkColour);
        // Back to the panels; the settle lets the touch lock run out before the next swipe.
        FaxStart.press(mActivity, screen.findViewById(R.id.back_button));
        settle();
        // the 2-sided screen and the sender popup say what they are and what their keys do
        swipeTo(mActivity.findViewById(R.id.btn_set_original_side));
        pressShown(R.id.btn_set_original_side);
        assertTrue(texts().toString(), texts().contains(mActivity.getString(R.string.txid_fax_history_detail_org_side)));
        pressShown(R.id.back_button);
        // The key with this id is the one that opens the sender popup whose texts are checked
        // next.
        pressShown(R.id.btn_set_density);
        assertTrue(texts().toString(), texts().containsAll(strings(R.string.txid_fax_txnotify_ttl, R.string.txid_fax_sender_btn_print_sender_name,
                R.string.txid_fax_dest_btn_reg_nunmber_input, R.string.txid_fax_dest_btn_find_from_addr_book)));
        pressShown(R.id.popup_btcancel);
        swipeTo(mActivity.findViewById(R.id.btn_set_resolution));
        pressShown(R.id.btn_set_resolution);
        // The popup most recently shown in the application, here the resolution card.
        PopupWindow card = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        // The option is found by its tag, FaxResolution.DETAIL; the REST check at the end expects
        // "detail" in the sent job.
        FaxStart.press(mActivity, card.getContentView().findViewWithTag(FaxResolution.DETAIL));
        assertTrue(texts().toString(), texts().contains("Detail"));
        // the send notice popup's keys carry their words
        swipeTo(mActivity.findViewById(R.id.btn_set_email));
        pressShown(R.id.btn_set_email);
        View notice = FaxStart.find(mActivity.getFragmentManager(), EmailTransmissionResultSettingFragment.class).getView();
        assertWordOn(notice, R.id.sender_id_select, R.string.txid_fax_dest_btn_reg_nunmber_input);
        assertWordOn(notice, R.id.btn_search, R.string.txid_fax_dest_btn_find_from_addr_book);
        pressShown(R.id.popup_btcancel);
        // the standard message: its rows show their names and a pick takes
        View additionalPrint = FaxStart.find(mActivity.getFragmentManager(), AdditionalPrintFragment.class).getView();
        swipeTo(additionalPrint);
        FaxStart.press(mActivity, additionalPrint);
        // await comes from ResultReceiveJobsTest and waits for the fragment of that class to
        // appear.
        AdditionalPrintSettingFragment print = ResultReceiveJobsTest.await(mActivity, AdditionalPrintSettingFragment.class);
        FaxStart.press(mActivity, ResultReceiveJobsTest.list(print.getView()).getChildAt(0));
        AbsListView messages = ResultReceiveJobsTest.list(ResultReceiveJobsTest.await(mActivity, StandardMessageSettingFragment.class).getView());
        // Rows in list order; picking index 1 below chooses "Confidential", which the job setting
        // later reports as "confidential".
        assertEquals(List.of("Off", "Confidential", "Urgent", "Please phone", "Deliver"), FaxStart.texts(messages));
        FaxStart.press(mActivity, messages.getChildAt(1));
        assertTrue(FaxStart.texts(print.getView()).toString(), FaxStart.texts(print.getView()).containsAll(List.of("Fixed header", "Confidential")));
        FaxStart.press(mActivity, print.getView().findViewById(R.id.icon_pict_arrowleft));
        settle();
        // Checked after returning to the panels: the additional print panel now shows its set
        // mark.
        ImageView setMark = additionalPrint.findViewById(R.id.top_pict_on);
        assertTrue("the set panel shows its mark", setMark.isShown() && setMark.getDrawable() != null);
        // a touch on the subject key opens its input, and no edit dialog; the typed subject shows on the key
        swipeTo(mActivity.findViewById(R.id.subject));
        // A touch, not a press: the subject key must open its inline input.
        FaxStart.touch(mActivity, mActivity.findViewById(R.id.subject));
        settle();
        assertTrue("no edit dialog", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        EditText subject = mActivity.findViewById(R.id.subject_edit);
        FaxStart.type(subject, "Quarterly figures");
        // The done action ends the input, and the subject text is then shown on the key.
        subject.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("Quarterly figures", ((TextView) mActivity.findViewById(R.id.subject_view)).getText().toString());
        // the body popup lists the printer's five slots, the registered body first; a pick shows on the key
        swipeTo(mActivity.findViewById(R.id.body));
        pressShown(R.id.body);
        AbsListView bodies = mActivity.findViewById(R.id.listview_body);
        List<String> rows = new ArrayList<>(List.of("Cover note", "Please find the attached fax."));
        // One registered body followed by four undefined slots, each showing the undefined label.
        rows.addAll(Collections.nCopies(4, mActivity.getString(R.string.txid_fax_body_btn_undefined)));
        assertEquals(rows, FaxStart.texts(bodies));
        // Row 0 is the first body row; the sent job's registrationBody below is expected to be
        // "body1".
        FaxStart.press(mActivity, bodies.getChildAt(0));
        settle();
        assertTrue(texts().toString(), texts().contains("Cover note"));

        FaxStart.press(mActivity, mActivity.findViewById(R.id.btn_start));
        // Thirty idles let the job go through the REST service before its setting is read back.
        FaxStart.idle(30);
        // Job 1, since this test sends the first job after launch.
        JSONObject setting = rest("jobs/1").getJSONObject("jobSetting");
        assertEquals("detail", setting.getString("faxResolution"));
        assertEquals("confidential", setting.getJSONObject("faxSetting").getString("standardMessage"));
        assertEquals("Quarterly figures", setting.getJSONObject("emailSetting").getString("subject"));
        assertEquals("body1", setting.getJSONObject("emailSetting").getString("registrationBody"));
        // The first destination refers to address book entry "1", the row picked at the start.
        assertEquals("1", setting.getJSONArray("destinationSetting").getJSONObject(0)
                .getJSONObject("addressbookDestinationSetting").getString("entryId"));
    }

    @Test
    public void sendNoticeToFoundAddress() throws Exception {
        mActivity = FaxStart.launch();
        pressShown(R.id.layout_send_setting);
        swipeTo(mActivity.findViewById(R.id.btn_set_email));
        pressShown(R.id.btn_set_email);
        // the send notice goes to the Print Shop, found by its registration number: an address without a certificate
        pressShown(R.id.sender_id_select);
        View search = SearchProgramHistoryJobsTest.popup(mActivity).getView();
        // Searches the registration numbers for "4"; the rows come back asynchronously, hence the
        // await below.
        FaxStart.type(search.findViewById(R.id.search_edit), "4");
        FaxStart.press(mActivity, search.findViewById(R.id.search_start));
        FaxStart.await(() -> SearchProgramHistoryJobsTest.list(SearchProgramHistoryJobsTest.popup(mActivity)).getCount() > 0);
        FaxStart.pickRow(mActivity, SearchProgramHistoryJobsTest.list(SearchProgramHistoryJobsTest.popup(mActivity)), 0);
        // The search's OK key takes the picked row as the send notice address.
        FaxStart.press(mActivity, SearchProgramHistoryJobsTest.popup(mActivity).getView().findViewById(R.id.popup_btok));
        settle();
        View notice = FaxStart.find(mActivity.getFragmentManager(), EmailTransmissionResultSettingFragment.class).getView();
        assertTrue(FaxStart.texts(notice).toString(), FaxStart.texts(notice).contains("Print Shop"));
    }

    @Test
    public void send() throws Exception {
        startWithTokyo();
        assertTrue(texts().toString(), texts().contains("[00001]Tokyo Office"));

        View start = mActivity.findViewById(R.id.btn_start);
        FaxStart.reachable(mActivity, start);
        // performClick returns true only if a click listener handled the press.
        assertTrue(start.performClick());
        // Task by task, so that the screen between the job's processing and completed events is seen.
        Fragment processing = fragment("FAX_PROCESSING_FRAGMENT");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean processingShown = false;
        long end = System.currentTimeMillis() + 10000;
        // Runs until the processing screen has been seen and then hidden, or for 10 seconds of
        // real time at most.
        while (System.currentTimeMillis() < end && !(processingShown && !processing.isVisible())) {
            // With nothing to run, the clock moves 10 ms and the thread sleeps 2 ms, so work on
            // other threads can post its results.
            if (looper.isIdle()) {
                looper.idleFor(10, TimeUnit.MILLISECONDS);
                Thread.sleep(2);
            } else {
                // One task at a time, so the processing screen is checked between tasks and cannot
                // appear and vanish inside one idle.
                looper.runOneTask();
            }
            // The OR keeps the flag set once seen, even after the screen closes.
            processingShown |= processing.isVisible() && texts().contains("Scanning and sending");
        }
        assertTrue("the processing screen showed", processingShown);
        assertFalse("the processing screen closed at the end", processing.isVisible());
        FaxStart.idle(5);
        assertTrue(texts().toString(), texts().containsAll(List.of("No destinations", "Scan is finished")));

        JSONObject job = rest("jobs/1");
        assertEquals("completed", job.getString("jobStatus"));
        assertEquals("scan_and_send", job.getJSONObject("jobSetting").getString("jobMode"));
        // Entry 0 of the log is taken as this send; the address must match the Tokyo Office number
        // in the recent destinations too.
        JSONObject sent = rest("communicationLog").getJSONArray("communicationLists").getJSONObject(0);
        assertEquals("0312345678", sent.getString("address"));
        assertEquals("ok", sent.getString("result"));
        assertEquals("0312345678", rest("recentDestinations").getJSONArray("recentDestinationsLists")
                .getJSONObject(0).getJSONObject("fax").getString("faxNumber"));
    }

    @Test
    public void preview() throws Exception {
        startWithTokyo();
        FaxStart.press(mActivity, mActivity.findViewById(R.id.btn_preview));
        FaxStart.press(mActivity, mActivity.findViewById(R.id.btn_start));
        Fragment base = fragment("BaseFragment");
        // Up to 100 idles waiting for the child fragment tagged "CHILD:1" to be added.
        for (int i = 0; i < 100 && base.getChildFragmentManager().findFragmentByTag("CHILD:1") == null; i++) {
            FaxStart.idle();
        }
        // Robolectric's ViewFlipper switches without the slide animation: end it as the display would.
        ((Animation.AnimationListener) base).onAnimationEnd(null);
        FaxStart.idle();
        // The job is held, not completed, while its scanned page is previewed.
        assertEquals("processing_stopped", rest("jobs/1").getString("jobStatus"));
        assertEquals("1", ((TextView) mActivity.findViewById(R.id.txt_total_page)).getText().toString());
        assertNotNull("the page's thumbnail", ((ImageView) mActivity.findViewById(R.id.preview_image)).getDrawable());

        View cancel = mActivity.findViewById(R.id.btn_cancel);
        assertTrue("the way out of the preview", cancel.isShown() && cancel.isEnabled());
        // The start key inside the floating fragment's "CUSTOM" child sends the previewed job.
        FaxStart.press(mActivity, fragment("FloatFragment").getChildFragmentManager().findFragmentByTag("CUSTOM").getView()
                .findViewById(R.id.btn_start));
        FaxStart.idle(60);
        assertEquals("completed", rest("jobs/1").getString("jobStatus"));
        assertEquals("ok", rest("communicationLog").getJSONArray("communicationLists").getJSONObject(0).getString("result"));
        assertTrue(texts().toString(), texts().contains("No destinations"));
    }

    @Test
    public void onhookAndHandset() throws Exception {
        mActivity = FaxStart.launch();
        settle();
        FaxStart.press(mActivity, FaxStart.top(mActivity, "FRAGMENT_ONHOOK").getView().findViewById(R.id.btn_onhook_on_8));
        assertEquals("onhook_dial_mode", rest("telLine").getString("telLineStatus"));
        assertTrue(texts().toString(), texts().contains("Fax on hook"));

        Fragment onhook = FaxStart.top(mActivity, "FRAGMENT_ONHOOK");
        SeekBar volume = (SeekBar) onhook.getView().findViewById(R.id.onhook_volume_8);
        FaxStart.reachable(mActivity, volume);
        // x is the point at 6 of max along the track between the paddings: width 300, paddings 15
        // and max 10 give 15 + 270 × 6 / 10 = 177.
        touch(volume, volume.getPaddingLeft() + (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()) * 6f / volume.getMax(),
                volume.getHeight() / 2f, volume.getHeight() / 2f, 50);
        FaxStart.idle(10);
        // The touch at step 6 must reach the printer as an on-hook volume of 6.
        assertEquals(6, rest("telLine").getInt("onhookVolume"));

        FaxStart.press(mActivity, FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView().findViewById(R.id.address_add));
        // Picks the first row of the most recent popup's list, which switches to the keypad.
        FaxStart.pickRow(mActivity, FaxStart.list(shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView()), 0);
        settle();
        // Digits 0, 3, 1 in this order give the dial number "031" checked below.
        for (int key : new int[] {R.id.keyboard_0, R.id.keyboard_3, R.id.keyboard_1}) {
            FaxStart.press(mActivity, FaxStart.top(mActivity, "FRAGMENT_KEYPAD").getView().findViewById(key));
        }
        FaxStart.idle(10);
        assertTrue(texts().toString(), texts().contains("031"));
        assertEquals("031", ((SmartFaxService) mActivity.getAppService()).getFaxTelLine().getDialNumber().toString());

        FaxStart.press(mActivity, onhook.getView().findViewById(R.id.btn_onhook_off_8));
        assertEquals("idle", rest("telLine").getString("telLineStatus"));

        // The line event is pushed as the printer would send it, with no press in the app.
        FaxStart.sHost.sdkService().sendFaxEvent("jp.co.velralio.isdk.sdkservice.fax.AsyncAppStateEvent.FAX_LINE_EVENT",
                null, new JSONObject().put("telLineStatus", "handset_dial_mode"));
        FaxStart.idle(10);
        assertTrue(texts().toString(), texts().contains("Fax using handset"));
        assertEquals("handset_dial_mode", rest("telLine").getString("telLineStatus"));

        // Start with no destination on the handset receives by hand; a refused request shows an error.
        FaxStart.press(mActivity, mActivity.findViewById(R.id.btn_start));
        // Null means no dialog has been created in this test at all.
        assertNull("no error dialog", ShadowDialog.getLatestDialog());

        // The printer's on-hook key, pressed while the handset is off, turns the line to on-hook dialing.
        FaxStart.sHost.sdkService().sendFaxEvent("jp.co.velralio.isdk.sdkservice.fax.AsyncAppStateEvent.FAX_LINE_EVENT",
                null, new JSONObject().put("telLineStatus", "onhook_dial_mode"));
        FaxStart.idle(10);
        assertTrue(texts().toString(), texts().contains("Fax on hook"));
    }

    @Test
    public void reset() throws Exception {
        startWithTokyo();
        FaxStart.press(mActivity, mActivity.findViewById(R.id.btn_preview));
        assertTrue(mActivity.findViewById(R.id.btn_preview).isSelected());
        FaxStart.press(mActivity, mActivity.findViewById(R.id.btn_reset));
        assertTrue(texts().toString(), texts().contains("No destinations"));
        assertFalse("the preview setting is back to its default", mActivity.findViewById(R.id.btn_preview).isSelected());

        FaxStart.pickRow(mActivity, FaxStart.addressBookList(mActivity), 0);
        assertTrue(texts().toString(), texts().contains("[00001]Tokyo Office"));
        // Seventy seconds of looper time in one-second steps, with short real sleeps between them
        // so other threads can run; the auto-reset must fire within this span and the idles after
        // it.
        for (int i = 0; i < 70; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(5);
        }
        FaxStart.idle(5);
        assertTrue("the auto-reset timer cleared the destination: " + texts(), texts().contains("No destinations"));
    }

    @Test
    public void prohibitedAdminSendSettings() throws Exception {
        mActivity = FaxStart.launch();
        // a user administrator, who may not change send settings, logs in on the printer
        Bundle user = FaxStart.login();
        // The "all" user admin permission is what marks this user as a user administrator.
        user.putString("USER_ADMIN_PERMISSION", "all");
        // changeAuthState must accept the bundle; the idle then lets the app take in the new
        // login.
        assertTrue(FaxStart.sHost.sdkService().changeAuthState(user));
        FaxStart.idle();
        pressShown(R.id.layout_send_setting);
        // the dimmed panels' keys take no press
        for (int key : new int[] {R.id.btn_set_resolution, R.id.btn_set_original_type}) {
            swipeTo(mActivity.findViewById(key));
            // The failure message is the key's resource name.
            assertFalse(mActivity.getResources().getResourceEntryName(key), mActivity.findViewById(key).isEnabled());
        }
    }

    @Test
    public void panelCustomizing() throws Exception {
        mActivity = FaxStart.launch();
        pressShown(R.id.layout_send_setting);
        ViewGroup panels = (ViewGroup) mActivity.findViewById(R.id.send_setting_panel_container);
        View dust = mActivity.findViewById(R.id.btn_dust_box);
        SmartFaxService service = (SmartFaxService) mActivity.getAppService();
        // Robolectric's window carries no drag: the events go as the system sends them, the start and
        // the end to the panels and the dust box, the move to the panel under it (none: a drop into the dust box).
        BiConsumer<View, View> drag = (dragged, over) -> {
            // Every event carries the dragged view as its local state at (0, 0) with a true
            // result, as the panels read it.
            IntFunction<DragEvent> event = action -> DragEvent.obtain(action, 0, 0, 0, 0, 0, dragged, null, null, null, null, true);
            List<View> views = new ArrayList<>();
            for (int i = 0; i < panels.getChildCount(); i++) {
                views.add(panels.getChildAt(i));
            }
            views.add(dust);
            views.forEach(view -> view.dispatchDragEvent(event.apply(DragEvent.ACTION_DRAG_STARTED)));
            assertTrue("the dust box shows while a panel is dragged", dust.isShown());
            (over == null ? dust : over).dispatchDragEvent(event.apply(over == null ? DragEvent.ACTION_DROP : DragEvent.ACTION_DRAG_LOCATION));
            views.forEach(view -> view.dispatchDragEvent(event.apply(DragEvent.ACTION_DRAG_ENDED)));
        };

        // A long press outside edit mode asks to enter it.
        hold(panels.getChildAt(1), 1000L);
        FaxStart.pressDialog(mActivity.getString(R.string.txid_scmn_b_005));
        assertEquals(SmartFaxPersonalize.CustomState.EDIT, service.getSmartFaxPersonalize().getCustomState());
        View original = panels.getChildAt(1);
        hold(original, 1000L);
        drag.accept(original, null);
        FaxStart.idle(5);
        // indexOfChild gives -1 because the dropped panel has left the panel container.
        assertEquals(-1, panels.indexOfChild(original));
        // Entry 1 of the user's customization is the panel dropped into the dust box.
        assertTrue(service.getJobSettingHolder().getUserCustomize().get(1).isDusted());
        assertEquals(mActivity.getString(R.string.txid_scmn_customize_toast_to_hiddenlist), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());

        View showDusted = mActivity.findViewById(R.id.btn_show_disable_function_buttons);
        FaxStart.press(mActivity, showDusted);
        ViewGroup box = (ViewGroup) FaxStart.find(mActivity.getFragmentManager(), DustBoxFragment.class).getView()
                .findViewById(R.id.dust_box_panel_container);
        assertEquals(1, ((PanelIconLayout) box.getChildAt(0)).getPanelId());
        // A hold of 50 ms is only a tap, which shows the hint toast asking for a long tap.
        hold(box.getChildAt(0), 50L);
        FaxStart.idle(2);
        assertEquals(mActivity.getString(R.string.txid_s_scan_t_add_scan_setting_long_tap),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
        // A long press takes the panel back to the end of the panels and drags it on: here to the front.
        hold(box.getChildAt(0), 1000L);
        FaxStart.idle(5);
        assertNull(FaxStart.find(mActivity.getFragmentManager(), DustBoxFragment.class));
        View back = panels.getChildAt(panels.getChildCount() - 1);
        assertEquals(1, ((PanelIconLayout) back).getPanelId());
        drag.accept(back, panels.getChildAt(0));
        FaxStart.idle(5);

        ArrayList<View> ok = new ArrayList<>();
        mActivity.getWindow().getDecorView().findViewsWithText(ok,
                mActivity.getString(R.string.txid_scmn_customize_2line_edit_btn_ok), View.FIND_VIEWS_WITH_TEXT);
        // The first view showing the OK text ends edit mode and keeps the new order.
        FaxStart.press(mActivity, ok.get(0));
        assertEquals(SmartFaxPersonalize.CustomState.IDLE, service.getSmartFaxPersonalize().getCustomState());
        // Panel 1 is now first, then 0 and 2, both on screen and in the saved common setting.
        assertEquals(List.of(1, 0, 2), List.of(((PanelIconLayout) panels.getChildAt(0)).getPanelId(),
                ((PanelIconLayout) panels.getChildAt(1)).getPanelId(), ((PanelIconLayout) panels.getChildAt(2)).getPanelId()));
        List<IconLayoutInfo> saved = service.getJobSettingHolder().getCommonSetting();
        assertEquals(List.of(1, 0, 2), saved.subList(0, 3).stream().map(IconLayoutInfo::getPanelId).collect(Collectors.toList()));
        // The panel taken back from the dust box is saved as no longer dusted.
        assertFalse(saved.get(0).isDusted());
    }
}
