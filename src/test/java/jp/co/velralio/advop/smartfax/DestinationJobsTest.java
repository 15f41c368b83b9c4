/*
 * Launches MainActivity through FaxStart on a 1024 × 600 landscape mdpi screen with native
 * graphics, and taps through the destination screens the way a user would. Every tap goes through
 * FaxStart.press or FaxStart.pickRow, and stopPrinter ends the printer host after each test. The
 * helpers find keys, popups, dialogs and rows, and scroll lists until a row appears. The main
 * check, rows(), turns a list into nested lists of the texts each row shows and compares them with
 * expected strings. Native graphics let drawn() compare real pixels, and FaxStart.sHost and
 * FaxStart.sRest stand in for the printer side when registering to the address book.
 */
package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.PopupWindow;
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
import org.robolectric.shadows.ShadowDialog;

import jp.co.velralio.advop.smartfax.ui.address.AddressBookSortFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressListFragment;
import jp.co.velralio.advop.smartfax.ui.address.AddressReEnterFragment;
import jp.co.velralio.advop.smartfax.ui.address.DirectSmtpFragment;
import jp.co.velralio.advop.smartfax.ui.address.LineSelectFragment;
import jp.co.velralio.advop.smartfax.ui.common.AddressHistoryFragment;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SenderSettingFragment;
import printerhost.SdkService;

