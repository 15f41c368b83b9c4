/*
 * Launches the fax app under Robolectric on a 1024x600 landscape mdpi screen with native graphics
 * and checks that its first screen can be used. The address book shows entries, the keypad
 * fragment and Start are present, and every pressable key is visible, uncovered and fits its label
 * on one line. The test starts from FaxStart.launch. The @After hook calls FaxStart.stop and then
 * fails if a printerhost-services thread or a FaxEventReceiver is still left, so the test that
 * leaked it is the one that fails.
 */
package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.common.impl.FaxEventReceiver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartTest {

    @After
    public void stopPrinter() {
        // Stop runs first because both checks below look at what is left after it.
        FaxStart.stop();
        // the launch leaves no thread to die after the test, nor a receiver on an ended thread
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("printerhost-services")));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof FaxEventReceiver));
    }

    @Test
    public void startShowsTheFaxTopScreenWithTheAddressBook() throws Exception {
        MainActivity activity = FaxStart.launch();

        List<String> texts = FaxStart.texts(activity.getWindow().getDecorView());
        // The whole text list goes into the failure message, so a missing entry shows what the
        // screen held instead.
        assertTrue(texts.toString(), texts.contains("Tokyo"));
        assertTrue(FaxStart.addressBookList(activity).getAdapter().getCount() >= 3);
        assertNotNull(FaxStart.top(activity, "FRAGMENT_KEYPAD"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ResetFragment").getView());

        // every key of the top screen can be touched: none lies under the float panel or the History tab
        List<View> keys = new ArrayList<>();
        // address_add must be among the collected keys, which proves the walk reached the keys and
        // the overlap check is not empty.
        keys(activity.findViewById(R.id.smartapp_main_setting), keys);
        assertTrue(keys.contains(activity.findViewById(R.id.address_add)));
        for (View key : keys) {
            for (int cover : new int[] {R.id.smartapp_main_float, R.id.btn_history}) {
                // Both rectangles are in window coordinates, and Rect.intersects is strict, so a
                // key that only touches a cover's edge passes.
                assertFalse(key + " under " + cover, Rect.intersects(bounds(key), bounds(activity.findViewById(cover))));
            }
        }
        // and every key, the reset keys too, shows its word whole on one line
        keys(activity.findViewById(R.id.smartapp_main_reset), keys);
        // The reset keys were appended to the same list, so this loop covers both areas; views
        // that are not TextViews, such as list rows, pass unchecked.
        for (View key : keys) {
            assertTrue(key.toString(), !(key instanceof TextView) || ((TextView) key).getLineCount() == 1);
        }
        // the address book captions line up with Switch on one row, each shown whole
        View captions = FaxStart.top(activity, "FRAGMENT_ADDRESSBOOK").getView();
        // Every caption must keep the Switch caption's top and bottom exactly.
        Rect row = bounds(captions.findViewById(R.id.btn_switch_caption));
        ViewGroup tabs = captions.findViewById(R.id.container_captions);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View caption = tabs.getChildAt(i);
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false for a fully clipped caption; the next line's
            // equality fails for a partly clipped one, e.g. a 120 px caption cut to 100.
            assertTrue(caption.getGlobalVisibleRect(shown));
            assertEquals(((TextView) caption).getText() + " shown whole", bounds(caption), shown);
            assertTrue(((TextView) caption).getText() + " at " + shown + " in line with " + row, shown.top == row.top && shown.bottom == row.bottom);
        }
    }

    /** The shown keys in the view: what takes a press, and the rows of its lists. */
    private static void keys(View view, List<View> out) {
        // A view counts when it is shown and either clickable or a direct child of a list, because
        // list rows take presses through the list.
        if (view.isShown() && (view.isClickable() || view.getParent() instanceof AbsListView)) {
            out.add(view);
        }
        // The loop condition doubles as the ViewGroup check, so a plain view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            keys(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Builds the unclipped rectangle from the window location and the full size; e.g. a 100x40
     * view at (20, 500) gives Rect(20, 500, 120, 540).
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
