/*
 * Launches MainActivity through App and drives its buttons, switch and dialogs, checking the
 * displayed time, the START/PAUSE label and which controls are enabled at each step. Count-down
 * tests advance time with App.run so each tick's sound thread finishes before the next tick; the
 * count-up test uses App.idle alone. Preferences written before launch select the repeating alarm
 * or the full version, and the start helper counts presses toward the demo reminder.
 */
package com.lorberia.talkingtimerplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The timer itself: the first screen, count down, count up, the demo reminder and exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** Whether the time buttons, the spinners and the mode switch are all free (or all locked). */
    static void assertControls(MainActivity a, boolean free) {
        // Covers the four time buttons, both spinners and the mode switch; bStart and bCancel are
        // checked separately because their state differs from these.
        for (View v : new View[]{a.b10min, a.b1min, a.b10sec, a.b1sec,
                a.voiceSpin, a.categorySpin, a.typeSwitch}) {
            assertEquals(free, v.isEnabled());
        }
    }

    @Test
    public void launcherOpensTheEmptyTimer() {
        MainActivity a = App.launch();
        assertEquals("00:00:00", text(a.TimerText));
        assertEquals("START", text(a.bStart));
        // Nothing is set yet, so there is nothing to start or cancel.
        assertFalse(a.bStart.isEnabled());
        assertFalse(a.bCancel.isEnabled());
        for (Button b : new Button[]{a.b10min, a.b1min, a.b10sec, a.b1sec}) {
            assertTrue(b.isEnabled());
        }
    }

    @Test
    public void timeButtonsSetTheTimeAndTheScreenShowsTenths() throws Exception {
        MainActivity a = App.launch();
        for (Button b : new Button[]{a.b10min, a.b1min, a.b10sec, a.b1sec}) {
            // Each tap is down then up with no looper time between, so the repeat never fires and
            // each button adds once: 10 min + 1 min + 10 s + 1 s = 671 s.
            App.tap(b);
        }
        assertEquals("00:11:11", text(a.TimerText));
        assertEquals("0", text(a.Millis));
        assertTrue(a.bStart.isEnabled() && a.bCancel.isEnabled());
        a.bStart.performClick();
        // 671 s less 1.3 s leaves 669.7 s, shown as 00:11:09 with 7 in the tenths field.
        App.run(a, 1300);
        assertEquals("00:11:09", text(a.TimerText));
        assertEquals("7", text(a.Millis));
    }

    @Test
    public void countDownPausesResumesAndCancels() throws Exception {
        MainActivity a = App.launch();
        App.tap(a.b1min);
        a.bStart.performClick();
        assertEquals("PAUSE", text(a.bStart));
        assertControls(a, false);
        // 60 s less 2 s gives 58; the five paused seconds after this change nothing, and one more
        // running second gives 57.
        App.run(a, 2000);
        assertEquals("00:00:58", text(a.TimerText));
        a.bStart.performClick();
        assertEquals("START", text(a.bStart));
        App.run(a, 5000);
        assertEquals("00:00:58", text(a.TimerText));
        a.bStart.performClick();
        App.run(a, 1000);
        assertEquals("00:00:57", text(a.TimerText));
        a.bCancel.performClick();
        assertEquals("00:00:00", text(a.TimerText));
        assertFalse(a.bStart.isEnabled() || a.bCancel.isEnabled());
        assertControls(a, true);
    }

    @Test
    public void countDownEndsWithTheFinalSoundAndVibration() throws Exception {
        MainActivity a = App.launch();
        App.tap(a.b10sec);
        a.bStart.performClick();
        // Runs 100 ms past the ten seconds, so the end of the count has surely been reached.
        App.run(a, 10100);
        assertEquals("00:00:00", text(a.TimerText));
        assertTrue(App.played.contains(App.raw("def00000")));
        assertFalse(a.mp.isLooping());
        // The pattern waits 0 ms and then vibrates for 2000 ms.
        assertArrayEquals(new long[]{0, 2000}, shadowOf(a.vibSound).getPattern());
        assertEquals("START", text(a.bStart));
        assertFalse(a.bStart.isEnabled());
        assertControls(a, true);
    }

    @Test
    public void repeatAlarmLoopsWithOnlyCancelUsableUntilPressed() throws Exception {
        App.prefs().edit().putBoolean("repeat_alarm", true).apply();
        MainActivity a = App.launch();
        App.tap(a.b1sec);
        a.bStart.performClick();
        App.run(a, 1100);
        // Kept here because cancel clears a.mp, and the released player's state is checked
        // afterwards.
        MediaPlayer alarm = a.mp;
        assertTrue(alarm.isLooping() && alarm.isPlaying());
        assertControls(a, false);
        assertFalse(a.bStart.isEnabled());
        assertTrue(a.bCancel.isEnabled());
        a.bCancel.performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
        assertNull(a.mp);
    }

    @Test
    public void countUpRunsFromZeroPausesAndCancels() {
        MainActivity a = App.launch();
        // Count up starts from zero, so START is usable with no time set while the time buttons
        // lock.
        a.typeSwitch.performClick();
        assertFalse(a.b1min.isEnabled());
        assertTrue(a.bStart.isEnabled());
        a.bStart.performClick();
        assertEquals("PAUSE", text(a.bStart));
        App.idle(3000);
        assertEquals("00:00:03", text(a.TimerText));
        a.bStart.performClick();
        App.idle(5000);
        assertEquals("00:00:03", text(a.TimerText));
        a.bStart.performClick();
        App.idle(1000);
        assertEquals("00:00:04", text(a.TimerText));
        a.bCancel.performClick();
        assertEquals("00:00:00", text(a.TimerText));
        assertEquals("START", text(a.bStart));
        assertTrue(a.bStart.isEnabled() && a.typeSwitch.isEnabled());
        // Cancel leaves count-up mode on, so the time buttons stay locked.
        assertFalse(a.b1min.isEnabled());
    }

    /** Presses START n times, pausing after each start that runs the timer. */
    static void start(MainActivity a, int times) {
        // onPause false means the press started the timer, so a second press pauses it and the
        // next loop starts again; a press that did not start the timer gets no second press.
        for (int i = 0; i < times; i++) {
            a.bStart.performClick();
            if (!a.onPause) {
                a.bStart.performClick();
            }
        }
    }

    @Test
    public void demoShowsTheReminderOnTheThirteenthStart() {
        MainActivity a = App.launch();
        App.tap(a.b1min);
        // Twelve starts pass quietly; the thirteenth press brings up the reminder and leaves the
        // timer paused.
        start(a, 12);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        a.bStart.performClick();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        assertTrue(a.onPause);
        Button keep = reminder.getButton(AlertDialog.BUTTON_NEGATIVE);
        App.idle(0);
        // Traced through the idles: at 100 ms the Keep button is locked showing 5, at 2100 ms it
        // shows 3, and at 5100 ms it is usable with the bare label.
        App.idle(100);
        assertFalse(keep.isEnabled());
        assertEquals(" Keep on Demo'in! (5)", text(keep));
        App.idle(2000);
        assertEquals(" Keep on Demo'in! (3)", text(keep));
        App.idle(3000);
        assertTrue(keep.isEnabled());
        assertEquals(" Keep on Demo'in!", text(keep));
    }

    @Test
    public void fullVersionNeverShowsTheReminder() {
        App.prefs().edit().putBoolean("fullVersion", true).apply();
        MainActivity a = App.launch();
        App.tap(a.b1min);
        // Thirty starts, far past the thirteenth, still bring no dialog once fullVersion is
        // stored.
        start(a, 30);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backAsksBeforeExitingAndNoKeepsTheApp() {
        MainActivity a = App.launch();
        App.tap(a.b1min);
        // With a minute set, No must leave the time, START and the activity as they were.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Talking Countdown Timer", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        App.idle(0);
        assertFalse(exit.isShowing() || a.isFinishing());
        assertEquals("00:01:00", text(a.TimerText));
        assertTrue(a.bStart.isEnabled());
    }
}
