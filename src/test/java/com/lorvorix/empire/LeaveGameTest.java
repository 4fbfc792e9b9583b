/*
 * Checks that finishGame schedules exactly one wake-up alarm, finishes the activity, reports
 * onKillProcess to MobclickAgent and exits with status 0. For both start hours, the alarm must
 * fall at hour 22 of the following day, with the same minutes and seconds. The alarm's intent is
 * then fired at NotificationReceiver, which must show the reminder text.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lorvorix.empire.common.manager.NotificationReceiver;
import com.lorvorix.empire.main.EmpireActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

// Instrumented, so that finishGame's System.currentTimeMillis() reads Robolectric's clock.
@Config(instrumentedPackages = "com.lorvorix.empire.main")
public class LeaveGameTest extends GameTestBase {

    @Test
    public void finishGameSetsTheReminderAndExits() {
        // With UTC as the default zone, any local-time calculation in finishGame lines up with the
        // utc helper.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        EmpireActivity game = startGame().get();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // 2030-06-10 10:15:30 and 23:15:30 both give 2030-06-11 22:15:30.
        long expected = utc(2030, 6, 11, 22);
        for (int hour : new int[] { 10, 23 }) {
            // Moves the fake clock forward by the gap to each target instant; the hours rise, so
            // every gap is positive.
            ShadowSystemClock.advanceBy(Duration.ofMillis(utc(2030, 6, 10, hour) - ShadowSystem.currentTimeMillis()));
            finishGameSurvivingExit(game);
            List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
            // One alarm after the second call means the second finishGame replaced the first alarm
            // instead of adding another.
            assertEquals(1, scheduled.size());
            assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
            assertEquals(expected, scheduled.get(0).getTriggerAtMs());
        }
        assertTrue(game.isFinishing());
        assertTrue(logged("MobclickAgent", "onKillProcess"));

        // The alarm's pending intent carries the request code and the intent that would be
        // delivered when it fires.
        ShadowPendingIntent reminder = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation);
        assertEquals(9999, reminder.getRequestCode());
        Intent fired = reminder.getSavedIntent();
        assertTrue(fired.getBooleanExtra("afk", false));
        assertEquals(1, fired.getIntExtra("afk_day", 0));
        // Delivers that intent directly, as the alarm would, and then reads the first notification
        // that was posted.
        new NotificationReceiver().onReceive(game, fired);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(game.getString(R.string.afk_notification), shadowOf(shown).getContentText());
    }

    private static long utc(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the milliseconds and all other fields, so the instant is exact to the
        // second.
        calendar.clear();
        // Calendar months start at 0, so month 6 becomes index 5, June; minutes and seconds are
        // fixed at 15 and 30.
        calendar.set(year, month - 1, day, hour, 15, 30);
        return calendar.getTimeInMillis();
    }

    /**
     * SecurityManager is deprecated for removal, hence the suppression.
     */
    @SuppressWarnings("removal")
    private static void finishGameSurvivingExit(EmpireActivity game) {
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status, so the test process
        // survives the exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // The empty check lets every other permission pass, including restoring the previous
            // manager below.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            game.finishGame();
            // Reached only if finishGame returned without trying to exit.
            fail("finishGame did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored even when an assertion fails, so later tests do not run under this manager.
            System.setSecurityManager(previous);
        }
    }
}
