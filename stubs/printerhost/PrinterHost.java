// Stand-in for the printer the app runs on: installs the SDK service and the device's other apps on the app's context.
package printerhost;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * One printer per process. {@link #install} registers its receivers on the app's context, on a
 * thread of their own, so an app thread may block while it waits for an answer. The state starts
 * from the Bundle handed in (keys below) and changes only through the app's requests and the
 * methods of this class.
 */
public final class PrinterHost {

	/** Permission the app's SDK service requests are sent with */
	static final String CMD = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION";
	/** Permission the app's SDK service event receivers are registered with */
	static final String EVENT = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
	static final String PRIVATE_CMD = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";
	static final String PRIVATE_EVENT = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";

	/** Bundle: GET_AUTH_STATE answer (LOGIN_STATUS, USER_ID, USER_NAME, IS_FAX_AVAILABLE ...) */
	public static final String AUTH_STATE = "AUTH_STATE";
	/** Bundle: GET_AUTH_SETTING_DETAIL answer (USER_AUTH, FAX_AUTH ...) */
	public static final String AUTH_SETTING = "AUTH_SETTING";
	/** Bundle: SYS_RES_LOGIN_USER_INFO extras */
	public static final String LOGIN_USER_INFO = "LOGIN_USER_INFO";
	/** int: power mode (0 standby, 1 low, 2 heater off, 3 night, 4 engine off) */
	public static final String POWER_MODE = "POWER_MODE";
	/** int: offline mode (0 online, 1 offline ...) */
	public static final String OFFLINE_MODE = "OFFLINE_MODE";
	/** int: HDD_CONNECT of the sysconfig (0 not connected, 1 connected) */
	public static final String HDD_CONNECT = "HDD_CONNECT";
	/** boolean: answer of GET_SHUTDOWN_READY (default false: the printer is not shutting down) */
	public static final String SHUTDOWN_READY = "SHUTDOWN_READY";
	/** boolean: settings2 user customize enabled */
	public static final String USER_CUSTOMIZE = "USER_CUSTOMIZE";
	/** boolean: settings2 back key enabled */
	public static final String ENABLE_BACKKEY = "ENABLE_BACKKEY";
	/** String: the address book entries as a JSON array, see {@link AddressBookProvider} */
	public static final String ADDRESS_ENTRIES = "ADDRESS_ENTRIES";
	/** String[]: captions of the address book tags 1..26 */
	public static final String ADDRESS_TAGS = "ADDRESS_TAGS";
	/** Bundle of byte[]: preset program icons by file name */
	public static final String PRESET_ICONS = "PRESET_ICONS";

	/** The providers of the device's apps by authority, for the caller to register. */
	public static final Map<String, Class<? extends ContentProvider>> PROVIDERS = Map.of(
			AddressBookProvider.AUTHORITY, AddressBookProvider.class,
			FileProvider.PERSONALIZATION, FileProvider.class,
			FileProvider.ASSETS, FileProvider.class);

	private static volatile PrinterHost sHost;

	final Context mContext;
	final Bundle mState;
	final SdkService mSdkService;
	final DeviceApps mDeviceApps;
	private final HandlerThread mThread;
	private final Handler mHandler;
	private final Supplier<List<Intent>> mStartedServices;
	private final List<BroadcastReceiver> mRelays = new ArrayList<>();
	private final Set<Intent> mSeenServices = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
	private Thread mPoller;

	private PrinterHost(Context context, Bundle device, Supplier<List<Intent>> startedServices) {
		mContext = context.getApplicationContext();
		mState = new Bundle(device);
		mStartedServices = startedServices;
		mThread = new HandlerThread("printerhost");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		mSdkService = new SdkService(this);
		mDeviceApps = new DeviceApps(this);
	}

	/**
	 * Installs the printer on the app's context, replacing one installed before.
	 *
	 * @param context the app's context
	 * @param device the starting state (keys of this class)
	 * @param startedServices the services the app has started so far (under Robolectric
	 *            shadowOf(application)::getAllStartedServices); the device's apps answer the
	 *            starts addressed to them
	 */
	public static synchronized PrinterHost install(Context context, Bundle device,
			Supplier<List<Intent>> startedServices) {
		if (sHost != null) {
			sHost.stop();
		}
		sHost = new PrinterHost(context, device, startedServices);
		sHost.mSdkService.register();
		sHost.mDeviceApps.register();
		if (startedServices != null) {
			sHost.mPoller = new Thread(sHost::pollStartedServices, "printerhost-services");
			sHost.mPoller.setDaemon(true);
			sHost.mPoller.start();
		}
		return sHost;
	}

	static PrinterHost get() {
		return sHost;
	}

	public SdkService sdkService() {
		return mSdkService;
	}

	public DeviceApps deviceApps() {
		return mDeviceApps;
	}

	/**
	 * Registers one relay a action: Robolectric keeps a receiver's pending broadcast in the receiver
	 * when the broadcast is sent, so two broadcasts sent at once from two app threads to one
	 * receiver would take each other's result. The relay hands its own to the receiver on this
	 * thread.
	 */
	void register(String permission, final BroadcastReceiver receiver, String... actions) {
		register(IntentFilter.SYSTEM_HIGH_PRIORITY - 1, permission, receiver, actions);
	}

	void register(int priority, String permission, final BroadcastReceiver receiver, String... actions) {
		for (String action : actions) {
			IntentFilter filter = new IntentFilter(action);
			filter.setPriority(priority);
			BroadcastReceiver relay = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					receiver.setPendingResult(getPendingResult());
					receiver.onReceive(context, intent);
				}
			};
			mRelays.add(relay);
			mContext.registerReceiver(relay, filter, permission, mHandler, Context.RECEIVER_EXPORTED);
		}
	}

	void send(String action, Bundle extras, String permission) {
		Intent intent = new Intent(action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		mContext.sendBroadcast(intent, permission);
	}

	/** Ends the printer: its receivers are removed, its threads end. */
	public void stop() {
		if (mPoller != null) {
			mPoller.interrupt();
			try {
				mPoller.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		for (BroadcastReceiver receiver : mRelays) {
			try {
				mContext.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// registered on a context that is gone
			}
		}
		mThread.quitSafely();
	}

	/** Polls in real time: under Robolectric the delayed messages of a looper wait for its clock. */
	private void pollStartedServices() {
		while (sHost == this) {
			try {
				for (Intent intent : mStartedServices.get()) {
					if (mSeenServices.add(intent)) {
						mDeviceApps.onStartService(intent);
					}
				}
				Thread.sleep(20);
			} catch (ConcurrentModificationException e) {
				// the app started a service while the list was read; read it again
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
