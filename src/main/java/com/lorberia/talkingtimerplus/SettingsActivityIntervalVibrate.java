/*
 * Shows the vibration-interval settings behind a toolbar whose up arrow acts as Back. The
 * preference list is inflated from XML: one checkbox per key in a string array, plus a master box
 * saved as "vibe_interval_99999". When the master is true, all listed intervals are ticked and
 * greyed out. Clicking it off unticks and re-enables every one of them.
 */
package com.lorberia.talkingtimerplus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

public class SettingsActivityIntervalVibrate extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_interval_vibrate);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // A screen rebuilt from saved state (after a rotation) already has its list back.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, new UserPreferenceFragment())
                    .commit();
        }
    }


    @Override
public boolean onSupportNavigateUp() {
        // Up is treated as Back, closing this screen and returning to its caller. The true result
        // reports the event handled.
        onBackPressed();
        return true;
    }


    public static class UserPreferenceFragment
            extends PreferenceFragmentCompat {
        Preference allIntervalsPreference;
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            setPreferencesFromResource(R.xml.settings_vibrate, s);
            // Reading with a default of false means a fresh install shows no locked intervals.
            boolean setAllBox = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("vibe_interval_99999", false);
            if (setAllBox) {
                // The cast requires every key in the array to be a CheckBoxPreference defined in
                // the XML. Because setChecked saves the value, the stored interval flags become
                // true too.
                for (String preferenceName : getContext().getResources().getStringArray(R.array.vibeIntervalKey)){
                    ((CheckBoxPreference) findPreference(preferenceName)).setChecked(true);
                    ((CheckBoxPreference) findPreference(preferenceName)).setEnabled(false);
                }
            }
            allIntervalsPreference = findPreference("vibe_interval_99999");
            allIntervalsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The master box has already switched and saved its new value before this
                    // callback fires, so this read returns the state the user just picked.
                    boolean setAllBox = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("vibe_interval_99999", false);
                    if (setAllBox) {
                        for (String preferenceName : getContext().getResources().getStringArray(R.array.vibeIntervalKey)){
                            ((CheckBoxPreference) findPreference(preferenceName)).setChecked(true);
                            ((CheckBoxPreference) findPreference(preferenceName)).setEnabled(false);
                        }
                    } else {
                        // Unticking the master resets all intervals to unchecked, not just those
                        // it had set, so any earlier individual choices are wiped.
                        for (String preferenceName : getContext().getResources().getStringArray(R.array.vibeIntervalKey)){
                            ((CheckBoxPreference) findPreference(preferenceName)).setChecked(false);
                            ((CheckBoxPreference) findPreference(preferenceName)).setEnabled(true);
                        }
                    }
                    return true;
                }
            });
        }
    }
}
