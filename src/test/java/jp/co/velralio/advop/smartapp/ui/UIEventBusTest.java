/*
 * Tests the UI event bus through BusActivity, a SmartAppActivity whose hooks are stubbed. Its four
 * registered actions all append to mEvents, so a test sees exactly which events came back to the
 * activity and in what order. Events enter through sendUIEvent, key events and 2-line message
 * button clicks, with fragments added and removed and the activity destroyed along the way. The
 * touch lock is timed with ShadowSystemClock. SingleTouchFrameLayout's interception of a second
 * pointer is checked with multi-touch off and on, and SkbManager's open and close on an EditText.
 */
package jp.co.velralio.advop.smartapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartapp.ui.widget.SingleTouchFrameLayout;

/**
 * The UI event bus of SmartAppActivity and its fragments, the 2-line message's buttons, the
 * single-touch frame and the soft keyboard manager, on the smallest screen the framework runs.
 */
@RunWith(RobolectricTestRunner.class)
public class UIEventBusTest {

    /** A screen with no child managers and no service; it records the events of its actions. */
    public static class BusActivity extends SmartAppActivity {
        /**
         * Only the actions listed by getActions reach this list.
         */
        final List<UIEvent> mEvents = new ArrayList<UIEvent>();

        @Override
        protected GenericId[] getActions() {
            return new GenericId[] {UIEventId.UIEVENT_CLOSE_SCREEN, UIEventId.UIEVENT_HIDE_DROPDOWN,
                    UIEventId.UIEVENT_OPTION_MENU_PRESSED, UIEventId.UIEVENT_SHOW_DIALOG};
        }

        @Override
        protected UIEventReceiver getActionReceiver(GenericId action) { return mEvents::add; }
        @Override
        protected ChildUIManager[] getChildUIManagers() { return null; }
        @Override
        public int canUseBackButton() { return 0; }
        @Override
        public int canUseBackButton(Fragment fragment) { return 0; }
        @Override
        public SmartAppService getAppService() { return null; }
        @Override
        public void closeDropdownList() { }
        @Override
        public void showOptionMenu() { }
        @Override
        public void hideOptionMenu() { }
        @Override
        public void updateOptionMenu() { }
        @Override
        public boolean isShowDialog() { return false; }
        @Override
        public boolean isShowProcessing() { return false; }
    }

    private static void show(BusActivity activity, Fragment fragment) {
        // commitNow attaches the fragment, and lets it register its actions, before the caller
        // sends the next event.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void eventsReachOnlyTheReceiversRegisteredForThem() {
        ActivityController<BusActivity> controller = Robolectric.buildActivity(BusActivity.class).setup();
        BusActivity activity = controller.get();
        TwoLineFragment message = (TwoLineFragment) new TwoLineFragment.Builder().setOriginalSizeUnknownMessage().build();
        show(activity, message);

        // the fragment listed the action in getActions: it closes itself, and only the activity's
        // own action (not UIEVENT_CHECK_REMAINING_MESSAGE) comes back to it
        activity.sendUIEvent(new UIEvent(activity, UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, null));
        // The fragment's close sends exactly one event to the activity: UIEVENT_CLOSE_SCREEN,
        // whose PARAM_FRAGMENT is that same fragment instance.
        assertEquals(1, activity.mEvents.size());
        assertEquals(UIEventId.UIEVENT_CLOSE_SCREEN, activity.mEvents.get(0).getAction());
        assertSame(message, activity.mEvents.get(0).getParam().get(UIEventId.PARAM_FRAGMENT));

        // an action nobody listed reaches nobody; a null target is dropped
        activity.sendUIEvent(new UIEvent(activity, UIEventId.UIEVENT_RESTORE_DROPDOWN, null));
        activity.sendUIEvent(null, new UIEvent(activity, UIEventId.UIEVENT_CLOSE_SCREEN, null));
        assertEquals(1, activity.mEvents.size());

        // the menu key goes out on the bus
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(UIEventId.UIEVENT_OPTION_MENU_PRESSED, activity.mEvents.get(1).getAction());

        // a detached fragment and a destroyed activity receive nothing more
        activity.getFragmentManager().beginTransaction().remove(message).commitNow();
        activity.sendUIEvent(new UIEvent(activity, UIEventId.UIEVENT_ORIGINAL_SIZE_UNKNOWN_2LINE_CLOSE, null));
        // Once the fragment is removed, its close action no longer leads to UIEVENT_CLOSE_SCREEN,
        // so the count stays at 2.
        assertEquals(2, activity.mEvents.size());
        controller.pause().stop().destroy();
        activity.sendUIEvent(new UIEvent(activity, UIEventId.UIEVENT_CLOSE_SCREEN, null));
        assertEquals(2, activity.mEvents.size());
    }

