/*
 * Tests the home screen's auto-lock with a PIN saved before the screen opens. The first test hands
 * the screen-off broadcast to every receiver the app registered, then expects WelcomeActivity to
 * start and to finish on the right PIN. The second stops and restarts the home screen, first
 * straight away and then after BaseVaultActivity's lastActiveTime is moved back past the 30-minute
 * limit.
 */
package com.coloros.oppodocvault.views;

import static com.coloros.oppodocvault.views.PinLockTest.enter;
import static com.coloros.oppodocvault.views.PinLockTest.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Auto-lock of the home screen: turning the screen off, or 30 minutes away, brings the lock screen
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    private ActivityController<LandingScreen> home;

    @Before
    public void openHomeScreen() {
        // A PIN is saved first so that the lock screen started later can be unlocked with it.
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        home = Robolectric.buildActivity(LandingScreen.class).setup();
    }

    @Test
    public void screenOffLocksAndThePinReturnsToTheHomeScreen() {
        // The platform reports the vault's task as the one in front.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo taskInfo = new ActivityManager.RecentTaskInfo();
        ActivityManager.RunningTaskInfo topTask = new ActivityManager.RunningTaskInfo();
        // The app task and the running top task both carry the home screen's task id, so the app
        // sees its own task as the one in front.
        taskInfo.taskId = topTask.taskId = home.get().getTaskId();
        shadowOf(task).setTaskInfo(taskInfo);
        shadowOf(fresh.app.getSystemService(ActivityManager.class)).setAppTasks(List.of(task));
        shadowOf(fresh.app.getSystemService(ActivityManager.class)).setTasks(List.of(topTask));

        // A device hands the receiver the context that registered it, the home screen; Robolectric
        // would hand it its own base context, so the test delivers the broadcast as the device does.
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        for (BroadcastReceiver receiver : shadowOf(fresh.app).getReceiversForIntent(screenOff)) {
            receiver.onReceive(home.get(), screenOff);
        }
        Intent lock = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), lock.getComponent().getClassName());

        WelcomeActivity lockScreen = Robolectric.buildActivity(WelcomeActivity.class, lock).setup().get();
        enter(lockScreen, "246810");
        // After the PIN the lock screen only finishes and starts nothing, which leaves the home
        // screen underneath in front.
        assertTrue(lockScreen.isFinishing());
        assertNull(shadowOf(lockScreen).getNextStartedActivity());
    }

    @Test
    public void thirtyMinutesAwayLockButAShortBreakDoesNot() {
        // A stop and restart with no time passing must not lock.
        home.pause().stop().restart();
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        home.pause().stop();
        // The app times the break on the wall clock, which a test can't move: the break's start is.
        ReflectionHelpers.setStaticField(BaseVaultActivity.class, "lastActiveTime",
                System.currentTimeMillis() - Duration.ofMinutes(31).toMillis());
        // Restarting with the break's start 31 minutes back, one minute past the 30-minute limit,
        // starts the lock screen. The static field is found by its name string, so renaming it
        // breaks this test.
        home.restart();
        assertEquals(WelcomeActivity.class.getName(), nextActivity(home.get()));
    }
}
