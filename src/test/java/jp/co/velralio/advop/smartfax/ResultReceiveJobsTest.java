/*
 * Drives the fax app end to end under Robolectric at a landscape tablet size. Each test starts at
 * FaxStart.launch() and goes through the send/receive result menu, the waiting-document screens or
 * the stored-reception screens, checking both what the screens show and what reaches the printer's
 * REST service. Keys are pressed through FaxStart and the helpers at the end, and await() waits
 * for the next fragment, because screens change only after idle cycles and animations.
 * Printer-side effects are read back by GETs under /rws/service/, and print jobs are polled with
 * printerJob() because they arrive on other threads.
 */
package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowViewGroup;

import jp.co.velralio.advop.smartfax.ui.address.AddressInputFragment;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.main.ResetFragment;
import jp.co.velralio.advop.smartfax.ui.receive.AutoOutputModeSettingCheckFragment;
import jp.co.velralio.advop.smartfax.ui.receive.FaxReceiveFragment;
import jp.co.velralio.advop.smartfax.ui.receive.FcodePersonalBoxFloatFragment;
import jp.co.velralio.advop.smartfax.ui.receive.FcodePersonalBoxFragment;
import jp.co.velralio.advop.smartfax.ui.receive.StoredPreviewFragment;
import jp.co.velralio.advop.smartfax.ui.receive.StoredReceptionFileFloatFragment;
import jp.co.velralio.advop.smartfax.ui.receive.StoredReceptionFileFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmDetailSendingFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendAddressEditFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendAddressTopFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendLaterSettingFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendingDocumentFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.FloatingIslandOfConfirmDetailSendingFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.FloatingIslandOfConfirmSendingDocumentFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.PrintJournalFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.PrintPerUserFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ReceiveResultFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.SendReceiveResultFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.SendResultFragment;

