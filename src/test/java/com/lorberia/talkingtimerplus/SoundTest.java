/*
 * Robolectric tests for the timer's spoken intervals and vibrations. They check that the chosen
 * voice's sounds are played, that demo and full versions enable different spinner items, and that
 * recorded voice files are played. They also check that the current player is set to null when an
 * interval has no recording, and that interval boxes, vibe keys and a locked screen silence
 * intervals. Each test starts an activity through App.launch and advances time with App.run or
 * App.idle. Results are read from App.played, the activity's vibrator shadow and the preferences
 * written between steps.
 */
package com.lorberia.talkingtimerplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.Environment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Talking and vibrating at intervals, in built-in and recorded voices. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    /** Sets a count down of 11 s and starts it. */
    static void startElevenSeconds(MainActivity a) {
        // 10 s + 1 s gives 11 s, so the 10 s interval arrives about 1 s after start.
        App.tap(a.b10sec);
        App.tap(a.b1sec);
        a.bStart.performClick();
    }

    @Test
    public void theChosenVoiceSpeaksAtTenSecondsAndAtTheEnd() throws Exception {
        MainActivity a = App.launch();
        // Index 1 in the first category is "roc", as the code table below shows, hence the roc
        // files expected below.
        a.voiceSpin.setSelection(1);
        // Each selection is followed by App.idle(0) before the voice is used.
        App.idle(0);
        startElevenSeconds(a);
        // 11 s covers the whole count down: the 10 s interval and the end (00000).
        App.run(a, 11000);
        assertTrue(App.played.contains(App.raw("roc00010")));
        assertTrue(App.played.contains(App.raw("roc00000")));
        a.typeSwitch.performClick();
        a.bStart.performClick();
        // After flipping typeSwitch and starting again, the 10 s file with a trailing u must be
        // heard within 9.8 s.
        App.idle(9800);
        assertTrue(App.heard(App.raw("roc00010u")));
    }

    /** How many items of the category spinner, then of each category's voice list, can be chosen. */
    static int[] choosable(MainActivity a) {
        // Slot 0 counts the categories. Slots 1 to 3 count the voices of categories 0, 1 and 2.
        int[] counts = new int[4];
        counts[0] = enabled(a.categorySpin.getAdapter());
        for (int category = 0; category < 3; category++) {
            a.categorySpin.setSelection(category);
            App.idle(0);
            counts[category + 1] = enabled(a.voiceSpin.getAdapter());
        }
        return counts;
    }

    static int enabled(Adapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The demo greys out locked items through the adapter's isEnabled, so only enabled
            // items count.
            n += ((ArrayAdapter<?>) adapter).isEnabled(i) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void spinnersSetTheVoiceAndTheDemoOffersOnlyItsItems() {
        // Demo: two categories, two voices in the first, one in the second and none in the third.
        assertArrayEquals(new int[]{2, 2, 1, 0}, choosable(App.launch()));
        // Set before the second launch, so only the new activity sees the full version: 3
        // categories with 8, 8 and 2 voices.
        App.prefs().edit().putBoolean("fullVersion", true).apply();
        MainActivity full = App.launch();
        assertArrayEquals(new int[]{3, 8, 8, 2}, choosable(full));
        // Voice codes in spinner order; the row lengths match the full version's counts.
        String[][] codes = {{"def", "roc", "can", "fre", "dar", "hau", "alv", "bat"},
                {"cu1", "cu2", "cu3", "cu4", "cu5", "cu6", "cu7", "cu8"}, {"tur", "dem"}};
        for (int category = 0; category < 3; category++) {
            full.categorySpin.setSelection(category);
            App.idle(0);
            for (int voice = 0; voice < codes[category].length; voice++) {
                full.voiceSpin.setSelection(voice);
                App.idle(0);
                assertEquals(codes[category][voice], full.voiceCode);
            }
        }
    }

    @Test
    public void aCustomVoicePlaysItsRecordedFile() throws Exception {
        // The name is the voice code plus the interval in five-digit seconds: cu1 + 00010 gives
        // cu100010. cu1 is the first voice of category 1.
        File recorded = new File(Environment.getExternalStorageDirectory(), "TalkingTimer/cu100010.mp4");
        // mkdirs gives false if the folder already exists, so this requires a fresh folder.
        assertTrue(recorded.getParentFile().mkdirs() && recorded.createNewFile());
        MainActivity a = App.launch();
        a.categorySpin.setSelection(1);
        App.idle(0);
        startElevenSeconds(a);
        // 1.1 s into an 11 s count down, the 10 s interval has been reached.
        App.run(a, 1100);
        assertTrue(App.played.contains(DataSource.toDataSource(recorded.getAbsolutePath())));
    }

    @Test
    public void anIntervalWithNoRecordingLeavesNoReleasedPlayerBehind() throws Exception {
        // A recording only for the 20 s interval (cu1 + 00020).
        File recorded = new File(Environment.getExternalStorageDirectory(), "TalkingTimer/cu100020.mp4");
        assertTrue(recorded.getParentFile().mkdirs() && recorded.createNewFile());
        MainActivity a = App.launch();
        // A long recording: it still plays when the 10 s interval, which has none, comes.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        a.categorySpin.setSelection(1);
        App.idle(0);
        App.tap(a.b10sec);
        // 10 s plus startElevenSeconds' 11 s gives 21 s, so the 20 s recording starts after about
        // 1 s.
        startElevenSeconds(a);
        App.run(a, 1100);
        assertTrue(a.mp.isPlaying());
        App.run(a, 10000);
        // At 10 s there is no file, and the still-playing player must be set to null.
        assertNull(a.mp);
        // Start and cancel must still work while mp is null.
        a.bStart.performClick();
        a.bCancel.performClick();
    }

    @Test
    public void intervalsWhoseBoxIsOffStaySilent() throws Exception {
        PreferenceFragmentCompat f = ScreensTest.open(SettingsActivityIntervalCountDown.class, null);
        // These clicks turn off the 10 s and 7200 s count-down boxes.
        f.findPreference("countdown_interval_00010").performClick();
        f.findPreference("countdown_interval_07200").performClick();
        // The vibration key is written directly; no screen is opened for it.
        App.prefs().edit().putBoolean("vibe_interval_07200", false).apply();
        MainActivity a = App.launch();
        startElevenSeconds(a);
        App.run(a, 1500);
        assertFalse(App.played.contains(App.raw("def00010")));
        a.bCancel.performClick();
        // With the sound box and the vibration key both off, neither comes.
        assertFalse(threeHours(a));
        App.prefs().edit().putBoolean("countdown_interval_07200", true).putBoolean("vibe_interval_07200", true).apply();
        assertTrue(threeHours(a));
    }

    /** Counts down from 3 h for a tick: whether the hourly sound and vibration both came. */
    static boolean threeHours(MainActivity a) throws InterruptedException {
        // Cleared so that earlier sounds cannot satisfy the check.
        App.played.clear();
        for (int i = 0; i < 18; i++) {
            // 18 taps of 10 min give 180 min, which is 3 h.
            App.tap(a.b10min);
        }
        a.bStart.performClick();
        App.run(a, 100);
        boolean vibrated = shadowOf(a.vibSound).isVibrating();
        // Sound and vibration must agree, so the returned value covers both.
        assertEquals(vibrated, App.played.contains(App.raw("def07200")));
        a.bCancel.performClick();
        return vibrated;
    }

    @Test
    public void aLockedScreenStaysSilentUnlessSoundWhenLockedIsOn() throws Exception {
        MainActivity a = App.launch();
        // The keyguard shadow reports the screen as locked.
        shadowOf(a.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        startElevenSeconds(a);
        App.run(a, 1100);
        assertFalse(App.played.contains(App.raw("def00010")));
        a.bCancel.performClick();
        // With sound_when_locked on, the same interval is spoken while locked.
        App.prefs().edit().putBoolean("sound_when_locked", true).apply();
        startElevenSeconds(a);
        App.run(a, 1100);
        assertTrue(App.played.contains(App.raw("def00010")));
    }

    @Test
    public void anIntervalVibratesItsPatternUnlessItsBoxIsOff() throws Exception {
        MainActivity a = App.launch();
        startElevenSeconds(a);
        App.run(a, 1100);
        // A zero delay, then ten pairs of 200 ms on and 800 ms off: 21 values lasting 10 s in all.
        assertArrayEquals(new long[]{0, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800, 200, 800,
                200, 800, 200, 800, 200, 800}, shadowOf(a.vibSound).getPattern());
        a.bCancel.performClick();
        // Cancel must stop the vibration as well as the timer.
        assertFalse(shadowOf(a.vibSound).isVibrating());
        // Turning off only this interval's vibe key suppresses its vibration.
        App.prefs().edit().putBoolean("vibe_interval_00010", false).apply();
        startElevenSeconds(a);
        App.run(a, 1100);
        assertFalse(shadowOf(a.vibSound).isVibrating());
    }
}
