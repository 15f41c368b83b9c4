package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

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

import jp.co.velralio.advop.smartfax.application.FaxImExportListener;
import jp.co.velralio.advop.smartfax.application.FaxJobSettingDataHolder;
import jp.co.velralio.advop.smartfax.application.SmartFaxApplication;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.smartfax.ui.sendSetting.CustomizeMenuFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.EmailTransmissionResultSettingFragment;
import jp.co.velralio.advop.smartfax.ui.sendSetting.SendSettingFragment;
import jp.co.velralio.advop.smartfax.ui.send_receive_result.ConfirmSendingDocumentFragment;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import printerhost.DeviceApps;
import printerhost.SdkService;
import printerhost.rest.PrinterRestServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SystemJobsTest {

    private static final String FAX_APP_EVENT = "jp.co.velralio.isdk.sdkservice.fax.AsyncAppStateEvent.APP_STATE_EVENT";

    @After
    public void stopPrinter() {
        FaxStart.stop();
    }

    @Test
    public void allJobStop() throws Exception {
        MainActivity activity = FaxStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        settle();
        // the job stop key: the app takes it and shows its waiting documents
        app.sendOrderedBroadcast(new Intent("jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK")
                .putExtra("package_name", app.getPackageName()), null);
        for (int i = 0; i < 50 && fragment(activity, ConfirmSendingDocumentFragment.class) == null; i++) {
            FaxStart.idle();
        }
        assertNotNull(fragment(activity, ConfirmSendingDocumentFragment.class));
        // the printer stops all jobs: the dialog shows; its job list button asks for the printer's job list
        View dialog = appState(activity, "msg_fax_jobstop_nomal", activity.getString(R.string.txid_fax_dialg_msg_all_job_stop5));
        find(dialog, activity.getString(R.string.txid_fax_dialg_btn_job_list)).performClick();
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
        appState(activity, "msg_fax_scn_busy_mem", activity.getString(R.string.txid_fax_dialg_msg_cannot_connect_line2));
        // the help key: the app answers helpservice with its help info
        assertTrue(FaxStart.sHost.deviceApps().pressHelpKey());
        for (int i = 0; i < 50 && printer.state().getBundle(DeviceApps.HELP_INFO) == null; i++) {
            FaxStart.idle();
        }
        assertEquals("fax", printer.state().getBundle(DeviceApps.HELP_INFO).getString("app_id"));
    }

    @Test
    public void importExport() throws Exception {
        FaxStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        String impexp = "jp.co.velralio.advop.impexpservice.controllerneed.";
        // the default resolution the user set is exported
        FaxJobSettingDataHolder settings = ((SmartFaxApplication) app).getJobSettingHolder();
        settings.setSelectedResolution(FaxResolution.DETAIL);
        assertTrue(settings.setInitSettingByCurrent());
        // impexpservice asks whether the user settings can be exported, then asks for them
        Bundle answer = ordered(app, new Intent(impexp + "EXPORT_PRE_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 1));
        assertEquals("[30000]", String.valueOf(answer.getStringArrayList("mIdList")));
        assertEquals("[1]", String.valueOf(answer.getIntegerArrayList("canExport")));
        assertEquals("[2]", String.valueOf(answer.getIntegerArrayList("totalNum")));
        answer = ordered(app, new Intent(impexp + "EXPORT_COMFIRM").putExtra("exportTarget", 1).putExtra("target", 1));
        assertEquals("[30000]", String.valueOf(answer.getStringArrayList("mIdList")));
        // the app starts its exporter
        Intent export = nextExecutor(app);
        assertEquals(2, export.getIntExtra("method", 0));
        // the device runs it: both items are written, then the app tells where
        Intent written = runImExport(app, export, impexp + "EXPORT_ITEM");
        List<String> lines = Files.readAllLines(Paths.get(written.getStringExtra("filePath")));
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("\"30001\""));
        // the app is reset; the exported file is imported into it
        assertTrue(settings.setInitSettingByFactory());
        assertEquals("standard", PreferenceManager.getDefaultSharedPreferences(app).getString(FaxJobSettingDataHolder.KEY_FAX_RESOLUTION, null));
        answer = ordered(app, new Intent(impexp + "IMPORT_PRE_COMFIRM").putExtra("target", 1));
        assertEquals("[1]", String.valueOf(answer.getIntegerArrayList("canExport")));
        ordered(app, new Intent(impexp + "IMPORT_ITEM").putExtra("filePath", written.getStringExtra("filePath")).putExtra("target", 1));
        Intent imported = runImExport(app, nextExecutor(app), impexp + "IMPORT_RETURN");
        assertEquals(2, imported.getIntExtra("successCount", 0));
        ordered(app, new Intent(impexp + "NOTIFY_END").putExtra("actionKind", 1));
        assertEquals("detail", PreferenceManager.getDefaultSharedPreferences(app).getString(FaxJobSettingDataHolder.KEY_FAX_RESOLUTION, null));
    }

    private static Intent nextExecutor(Application app) {
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !new ComponentName(app, FaxImExportListener.Executor.class).equals(start.getComponent())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        return start;
    }

    /** Runs the app's import/export service for the intent it started, and waits for its answer. */
    private static Intent runImExport(Application app, Intent start, String answer) throws Exception {
        Robolectric.buildService(FaxImExportListener.Executor.class, start).create().startCommand(0, 1);
        for (int i = 0; i < 100; i++) {
            FaxStart.idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (answer.equals(sent.getAction())) {
                    return sent;
                }
            }
        }
        throw new AssertionError(answer);
    }

    @Test
    public void defaultsAndCustomize() throws Exception {
        MainActivity activity = FaxStart.launch();
        Application app = RuntimeEnvironment.getApplication();
        settle();
        // menu, set as default: confirmed, the current settings are kept as the defaults
        shadowOf(activity).clickMenuItem(R.id.menu_default);
        View dialog = waitShowing(activity, activity.getString(R.string.txid_scmn_d_005));
        find(dialog, activity.getString(R.string.txid_scmn_b_015)).performClick();
        waitShowing(activity, activity.getString(R.string.txid_scmn_d_006));
        assertEquals("standard", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(FaxJobSettingDataHolder.KEY_FAX_RESOLUTION, null));
        // user customize: the send settings, then sort functions from the menu
        FaxStart.sHost.deviceApps().changeUserCustomize(true);
        settle();
        activity.findViewById(R.id.layout_send_setting).performClick();
        for (int i = 0; i < 30 && fragment(activity, SendSettingFragment.class) == null; i++) {
            FaxStart.idle();
        }
        settle();
        shadowOf(activity).clickMenuItem(R.id.menu_function_sort);
        for (int i = 0; i < 20 && fragment(activity, CustomizeMenuFragment.class) == null; i++) {
            FaxStart.idle();
        }
        fragment(activity, CustomizeMenuFragment.class).getView().findViewById(R.id.btn_function_sort).performClick();
        // the edit bar: its OK saves the layout
        String ok = activity.getString(R.string.txid_scmn_customize_2line_edit_btn_ok);
        View bar = waitShowing(activity, ok);
        settle();
        find(bar, ok).performClick();
        for (int i = 0; i < 30 && showing(activity, ok) != null; i++) {
            FaxStart.idle();
        }
        assertNull(showing(activity, ok));
        // the printer counts the customize use: edit started, layout saved
        int[] counters = FaxStart.sHost.sdkService().state().getIntArray(SdkService.APP_COUNTERS);
        assertEquals(1, counters[2]);
        assertEquals(1, counters[3]);
    }

    @Test
    public void smimeCheck() throws Exception {
        MainActivity activity = FaxStart.launch();
        // send settings, e-mail notice of the send result: the address book's mail entries
        settle();
        activity.findViewById(R.id.layout_send_setting).performClick();
        for (int i = 0; i < 30 && fragment(activity, EmailTransmissionResultFragment.class) == null; i++) {
            FaxStart.idle();
        }
        settle();
        fragment(activity, EmailTransmissionResultFragment.class).getView().findViewById(R.id.btn_set_email).performClick();
        for (int i = 0; i < 30 && fragment(activity, EmailTransmissionResultSettingFragment.class) == null; i++) {
            FaxStart.idle();
        }
        // its tag 11: the entry whose S/MIME certificate expired; the printer's check refuses it with a dialog
        View popup = fragment(activity, EmailTransmissionResultSettingFragment.class).getView();
        settle();
        ((ViewGroup) popup.findViewById(R.id.container_captions)).getChildAt(10).performClick();
        AbsListView list = (AbsListView) popup.findViewById(android.R.id.list);
        for (int i = 0; i < 30 && list.getChildCount() == 0; i++) {
            FaxStart.idle();
        }
        settle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitShowing(activity, activity.getString(R.string.txid_fax_dialg_msg_expire_certificate3));
    }

    @Test
    public void login() throws Exception {
        MainActivity activity = FaxStart.launch();
        // the administrator turns on user code authentication from a remote tool
        JSONObject data = new JSONObject(new String(SystemJobsTest.class.getResourceAsStream("/printerhost/start.json").readAllBytes(),
                StandardCharsets.UTF_8)).getJSONObject("rest");
        data.getJSONObject("configuration").put("authenticationRequired", "on");
        data.getJSONObject("authRestriction").put("restrictionPanelId", new JSONArray().put("1"));
        data.put("restrictionPanels", new JSONObject().put("1", "user_code"));
        data.put("userCodes", new JSONArray().put("1234"));
        FaxStart.sRest.stop();
        FaxStart.sRest = new PrinterRestServer(data).start(0);
        System.setProperty("printer.rest.port", String.valueOf(FaxStart.sRest.getPort()));
        FaxStart.sHost.sdkService().listenTo(FaxStart.sRest);
        assertTrue(FaxStart.sHost.sdkService().changeConfig("{\"event\":\"config_change_from_remote\",\"data\":{\"count\":1}}"));
        // the app asks for a user code; with the right one, the user is in
        DialogFragment auth = null;
        for (int i = 0; i < 60 && auth == null; i++) {
            FaxStart.idle();
            auth = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TAG_MESSAGE_AUTH_DIALOG");
        }
        settle();
        View dialog = auth.getDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.dialog_setting_button_edit)).setText("1234");
        dialog.findViewById(R.id.blue_dialog_button3).performClick();
        for (int i = 0; i < 60 && activity.getFragmentManager().findFragmentByTag("TAG_MESSAGE_AUTH_DIALOG") != null; i++) {
            FaxStart.idle();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("TAG_MESSAGE_AUTH_DIALOG"));
        assertEquals("1234", ((SmartFaxApplication) activity.getApplication()).getAuthSettingDataHolder().getUserCode());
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
        assertNotNull(activity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitOffline"));
        assertTrue(printer.changeOfflineMode(0));
        for (int i = 0; i < 50 && activity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitOffline") != null; i++) {
            FaxStart.idle();
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("smartapp.pleasewaitOffline"));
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
    }

    /** Idles past the screen's touch lock (2 s after a screen change). */
    private static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            FaxStart.idle();
        }
    }

    private static View waitShowing(Activity activity, String text) throws Exception {
        View shown = null;
        for (int i = 0; i < 50 && shown == null; i++) {
            FaxStart.idle();
            shown = showing(activity, text);
        }
        assertNotNull(text, shown);
        return shown;
    }

    private static int broadcasts(Application app, String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** Sends the printer's app state with a status detail and waits until the screen shows the text. */
    private static View appState(Activity activity, String message, String text) throws Exception {
        assertTrue(FaxStart.sHost.sdkService().sendFaxEvent(FAX_APP_EVENT, null, new JSONObject()
                .put("faxStatus", "processing_stopped")
                .put("faxStatusDetails", new JSONArray().put(new JSONObject().put("message", message)))));
        return waitShowing(activity, text);
    }

    private static android.app.Fragment fragment(Activity activity, Class<?> type) {
        for (android.app.Fragment fragment : allFragments(activity.getFragmentManager())) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private static Bundle ordered(Context context, Intent intent) throws Exception {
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
        for (android.app.Fragment fragment : manager.getFragments()) {
            out.add(fragment);
            out.addAll(allFragments(fragment.getChildFragmentManager()));
        }
        return out;
    }

    private static View find(View view, String text) {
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
