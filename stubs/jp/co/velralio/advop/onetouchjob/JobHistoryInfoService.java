// Stand-in for the one-touch job app's history service that MainActivity starts; the history requests are answered by printerhost.DeviceApps.
package jp.co.velralio.advop.onetouchjob;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JobHistoryInfoService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
