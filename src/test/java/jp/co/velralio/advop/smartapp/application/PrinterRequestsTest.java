/*
 * Drives SmartFaxService against the PrinterHost helper under Robolectric. setUp registers the
 * host's content providers, seeds an address book of three entries, installs the host with a
 * callback that lists started services, and only then creates the service. Each test acts through
 * one of the service's objects (system, auth, address) or through broadcasts. It reads the outcome
 * from the host's SdkService state, from command results or from answer intents. The import test
 * pumps the main looper while the executor works, with a bounded number of rounds.
 */
package jp.co.velralio.advop.smartapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.smartapp.application.SmartAppAuth.LogoutLockReason;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.OfflineLockReason;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.application.FaxImExportListener;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import printerhost.PrinterHost;
import printerhost.SdkService;

/**
 * What the framework asks of the printer and its other apps, answered by the printer stand-in:
 * offline and logout locks, the address book sort and the import of settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterRequestsTest {

    private Application mApp;
    private PrinterHost mHost;
    private SmartFaxService mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Providers are registered before the host is installed and the service is created, so
        // that any provider query made during those steps resolves.
        for (Map.Entry<String, Class<? extends android.content.ContentProvider>> provider : PrinterHost.PROVIDERS.entrySet()) {
            Robolectric.setupContentProvider(provider.getValue(), provider.getKey());
        }
        JSONArray entries = new JSONArray();
        // Each row gives an entryId and a display name. The ids 1 to 3 also serve as registration
        // numbers, and every entry carries tag 1, so a query with TAG_ID "1" returns all three
        // entries.
        String[][] rows = {{"1", "Tokyo Office"}, {"2", "Osaka Branch"}, {"3", "Nagoya Sales"}};
        for (String[] row : rows) {
            entries.put(new JSONObject().put("entryId", row[0]).put("registrationNumber", Integer.parseInt(row[0]))
                    .put("keyDisplay", row[1]).put("name", row[1]).put("tagId", new JSONArray().put(1))
                    .put("entryKind", new JSONArray().put("address")));
        }
        Bundle device = new Bundle();
        device.putString(PrinterHost.ADDRESS_ENTRIES, entries.toString());
        // The supplier is evaluated each time the host asks, so it always reports the services
        // started so far by the application.
        mHost = PrinterHost.install(mApp, device, () -> shadowOf(mApp).getAllStartedServices());
        mService = Robolectric.buildService(SmartFaxService.class).create().get();
    }

    private List<String> locks(String key) {
        // The host may hold no list under the key yet; in that case an empty list is returned, so
        // the size and isEmpty checks still hold.
        ArrayList<String> locks = mHost.sdkService().state().getStringArrayList(key);
        return locks == null ? new ArrayList<String>() : locks;
    }

    @Test
    public void locksAreTakenOnceAndReleasedWithSuccess() {
        SmartAppSystem system = mService.getSystem();
        // One reason takes one lock. While it is held, the host refuses changeOfflineMode(1); once
        // it is released, the same call is accepted.
        assertTrue(system.lockOffline(true, OfflineLockReason.CHECK_PROTECTION));
        assertEquals(1, locks(SdkService.OFFLINE_LOCKS).size());
        assertFalse(mHost.sdkService().changeOfflineMode(1));
        assertTrue(system.lockOffline(false, OfflineLockReason.CHECK_PROTECTION));
        assertTrue(locks(SdkService.OFFLINE_LOCKS).isEmpty());
        assertTrue(mHost.sdkService().changeOfflineMode(1));
        // held for two reasons, the offline lock stays until both are released
        assertTrue(system.lockOffline(true, OfflineLockReason.CHECK_PROTECTION));
        assertTrue(system.lockOffline(true, OfflineLockReason.JOB_EXEC));
        assertTrue(system.lockOffline(false, OfflineLockReason.CHECK_PROTECTION));
        assertEquals(1, locks(SdkService.OFFLINE_LOCKS).size());
        assertTrue(system.lockOffline(false, OfflineLockReason.JOB_EXEC));
        assertTrue(locks(SdkService.OFFLINE_LOCKS).isEmpty());

        // the logout lock is held only for a logged-in user
        SmartAppAuth auth = mService.getAuth();
        // lockLogout reports true even when it takes no lock, so the return value alone cannot
        // tell whether a lock exists; the host's list is checked instead.
        assertTrue(auth.lockLogout(true, LogoutLockReason.JOB_EXEC));
        assertTrue(locks(SdkService.LOGOUT_LOCKS).isEmpty());
        ((SmartAppApplication) mApp).getAuthSettingDataHolder().setDataAuthState(AuthSettingDataHolder.LOGIN_STATUS, "true");
        assertTrue(auth.lockLogout(true, LogoutLockReason.JOB_EXEC));
        assertEquals(1, locks(SdkService.LOGOUT_LOCKS).size());
        assertTrue(auth.lockLogout(false, LogoutLockReason.JOB_EXEC));
        assertTrue(locks(SdkService.LOGOUT_LOCKS).isEmpty());
    }

    @Test
    public void addressBookFollowsTheSortRule() throws Exception {
        SmartAppAddress address = mService.getAddress();
        // SortSetting is application-wide state; the rule is set before each query, so the second
        // pass sees the new order.
        SortSetting sort = SortSetting.create(mApp);
        List<String> names = new ArrayList<String>();
        // With rule 2 the names come back Nagoya, Osaka, Tokyo, which is alphabetical order. With
        // rule 1 they come back Tokyo, Osaka, Nagoya, which matches registration numbers 1, 2, 3.
        // Both passes go into one list, which the final assertion checks.
        for (int rule : new int[] {2, 1}) {
            sort.setSortRule(rule);
            ParamSet params = new ParamSet();
            params.putString(SmartAppAddress.TAG_ID, "1");
            // The command carries the input params in and, after executeCommand, the results out;
            // the entries are read back under ENTRY_LIST.
            SmartAppCommand command = new SmartAppCommand(SmartAppCmdId.REQUEST_GET_ADDRESS, params);
            address.executeCommand(command);
            @SuppressWarnings("unchecked")
            List<Entry> entries = (List<Entry>) command.getResults().get(SmartAppAddress.ENTRY_LIST);
            for (Entry entry : entries) {
                names.add(entry.getName());
            }
        }
        assertEquals(List.of("Nagoya Sales", "Osaka Branch", "Tokyo Office", "Tokyo Office", "Osaka Branch", "Nagoya Sales"), names);
    }

    @Test
    public void importAnswersWithTheModuleId() throws Exception {
        // The receiver is registered before any broadcast is sent, so both import answers, the
        // item result and the return, are collected in the order they arrive.
        List<Intent> answers = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES");
        filter.addAction("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN");
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);

        Bundle[] confirm = new Bundle[1];
        Intent preConfirm = new Intent("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM");
        preConfirm.putExtra("target", 1);
        // Ordered broadcast: receivers in the app fill the result extras, and this final receiver
        // copies them out once the looper is idled.
        mApp.sendOrderedBroadcast(preConfirm, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                confirm[0] = getResultExtras(true);
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The pre-confirm answer must list exactly the id "30000" in mIdList and the single value
        // 1 in canExport.
        assertEquals(List.of("30000"), confirm[0].getStringArrayList("mIdList"));
        assertEquals(List.of(1), confirm[0].getIntegerArrayList("canExport"));

        File file = new File(mApp.getFilesDir(), "import.csv");
        try (FileWriter writer = new FileWriter(file)) {
            // Two rows of six quoted fields with the ids 30001 and 39999. Neither equals "30000",
            // so answers carrying "30000" show they are tagged with the module id, not with the
            // row ids.
            writer.write("\"30001\",\"0\",\"0\",\"0\",\"pref\",\"{}\"\n\"39999\",\"0\",\"0\",\"0\",\"none\",\"\"\n");
        }
        Intent importItem = new Intent("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM");
        importItem.putExtra("filePath", file.getPath());
        importItem.putExtra("target", 1);
        mApp.sendBroadcast(importItem);
        shadowOf(Looper.getMainLooper()).idle();
        // The import broadcast only starts the executor service. Robolectric does not run started
        // services, so the test builds and starts it from the recorded intent.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(FaxImExportListener.Executor.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FaxImExportListener.Executor.class, started).create().startCommand(0, 1);
        // Polls for up to 100 rounds, each advancing the main looper by 100 ms and sleeping 20 ms,
        // so answers produced off the main thread have time to be delivered. That allows at most
        // about 10 s of looper time and 2 s of real time.
        for (int i = 0; i < 100 && answers.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(2, answers.size());
        assertEquals("30000", answers.get(0).getStringExtra("mId"));
        // The first answer reports totalNum 1, even though the file holds two rows.
        assertEquals(1, answers.get(0).getIntExtra("totalNum", -1));
        assertEquals("30000", answers.get(1).getStringExtra("mId"));
    }
}