    @Test
    public void twoLineButtonsSendTheirEventAndCloseOrHide() {
        BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
        // The builder's last argument decides what the button does after sending its event. With
        // true it closes the fragment; with false the sequence below shows UIEVENT_HIDE_DROPDOWN
        // instead.
        Fragment closing = new TwoLineFragment.Builder()
                .setButton(R.string.txid_fax_2line_btn_finish_scan, UIEventId.UIEVENT_SHOW_DIALOG, true).build();
        Fragment hiding = new TwoLineFragment.Builder()
                .setButton(R.string.txid_fax_2line_btn_finish_scan, UIEventId.UIEVENT_SHOW_DIALOG, false).build();
        show(activity, closing);
        show(activity, hiding);

        // touches are locked for the first 2 s of uptime
        activity.setTouchable(true);
        // Moves uptime 3 s forward so the 2 s start lock has passed and the click below is taken.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        assertTrue(activity.isTouchable());
        closing.getView().findViewById(R.id.msg_action_button).performClick();
        // A click first sends the button's own event, then UIEVENT_CLOSE_SCREEN carrying the
        // fragment.
        assertEquals(UIEventId.UIEVENT_SHOW_DIALOG, activity.mEvents.get(0).getAction());
        assertEquals(UIEventId.UIEVENT_CLOSE_SCREEN, activity.mEvents.get(1).getAction());
        assertSame(closing, activity.mEvents.get(1).getParam().get(UIEventId.PARAM_FRAGMENT));

        // closing locks touches: a second click in the lock does nothing
        assertFalse(activity.isTouchable());
        closing.getView().findViewById(R.id.msg_action_button).performClick();
        assertEquals(2, activity.mEvents.size());

        // Another 3 s ends the lock that closing set. The hiding button then adds its event and
        // UIEVENT_HIDE_DROPDOWN as events 3 and 4.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        hiding.getView().findViewById(R.id.msg_action_button).performClick();
        assertEquals(UIEventId.UIEVENT_HIDE_DROPDOWN, activity.mEvents.get(3).getAction());
        assertEquals(4, activity.mEvents.size());
    }

    @Test
    public void singleTouchFrameAndSoftKeyboard() {
        BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
        SingleTouchFrameLayout frame = new SingleTouchFrameLayout(activity);
        // A click listener makes the frame itself clickable, the case where it could otherwise
        // take the touch.
        frame.setOnClickListener(v -> { });
        int[] clicks = {0};
        Button child = new Button(activity);
        child.setOnClickListener(v -> clicks[0]++);
        frame.addView(child, 100, 100);
        activity.setContentView(frame);
        // Measured and laid out at 100 × 100 so the touch at 50, 50 falls inside the child.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);

        // one finger goes through to the child even when the frame itself is clickable
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
        // Idles the main looper so a click posted from the up event has run before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);

        // a second finger is taken by the frame unless multi-touch is on
        MotionEvent twoFingers = twoFingers(now);
        assertTrue(frame.onInterceptTouchEvent(twoFingers));
        activity.setMultiTouchable(true);
        // With multi-touch on, the same two-finger event is left to the children; it is switched
        // back off so later steps run single-touch.
        assertFalse(frame.onInterceptTouchEvent(twoFingers));
        activity.setMultiTouchable(false);

        SkbManager skb = new SkbManager(activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        EditText edit = new EditText(activity);
        frame.addView(edit);
        // Opening the keyboard for the field gives it focus.
        skb.askOpenSkb(edit, frame, null);
        assertTrue(skb.isOpenSkb());
        assertTrue(edit.isFocused());
        // Clears the log so only messages from the close below are inspected.
        ShadowLog.clear();
        skb.askCloseSkb();
        assertFalse(skb.isOpenSkb());
        // Closing takes focusability away from the field, not only focus.
        assertFalse(edit.isFocusable());
        // closing the field that was opened is no mismatch
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.type == Log.WARN && item.msg.contains("different"));
        }
    }

    private static MotionEvent twoFingers(long now) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 20 + 40 * i;
            coords[i].y = 50;
        }
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action bits: the second finger
        // goes down. There are 2 pointers at x 20 and 60, y 50, with precision 1 and zero meta,
        // button, device, edge, source and flags.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
