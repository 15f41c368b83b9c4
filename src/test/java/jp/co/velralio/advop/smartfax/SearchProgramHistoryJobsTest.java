/*
 * Robolectric UI tests drive MainActivity through the gateway and directory address book searches
 * (including the directory's login dialog), stored programs (register, call, rename, delete) and
 * the job history. Each test starts with FaxStart.launch, and the @After hook calls FaxStart.stop.
 * The static helpers find the popup's current screen through the fragment tagged "PopupFragment",
 * locate list rows by the text they show, scroll rows into sight, tap them and poll with await.
 * The current popup screen changes as a flow moves on, so most steps call popup(activity) again
 * instead of keeping an earlier result.
 */
package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import jp.co.velralio.advop.smartapp.ui.common.PopupFragment;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;

/**
 * Native graphics mode gives real bitmaps and layout, so sameAs compares real pixels and line
 * counts and visible rectangles are measured. The 1024x600 dp landscape mdpi screen sets the popup
 * width that the one-line name and whole-icon checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SearchProgramHistoryJobsTest {

    /**
     * Runs after every test, pairing the FaxStart.launch call each test makes first.
     */
    @After
    public void stop() {
        FaxStart.stop();
    }

    /**
     * Covers three gateway searches from the add menu: by name (with the detail popup and adding
     * the result), by several conditions, and by registration number.
     */
    @Test
    public void addressBookSearch() throws Exception {
        MainActivity activity = FaxStart.launch();
        View address = addressView(activity);
        // By name, from the gateway address book; the detail shows the entry's number; a tap adds it.
        AbsListView found = search(activity, address, R.string.txid_fax_findaddr_btn_find_by_reg_nameindex, "osaka");
        assertEquals(1, found.getCount());
        // count reads the text shown right after each caption: one entry found and none selected
        // before any tap.
        assertEquals("1", count(activity, R.string.txid_fax_findaddr_txt_found));
        assertEquals("0", count(activity, R.string.txid_fax_findaddr_txt_selected));
        // The detail key of the first result row opens a confirm popup; the expected texts are
        // listed in the order FaxStart.texts returns them.
        FaxStart.press(activity, row(found, 0).findViewById(R.id.img_detail));
        assertEquals(List.of("Back", activity.getString(R.string.txid_fax_confirmdest_ttl), "Osaka Branch", "0612345678"),
                FaxStart.texts(popup(activity).getView()));
        // Back returns to the result screen, so the earlier `found` list reference can be tapped
        // again.
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.btn_back));
        pick(activity, found, "Osaka Branch");
        assertEquals("1", count(activity, R.string.txid_fax_findaddr_txt_selected));
        // OK on the result screen adds the selection to the destination area, where it shows with
        // its registration number in brackets.
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.popup_btok));
        assertTrue(FaxStart.texts(address).contains("[00002]Osaka Branch"));
        // Several conditions: a name word and a number word.
        search(activity, address, R.string.txid_fax_findaddr_btn_find_by_multi_cond, null);
        ViewGroup conditions = popup(activity).getView().findViewById(R.id.popup_list);
        // Conditions are addressed by child index: child 0 takes the name word and child 1 takes
        // the number word.
        FaxStart.type(conditions.getChildAt(0).findViewById(R.id.list_keyword), "A");
        FaxStart.type(conditions.getChildAt(1).findViewById(R.id.list_keyword), "052");
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.popup_btok));
        await(() -> list(popup(activity)).getCount() > 0);
        // The results screen shows the combined conditions "(A,052)" alongside the matching entry.
        assertTrue(FaxStart.texts(popup(activity).getView()).containsAll(List.of("(A,052)", "Nagoya Sales", "00003")));
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.popup_btok));
        // By registration number, from the add menu.
        addMenu(activity, address, R.string.txid_fax_dest_btn_reg_nunmber_input);
        // a keyword typed and deleted again leaves nothing to search for
        FaxStart.type(popup(activity).getView().findViewById(R.id.search_edit), "5");
        // Clearing the keyword must disable the start key again, which the next assert checks.
        FaxStart.type(popup(activity).getView().findViewById(R.id.search_edit), "");
        assertFalse(popup(activity).getView().findViewById(R.id.search_start).isEnabled());
        FaxStart.type(popup(activity).getView().findViewById(R.id.search_edit), "5");
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.search_start));
        await(() -> list(popup(activity)).getCount() > 0);
        assertTrue(FaxStart.texts(popup(activity).getView()).containsAll(List.of("Yokohama Lab", "00005")));
        // Only one entry matches "5", so the list holds exactly one row.
        assertEquals(1, list(popup(activity)).getCount());
    }

    /**
     * The directory search requires a login first; the helper answers the login dialog, and the
     * test then checks searches by name and by number.
     */
    @Test
    public void ldapSearch() throws Exception {
        MainActivity activity = FaxStart.launch();
        View address = addressView(activity);
        // The directory binds with a name and password that the server does not give: a search asks for them.
        searchDirectory(activity, address, R.string.txid_fax_findaddr_btn_find_by_reg_name, "Aoki");
        assertTrue(FaxStart.texts(popup(activity).getView()).containsAll(List.of("Aoki Ken", "0331112222")));
        pick(activity, list(popup(activity)), "Aoki Ken");
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.popup_btok));
        // After OK, the chosen directory entry shows in the destination area with both its name
        // and its number.
        assertTrue(FaxStart.texts(address).containsAll(List.of("Aoki Ken", "0331112222")));
        // By number: the directory's entries hold it at their top level.
        searchDirectory(activity, address, R.string.txid_fax_findaddr_btn_find_by_number, "0663");
        assertTrue(FaxStart.texts(popup(activity).getView()).containsAll(List.of("Baba Yumi", "0663334444")));
    }

    /** Searches the directory from the add menu by the method, logging in when it asks. */
    static void searchDirectory(MainActivity activity, View address, int method, String word) throws InterruptedException {
        addMenu(activity, address, R.string.txid_fax_dest_btn_find_from_addr_book);
        // Waits until the list of address books holds more than one entry, so that "Company
        // Directory" can be chosen.
        await(() -> list(popup(activity)) != null && list(popup(activity)).getCount() > 1);
        choose(activity, "Company Directory");
        choose(activity, activity.getString(method));
        assertFalse("a single search has no Back key", popup(activity).getView().findViewById(R.id.btn_back).isShown());
        FaxStart.type(popup(activity).getView().findViewById(R.id.search_edit), word);
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.search_start));
        // The first search returns no rows; instead, a login dialog tagged "MESSAGE_INPUT_ERROR"
        // opens.
        assertEquals(0, list(popup(activity)).getCount());
        DialogFragment login = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MESSAGE_INPUT_ERROR");
        // The dialog's inputs live in its own window, outside the popup's view tree, so lookups
        // start from the window's decor view.
        View window = login.getDialog().getWindow().getDecorView();
        assertTrue(FaxStart.texts(window).contains(activity.getString(R.string.txid_fax_dialg_txt_user_name)));
        FaxStart.type(window.findViewById(R.id.blue_dialog_input_user), "reader");
        FaxStart.type(window.findViewById(R.id.blue_dialog_input), "secret");
        // Pressing button3 sends the name and password; the search results arrive only after that,
        // hence the await.
        FaxStart.press(activity, window.findViewById(R.id.blue_dialog_button3));
        await(() -> list(popup(activity)).getCount() > 0);
    }

    /**
     * Registers program 001 with a name and a preset icon, calls it after a reset, renames it,
     * deletes it and closes the list.
     */
    @Test
    public void programs() throws Exception {
        MainActivity activity = FaxStart.launch();
        View address = addressView(activity);
        // Register: program 001 keeps the destination picked from the address book.
        pick(activity, FaxStart.addressBookList(activity), "Tokyo");
        assertTrue(FaxStart.texts(address).contains("[00001]Tokyo Office"));
        // An empty slot shows the unregistered caption, which programSlot waits for before tapping
        // it.
        programSlot(activity, R.id.menu_regist, activity.getString(R.string.txid_scmn_b_unregisted_program));
        EditText name = popup(activity).getView().findViewById(R.id.program_regist_program_name).findViewById(R.id.text);
        assertFalse("no progress before OK", popup(activity).getView().findViewById(R.id.progress).isShown());
        // Touching the name field's base starts editing; IME_ACTION_DONE commits the typed name,
        // and idle lets the screen update before the name is read.
        FaxStart.touch(activity, popup(activity).getView().findViewById(R.id.program_regist_program_name).findViewById(R.id.base));
        FaxStart.type(name, "Weekly report");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        FaxStart.idle();
        // the register screen spans the popup: the name shows on one line
        TextView shownName = popup(activity).getView().findViewById(R.id.program_regist_program_name).findViewById(R.id.program_name);
        assertEquals("Weekly report", shownName.getText().toString());
        // A single line is expected because the register screen spans the popup's full width on
        // the configured screen.
        assertEquals(1, shownName.getLineCount());
        // the icon key opens the printer's preset icons; the one picked shows on the register screen
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.program_regist_program_icon).findViewById(R.id.base));
        // The icon grid appears asynchronously, first as a view and then with its two icons
        // loaded, hence the two waits.
        await(() -> popup(activity).getView().findViewById(R.id.program_icon_list_gridview) != null);
        GridView icons = popup(activity).getView().findViewById(R.id.program_icon_list_gridview);
        await(() -> icons.isShown() && icons.getCount() == 2);
        // The bitmap of the second icon is captured before it is picked, so the register screen
        // can later be compared pixel for pixel.
        Bitmap picked = icon(row(icons, 1));
        pick(activity, icons, 1);
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.program_icon_list_back_button_base));
        assertTrue(icon(popup(activity).getView().findViewById(R.id.program_regist_program_icon)).sameAs(picked));
        View shownIcon = popup(activity).getView().findViewById(R.id.program_regist_program_icon).findViewById(R.id.icon);
        Rect seen = new Rect();
        // getGlobalVisibleRect returns true and a visible height equal to the view's full height
        // only when the icon is not clipped.
        assertTrue("the icon shows whole", shownIcon.isShown() && shownIcon.getGlobalVisibleRect(seen) && seen.height() == shownIcon.getHeight());
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.program_regist_ok_button_base));
        // The confirm dialog comes first and the success dialog second; dialog only looks at the
        // latest dialog, so this order matters.
        dialog(activity, R.string.txid_scmn_d_regist_program_confirm, R.string.txid_scmn_b_unregist_new_program);
        dialog(activity, R.string.txid_scmn_d_regist_program_successed, R.string.txid_scmn_b_007);
        // Reset drops the destination; calling the program brings it back.
        FaxStart.press(activity, activity.findViewById(R.id.btn_reset));
        assertFalse(FaxStart.texts(address).contains("[00001]Tokyo Office"));
        // Calling the program restores the destination asynchronously, so the test waits for it to
        // appear.
        programSlot(activity, R.id.menu_call, "Weekly report");
        await(() -> FaxStart.texts(address).contains("[00001]Tokyo Office"));
        // Edit: rename, then delete.
        programSlot(activity, R.id.menu_manage, "Weekly report");
        AbsListView operations = popup(activity).getView().findViewById(R.id.program_edit_listview);
        // The edit operation is found by its caption in the operations list, then its base is
        // pressed.
        FaxStart.press(activity, row(operations, activity.getString(R.string.txid_scmn_b_edit_program)).findViewById(R.id.base));
        name = popup(activity).getView().findViewById(R.id.program_regist_program_name).findViewById(R.id.text);
        assertTrue("the program keeps the picked icon", icon(popup(activity).getView().findViewById(R.id.program_regist_program_icon)).sameAs(picked));
        FaxStart.touch(activity, popup(activity).getView().findViewById(R.id.program_regist_program_name).findViewById(R.id.base));
        FaxStart.type(name, "Monthly");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.program_regist_ok_button_base));
        TextView edited = popup(activity).getView().findViewById(R.id.program_edit_program_name);
        // After OK, the edit screen shows the new name once the save completes.
        await(() -> edited.getText().toString().equals("Monthly"));
        // Back leads to the list, which shows the new name; the program opens again there.
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.program_edit_back_button_base));
        GridView grid = popup(activity).getView().findViewById(R.id.program_list_gridview);
        await(() -> grid.isShown() && FaxStart.texts(cell(grid)).contains("Monthly"));
        // Touching the cell in the list reopens the operations for that program, where delete is
        // chosen.
        FaxStart.touch(activity, cell(grid));
        operations = popup(activity).getView().findViewById(R.id.program_edit_listview);
        FaxStart.press(activity, row(operations, activity.getString(R.string.txid_scmn_b_delete_the_chosen_program)).findViewById(R.id.base));
        dialog(activity, R.string.txid_scmn_d_delet_the_chosen_program_from_program_list, R.string.txid_scmn_b_delete_the_chosen_program);
        dialog(activity, R.string.txid_scmn_d_delete_program_successed, R.string.txid_scmn_b_007);
        // After the delete, the slot shows the unregistered caption again.
        await(() -> FaxStart.texts(cell(grid)).contains(activity.getString(R.string.txid_scmn_b_unregisted_program)));
        // Close ends the list.
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.program_list_ok_button_base));
        // OK on the program list closes it, hiding the grid.
        await(() -> !grid.isShown());
    }

    /**
     * Sends a fax, then works with the history entry (star, detail, settings, one-touch reuse) and
     * the history setting for a logged-in user.
     */
    @Test
    public void jobHistory() throws Exception {
        MainActivity activity = FaxStart.launch();
        View address = addressView(activity);
        // A fax sent to Tokyo Office is kept in the job history.
        pick(activity, FaxStart.addressBookList(activity), "Tokyo");
        FaxStart.press(activity, activity.findViewById(R.id.btn_start));
        // The destination area shows "No destinations" once sending has consumed the picked
        // destination.
        await(() -> FaxStart.texts(address).contains("No destinations"));
        FaxStart.press(activity, activity.findViewById(R.id.btn_history));
        AbsListView history = popup(activity).getView().findViewById(R.id.history_scrollview);
        AbsListView favourites = popup(activity).getView().findViewById(R.id.fav_history_scrollview);
        await(() -> history.getCount() == 1);
        // Its star moves it to the favourites; its detail shows the destination.
        FaxStart.press(activity, row(history, 0).findViewById(R.id.button_fav));
        // Starring moves the entry to the favourites: the favourites gain one row and the history
        // drops to zero.
        await(() -> favourites.getCount() == 1 && history.getCount() == 0);
        FaxStart.press(activity, row(favourites, 0).findViewById(R.id.button_detail));
        await(() -> FaxStart.texts(popup(activity).getView()).containsAll(List.of("[00001]Tokyo", "0312345678")));
        // its settings: the Density row shows the density on its scale
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.send_tab));
        AbsListView settings = popup(activity).getView().findViewById(R.id.send_listview);
        ImageView cursor = row(settings, activity.getString(R.string.txid_fax_history_detail_density)).findViewById(R.id.img_noch_cursor);
        // The density cursor must be shown, hold a drawable and be at least partly on screen.
        assertTrue(cursor.isShown() && cursor.getDrawable() != null && cursor.getGlobalVisibleRect(new Rect()));
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.popup_btcancel));
        // A tap sets the job up again (one-touch job).
        pick(activity, favourites, "Tokyo");
        await(() -> FaxStart.texts(address).contains("[00001]Tokyo Office"));
        // Settings, for a user logged in on the printer: with the history off, the list tells so.
        FaxStart.login();
        FaxStart.press(activity, activity.findViewById(R.id.btn_history));
        useHistory(activity);
        // With the history turned off, the list shows the guidance text.
        await(() -> FaxStart.texts(popup(activity).getView()).contains(activity.getString(R.string.txid_scmn_t_cannot_use_job_history_guidance_1)));
    }

    /** In the job history, presses the use key in its settings and OK. */
    static void useHistory(MainActivity activity) throws InterruptedException {
        // Each press reads popup() again because the settings screen replaces the history screen
        // until OK.
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.button_setting));
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.btn_use_job_history));
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.popup_btok));
    }

    /** Opens the program list of the menu item and taps program 001, where it shows the text. */
    static void programSlot(MainActivity activity, int menuItem, String text) throws Exception {
        FaxStart.menu(activity, menuItem);
        // Waits for both the popup and its program grid, because the menu opens them
        // asynchronously.
        await(() -> popup(activity) != null && popup(activity).getView().findViewById(R.id.program_list_gridview) != null);
        GridView grid = popup(activity).getView().findViewById(R.id.program_list_gridview);
        await(() -> FaxStart.texts(cell(grid)).contains(text));
        FaxStart.touch(activity, cell(grid));
        // When the grid is hidden, the tap has left the list for the slot's own screen.
        assertFalse("program 001 opens", grid.isShown());
    }

    /** The row of the list that shows the text. */
    static View row(AbsListView list, String text) {
        // position throws an AssertionError naming the shown texts when no row matches.
        return row(list, position(list, text));
    }

    /** The row at the position as the list shows it, scrolled to as a user does when it is out of sight. */
    static View row(AbsListView list, int position) {
        // Rows outside the visible range have no child view; setSelection scrolls to them, and
        // idling the main looper for 100 ms lets the list lay out the new children.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // Children are indexed from the first visible position; for example, position 7 with first
        // visible position 5 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " shown", row != null && row.isShown());
        return row;
    }

    /** Program 001 as the list shows it. */
    static View cell(GridView grid) {
        // Program 001 is the grid's first cell.
        return row(grid, 0);
    }

    /** Checks the message of the dialog shown last and taps its button. */
    static void dialog(MainActivity activity, int message, int button) throws InterruptedException {
        // ShadowDialog.getLatestDialog tracks only the most recently shown dialog, so the wait
        // passes only once that dialog is showing and contains the message.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && FaxStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(message)));
        tap(activity, ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(button));
    }

    /** Taps the view under root that shows the text. */
    static void tap(MainActivity activity, View root, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the search string, ignoring case, so the
        // next line keeps only exact matches; the cast expects every match to be a TextView.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        assertTrue(text + " in " + FaxStart.texts(root), !found.isEmpty());
        // If several views match exactly, the first one found is pressed.
        FaxStart.press(activity, found.get(0));
    }

    /** The number that the popup shows after the caption. */
    static String count(MainActivity activity, int caption) {
        List<String> shown = FaxStart.texts(popup(activity).getView());
        // For example, shown texts ["Found", "1", "Selected", "0"] with the caption "Found" give
        // index 0, so "1" is returned.
        int at = shown.indexOf(activity.getString(caption));
        // Fails if the caption is missing or is the last text, because then no number follows it.
        assertTrue(activity.getString(caption) + " in " + shown, at >= 0 && at + 1 < shown.size());
        return shown.get(at + 1);
    }

    /** Opens a search of the gateway address book from the add menu; with a word, runs it and returns the results. */
    static AbsListView search(MainActivity activity, View address, int method, String word) throws InterruptedException {
        addMenu(activity, address, R.string.txid_fax_dest_btn_find_from_addr_book);
        choose(activity, activity.getString(R.string.txid_fax_findaddr_btn_gw_addrbook));
        choose(activity, activity.getString(method));
        // A null word leaves the method's screen open for callers that fill it in themselves.
        if (word == null) {
            return null;
        }
        FaxStart.type(popup(activity).getView().findViewById(R.id.search_edit), word);
        FaxStart.press(activity, popup(activity).getView().findViewById(R.id.search_start));
        await(() -> list(popup(activity)).getCount() > 0);
        return list(popup(activity));
    }

    /** The top screen's destination area. */
    static View addressView(MainActivity activity) {
        // The destination area is the view of the top fragment tagged "FRAGMENT_ADDRESS".
        return FaxStart.top(activity, "FRAGMENT_ADDRESS").getView();
    }

    /**
     * Presses the destination area's add key and picks the item from the list popup window it
     * opens; getLatestListPopupWindow returns the most recently created one, which must be
     * showing.
     */
    static void addMenu(MainActivity activity, View address, int item) throws InterruptedException {
        FaxStart.press(activity, address.findViewById(R.id.address_add));
        ListPopupWindow menu = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(menu.isShowing());
        pick(activity, menu.getListView(), activity.getString(item));
    }

    static Fragment popup(Activity activity) {
        // Casts the fragment tagged "PopupFragment" and returns its current screen; callers such
        // as programSlot check that screen for null while it loads.
        return ((PopupFragment) activity.getFragmentManager().findFragmentByTag("PopupFragment")).getCurrentFragment();
    }

    static AbsListView list(Fragment fragment) {
        // Returns null while there is no screen or view yet, so polling conditions can call it
        // before the popup is ready.
        View view = fragment == null ? null : fragment.getView();
        if (view == null) {
            return null;
        }
        View list = view.findViewById(R.id.popup_listview);
        // Prefers the popup_listview id and falls back to android.R.id.list when that id is
        // absent.
        return (AbsListView) (list != null ? list : view.findViewById(android.R.id.list));
    }

    /** The position of the row that shows the text. */
    static int position(AbsListView list, String text) {
        // Collects the texts of every row scanned so that the failure message lists what was
        // shown.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // row scrolls each position into sight, so a scan can leave the list scrolled.
            List<String> texts = FaxStart.texts(row(list, i));
            if (texts.contains(text)) {
                return i;
            }
            shown.addAll(texts);
        }
        throw new AssertionError(text + " not in " + shown);
    }

    /** Waits until the popup's list shows the text, then taps its row. */
    static void choose(MainActivity activity, String text) throws InterruptedException {
        await(() -> {
            try {
                // position either returns a position or throws, so ">= 0" holds whenever it
                // returns.
                return list(popup(activity)) != null && position(list(popup(activity)), text) >= 0;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        pick(activity, list(popup(activity)), text);
    }

    /** Taps the row of the list that shows the text, as the list takes a tap on a shown, enabled row. */
    static void pick(MainActivity activity, AbsListView list, String text) throws InterruptedException {
        pick(activity, list, position(list, text));
    }

    /** Taps the row at the position, scrolled into sight, as the list takes a tap on a shown, enabled row. */
    static void pick(MainActivity activity, AbsListView list, int i) throws InterruptedException {
        // Scrolls the row into sight and asserts that it is shown before FaxStart.pickRow taps it.
        row(list, i);
        FaxStart.pickRow(activity, list, i);
    }

    /** The picture the view's icon shows. */
    static Bitmap icon(View view) {
        // Expects the view to contain an icon ImageView whose drawable is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.icon)).getDrawable()).getBitmap();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Idles at most 100 times while the condition is false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            FaxStart.idle();
        }
        // One more idle runs even when the condition already held, so pending work settles before
        // the final check, which fails the test if the condition is still false.
        FaxStart.idle();
        assertTrue(condition.getAsBoolean());
    }
}