/** The jobs of the send/receive results, the waiting documents and the stored received files, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = ResultReceiveJobsTest.ShadowRealViewAnimator.class)
public class ResultReceiveJobsTest {

    /** Robolectric's ViewAnimator shadow flips screens without their animations; the panel runs them, and the app waits for their end. */
    @Implements(android.widget.ViewAnimator.class)
    public static class ShadowRealViewAnimator extends ShadowViewGroup {
    }

    /**
     * Runs after every test, passed or failed, so a REST server is not left running into the next
     * test; the null check skips the stop when no server was started.
     */
    @After
    public void stopPrinter() {
        if (FaxStart.sRest != null) {
            FaxStart.stop();
        }
    }

    @Test
    public void sendReceiveResults() throws Exception {
        MainActivity activity = FaxStart.launch();
        // a send first: its end message, and after its Close the folded message key, leave Reset, Receive and Job info within reach
        FaxStart.pickRow(activity, FaxStart.addressBookList(activity), 0);
        // Starts a send to the first address-book entry.
        FaxStart.press(activity, activity.findViewById(R.id.btn_start));
        View bar = activity.findViewById(R.id.smartapp_main_2line);
        // Idles up to 100 times for the scan-end message; the assertion after the loop takes the
        // bar's texts as its message, so a failure shows what the bar said instead.
        for (int i = 0; i < 100 && !FaxStart.texts(bar).contains("Scan is finished"); i++) {
            FaxStart.idle();
        }
        assertTrue(FaxStart.texts(bar).toString(), FaxStart.texts(bar).contains("Scan is finished"));
        // While the end message is open, these three keys must still be reachable and not covered
        // by the message bar.
        for (int key : new int[] {R.id.btn_reset, R.id.btn_submenu1, R.id.btn_submenu2}) {
            FaxStart.reachable(activity, activity.findViewById(key));
        }
        // Closing the message folds it into the mini message key; the loop idles up to 50 times
        // until that key is shown, and only then is it checked.
        FaxStart.press(activity, bar.findViewById(R.id.msg_close_button));
        for (int i = 0; i < 50 && !bar.findViewById(R.id.msg_2line_mini).isShown(); i++) {
            FaxStart.idle();
        }
        FaxStart.reachable(activity, bar.findViewById(R.id.msg_2line_mini));
        // btn_submenu2 of the reset screen opens the send/receive result menu; the same menu
        // fragment is clicked again after each result popup's OK.
        click(FaxStart.find(activity.getFragmentManager(), ResetFragment.class), R.id.btn_submenu2);
        SendReceiveResultFragment menu = await(activity, SendReceiveResultFragment.class);
        click(menu, R.id.fax_send_result_disp);
        SendResultFragment sent = await(activity, SendResultFragment.class);
        // The number of the send just made must appear in the send results.
        assertTrue(texts(sent).toString(), texts(sent).contains("0312345678"));
        click(sent, R.id.popup_btok);

        click(menu, R.id.fax_receive_result_disp);
        ReceiveResultFragment received = await(activity, ReceiveResultFragment.class);
        List<String> rows = texts(received);
        // containsAll checks only that the texts are present, not which row each one is on.
        assertTrue(rows.toString(), rows.containsAll(List.of("0612345678", "0102", "0312345678", "0101", "Completed")));
        click(received, R.id.popup_btok);

        click(menu, R.id.fax_transmission_mng_report);
        PrintJournalFragment journal = await(activity, PrintJournalFragment.class);
        // The normal journal print asks for confirmation in a dialog.
        click(journal, R.id.normal_print_button);
        FaxStart.pressDialog("Print");
        // The job is matched as an exact substring of its JSON, so the expected text must follow
        // the service's key order and spacing.
        assertTrue(printerJob("\"manualPrint\":\"print_journal_all\""));

        click(journal, R.id.print_per_user_button);
        PrintPerUserFragment perUser = await(activity, PrintPerUserFragment.class);
        // Picking row 0 of the per-user list selects Tokyo Office; its print job must carry entry
        // id 1.
        pickRow(perUser, 0);
        assertTrue(texts(perUser).contains("Tokyo Office"));
        click(perUser, R.id.btn_print);
        assertTrue(printerJob("\"manualPrint\":\"print_journal_per_user\",\"printPerUserEntryId\":\"1\""));
    }

    @Test
    public void waitingDocuments() throws Exception {
        MainActivity activity = FaxStart.launch();
        click(FaxStart.find(activity.getFragmentManager(), ResetFragment.class), R.id.btn_submenu2);
        click(await(activity, SendReceiveResultFragment.class), R.id.fax_send_doc_confirm);
        ConfirmSendingDocumentFragment documents = await(activity, ConfirmSendingDocumentFragment.class);
        // The first waiting row is document 0012 to 0521234567, which the steps below edit, print,
        // send and cancel.
        assertTrue(texts(documents).containsAll(List.of("0521234567", "0012", "Waiting")));

        pickRow(documents, 0);
        View keys = await(activity, FloatingIslandOfConfirmSendingDocumentFragment.class).getView();
        for (int key : new int[] {R.id.list_print, R.id.confirm, R.id.send, R.id.stop, R.id.printfile}) {
            // Each of the five island keys needs a background and a height of at least 48 pixels,
            // which equals 48dp at the mdpi density set on the class.
            assertTrue("a key's look and height", keys.findViewById(key).getBackground() != null && keys.findViewById(key).getHeight() >= 48);
        }
        click(await(activity, FloatingIslandOfConfirmSendingDocumentFragment.class), R.id.confirm);
        ConfirmDetailSendingFragment detail = await(activity, ConfirmDetailSendingFragment.class);
        assertTrue(texts(detail).containsAll(List.of("0521234567", "G3")));
        FloatingIslandOfConfirmDetailSendingFragment island = await(activity, FloatingIslandOfConfirmDetailSendingFragment.class);
        click(island, R.id.add_address);
        ConfirmSendAddressTopFragment add = await(activity, ConfirmSendAddressTopFragment.class);
        FaxStart.pickRow(activity, add.getView().findViewById(android.R.id.list), 0);
        click(add, R.id.popup_btok);
        // The address-book entry is added as a second destination after the document's own.
        assertTrue(texts(detail).containsAll(List.of("[00001]Tokyo", "0312345678")));
        // Row 1, the added entry, is removed, and row 0's number is changed. That leaves one
        // destination, 0529998888, which the check on the printer's addresses confirms.
        editMenu(activity, detail, 1, R.string.txid_fax_editdest_btn_remove_dest);
        FaxStart.pressDialog("Delete");
        editMenu(activity, detail, 0, R.string.txid_fax_editdest_btn_change_line);
        FaxStart.type(await(activity, AddressInputFragment.class).getView().findViewById(R.id.addressinput_edit), "0529998888");
        click(await(activity, AddressInputFragment.class), R.id.popup_btok);
        click(await(activity, ConfirmSendAddressEditFragment.class), R.id.popup_btok);
        // Before a time is set, the field shows only its hint.
        assertEquals("Send time", String.valueOf(((TextView) island.getView().findViewById(R.id.send_date_text)).getHint()));
        click(island, R.id.send_date);
        // One press each on hour plus and minute plus, then OK, must make the island show 01:01.
        click(await(activity, ConfirmSendLaterSettingFragment.class), R.id.btn_hour_plus);
        click(await(activity, ConfirmSendLaterSettingFragment.class), R.id.btn_minute_plus);
        click(await(activity, ConfirmSendLaterSettingFragment.class), R.id.popup_btok);
        assertTrue(texts(island).contains("01:01"));
        // The regex allows any fields between the address count and the changed number in the
        // printer's stored addresses.
        assertTrue(printer("fax/standbyFiles/0012/addresses").matches(".*\"addressCount\":1,.*\"faxNumber\":\"0529998888\".*"));
        click(detail, R.id.back_button);

        // Going back reloads the waiting list, so the fragment is fetched again and the edited
        // number must show there.
        documents = await(activity, ConfirmSendingDocumentFragment.class);
        assertTrue(texts(documents).toString(), texts(documents).containsAll(List.of("0529998888", "0012")));
        pickRow(documents, 0);
        click(await(activity, FloatingIslandOfConfirmSendingDocumentFragment.class), R.id.printfile);
        // the print dialog's 2-sided mark shows whether it is set
        ImageView mark = ShadowDialog.getLatestDialog().findViewById(R.id.btn_both_side_print_check);
        // The mark's colour before the press is kept so the check can prove that the press changed
        // it while the mark stayed shown.
        int look = colour(mark);
        FaxStart.press(activity, mark);
        assertTrue(mark.isShown() && colour(mark) != look);
        FaxStart.pressDialog("Print");
        // printOnTwoSides is true because of the single press on the mark above.
        assertTrue(printerJob("\"manualPrint\":\"print_transmission_standby_file\",\"printOnTwoSides\":true,\"standbyDocNum\":\"0012\""));
        pickRow(documents, 0);
        // Sending stays on the list screen; the printer must then receive a send_stored_file job.
        click(await(activity, FloatingIslandOfConfirmSendingDocumentFragment.class), R.id.send);
        await(activity, ConfirmSendingDocumentFragment.class);
        assertTrue(printerJob("\"jobMode\":\"send_stored_file\""));
        pickRow(documents, 0);
        click(await(activity, FloatingIslandOfConfirmSendingDocumentFragment.class), R.id.stop);
        // Confirming the cancel empties both the on-screen list and the printer's standby list.
        FaxStart.pressDialog("Cancel send OK");
        assertEquals(0, list(documents.getView()).getCount());
        assertEquals(0, new JSONObject(printer("fax/standbyFiles")).getJSONArray("transmissionStandbyFileLists").length());
        // the document sent now is in the send results
        FaxStart.press(activity, documents.getView().findViewById(R.id.back_button));
        // The document sent above must now be in the send results, under its new number.
        FaxStart.press(activity, await(activity, SendReceiveResultFragment.class).getView().findViewById(R.id.fax_send_result_disp));
        List<String> sent = texts(await(activity, SendResultFragment.class));
        assertTrue(sent.toString(), sent.containsAll(List.of("0529998888", "0012")));
    }

    @Test
    public void waitingDocumentsFilterWhileRefreshing() throws Exception {
        MainActivity activity = FaxStart.launch();
        click(FaxStart.find(activity.getFragmentManager(), ResetFragment.class), R.id.btn_submenu2);
        click(await(activity, SendReceiveResultFragment.class), R.id.fax_send_doc_confirm);
        ConfirmSendingDocumentFragment documents = await(activity, ConfirmSendingDocumentFragment.class);
        // the printer answers the refresh only after the user has chosen the documents being sent
        synchronized (FaxStart.sRest) {
            click(documents, R.id.fax_icon_pict_refresh);
            click(documents, R.id.pulldown_btn);
            SearchProgramHistoryJobsTest.pick(activity, ShadowListPopupWindow.getLatestListPopupWindow().getListView(), 1);
        }
        // Ten idle cycles let the held-back refresh answer arrive; the late answer must not undo
        // the filter, so 0012 stays hidden and the list stays reachable.
        FaxStart.idle(10);
        assertFalse(texts(documents).toString(), texts(documents).contains("0012"));
        FaxStart.reachable(activity, documents.getView().findViewById(R.id.confirm_listview));
    }

    @Test
    public void waitingDocumentDirectorySearch() throws Exception {
        MainActivity activity = FaxStart.launch();
        click(FaxStart.find(activity.getFragmentManager(), ResetFragment.class), R.id.btn_submenu2);
        click(await(activity, SendReceiveResultFragment.class), R.id.fax_send_doc_confirm);
        pickRow(await(activity, ConfirmSendingDocumentFragment.class), 0);
        click(await(activity, FloatingIslandOfConfirmSendingDocumentFragment.class), R.id.confirm);
        ConfirmDetailSendingFragment detail = await(activity, ConfirmDetailSendingFragment.class);
        click(await(activity, FloatingIslandOfConfirmDetailSendingFragment.class), R.id.add_address);
        ConfirmSendAddressTopFragment add = await(activity, ConfirmSendAddressTopFragment.class);
        // The destination screen is the child fragment tagged FRAGMENT_ADDRESS_CONFIRM_SEND; its
        // view hosts the add menu used for each directory search.
        View address = add.getChildFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS_CONFIRM_SEND").getView();
        // Aoki Ken, found in the directory by several conditions, is added; a second search shows him picked.
        AbsListView found = directoryByConditions(activity, address, "Aoki");
        SearchProgramHistoryJobsTest.pick(activity, found, "Aoki Ken");
        click(SearchProgramHistoryJobsTest.popup(activity), R.id.popup_btok);
        found = directoryByConditions(activity, address, "Aoki");
        // In the repeated search the first result must already show as selected, because it was
        // picked in the first search.
        assertTrue(SearchProgramHistoryJobsTest.row(found, 0).findViewById(R.id.img_background).isSelected());
        click(SearchProgramHistoryJobsTest.popup(activity), R.id.popup_btok);
        // The printer's own screen takes the panel while the search targets show; he still counts as picked after.
        SearchProgramHistoryJobsTest.addMenu(activity, address, R.string.txid_fax_dest_btn_find_from_addr_book);
        // The two panel broadcasts, with five idle cycles each, take the panel away and hand it
        // back while the search targets are open.
        for (String panel : new String[] {"CHANGE_TO_LEGACY", "RETURN_FROM_LEGACY"}) {
            activity.sendBroadcast(new Intent("jp.co.velralio.isdk.sdkservice.panel." + panel));
            FaxStart.idle(5);
        }
        SearchProgramHistoryJobsTest.choose(activity, activity.getString(R.string.txid_fax_findaddr_btn_gw_addrbook));
        SearchProgramHistoryJobsTest.choose(activity, activity.getString(R.string.txid_fax_findaddr_btn_find_by_reg_nameindex));
        // After the handover, the group address book's name-index search must show a selected
        // count of 2.
        assertEquals("2", SearchProgramHistoryJobsTest.count(activity, R.string.txid_fax_findaddr_txt_selected));
        click(SearchProgramHistoryJobsTest.popup(activity), R.id.popup_btok);
        click(add, R.id.popup_btok);
        // The OK on the search and then on the add screen must carry Aoki Ken and his number into
        // the document's destinations.
        assertTrue(texts(detail).containsAll(List.of("Aoki Ken", "0331112222")));
    }

    /** From the add menu of the destinations, searches the directory by the name and logs in; returns the results. */
    private static AbsListView directoryByConditions(MainActivity activity, View address, String name) throws Exception {
        // Opens the directory from the add menu and chooses its multi-condition search; the name
        // goes into the keyword field of the first condition row.
        SearchProgramHistoryJobsTest.addMenu(activity, address, R.string.txid_fax_dest_btn_find_from_addr_book);
        SearchProgramHistoryJobsTest.choose(activity, "Company Directory");
        SearchProgramHistoryJobsTest.choose(activity, activity.getString(R.string.txid_fax_findaddr_btn_find_by_multi_cond));
        ViewGroup conditions = SearchProgramHistoryJobsTest.popup(activity).getView().findViewById(R.id.popup_list);
        FaxStart.type(conditions.getChildAt(0).findViewById(R.id.list_keyword), name);
        click(SearchProgramHistoryJobsTest.popup(activity), R.id.popup_btok);
        // Five idle cycles let the directory's login dialog open, so it is the latest dialog when
        // user and password are typed into it.
        FaxStart.idle(5);
        View login = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        FaxStart.type(login.findViewById(R.id.blue_dialog_input_user), "reader");
        FaxStart.type(login.findViewById(R.id.blue_dialog_input), "secret");
        FaxStart.press(activity, login.findViewById(R.id.blue_dialog_button3));
        // Waits until the results popup's list has at least one row before returning that list.
        SearchProgramHistoryJobsTest.await(() -> SearchProgramHistoryJobsTest.list(SearchProgramHistoryJobsTest.popup(activity)).getCount() > 0);
        return SearchProgramHistoryJobsTest.list(SearchProgramHistoryJobsTest.popup(activity));
    }

    /** Opens the edit popup of a destination of the waiting document and picks the menu item with the given text. */
    private static void editMenu(Activity activity, Fragment detail, int row, int text) throws Exception {
        // Picking the destination row opens the edit popup.
        pickRow(detail, row);
        AbsListView menu = await(activity, ConfirmSendAddressEditFragment.class).getView().findViewById(R.id.addressedit_list);
        // Only rows laid out as children are scanned. The child index counts from the first
        // visible row, so getFirstVisiblePosition() is added to turn it into a list position. When
        // no child holds the text, position ends equal to the child count.
        int position = 0;
        while (position < menu.getChildCount() && !FaxStart.texts(menu.getChildAt(position)).contains(activity.getString(text))) {
            position++;
        }
        FaxStart.pickRow(activity, menu, menu.getFirstVisiblePosition() + position);
        // Four idle cycles let the chosen action open its screen or dialog.
        FaxStart.idle(4);
    }

    @Test
    public void receive() throws Exception {
        MainActivity activity = FaxStart.launch();
        // btn_submenu1 of the reset screen opens fax receive.
        click(FaxStart.find(activity.getFragmentManager(), ResetFragment.class), R.id.btn_submenu1);
        // without user authentication the stored documents are open
        FaxStart.press(activity, await(activity, FaxReceiveFragment.class).getView().findViewById(R.id.bt_storedocprint));
        StoredReceptionFileFragment files = await(activity, StoredReceptionFileFragment.class);
        List<String> rows = texts(files);
        // fax_0102 must be listed, and listed above fax_0101.
        assertTrue(rows.toString(), rows.indexOf("fax_0102") >= 0 && rows.indexOf("fax_0102") < rows.indexOf("fax_0101"));

        // Deleting row 0, fax_0102, must leave r1 as the first entry of the printer's file list
        // and leave fax_0101 on screen.
        pickRow(files, 0);
        click(await(activity, StoredReceptionFileFloatFragment.class), R.id.btn_delete_doc);
        FaxStart.pressDialog("Delete");
        assertTrue(printer("storage/files").contains("\"fileList\":[{\"fileId\":\"r1\""));
        assertTrue(!texts(files).contains("fax_0102") && texts(files).contains("fax_0101"));

        Rect thumbnails = new Rect();
        Rect reset = new Rect();
        files.getView().findViewById(R.id.btn_thumbnail).getGlobalVisibleRect(thumbnails);
        activity.findViewById(R.id.btn_reset).getGlobalVisibleRect(reset);
        // The two global visible rects must not intersect, so the Thumbnails key is not under the
        // Reset key on screen.
        assertFalse("Reset over Thumbnails", Rect.intersects(thumbnails, reset));
        click(files, R.id.btn_thumbnail);
        // In thumbnail mode, the first row's image must hold a bitmap; the cast fails if the
        // drawable is not a BitmapDrawable.
        ImageView thumbnail = (ImageView) list(files.getView()).getChildAt(0).findViewById(R.id.tumbnail_image);
        assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        pickRow(files, 0);
        StoredReceptionFileFloatFragment actions = await(activity, StoredReceptionFileFloatFragment.class);
        assertTrue(texts(actions).contains("Start"));
        // the 2-sided and delete-after-print keys show by their marks whether they are set
        for (int key : new int[] {R.id.btn_both_side_print, R.id.btn_delete_after_print, R.id.btn_delete_after_print}) {
            // The mark is the key's first child.
            ImageView mark = (ImageView) ((ViewGroup) actions.getView().findViewById(key)).getChildAt(0);
            int look = colour(mark);
            click(actions, key);
            assertTrue(key + " mark", mark.isShown() && colour(mark) != look);
        }
        click(actions, R.id.img_start);
        assertTrue(printerJob("\"manualPrint\":\"print_stored_reception_file\",\"printOnTwoSides\":true,\"deleteFileAfterPrinting\":false"));
        // After the print, the float island is fetched again; the preview must show the file name
        // fax_0101 and the text 2.
        click(await(activity, StoredReceptionFileFloatFragment.class), R.id.btn_preview);
        StoredPreviewFragment preview = await(activity, StoredPreviewFragment.class);
        assertTrue(texts(preview).toString(), texts(preview).containsAll(List.of("fax_0101", "2")));
        // The preview's back key leads to the file list, and that screen's left arrow leads to fax
        // receive.
        click(preview, R.id.button_prev);
        click(await(activity, StoredReceptionFileFragment.class), R.id.icon_pict_arrowleft);

        FaxReceiveFragment receive = await(activity, FaxReceiveFragment.class);
        click(receive, R.id.bt_fcode_conf_doc_print);
        FcodePersonalBoxFragment boxes = await(activity, FcodePersonalBoxFragment.class);
        assertTrue(texts(boxes).containsAll(List.of("1234", "Sales box")));
        // Picking box 1234 asks for its password. 9999 must give the password error, which is
        // confirmed before 0000 is tried.
        pickRow(boxes, 0);
        typeInDialog("9999", "OK");
        assertTrue(FaxStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.txid_fax_dialg_msg_password_error)));
        FaxStart.pressDialog(activity.getString(R.string.txid_fax_dialg_btn_confirm));
        typeInDialog("0000", "OK");
        click(await(activity, FcodePersonalBoxFloatFragment.class), R.id.img_start);
        // The print job must carry the box id and the password that was accepted.
        assertTrue(printerJob("\"boxId\":1,\"boxPassword\":\"0000\",\"manualPrint\":\"print_personal_box_file\""));
        click(boxes, R.id.icon_pict_arrowleft);

        // The receive fragment is fetched again after the return and then reused for the next two
        // print keys.
        click(receive = await(activity, FaxReceiveFragment.class), R.id.bt_envelope_doc_print);
        typeInDialog("1234", "Print");
        assertTrue(printerJob("\"manualPrint\":\"print_memory_lock\",\"printMemoryLockId\":\"1234\""));
        click(receive, R.id.bt_id_doc_print);
        typeInDialog("5678", "Print");
        assertTrue(printerJob("\"manualPrint\":\"print_id_required_print_files\",\"printIdRequiredPrintFilesId\":\"5678\""));

        click(receive, R.id.bt_auto_output_setting);
        AutoOutputModeSettingCheckFragment output = await(activity, AutoOutputModeSettingCheckFragment.class);
        assertTrue(texts(output).containsAll(List.of("G3 line 1", "Print")));
        // Toggling the line's key and pressing OK must set prohibitAutoPrintSettingsG31 to on in
        // the printer's fax configuration.
        click(output, R.id.list_btn);
        click(output, R.id.popup_btok);
        assertTrue(printer("fax/configuration").contains("\"prohibitAutoPrintSettingsG31\":\"on\""));
        click(receive, R.id.bt_manual_receive_mail);
        FaxStart.pressDialog("Start");
        // After Start, exactly one view in the latest dialog must show the mail-server message.
        ArrayList<View> shown = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, "Connecting mail server", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void storedFilesWithoutPrinterLimit() throws Exception {
        MainActivity activity = FaxStart.launch();
        // the printer names no maximum of stored files to select
        JSONObject data = SystemJobsTest.restData();
        data.getJSONObject("capability").getJSONObject("printStoredFileSettingCapability")
                .getJSONObject("storedFileInfoCapability").remove("maxSelectFileNumber");
        SystemJobsTest.restart(data);
        // The remote config-change event is sent through the host's SDK service, and changeConfig
        // must accept it.
        assertTrue(FaxStart.sHost.sdkService().changeConfig("{\"event\":\"config_change_from_remote\",\"data\":{\"count\":1}}"));
        click(await(activity, ResetFragment.class), R.id.btn_submenu1);
        FaxStart.press(activity, await(activity, FaxReceiveFragment.class).getView().findViewById(R.id.bt_storedocprint));
        pickRow(await(activity, StoredReceptionFileFragment.class), 0);
        // With no maximum reported, picking a file must still leave Preview enabled.
        assertTrue(await(activity, StoredReceptionFileFloatFragment.class).getView().findViewById(R.id.btn_preview).isEnabled());
    }

    /** The colour that the mark's picture shows in its state. */
    private static int colour(ImageView mark) {
        // getCurrent() gives the drawable for the mark's current state, so a state switch can
        // change the colour; the cast fails for any drawable that is not a GradientDrawable.
        assertNotNull("the mark's picture", mark.getDrawable());
        return ((GradientDrawable) mark.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** Types the text into the input of the dialog on top and presses its button. */
    private static void typeInDialog(String text, String button) throws Exception {
        // Five idle cycles let the dialog open.
        FaxStart.idle(5);
        ArrayList<View> key = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(key, button, View.FIND_VIEWS_WITH_TEXT);
        // The last view with the button's text must stay disabled until input is typed.
        assertTrue(button + " waits for the input", !key.isEmpty() && !key.get(key.size() - 1).isEnabled());
        TextView input = ShadowDialog.getLatestDialog().findViewById(R.id.blue_dialog_input);
        // getGlobalVisibleRect returns false when the input is hidden or wholly off screen.
        assertTrue("the input lies on the dialog", input.getGlobalVisibleRect(new Rect()));
        FaxStart.type(input, text);
        FaxStart.pressDialog(button);
    }

    /**
     * Idles up to 50 times until FaxStart.find returns a fragment of the type, then five more
     * times so its view and any screen animation settle. If none appears, it fails with the type's
     * simple name.
     */
    static <T extends Fragment> T await(Activity activity, Class<T> type) throws Exception {
        for (int i = 0; i < 50 && FaxStart.find(activity.getFragmentManager(), type) == null; i++) {
            FaxStart.idle();
        }
        FaxStart.idle(5);
        T fragment = FaxStart.find(activity.getFragmentManager(), type);
        assertNotNull(type.getSimpleName(), fragment);
        return fragment;
    }

    /** Presses the fragment's view of the id, as {@link FaxStart#press(Activity, View)} does. */
    static void click(Fragment fragment, int id) throws Exception {
        FaxStart.press(fragment.getActivity(), fragment.getView().findViewById(id));
    }

    /**
     * Picks a row of the first shown list under the fragment's view, as found by list().
     */
    static void pickRow(Fragment fragment, int position) throws Exception {
        FaxStart.pickRow(fragment.getActivity(), list(fragment.getView()), position);
    }

    /** The first shown list in the view, or null. */
    static AbsListView list(View view) {
        // An invisible view ends the search of its whole subtree, even when it is a list, and a
        // visible list is returned at once. Otherwise the children are searched depth first, in
        // child order.
        if (view.getVisibility() != View.VISIBLE || view instanceof AbsListView) {
            return view.getVisibility() == View.VISIBLE ? (AbsListView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * All texts under the fragment's view, as FaxStart.texts collects them.
     */
    static List<String> texts(Fragment fragment) {
        return FaxStart.texts(fragment.getView());
    }

    /** What the printer's REST service answers to a GET of the path under /rws/service/. */
    static String printer(String path) throws Exception {
        // The port is read from FaxStart.sRest on each call, and the whole body is read and
        // decoded as UTF-8.
        URL url = new URL("http://127.0.0.1:" + FaxStart.sRest.getPort() + "/rws/service/" + path);
        return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Whether the printer gets a job whose REST form holds the given text (its jobs run on other threads). */
    static boolean printerJob(String part) throws Exception {
        // Fetches the jobs again on each of up to 50 idle cycles, so a job that arrives late is
        // still seen.
        for (int i = 0; i < 50 && !printerJobs().contains(part); i++) {
            FaxStart.idle();
        }
        return printerJobs().contains(part);
    }

    /** The printer's jobs, each as its REST service shows it. */
    static String printerJobs() throws Exception {
        StringBuilder all = new StringBuilder();
        // Lists the jobs through fax/jobs, then fetches each one by its jobId and appends the JSON
        // bodies with no separator.
        JSONArray jobs = new JSONObject(printer("fax/jobs")).getJSONArray("jobList");
        for (int i = 0; i < jobs.length(); i++) {
            all.append(printer("fax/jobs/" + jobs.getJSONObject(i).getString("jobId")));
        }
        return all.toString();
    }
}
