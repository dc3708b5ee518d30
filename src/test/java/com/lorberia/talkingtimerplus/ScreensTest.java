/*
 * Robolectric tests for the screens around the timer. They check that holding a time button
 * repeats its step and stops at 24:00:00, and that the menu opens Settings, which opens its three
 * interval screens. They also check that each interval screen's all-intervals box locks the other
 * boxes and is saved, and that About and the website item behave as expected. The static helpers
 * started, open and assertOneListWhenTurned are also used by SoundTest. Because preference clicks
 * are read back through App.prefs(), values written by one step stay visible to later steps in the
 * same test.
 */
package com.lorberia.talkingtimerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The time buttons' repeat, Settings with its three interval screens, About and the website. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The intent of the activity that was started last, checked to be for the given class. */
    static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks a
        // different start. If nothing was started it gives null, and the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * intent may be null, as check passes it. setup() takes the activity through create, start and
     * resume, so the fragment is already attached. A fragment in R.id.fragment_container that is
     * not a PreferenceFragmentCompat fails the cast.
     */
    static PreferenceFragmentCompat open(Class<? extends AppCompatActivity> screen, Intent intent) {
        AppCompatActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Turning the device rebuilds a settings screen with its one restored list, not a second on top. */
    static void assertOneListWhenTurned(Class<? extends AppCompatActivity> screen) {
        // recreate() destroys the activity and rebuilds it from its saved state. If onCreate added
        // the fragment even when state was restored, the manager would hold two fragments here.
        AppCompatActivity turned = Robolectric.buildActivity(screen).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void timeButtonsRepeatWhileHeldAndStopAtTwentyFourHours() {
        MainActivity a = App.launch();
        App.tap(a.b10min);
        assertEquals("00:10:00", a.TimerText.getText().toString());
        App.press(a.b1sec, MotionEvent.ACTION_DOWN);
        App.idle(1000);
        App.press(a.b1sec, MotionEvent.ACTION_UP);
        // One click on the press, one after 400 ms, then one every 100 ms.
        assertEquals("00:10:08", a.TimerText.getText().toString());
        // A further second with the button released must add nothing, which shows that ACTION_UP
        // stopped the repeat.
        App.idle(1000);
        assertEquals("00:10:08", a.TimerText.getText().toString());
        // A minute of 10 min steps would pass 24 h many times over. It stops at 23:50:08 because
        // one more step would give 24:00:08.
        App.press(a.b10min, MotionEvent.ACTION_DOWN);
        App.idle(60000);
        App.press(a.b10min, MotionEvent.ACTION_UP);
        assertEquals("23:50:08", a.TimerText.getText().toString());
        // 1 min steps reach 23:59:08, then 1 s steps add 52 s to land exactly on 24:00:00. So a
        // step that meets the limit exactly is allowed.
        App.press(a.b1min, MotionEvent.ACTION_DOWN);
        App.idle(60000);
        App.press(a.b1min, MotionEvent.ACTION_UP);
        App.press(a.b1sec, MotionEvent.ACTION_DOWN);
        App.idle(60000);
        App.press(a.b1sec, MotionEvent.ACTION_UP);
        assertEquals("24:00:00", a.TimerText.getText().toString());
    }

    @Test
    public void settingsOpenFromTheMenuAndOpenEachIntervalScreen() {
        MainActivity a = App.launch();
        shadowOf(a).clickMenuItem(R.id.settingItem);
        Intent settingsIntent = started(a, SettingsActivity.class);
        // Robolectric only records started intents and launches nothing, so the screen is built
        // here from the recorded intent.
        PreferenceFragmentCompat settings = open(SettingsActivity.class, settingsIntent);
        // The click toggles the box, and its stored value is then read back under the same key.
        settings.findPreference("sound_when_locked").performClick();
        assertTrue(App.prefs().getBoolean("sound_when_locked", false));
        // Must list the screens in the order that their entries appear on the settings screen,
        // because found indexes this array.
        Class<?>[] screens = {SettingsActivityIntervalCountDown.class, SettingsActivityIntervalCountUp.class,
                SettingsActivityIntervalVibrate.class};
        PreferenceScreen all = settings.getPreferenceScreen();
        int found = 0;
        // Only direct children of the root screen are scanned. If a fourth entry carried an
        // intent, screens[3] would throw.
        for (int i = 0; i < all.getPreferenceCount(); i++) {
            Preference entry = all.getPreference(i);
            if (entry.getIntent() != null) {
                entry.performClick();
                // Each entry with an intent must start exactly one activity of the expected class.
                started(settings.getActivity(), screens[found++]);
            }
        }
        assertEquals(3, found);
        assertOneListWhenTurned(SettingsActivity.class);
    }

    @Test
    public void allIntervalsBoxLocksTheBoxesOnEachIntervalScreen() {
        check(SettingsActivityIntervalCountDown.class, "countdown_interval_", R.array.countDownIntervalKey);
        check(SettingsActivityIntervalCountUp.class, "countup_interval_", R.array.countUpIntervalKey);
        check(SettingsActivityIntervalVibrate.class, "vibe_interval_", R.array.vibeIntervalKey);
    }

    private static void check(Class<? extends AppCompatActivity> screen, String prefix, int keysId) {
        String[] keys = App.context().getResources().getStringArray(keysId);
        // The interval screens are opened with no intent at all.
        PreferenceFragmentCompat f = open(screen, null);
        // One click turns keys[1] off, which holds only if the box starts checked.
        f.findPreference(keys[1]).performClick();
        // The value that MainActivity reads with its default of true.
        assertFalse(App.prefs().getBoolean(keys[1], true));
        // The all-intervals box checks every box in the array, including keys[1] just turned off,
        // and disables them.
        f.findPreference(prefix + "99999").performClick();
        assertBoxes(f, keys, true, false);
        // A fresh fragment must show the same lock, so the lock has to come from stored values as
        // well as from the click.
        f = open(screen, null);
        assertBoxes(f, keys, true, false);
        // Unticking the all-intervals box clears every listed box and enables them again.
        f.findPreference(prefix + "99999").performClick();
        assertBoxes(f, keys, false, true);
        // Read with a default of true, so false proves that the unchecked value was written.
        assertFalse(App.prefs().getBoolean(keys[0], true));
        assertOneListWhenTurned(screen);
    }

    private static void assertBoxes(PreferenceFragmentCompat f, String[] keys, boolean checked, boolean enabled) {
        for (String key : keys) {
            CheckBoxPreference box = (CheckBoxPreference) f.findPreference(key);
            // The key is the assertion message, which names the box that failed.
            assertEquals(key, checked, box.isChecked());
            assertEquals(key, enabled, box.isEnabled());
        }
    }

    @Test
    public void aboutShowsNameAndVersionAndWebsiteOpensTheSite() {
        MainActivity a = App.launch();
        shadowOf(a).clickMenuItem(R.id.aboutItem);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(a, AboutActivity.class)).setup().get();
        String shown = ((TextView) about.findViewById(R.id.aboutText)).getText().toString();
        // The shown text is the failure message, so a mismatch prints what About displayed.
        assertTrue(shown, shown.contains("Talking Timer Plus") && shown.contains("1.0"));
        // Up navigation must finish the activity.
        about.onSupportNavigateUp();
        assertTrue(about.isFinishing());
        shadowOf(a).clickMenuItem(R.id.website);
        // The About intent was already taken by started, so the next one in the queue is the
        // website's.
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.timermaker.example", site.getDataString());
    }
}
