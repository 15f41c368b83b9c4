/*
 * Checks that AutoResetTimer posts its reset on the handler it was given and calls the listener
 * once the interval has run out. It also checks that a stop for a reason cancels the pending run
 * until a start with that reason re-arms it. Time is moved forward with ShadowLooper on the main
 * looper instead of waiting in real time.
 */
package jp.co.velralio.advop.smartapp.application;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoResetTimerTest {

    private enum Reason { DIALOG }

    /**
     * Counts listener calls; each test method runs on a new instance, so the count starts at 0.
     */
    private int mResets;

    @Test
    public void firesOnceAfterTheIntervalUnlessStopped() {
        AutoResetTimer timer = new AutoResetTimer(new Handler(Looper.getMainLooper()));
        timer.addAutoResetTimerEventListener(new AutoResetTimerEventListener() {
            @Override
            public void onAutoResetTimer() {
                mResets++;
            }

            @Override
            public void onChangeOperationState(int state) {
            }
        });
        timer.setIntervalTime(60000);

        timer.startTimer();
        timer.stopTimer(Reason.DIALOG);
        // Ninety seconds is well past the 60-second interval, so any reset here would mean the
        // stop had not cancelled the pending run.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertEquals(0, mResets);

        // Restarting for the reason that stopped the timer begins a fresh 60 s interval: nothing
        // has fired at 59 s, and the single reset has fired by 61 s.
        timer.startTimer(Reason.DIALOG);
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(0, mResets);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, mResets);
    }
}
