/*
 * Drives SmartAppStartup and SmartAppReset directly with commands and events, and SmartApp's user
 * customize setter, all on a RecordingService that Robolectric creates but never starts. Anonymous
 * subclasses override the hooks (isPossibleFastboot, notifyChangeAppState, connect,
 * getAutoResetTime, isLoaded), so each test sets the conditions and counts side effects itself.
 * Every notifyEvent call lands in the service's list. The reset test grows an expected list of
 * "event id + reason set" strings step by step and compares it with resets(), so both the order
 * and the count of notifications are checked.
 */
package jp.co.velralio.advop.smartapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.smartapp.application.SmartAppReset.LocalEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppReset.PendingReason;
import jp.co.velralio.advop.smartapp.application.SmartAppReset.ResetReason;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup.StartupState;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem.OfflineMode;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartfax.application.SmartFaxService;

/**
 * The start-up and reset state machines and the user customize notice, fed the commands and
 * events that the service hands its functions, on the app's service (not started: no printer).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartAppStateTest {

    /** The app's service, keeping the events its functions notify. */
    public static class RecordingService extends SmartFaxService {
        /**
         * A synchronized list, because the auto reset timer's reset may be recorded while the test
         * thread polls resets(). Iterating a synchronizedList is only consistent under its own
         * lock, which is why resets() takes it.
         */
        final List<Pair<GenericId, ParamSet>> mEvents = Collections.synchronizedList(new ArrayList<Pair<GenericId, ParamSet>>());

        /**
         * Records the event and does not call super, so no event leaves the service during these
         * tests.
         */
        @Override
        public void notifyEvent(GenericId event, ParamSet param) {
            mEvents.add(Pair.create(event, param));
        }

        /** The reset reasons of each EVENT_NOTIFY_RESET / EVENT_NOTIFY_PENDING_RESET, in order. */
        List<String> resets() {
            List<String> resets = new ArrayList<String>();
            synchronized (mEvents) {
                for (Pair<GenericId, ParamSet> event : mEvents) {
                    if (event.first == SmartAppEventId.EVENT_NOTIFY_RESET || event.first == SmartAppEventId.EVENT_NOTIFY_PENDING_RESET) {
                        // Builds, for example, "EVENT_NOTIFY_RESET[APP_RESET]" from the id's
                        // string form and the reason set's toString. This matches the expected
                        // strings built from the literal id name plus EnumSet.of(...), so it
                        // relies on the id printing as its name.
                        resets.add(event.first + "" + event.second.get(SmartAppReset.RESET_REASONS));
                    }
                }
            }
            return resets;
        }
    }

    /**
     * The ParamSet of an EVENT_CHANGE_OFFLINEMODE: the transition from pre to state, under the
     * PRE_STATE and STATE keys.
     */
    private static ParamSet offline(OfflineMode pre, OfflineMode state) {
        ParamSet param = new ParamSet();
        param.put("PRE_STATE", pre);
        param.put("STATE", state);
        return param;
    }

    private static SmartAppCommand command(GenericId id, Object reason) {
        ParamSet params = new ParamSet();
        // The key is chosen by the reason's type. A ResetReason goes under PARAMS_RESET_REASON;
        // anything else, here a PendingReason, goes under PARAMS_PENDING_REASON.
        params.put(reason instanceof ResetReason ? SmartAppReset.PARAMS_RESET_REASON : SmartAppReset.PARAMS_PENDING_REASON, reason);
        return new SmartAppCommand(id, params);
    }

    @Test
    public void startupMovesThroughRunStopDisconnectAndStandalone() throws Exception {
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        // Single-element arrays, so the anonymous subclass can read a flag and bump a counter that
        // the test changes and checks.
        final boolean[] fastboot = {false};
        final int[] notices = {0};
        SmartAppStartup startup = new SmartAppStartup(service) {
            @Override
            protected boolean isPossibleFastboot() { return fastboot[0]; }
            @Override
            protected void notifyChangeAppState() { notices[0]++; }
        };

        startup.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTART));
        assertEquals(StartupState.RUN, startup.getStartupState());
        // A disconnect while running leaves RUN as it is; only a stopped app drops to DISCONNECT,
        // as the next steps show.
        startup.onReceiveEvent(SmartAppEventId.EVENT_DISCONNECTED, null);
        assertEquals(StartupState.RUN, startup.getStartupState());
        startup.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTOP));
        assertEquals(StartupState.STOP, startup.getStartupState());
        startup.onReceiveEvent(SmartAppEventId.EVENT_DISCONNECTED, null);
        assertEquals(StartupState.DISCONNECT, startup.getStartupState());

        // the app info arrives while disconnected: standalone once fastboot is possible
        fastboot[0] = true;
        startup.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_APPINFO, new ParamSet());
        assertEquals(StartupState.STANDALONE, startup.getStartupState());
        // standalone is left on the offline change the event's ParamSet tells of
        startup.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE, offline(OfflineMode.OFFLINE, OfflineMode.ONLINE));
        // Going from OFFLINE to ONLINE keeps STANDALONE; only the opposite transition below leaves
        // it.
        assertEquals(StartupState.STANDALONE, startup.getStartupState());
        startup.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE, offline(OfflineMode.ONLINE, OfflineMode.OFFLINE));
        assertEquals(StartupState.DISCONNECT, startup.getStartupState());
        // ... and on a configuration that no longer allows fastboot
        startup.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_APPINFO, new ParamSet());
        startup.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO, new ParamSet());
        assertEquals(StartupState.STANDALONE, startup.getStartupState());
        fastboot[0] = false;
        startup.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO, new ParamSet());
        assertEquals(StartupState.DISCONNECT, startup.getStartupState());

        // a start waits in RESTART for the app state; a stop there falls back
        startup.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTART));
        assertEquals(StartupState.RESTART, startup.getStartupState());
        startup.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTOP));
        assertEquals(StartupState.DISCONNECT, startup.getStartupState());
        startup.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTART));
        // EVENT_CHANGE_APPSTATE completes the RESTART wait and reaches RUN.
        startup.onReceiveEvent(SmartAppEventId.EVENT_CHANGE_APPSTATE, new ParamSet());
        assertEquals(StartupState.RUN, startup.getStartupState());
        // One notice per change of state. The changes asserted above are RUN, STOP, DISCONNECT,
        // STANDALONE, DISCONNECT, STANDALONE, DISCONNECT, RESTART, DISCONNECT, RESTART and RUN,
        // giving 11. The steps that kept the state (disconnect in RUN, OFFLINE to ONLINE, config
        // change with fastboot possible) add none.
        assertEquals(11, notices[0]);
    }

    @Test
    public void resetIsDeliveredHeldOrRefusedByConnectionState() throws Exception {
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        final int[] connects = {0};
        // The timer posts on the main looper, so the test's idleFor below drives it. isLoaded is
        // forced true and the auto reset time is 60000 ms.
        SmartAppReset reset = new SmartAppReset(service, new AutoResetTimer(new Handler(Looper.getMainLooper()))) {
            @Override
            protected void connect() { connects[0]++; }
            @Override
            protected long getAutoResetTime() { return 60000; }
            @Override
            protected boolean isLoaded() { return true; }
        };
        List<String> expected = new ArrayList<String>();

        reset.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTART));
        // Starting the app calls connect exactly once.
        assertEquals(1, connects[0]);
        // While connected, a reset goes straight out as EVENT_NOTIFY_RESET with its single reason.
        reset.executeCommand(command(LocalEventId.NOTIFY_RESET, ResetReason.APP_RESET));
        expected.add("EVENT_NOTIFY_RESET" + EnumSet.of(ResetReason.APP_RESET));
        assertEquals(expected, service.resets());

        // the auto reset timer, started on connecting, resets through the service
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
        expected.add("EVENT_NOTIFY_RESET" + EnumSet.of(ResetReason.AUTO_RESET_TIMER));
        // Waits at most 100 × 20 ms = 2 s for the timer's reset to be recorded, and ends early
        // once the count matches.
        for (int i = 0; i < 100 && service.resets().size() < expected.size(); i++) {
            Thread.sleep(20);
        }
        assertEquals(expected, service.resets());

        // disconnected: no reset goes out, nor after a start before the app runs again
        reset.onReceiveEvent(SmartAppEventId.EVENT_DISCONNECTED, null);
        reset.executeCommand(command(LocalEventId.NOTIFY_RESET, ResetReason.APP_RESET));
        reset.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_APPSTART));
        reset.executeCommand(command(LocalEventId.NOTIFY_RESET, ResetReason.APP_RESET));
        assertEquals(expected, service.resets());
        // EVENT_REBOOT_COMPLETED is what re-enables delivery after the disconnect; the start
        // before it was not enough.
        reset.onReceiveEvent(SmartAppEventId.EVENT_REBOOT_COMPLETED, null);
        reset.executeCommand(command(LocalEventId.NOTIFY_RESET, ResetReason.PANEL_OFF));
        expected.add("EVENT_NOTIFY_RESET" + EnumSet.of(ResetReason.PANEL_OFF));
        assertEquals(expected, service.resets());

        // pending: the reasons are announced and delivered together once released
        reset.executeCommand(command(LocalEventId.NOTIFY_PENDING_RESET, PendingReason.PROCESSING));
        reset.executeCommand(command(LocalEventId.NOTIFY_RESET, ResetReason.APP_RESET_LOGIN));
        reset.executeCommand(command(LocalEventId.NOTIFY_RESET, ResetReason.SCAN_END));
        // Each reset held by a pending reason is announced with all reasons held so far: first
        // APP_RESET_LOGIN, then APP_RESET_LOGIN plus SCAN_END.
        expected.add("EVENT_NOTIFY_PENDING_RESET" + EnumSet.of(ResetReason.APP_RESET_LOGIN));
        expected.add("EVENT_NOTIFY_PENDING_RESET" + EnumSet.of(ResetReason.APP_RESET_LOGIN, ResetReason.SCAN_END));
        assertEquals(expected, service.resets());
        reset.executeCommand(command(LocalEventId.NOTIFY_ENABLE_RESET, PendingReason.PROCESSING));
        // Releasing the pending reason sends one reset carrying every held reason, not one reset
        // per request.
        expected.add("EVENT_NOTIFY_RESET" + EnumSet.of(ResetReason.APP_RESET_LOGIN, ResetReason.SCAN_END));
        assertEquals(expected, service.resets());

        // held for two reasons: the reset waits until both are released
        reset.executeCommand(command(LocalEventId.NOTIFY_PENDING_RESET, PendingReason.PROCESSING));
        reset.executeCommand(command(LocalEventId.NOTIFY_PENDING_RESET, PendingReason.APP_STOP));
        reset.executeCommand(command(LocalEventId.NOTIFY_RESET, ResetReason.APP_RESET));
        expected.add("EVENT_NOTIFY_PENDING_RESET" + EnumSet.of(ResetReason.APP_RESET));
        reset.executeCommand(command(LocalEventId.NOTIFY_ENABLE_RESET, PendingReason.PROCESSING));
        // With APP_STOP still pending, releasing PROCESSING sends nothing, so the list is
        // unchanged.
        assertEquals(expected, service.resets());
        reset.executeCommand(command(LocalEventId.NOTIFY_ENABLE_RESET, PendingReason.APP_STOP));
        expected.add("EVENT_NOTIFY_RESET" + EnumSet.of(ResetReason.APP_RESET));
        assertEquals(expected, service.resets());
    }

    @Test
    public void userCustomizeChangeIsStoredAndNotified() {
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        SmartApp app = service.getApp();
        // Stores the flag in the application's ConfigurationDataHolder and notifies it. The last
        // recorded event must be the notice, carrying KEY_USER_CUSTOMIZE as true.
        app.setUserCustomize(true);
        assertTrue(((SmartAppApplication) service.getApplication()).getConfigurationDataHolder().getUserCustomize());
        Pair<GenericId, ParamSet> event = service.mEvents.get(service.mEvents.size() - 1);
        assertEquals(SmartAppEventId.EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE, event.first);
        assertTrue(event.second.getBoolean(SmartApp.KEY_USER_CUSTOMIZE, false));
    }
}
