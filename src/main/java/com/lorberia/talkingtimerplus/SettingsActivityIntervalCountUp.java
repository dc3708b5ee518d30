/*
 * Shows the count-up interval settings in a toolbar screen whose up arrow behaves like Back. Its
 * preference list holds one checkbox per key in a string array and a master box stored as
 * "countup_interval_99999". A true master locks every listed interval as checked and disabled. A
 * false master, after a click, unchecks and unlocks them all.
 */
package com.lorberia.talkingtimerplus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

public class SettingsActivityIntervalCountUp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_interval_countup);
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
        // The arrow simply finishes like Back rather than navigating to a fixed parent. Returning
        // true tells the toolbar the up press was consumed.
        onBackPressed();
        return true;
    }


    public static class UserPreferenceFragment
            extends PreferenceFragmentCompat {
        Preference allIntervalsPreference;
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            setPreferencesFromResource(R.xml.settings_countup, s);
            // The stored master value decides the starting state. An absent key gives false,
            // leaving every interval editable.
            boolean setAllBox = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("countup_interval_99999", false);
            if (setAllBox) {
                // Each array entry has to be a CheckBoxPreference key in the inflated XML for the
                // cast to work. setChecked writes the value back, so storage matches the locked
                // boxes.
                for (String preferenceName : getContext().getResources().getStringArray(R.array.countUpIntervalKey)){
                    ((CheckBoxPreference) findPreference(preferenceName)).setChecked(true);
                    ((CheckBoxPreference) findPreference(preferenceName)).setEnabled(false);
                }
            }
            allIntervalsPreference = findPreference("countup_interval_99999");
            allIntervalsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // By the time this listener runs, the click has already flipped and persisted
                    // the master box. The read therefore sees the state just chosen.
                    boolean setAllBox = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("countup_interval_99999", false);
                    if (setAllBox) {
                        for (String preferenceName : getContext().getResources().getStringArray(R.array.countUpIntervalKey)){
                            ((CheckBoxPreference) findPreference(preferenceName)).setChecked(true);
                            ((CheckBoxPreference) findPreference(preferenceName)).setEnabled(false);
                        }
                    } else {
                        // Clearing applies to the whole array, so any intervals chosen one by one
                        // before ticking the master are lost when it is unticked.
                        for (String preferenceName : getContext().getResources().getStringArray(R.array.countUpIntervalKey)){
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
