package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.common.impl.FaxEventReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class StartTest {

    @After
    public void stopPrinter() {
        FaxStart.stop();
        // the launch leaves no thread to die after the test, nor a receiver on an ended thread
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getName().equals("printerhost-services")));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof FaxEventReceiver));
    }

    @Test
    public void startShowsTheFaxTopScreenWithTheAddressBook() throws Exception {
        MainActivity activity = FaxStart.launch();

        List<String> texts = FaxStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Tokyo"));
        assertTrue(FaxStart.addressBookList(activity).getAdapter().getCount() >= 3);
        assertNotNull(FaxStart.top(activity, "FRAGMENT_KEYPAD"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("ResetFragment").getView());
    }
}