/** The destination jobs, from the fax top screen as a user taps through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class DestinationJobsTest {

    /**
     * Set by each test from FaxStart.launch; every helper taps and searches through it.
     */
    private MainActivity mActivity;

    @After
    public void stopPrinter() {
        // Runs after every test, whether it passed or failed.
        FaxStart.stop();
    }

    private void click(View root, int... ids) throws Exception {
        for (int id : ids) {
            FaxStart.press(mActivity, root.findViewById(id));
        }
    }

    /** The keys lie whole on the screen, where a user can reach them. */
    private static void whole(View root, int... ids) {
        for (int id : ids) {
            View key = root.findViewById(id);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false for a key entirely off screen. A clipped key gives a
            // smaller rectangle, so width and height must both match.
            assertTrue(key + " on screen", key.getGlobalVisibleRect(shown)
                    && shown.width() == key.getWidth() && shown.height() == key.getHeight());
        }
    }

    /** The row at position as the list lays it out. */
    private static View row(AbsListView list, int position) {
        // A row built fresh from the adapter, not the on-screen child. It is measured at the
        // list's width with an unspecified height, so rows scrolled out of sight can be read too.
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    /** The part of the view's drawing at x, y of the given size. */
    private static Bitmap drawn(View view, int x, int y, int width, int height) {
        // Draws the whole view into an ARGB_8888 bitmap, then crops the requested part. The crop
        // must lie inside the view, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    private static String rows(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row becomes the list of texts it shows, so the result reads like "[[Tokyo,
            // 00001, G3], [Osaka, 00002, G3]]".
            out.add(FaxStart.texts(row(list, i)).toString());
        }
        return out.toString();
    }

    /** Taps the shown row of the list that shows the text; drags the list on while the row is out of sight. */
    private void pick(AbsListView list, String text) throws Exception {
        FaxStart.touchable(mActivity);
        for (int direction : new int[] {1, -1}) {
            while (true) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    // Children are only the laid-out rows, so child i is at adapter position first
                    // visible + i.
                    int position = list.getFirstVisiblePosition() + i;
                    if (FaxStart.texts(row).contains(text)) {
                        FaxStart.pickRow(mActivity, list, position);
                        return;
                    }
                }
                // Scans downward (direction 1) to the end, then upward. If neither pass finds the
                // text, the AssertionError lists every row.
                if (!list.canScrollList(direction)) {
                    break;
                }
                // Scrolls half a list height per step, so rows overlap between steps and none is
                // skipped.
                list.scrollListBy(direction * list.getHeight() / 2);
                FaxStart.idle();
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** The list of the pull-down menu that is open. */
    private static AbsListView menu() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup must still be showing, or a menu that had already closed would be read.
        assertTrue(popup.isShowing());
        return FaxStart.list(popup.getContentView());
    }

    /** The view of the popup that opens. */
    private View popup(Class<? extends Fragment> type) throws Exception {
        // Idles up to 30 times until the fragment is added. If it never appears, the getView call
        // below throws.
        for (int i = 0; i < 30 && FaxStart.find(mActivity.getFragmentManager(), type) == null; i++) {
            FaxStart.idle();
        }
        return FaxStart.find(mActivity.getFragmentManager(), type).getView();
    }

    /** The texts of the dialog shown last; presses its button labelled press. */
    private List<String> dialog(String press) throws Exception {
        // Texts are read before the press, so the caller sees what the dialog said.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> shown = FaxStart.texts(root);
        View key = label(root, press);
        assertNotNull(press + " in " + shown, key);
        // Climbs from the label to its first clickable ancestor, since the text itself may not
        // take clicks.
        while (!key.isClickable()) {
            key = (View) key.getParent();
        }
        FaxStart.press(mActivity, key);
        return shown;
    }

    /** The shown text view in the view that shows the label, or null. */
    private static View label(View view, String label) {
        // Depth-first and in child order: the first shown TextView whose whole text equals the
        // label wins.
        if (view instanceof TextView && view.isShown() && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = label(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Switches the top screen's service to Internet fax. */
    private void selectInternetFax() throws Exception {
        // The service selector sits outside the address fragment's view, so it is looked up from
        // the root view.
        click(FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView().getRootView(), R.id.select_service);
        pick(menu(), "Internet fax");
    }

    /** Types an Internet fax address on the keyboard. */
    private View typeAddress(String mailAddress) throws Exception {
        View address = FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView();
        click(address, R.id.address_add);
        pick(menu(), "Keyboard input");
        FaxStart.type(address.findViewById(R.id.address_input_edit), mailAddress);
        click(address, R.id.address_confirm);
        return address;
    }

    @Test
    public void keypadDestination() throws Exception {
        mActivity = FaxStart.launch();
        View address = FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView();
        click(address, R.id.address_add);
        pick(menu(), "Keypad input");
        View keypad = FaxStart.top(mActivity, "FRAGMENT_KEYPAD").getView();
        // At this screen size the keypad's digit, line, next and done keys must all fit whole.
        whole(keypad, R.id.keyboard_1, R.id.keypad_line, R.id.keypad_next, R.id.keypad_done);
        click(keypad, R.id.keypad_line);
        pick(FaxStart.list(popup(LineSelectFragment.class)), "G3 private line");
        assertTrue(FaxStart.texts(keypad).toString(), FaxStart.texts(keypad).contains("G3 private line"));

        // The first digit opens the re-enter confirmation; a number that differs is refused.
        click(keypad, R.id.keyboard_1);
        View reEnter = popup(AddressReEnterFragment.class);
        whole(reEnter, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.keyboard_4, R.id.popup_btok);
        // Enters 1, then 23 and OK to give 123. The second entry, 124, differs, so the dialog
        // refuses it; the sequence after the dialog enters 123 twice and is accepted.
        click(reEnter, R.id.keyboard_2, R.id.keyboard_3, R.id.popup_btok,
                R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_4, R.id.popup_btok);
        assertTrue(dialog("Confirm").contains("Destination is incorrect"));
        click(reEnter, R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.popup_btok,
                R.id.keyboard_1, R.id.keyboard_2, R.id.keyboard_3, R.id.popup_btok);
        click(address, R.id.address_confirm);

        // The private line's outside-line code leads the number.
        assertEquals("[[0123, G3 private line]]", rows(address.findViewById(R.id.address_listview)));
        assertEquals("1", ((TextView) address.findViewById(R.id.address_totalcount)).getText().toString());
    }

    @Test
    public void addressBookDestinations() throws Exception {
        mActivity = FaxStart.launch();
        AbsListView book = FaxStart.addressBookList(mActivity);
        // The book's first tab before any sorting.
        assertEquals("[[Tokyo, 00001, G3], [Osaka, 00002, G3], [Nagoya, 00003, G3], [Branches, 00006]]", rows(book));

        // the action bar's overflow key opens the menu
        ArrayList<View> more = new ArrayList<>();
        // The overflow key has no id here, so it is found by its content description.
        mActivity.getWindow().getDecorView().findViewsWithText(more, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        FaxStart.press(mActivity, more.get(0));
        pick(menu(), "Address book");
        pick(FaxStart.list(popup(AddressBookSortFragment.class)), "Address book sort by index");
        FaxStart.idle(5);
        // Sorting by index orders the same four entries by name: Branches, Nagoya, Osaka, Tokyo.
        assertEquals("[[Branches, 00006], [Nagoya, 00003, G3], [Osaka, 00002, G3], [Tokyo, 00001, G3]]", rows(book));

        // An entry, and a group that counts as its three members.
        pick(book, "Tokyo");
        pick(book, "Branches");
        FaxStart.idle();
        View address = FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView();
        assertEquals("[[[00001]Tokyo Office, 0312345678, G3], [[00006]Branches]]",
                rows(address.findViewById(R.id.address_listview)));
        // One entry plus a group of three members gives a total of 1 + 3 = 4, though only two rows
        // are shown.
        assertEquals("4", ((TextView) address.findViewById(R.id.address_totalcount)).getText().toString());

        // The second tab lists the entries of tag 2: the group alone.
        ViewGroup tabs = FaxStart.top(mActivity, "FRAGMENT_ADDRESSBOOK").getView().findViewById(R.id.container_captions);
        assertEquals("Frequent", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        FaxStart.press(mActivity, tabs.getChildAt(1));
        FaxStart.idle(5);
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals("[[Branches, 00006]]", rows(book));
    }

    @Test
    public void addressHistory() throws Exception {
        mActivity = FaxStart.launch();
        pick(FaxStart.addressBookList(mActivity), "Osaka");
        click(FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView().getRootView(), R.id.btn_start);
        // The sent job's end clears the destinations; its number is then among the recent ones.
        AbsListView destinations = FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView().findViewById(R.id.address_listview);
        // Idles up to 100 times until the sent job's end has emptied the destination list.
        for (int i = 0; i < 100 && destinations.getAdapter().getCount() > 0; i++) {
            FaxStart.idle();
        }

        View address = FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView();
        click(address, R.id.address_add);
        pick(menu(), "Select history");
        View history = popup(AddressHistoryFragment.class);
        FaxStart.idle();
        pick(FaxStart.list(history), "0612345678");
        click(history, R.id.popup_btok);
        assertEquals("[[0612345678, G3]]", rows(destinations));
    }

    /** Changes the list's first destination in its row and ends with the keyboard's Done key. */
    private void changeFirstRow(View list, String changed) throws Exception {
        AbsListView rows = list.findViewById(R.id.addresslist_list);
        // Selects the first row by the first text it shows before asking to change it.
        pick(rows, FaxStart.texts(row(rows, 0)).get(0));
        click(list, R.id.addresslist_change_dest);
        FaxStart.idle(5);
        // The edit field sits inside the list's first row, which the change request turns into an
        // inline input.
        TextView edit = rows.getChildAt(0).findViewById(R.id.address_item_caption_ifax_direct_input_edit);
        FaxStart.type(edit, changed);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        FaxStart.idle(5);
    }

    @Test
    public void destinationList() throws Exception {
        mActivity = FaxStart.launch();
        pick(FaxStart.addressBookList(mActivity), "Tokyo");
        // a number on the keypad, entered twice as the re-enter confirmation asks
        View address = FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView();
        click(address, R.id.address_add);
        pick(menu(), "Keypad input");
        // The first digit 4 opens the re-enter popup, where 56 is entered and then 456 again to
        // confirm.
        click(FaxStart.top(mActivity, "FRAGMENT_KEYPAD").getView(), R.id.keyboard_4);
        click(popup(AddressReEnterFragment.class), R.id.keyboard_5, R.id.keyboard_6, R.id.popup_btok,
                R.id.keyboard_4, R.id.keyboard_5, R.id.keyboard_6, R.id.popup_btok);
        click(address, R.id.address_confirm);
        selectInternetFax();
        typeAddress("sales@example.com");

        click(address, R.id.address_total);
        View list = popup(AddressListFragment.class);
        AbsListView rows = list.findViewById(R.id.addresslist_list);
        // The list screen covers the top screen: its Start key neither shows through nor takes a touch.
        View start = list.getRootView().findViewById(R.id.btn_start);
        Rect key = new Rect();
        start.getGlobalVisibleRect(key);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Crops the Start key's area from the whole screen and compares it with the same area
        // drawn from the list fragment alone, shifted by the list's window location. Equal pixels
        // mean nothing of the top screen shows through.
        Bitmap screen = drawn(list.getRootView(), key.left, key.top, key.width(), key.height());
        assertTrue(screen.sameAs(drawn(list, key.left - at[0], key.top - at[1], key.width(), key.height())));
        assertThrows(AssertionError.class, () -> FaxStart.reachable(mActivity, start));
        // The newest destination is listed first: the keyboard address, then the keypad number,
        // then the book entry.
        assertEquals("[[sales@example.com, Via SMTP], [456, G3], [[00001]Tokyo Office, 0312345678, G3]]", rows(rows));
        pick(rows, "sales@example.com");
        click(list, R.id.addresslist_set_smtp);
        pick(FaxStart.list(popup(DirectSmtpFragment.class)), "Without SMTP");
        FaxStart.idle(5);
        assertEquals("[[sales@example.com, Without SMTP], [456, G3], [[00001]Tokyo Office, 0312345678, G3]]", rows(rows));

        // A changed address is edited in its row; one that is not valid is refused and the old kept.
        changeFirstRow(list, "info@@example.com");
        assertTrue(dialog("Confirm").contains("Destination is incorrect"));
        // After the refused change, the row still shows the old address and its SMTP setting.
        assertEquals("[sales@example.com, Without SMTP]", FaxStart.texts(row(rows, 0)).toString());
        changeFirstRow(list, "team@ifax.example.org");
        assertEquals("[[team@ifax.example.org, Without SMTP], [456, G3], [[00001]Tokyo Office, 0312345678, G3]]", rows(rows));

        pick(rows, "[00001]Tokyo Office");
        click(list, R.id.addresslist_cancel_dest);
        assertEquals("[[team@ifax.example.org, Without SMTP], [456, G3]]", rows(rows));

        // Registering hands the panel to the printer's own address book screen; once the user finishes it
        // there with a name, the app comes back, and registers the next one the same way.
        register(list, "456", "Harbor Annex");
        register(list, "team@ifax.example.org", "Team Desk");
        // The book lists the address among the Internet fax entries, and the number among the fax ones.
        assertEquals("[[Team Desk, 00010]]", rows(FaxStart.addressBookList(mActivity)));
        click(list, R.id.addresslist_ok);
        click(address.getRootView(), R.id.select_service);
        pick(menu(), "Fax");
        FaxStart.idle(5);
        // Switching back to Fax shows the newly registered number at the end of the fax entries.
        assertEquals("[[Tokyo, 00001, G3], [Osaka, 00002, G3], [Nagoya, 00003, G3], [Branches, 00006], [Harbor Annex, 00009, G3]]",
                rows(FaxStart.addressBookList(mActivity)));
    }

    /** Registers the destination of the list's row at the printer's own screen, where the user finishes it with the name. */
    private void register(View list, String destination, String name) throws Exception {
        pick(list.findViewById(R.id.addresslist_list), destination);
        click(list, R.id.addresslist_regist_addr_book);
        // While the panel is being handed over, the please-wait fragment is shown under this tag.
        assertNotNull(mActivity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitLegacySwitching"));
        SdkService printer = FaxStart.sHost.sdkService();
        // Idles up to 30 times until the printer reports a legacy screen.
        for (int i = 0; i < 30 && printer.state().getString(SdkService.LEGACY_SCREEN) == null; i++) {
            FaxStart.idle();
        }
        assertEquals("addressbook_registration_screen", printer.state().getString(SdkService.LEGACY_SCREEN));
        // Finishes the registration on the printer's side with the given name; it must report
        // success.
        assertTrue(FaxStart.sRest.finishAddressbookRegistration(name));
        FaxStart.idle(10);
        // After 10 idles the printer has left its screen and the please-wait fragment is gone.
        assertNull(printer.state().getString(SdkService.LEGACY_SCREEN));
        assertNull(mActivity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitLegacySwitching"));
    }

    @Test
    public void internetFaxDestinations() throws Exception {
        mActivity = FaxStart.launch();
        selectInternetFax();
        View address = typeAddress("sales@@example.com");
        // The address with a doubled @ is refused with this message, so typeAddress runs again
        // with a valid one.
        assertTrue(dialog("Confirm").contains("Selected destination is invalid"));
        typeAddress("sales@example.com");
        assertTrue(FaxStart.texts(FaxStart.top(mActivity, "FRAGMENT_ADDRESS").getView().getRootView()).contains("Internet Fax"));

        // The Internet fax entries of the address book: tag 16, on the second page of tabs.
        AbsListView book = FaxStart.addressBookList(mActivity);
        // The default tab has no Internet fax entries.
        assertEquals("[]", rows(book));
        View captions = FaxStart.top(mActivity, "FRAGMENT_ADDRESSBOOK").getView();
        click(captions, R.id.btn_switch_caption);
        FaxStart.idle(10);
        ViewGroup flipper = captions.findViewById(R.id.flipper_caption);
        // The sixth caption on the second page of tabs is tag 16.
        View tag16 = ((ViewGroup) flipper.getChildAt(1).findViewById(R.id.container_captions)).getChildAt(5);
        FaxStart.press(mActivity, tag16);
        FaxStart.idle(5);
        pick(book, "PrintShop");
        FaxStart.idle();
        assertEquals("[[sales@example.com, Via SMTP], [[00004]Print Shop, ifax@printshop.example.com, Via SMTP]]",
                rows(address.findViewById(R.id.address_listview)));

        // Start asks for the sender, chosen from the registered ones; the fax is then sent.
        View start = address.getRootView().findViewById(R.id.btn_start);
        // The first Start opens the sender setting instead of sending; the second press, after OK,
        // sends.
        FaxStart.press(mActivity, start);
        View sender = popup(SenderSettingFragment.class);
        pick(sender.findViewById(android.R.id.list), "FaxDesk");
        View ok = sender.findViewById(R.id.popup_btok);
        FaxStart.press(mActivity, ok);
        FaxStart.press(mActivity, start);
        // Idles up to 100 times until the top screen shows "No destinations", meaning the sent job
        // ended and cleared the list.
        for (int i = 0; i < 100 && !FaxStart.texts(address).contains("No destinations"); i++) {
            FaxStart.idle();
        }
        assertTrue(FaxStart.texts(address).toString(), FaxStart.texts(address).contains("No destinations"));
    }
}
