/*
 * Tests the fax import/export executor service. Export item ids map in order to fixed keys. An
 * import request made through FaxImExportListener starts that executor, which reports by broadcast
 * how many items it counted.
 */
package jp.co.velralio.advop.smartfax.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import printerhost.PrinterHost;

/** Import and export of the fax settings: the items offered and the items an import counts. */
@RunWith(RobolectricTestRunner.class)
public class FaxImExportListenerTest {

	@Test
	public void programItemsFollowTheSettingItemsInOrder() {
		FaxImExportListener.Executor executor = new FaxImExportListener.Executor();
		String[] keys = {"Default Setting", "Customize Setting", "Program 1 name", "Program 1 icon",
				"Program 1 data", "Program 2 name"};
		// Ids start at 1, so id n must give keys[n - 1]; for example, id 3 gives "Program 1 name",
		// right after the two setting items.
		for (int id = 1; id <= keys.length; id++) {
			assertEquals(keys[id - 1], executor.getExportItem(id).getKey());
		}
	}

	@Test
	public void importCountsTheDefaultAndCustomizeItems() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// PrinterHost gets a supplier of the services started so far, installed before the
		// listener makes its request.
		PrinterHost.install(app, new Bundle(), () -> shadowOf(app).getAllStartedServices());
		File csv = new File(app.getFilesDir(), "import.csv");
		Files.writeString(csv.toPath(), "\"30001\"\n\"30002\"\n\"30003\"\n\"99\"\n");
		new FaxImExportListener(app).onReceiveImportRequest(csv.getPath(), false, false, null);
		// The request only starts a service; the Intent it started is fed to an executor built by
		// Robolectric, and startCommand runs the import.
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(FaxImExportListener.Executor.class, start).create().startCommand(0, 1);
		Intent answer = null;
		// The answer comes asynchronously, so polling runs up to 100 times, 20 ms apart, about 2
		// s; each pass iterates a copy of the broadcast list so broadcasts sent meanwhile don't
		// disturb the loop.
		for (int i = 0; i < 100 && answer == null; i++) {
			Thread.sleep(20);
			for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
				if (sent.getAction().endsWith("IMPORT_ITEM_RES")) {
					answer = sent;
				}
			}
		}
		assertNotNull(answer);
		// Of the four quoted lines written, exactly two must be counted; the default -1 shows a
		// missing extra.
		assertEquals(2, answer.getIntExtra("totalNum", -1));
	}
}
