/*
 * Drives the launched fax app through its system work: job stop, printer messages and help, import
 * and export of user settings, defaults and customize, the S/MIME refusal, login by user code,
 * offline mode, locale change, the boot shortcut and the printer's locks. Each test launches
 * through FaxStart and talks to the printer through FaxStart.sHost's SdkService and DeviceApps and
 * through the REST server in FaxStart.sRest. It reaches the app with broadcasts and presses, and
 * @After stops everything. The app answers on later idles, so nearly every step polls
 * FaxStart.idle a bounded number of times and then asserts; a timeout fails instead of hanging.
 */
package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartfax.application.FaxImExportListener;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.auth.DeviceSelectFragment;
import jp.co.velralio.advop.smartfax.ui.common.IconLayoutInfo;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.sendSetting.CustomizeMenuFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendSettingFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendingDocumentFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import printerhost.DeviceApps;
import printerhost.SdkService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SystemJobsTest {

    /**
     * Action of the printer's fax app-state event; appState sends it with a JSON status naming the
     * message to show.
     */
    private static final String FAX_APP_EVENT = "jp.co.velralio.isdk.sdkservice.fax.AsyncAppStateEvent.APP_STATE_EVENT";

    @After
    public void stopPrinter() {
        // Undoes what launch started, so the next test's launch begins fresh.
        FaxStart.stop();
    }

    @Test
    public void allJobStop() throws Exception {
        MainActivity activity = FaxStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Lets the touch lock after launch pass; presses made before it would be refused.
        settle();
        // the job stop key: the app takes it and shows its waiting documents
        app.sendOrderedBroadcast(new Intent("jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK")
                .putExtra("package_name", app.getPackageName()), null);
        // Waits up to 50 idles for the waiting-documents fragment; if it never comes, the press
        // below throws a NullPointerException.
        for (int i = 0; i < 50 && fragment(activity, ConfirmSendingDocumentFragment.class) == null; i++) {
            FaxStart.idle();
        }
        settle();
        // Going back closes the waiting documents, so the address book and Start can be reached
        // for the job below.
        FaxStart.press(activity, fragment(activity, ConfirmSendingDocumentFragment.class).getView().findViewById(R.id.back_button));
        // a fax job with preview: the printer scans it and waits
        FaxStart.pickRow(activity, FaxStart.addressBookList(activity), 0);
        FaxStart.press(activity, activity.findViewById(R.id.btn_preview));
        FaxStart.press(activity, activity.findViewById(R.id.btn_start));
        // jobStatus is null until job 1 exists on the REST server, so the loop keeps idling
        // through the scan until the printer reports processing_stopped.
        for (int i = 0; i < 50 && !"processing_stopped".equals(jobStatus()); i++) {
            FaxStart.idle();
        }
        assertEquals("processing_stopped", jobStatus());
        // the printer stops all jobs, the scan too: the dialog's cancel scan cancels the job at the printer
        View dialog = appState(activity, "msg_fax_jobstop_scan_stop", activity.getString(R.string.txid_fax_dialg_msg_all_job_stop2));
        FaxStart.press(activity, find(dialog, activity.getString(R.string.txid_fax_dialg_btn_cancel_scan)));
        for (int i = 0; i < 50 && !"canceled".equals(jobStatus()); i++) {
            FaxStart.idle();
        }
        assertEquals("canceled", jobStatus());
        // the printer stops all jobs: the dialog (continue printing) shows; its job list button asks for the printer's job list
        dialog = appState(activity, "msg_fax_jobstop_nomal", activity.getString(R.string.txid_fax_dialg_btn_continue_print));
        // The dialog root was found by the continue-print button's text; its job-list button must
        // send exactly one REQUEST_DISP_LUI broadcast.
        FaxStart.press(activity, find(dialog, activity.getString(R.string.txid_fax_dialg_btn_job_list)));
        // broadcasts counts every broadcast the app has sent with this action, so a count of 1
        // means the button sent it once.
        String lui = "jp.co.velralio.isdk.sdkservice.panel.REQUEST_DISP_LUI";
        for (int i = 0; i < 50 && broadcasts(app, lui) == 0; i++) {
            FaxStart.idle();
        }
        assertEquals(1, broadcasts(app, lui));
    }

    @Test
    public void messages() throws Exception {
        MainActivity activity = FaxStart.launch();
        SdkService printer = FaxStart.sHost.sdkService();
        // the printer's states: a 2-line message, a dialog
        appState(activity, "msg_fax_tcrfull", activity.getString(R.string.txid_fax_2line_msg_comm_history_is_full));
        // Each call sends one printer message and fails unless the matching string resource then
        // shows on screen or in a shown dialog.
        appState(activity, "msg_fax_scn_busy_mem", activity.getString(R.string.txid_fax_dialg_msg_cannot_connect_line2));
        appState(activity, "msg_fax_nopaper_norm", activity.getString(R.string.txid_fax_dialg_msg_paper_empty2));
        appState(activity, "msg_fax_scn_tcr_full_mem", activity.getString(R.string.txid_fax_dialg_msg_cannot_use_immdiate_tx));
        // the help key: the app answers helpservice with its help info
        assertTrue(FaxStart.sHost.deviceApps().pressHelpKey());
        // The key press is asserted as taken, then the loop waits until the printer state holds a
        // HELP_INFO bundle from the app.
        for (int i = 0; i < 50 && printer.state().getBundle(DeviceApps.HELP_INFO) == null; i++) {
            FaxStart.idle();
        }
        assertEquals("fax", printer.state().getBundle(DeviceApps.HELP_INFO).getString("app_id"));
    }

    @Test
    public void importExport() throws Exception {
        MainActivity activity = FaxStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Common prefix of the import/export service's actions; each step appends its own action
        // name.
        String impexp = "jp.co.velralio.advop.impexpservice.controllerneed.";
        // the default resolution the user set is exported
        setDefaults(activity);
        // impexpservice asks whether the user settings can be exported, then asks for them
        Bundle answer = ordered(app, new Intent(impexp + "EXPORT_PRE_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 1));
        // ordered returns the result extras the app's receivers left; here one id, 30000, with
        // canExport 1 and totalNum 2.
        assertEquals("[30000]", String.valueOf(answer.getStringArrayList("mIdList")));
        assertEquals("[1]", String.valueOf(answer.getIntegerArrayList("canExport")));
        assertEquals("[2]", String.valueOf(answer.getIntegerArrayList("totalNum")));
        // The confirmed export must name the same id and make the app start its Executor service.
        answer = ordered(app, new Intent(impexp + "EXPORT_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 1));
        assertEquals("[30000]", String.valueOf(answer.getStringArrayList("mIdList")));
        // the app starts its exporter
        Intent export = nextExecutor(app);
        // nextExecutor has taken the Executor's start intent off the started-service queue; its
        // method extra must be 2.
        assertEquals(2, export.getIntExtra("method", 0));
        // the device runs it: both items are written, then the app tells where
        Intent written = runImExport(app, export, impexp + "EXPORT_ITEM");
        // The EXPORT_ITEM answer carries the path of the written file, which holds one line per
        // item; the first line starts with the quoted id 30001.
        List<String> lines = Files.readAllLines(Paths.get(written.getStringExtra("filePath")));
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("\"30001\""));
        // the user restores the factory defaults; the exported file is imported into the app
        restoreFactory(activity);
        // After the factory reset the resolution is standard, so the final detail can only come
        // from the import.
        assertEquals("standard", PreferenceManager.getDefaultSharedPreferences(app).getString(FaxJobSettingDataHolder.KEY_FAX_RESOLUTION, null));
        answer = ordered(app, new Intent(impexp + "IMPORT_PRE_COMFIRM").putExtra("target", 1));
        assertEquals("[1]", String.valueOf(answer.getIntegerArrayList("canExport")));
        // IMPORT_ITEM hands the exported file's path to the app, which then starts the Executor
        // again for the import.
        ordered(app, new Intent(impexp + "IMPORT_ITEM").putExtra("filePath", written.getStringExtra("filePath")).putExtra("target", 1));
        Intent imported = runImExport(app, nextExecutor(app), impexp + "IMPORT_RETURN");
        // successCount 2 means both exported lines were read back.
        assertEquals(2, imported.getIntExtra("successCount", 0));
        ordered(app, new Intent(impexp + "NOTIFY_END").putExtra("actionKind", 1));
        // Only after NOTIFY_END is the imported detail resolution checked in the default
        // preferences.
        assertEquals("detail", PreferenceManager.getDefaultSharedPreferences(app).getString(FaxJobSettingDataHolder.KEY_FAX_RESOLUTION, null));
    }

    /** Picks Detail in the send settings' resolution card and keeps the settings as the defaults from the menu. */
    private static void setDefaults(MainActivity activity) throws Exception {
        // Each settle lets the touch lock of the previous screen change pass before the next
        // press.
        settle();
        FaxStart.press(activity, activity.findViewById(R.id.layout_send_setting));
        settle();
        FaxStart.press(activity, activity.findViewById(R.id.btn_set_resolution));
        // The resolution choices open in a popup window; the latest one is taken and the Detail
        // choice is found by its FaxResolution tag.
        FaxStart.press(activity, shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(FaxResolution.DETAIL));
        FaxStart.menu(activity, R.id.menu_default);
        // Two dialogs come in turn; waitShowing returns the root of whichever window shows the
        // text, and find presses the button by its label.
        View dialog = waitShowing(activity, activity.getString(R.string.txid_scmn_d_005));
        FaxStart.press(activity, find(dialog, activity.getString(R.string.txid_scmn_b_015)));
        FaxStart.press(activity, find(waitShowing(activity, activity.getString(R.string.txid_scmn_d_006)), activity.getString(R.string.txid_scmn_b_007)));
    }

    /** Restores the factory defaults from the menu. */
    private static void restoreFactory(MainActivity activity) throws Exception {
        settle();
        FaxStart.menu(activity, R.id.menu_factory);
        // The same two-dialog sequence as setDefaults, with the factory menu's own texts and
        // confirm button.
        View dialog = waitShowing(activity, activity.getString(R.string.txid_scmn_d_007));
        FaxStart.press(activity, find(dialog, activity.getString(R.string.txid_scmn_b_013)));
        FaxStart.press(activity, find(waitShowing(activity, activity.getString(R.string.txid_scmn_d_008)), activity.getString(R.string.txid_scmn_b_007)));
    }

    private static Intent nextExecutor(Application app) {
        // getNextStartedService takes intents off the queue one at a time, so other services
        // started before the Executor are dropped; a null ends the loop and fails assertNotNull.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !new ComponentName(app, FaxImExportListener.Executor.class).equals(start.getComponent())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        return start;
    }

    /** Runs the app's import/export service for the intent it started, and waits for its answer. */
    private static Intent runImExport(Application app, Intent start, String answer) throws Exception {
        // Robolectric only records started services, so the Executor is built with the app's
        // intent, created and given one start command (flags 0, start id 1).
        Robolectric.buildService(FaxImExportListener.Executor.class, start).create().startCommand(0, 1);
        // Up to 100 idles; each pass rescans every broadcast sent so far and returns the first
        // whose action matches.
        for (int i = 0; i < 100; i++) {
            FaxStart.idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (answer.equals(sent.getAction())) {
                    return sent;
                }
            }
        }
        // The failure message is the awaited action, so a timeout names the missing answer.
        throw new AssertionError(answer);
    }

    @Test
    public void defaultsAndCustomize() throws Exception {
        MainActivity activity = FaxStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        // menu, set as default: confirmed, the current settings are kept as the defaults
        setDefaults(activity);
        // Set as default writes the chosen resolution, detail, under KEY_FAX_RESOLUTION in the
        // default preferences.
        assertEquals("detail", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(FaxJobSettingDataHolder.KEY_FAX_RESOLUTION, null));
        // menu, restore factory defaults: confirmed, the defaults are the factory's again
        restoreFactory(activity);
        assertEquals("standard", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(FaxJobSettingDataHolder.KEY_FAX_RESOLUTION, null));
        // user customize: the send settings, then sort functions from the menu
        FaxStart.sHost.deviceApps().changeUserCustomize(true);
        // Customize has just been turned on at the printer; settle before opening the send
        // settings.
        settle();
        FaxStart.press(activity, activity.findViewById(R.id.layout_send_setting));
        for (int i = 0; i < 30 && fragment(activity, SendSettingFragment.class) == null; i++) {
            FaxStart.idle();
        }
        settle();
        String ok = activity.getString(R.string.txid_scmn_customize_2line_edit_btn_ok);
        String cancel = activity.getString(R.string.txid_scmn_customize_2line_edit_btn_cancel);
        // The service's job setting holder gives the user customize layout checked after each
        // round and the common layout checked at the end.
        SmartFaxService service = (SmartFaxService) activity.getAppService();
        // Round 0 drops one panel and saves with OK; round 1 drops another and cancels through a
        // confirm dialog. After each round exactly one panel is dusted, because the cancel keeps
        // round 0's save.
        for (int edit = 0; edit < 2; edit++) {
            customizeMenu(activity, R.id.btn_function_sort);
            // the edit bar: a panel dropped into the dust box; OK saves the layout, cancel (confirmed) drops the edit
            View bar = waitShowing(activity, ok);
            settle();
            // The container's second child is the panel dragged; reachable fails with an
            // AssertionError when a touch on it would land elsewhere.
            View panel = ((ViewGroup) activity.findViewById(R.id.send_setting_panel_container)).getChildAt(1);
            View dust = activity.findViewById(R.id.btn_dust_box);
            FaxStart.reachable(activity, panel);
            // the user drags the shown panel into the dust box that shows: the system's start and end go to the window, the drop to the dust box
            for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
                // The drag is dispatched as three DragEvents carrying the panel as local state.
                // Start and end go to the decor view, as the system sends them to the whole
                // window, and the drop goes to the dust box. The dust box must be shown from the
                // drop on, that is, once the start has been handled.
                assertTrue("the dust box shows while a panel is dragged", action == DragEvent.ACTION_DRAG_STARTED || dust.isShown());
                (action == DragEvent.ACTION_DROP ? dust : activity.getWindow().getDecorView())
                        .dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, panel, null, null, null, null, true));
            }
            settle();
            // Round 0 presses OK and round 1 presses cancel on the same edit bar.
            FaxStart.press(activity, find(bar, edit == 0 ? ok : cancel));
            if (edit == 1) {
                FaxStart.press(activity, find(waitShowing(activity, activity.getString(R.string.txid_scmn_customize_edit_cancel_confirm_dialog_guidance)),
                        activity.getString(R.string.txid_scmn_b_005)));
            }
            // The edit has ended when no window shows the OK text any more.
            for (int i = 0; i < 30 && showing(activity, ok) != null; i++) {
                FaxStart.idle();
            }
            assertNull(showing(activity, ok));
            // dusted counts the layout entries flagged as dusted.
            assertEquals(1, dusted(service.getJobSettingHolder().getUserCustomize()));
            settle();
        }
        // the printer counts the customize use: edit started twice, layout saved once
        int[] counters = FaxStart.sHost.sdkService().state().getIntArray(SdkService.APP_COUNTERS);
        // APP_COUNTERS index 2 must count the two rounds and index 3 the single OK.
        assertEquals(2, counters[2]);
        assertEquals(1, counters[3]);
        // layout reset, confirmed: the saved layout is the factory's again
        customizeMenu(activity, R.id.btn_layout_reset);
        // The reset is confirmed, and the loop then polls the common layout, not the user
        // customize one, until no panel in it is dusted.
        FaxStart.press(activity, find(waitShowing(activity, activity.getString(R.string.txid_scmn_customize_reset_confirm_dialog_guidance)),
                activity.getString(R.string.txid_scmn_b_005)));
        for (int i = 0; i < 30 && dusted(service.getJobSettingHolder().getCommonSetting()) > 0; i++) {
            FaxStart.idle();
        }
        assertEquals(0, dusted(service.getJobSettingHolder().getCommonSetting()));
    }

    @Test
    public void smimeCheck() throws Exception {
        MainActivity activity = FaxStart.launch();
        // send settings, e-mail notice of the send result: the address book's mail entries
        settle();
        // The send settings open; the loop waits for the e-mail result fragment inside them.
        FaxStart.press(activity, activity.findViewById(R.id.layout_send_setting));
        for (int i = 0; i < 30 && fragment(activity, EmailTransmissionResultFragment.class) == null; i++) {
            FaxStart.idle();
        }
        settle();
        // the notice panel lies below the panel list's end: the user scrolls the list to it
        View email = fragment(activity, EmailTransmissionResultFragment.class).getView().findViewById(R.id.btn_set_email);
        // requestRectangleOnScreen with immediate true scrolls the enclosing list without
        // animation, so the panel is on screen before the press.
        email.requestRectangleOnScreen(new Rect(0, 0, email.getWidth(), email.getHeight()), true);
        assertTrue("the notice panel on the screen", email.getGlobalVisibleRect(new Rect()));
        FaxStart.press(activity, email);
        for (int i = 0; i < 30 && fragment(activity, EmailTransmissionResultSettingFragment.class) == null; i++) {
            FaxStart.idle();
        }
        // its tag 11: the entry whose S/MIME certificate expired; the printer's check refuses it with a dialog
        View popup = fragment(activity, EmailTransmissionResultSettingFragment.class).getView();
        settle();
        // Child 10 is the eleventh caption, counted from zero.
        FaxStart.press(activity, ((ViewGroup) popup.findViewById(R.id.container_captions)).getChildAt(10));
        AbsListView list = (AbsListView) popup.findViewById(android.R.id.list);
        // The rows load later, so the loop idles until the list has a child before the first row
        // is picked.
        for (int i = 0; i < 30 && list.getChildCount() == 0; i++) {
            FaxStart.idle();
        }
        settle();
        FaxStart.pickRow(activity, list, 0);
        // Passes only if the expired-certificate dialog shows within waitShowing's 50 idles.
        waitShowing(activity, activity.getString(R.string.txid_fax_dialg_msg_expire_certificate3));
    }

    @Test
    public void login() throws Exception {
        MainActivity activity = FaxStart.launch();
        SdkService printer = FaxStart.sHost.sdkService();
        // the administrator turns on authentication by user code or key counter from a remote tool
        JSONObject data = restData().put("userCodes", new JSONArray().put("1234"))
                .put("restrictionPanels", new JSONObject().put("1", "user_code").put("2", "key_counter"));
        // Authentication is turned on for the two restriction panels; restart then serves this
        // data from a new REST server.
        data.getJSONObject("configuration").put("authenticationRequired", "on");
        data.getJSONObject("authRestriction").put("restrictionPanelId", new JSONArray().put("1").put("2"));
        restart(data);
        // The remote config-change event tells the app that the printer configuration changed, and
        // the auth dialog follows.
        assertTrue(printer.changeConfig("{\"event\":\"config_change_from_remote\",\"data\":{\"count\":1}}"));
        // the app asks for a device: the user picks the key counter, then the user code, from the list; the device key shows each
        View dialog = authDialog(activity);
        // rows and names are paired per pick: row 1 shows the key counter and row 0 the user code,
        // so the user code is the last pick, ready for the code entry.
        int[] rows = {1, 0};
        int[] names = {R.string.txid_scmn_f_key_counter, R.string.txid_scmn_f_user_code};
        for (int pick = 0; pick < rows.length; pick++) {
            settle();
            FaxStart.press(activity, dialog.findViewById(R.id.dialog_device_select_button));
            android.app.Fragment select = null;
            // select is set inside the loop condition; if the fragment never comes it stays null
            // and the next getView throws.
            for (int i = 0; i < 30 && (select = fragment(activity, DeviceSelectFragment.class)) == null; i++) {
                FaxStart.idle();
            }
            settle();
            AbsListView devices = select.getView().findViewById(R.id.device_list_view);
            // find returns null unless the row shows the expected name, so the wrong order in the
            // list fails here.
            assertNotNull(find(devices.getChildAt(rows[pick]), activity.getString(names[pick])));
            FaxStart.pickRow(activity, devices, rows[pick]);
            for (int i = 0; i < 30 && fragment(activity, DeviceSelectFragment.class) != null; i++) {
                FaxStart.idle();
            }
            assertNull(fragment(activity, DeviceSelectFragment.class));
            // After the select list closes, the dialog's device name shows the device just picked.
            assertEquals(activity.getString(names[pick]), ((TextView) dialog.findViewById(R.id.device_name)).getText().toString());
        }
        settle();
        // Button 3 confirms the device and brings up the code entry.
        FaxStart.press(activity, dialog.findViewById(R.id.blue_dialog_button3));
        // a wrong user code is refused; with the right one, the user is in
        userCode(activity, "9999");
        // 9999 is not in userCodes; the refusal dialog is closed with its confirm button before
        // the right code is typed.
        FaxStart.press(activity, find(waitShowing(activity, activity.getString(R.string.txid_scmn_d_uncorrect_user_code)),
                activity.getString(R.string.txid_fax_dialg_btn_confirm)));
        userCode(activity, "1234");
        // Up to 60 idles for the auth dialog to be removed after the right code.
        for (int i = 0; i < 60 && activity.getFragmentManager().findFragmentByTag("TAG_MESSAGE_AUTH_DIALOG") != null; i++) {
            FaxStart.idle();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("TAG_MESSAGE_AUTH_DIALOG"));
        assertEquals("1234", ((SmartFaxApplication) activity.getApplication()).getAuthSettingDataHolder().getUserCode());
        // a user logs in on the printer: while the user's job runs the app holds the logout lock
        Bundle user = FaxStart.login();
        // FaxStart.login gives the user bundle, which is reused below with LOGIN_STATUS set false,
        // then true.
        sendFirstEntry(activity);
        // The job runs for jobMillis (2000 ms): the lock list first holds the app's package, then
        // is empty again once the job ends.
        waitLocks(SdkService.LOGOUT_LOCKS, "[" + activity.getPackageName() + "]");
        waitLocks(SdkService.LOGOUT_LOCKS, "[]");
        // the user turns the job history off and on again, logs out and in: the app reads the user's setting and sends again
        settle();
        FaxStart.press(activity, activity.findViewById(R.id.btn_history));
        SearchProgramHistoryJobsTest.useHistory(activity);
        SearchProgramHistoryJobsTest.useHistory(activity);
        // Cancel closes the history popup before the logout.
        FaxStart.press(activity, SearchProgramHistoryJobsTest.popup(activity).getView().findViewById(R.id.popup_btcancel));
        user.putBoolean("LOGIN_STATUS", false);
        // The same bundle with LOGIN_STATUS false logs out; set true, it logs the user back in.
        assertTrue(printer.changeAuthState(user));
        settle();
        user.putBoolean("LOGIN_STATUS", true);
        assertTrue(printer.changeAuthState(user));
        sendFirstEntry(activity);
        waitLocks(SdkService.LOGOUT_LOCKS, "[" + activity.getPackageName() + "]");
    }

    /** The printer's REST data of start.json; its jobs take 2 s. */
    static JSONObject restData() throws Exception {
        // Reads the whole resource as UTF-8, keeps its rest object and sets jobMillis to 2000; the
        // result can be changed before it is passed to restart.
        return new JSONObject(new String(SystemJobsTest.class.getResourceAsStream("/printerhost/start.json").readAllBytes(),
                StandardCharsets.UTF_8)).getJSONObject("rest").put("jobMillis", 2000);
    }

    static void restart(JSONObject data) throws Exception {
        // The old server stops first; the new one is stored in sRest, so jobStatus follows it, and
        // the SdkService is pointed at it.
        FaxStart.sRest.stop();
        FaxStart.sRest = FaxStart.startRest(data);
        FaxStart.sHost.sdkService().listenTo(FaxStart.sRest);
    }

    /** Sends to the address book's first entry. */
    private static void sendFirstEntry(MainActivity activity) throws Exception {
        settle();
        FaxStart.pickRow(activity, FaxStart.addressBookList(activity), 0);
        FaxStart.press(activity, activity.findViewById(R.id.btn_start));
    }

    /** Waits until the apps holding the printer's lock are as expected. */
    private static void waitLocks(String lock, String expected) throws Exception {
        // Compares the list's String.valueOf form, e.g. "[" plus the package name plus "]" or
        // "[]", so a missing list ("null") matches neither.
        for (int i = 0; i < 100 && !expected.equals(String.valueOf(FaxStart.sHost.sdkService().state().getStringArrayList(lock))); i++) {
            FaxStart.idle();
        }
        assertEquals(expected, String.valueOf(FaxStart.sHost.sdkService().state().getStringArrayList(lock)));
    }

    private static View authDialog(Activity activity) throws Exception {
        DialogFragment auth = null;
        // Polls until the auth fragment exists, has a dialog, and that dialog holds button 3; if
        // it never does, the return line throws a NullPointerException.
        for (int i = 0; i < 60 && (auth == null || auth.getDialog() == null || auth.getDialog().findViewById(R.id.blue_dialog_button3) == null); i++) {
            FaxStart.idle();
            auth = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_MESSAGE_AUTH_DIALOG");
        }
        return auth.getDialog().getWindow().getDecorView();
    }

    private static void userCode(Activity activity, String code) throws Exception {
        View dialog = null;
        // Each pass calls authDialog, which itself idles until the dialog is ready, until the code
        // field is present and shown.
        for (int i = 0; i < 60 && (dialog == null || dialog.findViewById(R.id.dialog_setting_button_edit) == null
                || !dialog.findViewById(R.id.dialog_setting_button_edit).isShown()); i++) {
            dialog = authDialog(activity);
        }
        settle();
        // The field must take a touch before the code is typed into it; button 3 then submits the
        // code.
        FaxStart.reachable(activity, dialog.findViewById(R.id.dialog_setting_button_edit));
        FaxStart.type(dialog.findViewById(R.id.dialog_setting_button_edit), code);
        FaxStart.press(activity, dialog.findViewById(R.id.blue_dialog_button3));
    }

    @Test
    public void systemEvents() throws Exception {
        MainActivity activity = FaxStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        SdkService printer = FaxStart.sHost.sdkService();
        // the printer goes offline: the screen is grayed out until it is back online
        assertTrue(printer.changeOfflineMode(1));
        for (int i = 0; i < 50 && activity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitOffline") == null; i++) {
            FaxStart.idle();
        }
        View mask = activity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitOffline").getView();
        // the mask takes every touch: Preview under it can't be reached, and a finger's tap there leaves it off
        View preview = activity.findViewById(R.id.btn_preview);
        settle();
        // reachable must fail here, and its message must end with the mask view, which proves that
        // the mask takes the touch.
        AssertionError refused = null;
        try {
            FaxStart.reachable(activity, preview);
        } catch (AssertionError e) {
            refused = e;
        }
        assertNotNull("Preview reachable under the mask", refused);
        assertTrue(refused.getMessage(), refused.getMessage().endsWith("lands on " + mask));
        Rect rect = new Rect();
        preview.getGlobalVisibleRect(rect);
        // A real tap at Preview's visible rectangle; Preview staying unselected shows that the
        // mask swallowed it.
        FaxStart.tap(preview, rect);
        assertFalse(preview.isSelected());
        assertTrue(printer.changeOfflineMode(0));
        for (int i = 0; i < 50 && activity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitOffline") != null; i++) {
            FaxStart.idle();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitOffline"));
        // online again: Preview can be pressed, on, then off for the send below
        FaxStart.press(activity, preview);
        // Once online, each press toggles Preview's selection; it ends off so the send below runs
        // without preview.
        assertTrue(preview.isSelected());
        FaxStart.press(activity, preview);
        assertFalse(preview.isSelected());
        // the language changes (the manifest's receiver): the app tells the printer its state again
        int states = broadcasts(app, "jp.co.velralio.isdk.sdkservice.system.AppStateManager.SET_APP_STATE");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        FaxStart.idle();
        assertEquals(states + 1, broadcasts(app, "jp.co.velralio.isdk.sdkservice.system.AppStateManager.SET_APP_STATE"));
        // the boot shortcut of the legacy fax starts the app's service
        int started = shadowOf(app).getAllStartedServices().size();
        app.sendBroadcast(new Intent("jp.co.velralio.advop.legacyappmanager.action.BOOT_SHORTCUT").putExtra("4", true));
        FaxStart.idle();
        List<Intent> services = shadowOf(app).getAllStartedServices();
        assertEquals(started + 1, services.size());
        assertEquals(SmartFaxService.class.getName(), services.get(started).getComponent().getClassName());
        // a job holds the power mode lock while it runs; then the printer saves energy and the app follows
        restart(restData());
        sendFirstEntry(activity);
        String held = "[" + app.getPackageName() + "]";
        waitLocks(SdkService.POWER_MODE_LOCKS, held);
        waitLocks(SdkService.POWER_MODE_LOCKS, "[]");
        // Power mode 1 at the printer must show as LOW in the app's system after one idle.
        assertTrue(printer.changePowerMode(1));
        FaxStart.idle();
        assertEquals(SmartAppSystem.PowerMode.LOW, ((SmartFaxService) activity.getAppService()).getSystem().getPowerMode());
        // the on-hook dial holds the system reset lock until it ends
        FaxStart.press(activity, activity.findViewById(R.id.btn_onhook_on_8));
        waitLocks(SdkService.SYSTEM_RESET_LOCKS, held);
        settle();
        FaxStart.press(activity, activity.findViewById(R.id.btn_onhook_off_8));
        waitLocks(SdkService.SYSTEM_RESET_LOCKS, "[]");
    }

    private static long dusted(List<IconLayoutInfo> layout) {
        // Counts the entries flagged dusted; an empty layout gives 0.
        return layout.stream().filter(IconLayoutInfo::isDusted).count();
    }

    /** The state of the printer's first job, from its REST server. */
    private static String jobStatus() throws Exception {
        // Fetches job 1 over loopback from the REST server's port; an HTTP 404 surfaces as
        // FileNotFoundException and gives null, so the polling loops keep waiting until the job
        // exists.
        try (InputStream in = new URL("http://127.0.0.1:" + FaxStart.sRest.getPort() + "/rws/service/fax/jobs/1").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("jobStatus");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /** Opens the customize menu from the option menu and presses one of its buttons. */
    private static void customizeMenu(Activity activity, int button) throws Exception {
        FaxStart.menu(activity, R.id.menu_function_sort);
        // The customize menu fragment gets up to 20 idles to appear before the button press.
        for (int i = 0; i < 20 && fragment(activity, CustomizeMenuFragment.class) == null; i++) {
            FaxStart.idle();
        }
        FaxStart.press(activity, fragment(activity, CustomizeMenuFragment.class).getView().findViewById(button));
    }

    /** Idles past the screen's touch lock (2 s after a screen change). */
    private static void settle() throws Exception {
        // Twenty-five idles are taken so that the 2-second touch lock has passed.
        FaxStart.idle(25);
    }

    private static View waitShowing(Activity activity, String text) throws Exception {
        View shown = null;
        // Polls up to 50 idles; on timeout the failure message is the awaited text.
        for (int i = 0; i < 50 && shown == null; i++) {
            FaxStart.idle();
            shown = showing(activity, text);
        }
        assertNotNull(text, shown);
        return shown;
    }

    private static int broadcasts(Application app, String action) {
        int count = 0;
        // broadcasts counts every broadcast sent so far, so callers compare counts taken before
        // and after.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Sends the printer's app state with a status detail to show at once and waits until the screen shows the text. */
    private static View appState(Activity activity, String message, String text) throws Exception {
        // One status detail names the message, and additionalInfo display=immediately asks for it
        // at once; sendFaxEvent must accept the event before the wait for the text.
        assertTrue(FaxStart.sHost.sdkService().sendFaxEvent(FAX_APP_EVENT, null, new JSONObject()
                .put("faxStatus", "processing_stopped")
                .put("faxStatusDetails", new JSONArray().put(new JSONObject().put("message", message).put("additionalInfo",
                        new JSONArray().put(new JSONObject().put("id", "display").put("value", "immediately")))))));
        return waitShowing(activity, text);
    }

    private static android.app.Fragment fragment(Activity activity, Class<?> type) {
        // Returns the first match in depth-first order, parents before their children, or null.
        for (android.app.Fragment fragment : allFragments(activity.getFragmentManager())) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static Bundle ordered(Context context, Intent intent) throws Exception {
        // The one-element array lets the anonymous receiver hand back its result.
        // getResultExtras(true) gives an empty bundle when no receiver set extras, so a non-null
        // answer only means the broadcast finished; after 20 idles without one, null is returned.
        Bundle[] answer = new Bundle[1];
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                answer[0] = getResultExtras(true);
            }
        }, null, 0, null, null);
        for (int i = 0; i < 20 && answer[0] == null; i++) {
            FaxStart.idle();
        }
        return answer[0];
    }

    /** The root view of the activity or of a shown dialog that holds the given text, or null. */
    private static View showing(Activity activity, String text) {
        // The activity window is checked before any dialog, so text on both returns the activity's
        // root.
        if (find(activity.getWindow().getDecorView(), text) != null) {
            return activity.getWindow().getDecorView();
        }
        for (android.app.Fragment fragment : allFragments(activity.getFragmentManager())) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                View root = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                if (find(root, text) != null) {
                    return root;
                }
            }
        }
        return null;
    }

    private static List<android.app.Fragment> allFragments(android.app.FragmentManager manager) {
        List<android.app.Fragment> out = new ArrayList<>();
        // Walks the fragments depth-first through each child manager, so fragments inside
        // fragments are found too.
        for (android.app.Fragment fragment : manager.getFragments()) {
            out.add(fragment);
            out.addAll(allFragments(fragment.getChildFragmentManager()));
        }
        return out;
    }

    private static View find(View view, String text) {
        // Subtrees that are not VISIBLE are skipped whole; contentEquals compares the text's
        // characters with the TextView's CharSequence, and the first match depth-first wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
