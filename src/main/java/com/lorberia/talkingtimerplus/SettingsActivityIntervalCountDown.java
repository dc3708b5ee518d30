/*
 * Shows the countdown-interval settings: a toolbar whose up arrow acts as Back, and a preference
 * list inflated from XML. The list has one checkbox per key in a string array, plus a master box
 * saved as "countdown_interval_99999". While the master value is true, every listed interval is
 * forced on and greyed out. Turning the master off clears and re-enables them all.
 */
package com.lorberia.talkingtimerplus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

public class SettingsActivityIntervalCountDown extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_interval_countdown);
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
        // Up is routed to Back, so the arrow returns to whichever screen opened this one.
        // Returning true marks the event as handled.
        onBackPressed();
        return true;
    }


    public static class UserPreferenceFragment
            extends PreferenceFragmentCompat {
        Preference allIntervalsPreference;
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            setPreferencesFromResource(R.xml.settings_countdown, s);
            allIntervalsPreference = findPreference("countdown_interval_99999");
            // A missing key reads as false, so on first run no interval is locked.
            boolean setAllBox = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("countdown_interval_99999", false);
            if (setAllBox) {
                // Every key in the array must name a CheckBoxPreference in the XML, or the cast
                // fails. setChecked also saves the value, so locked intervals stay true in storage
                // as well as on screen.
                for (String preferenceName : getContext().getResources().getStringArray(R.array.countDownIntervalKey)){
                    ((CheckBoxPreference) findPreference(preferenceName)).setChecked(true);
                    ((CheckBoxPreference) findPreference(preferenceName)).setEnabled(false);
                }
            }
            allIntervalsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The box has already toggled and saved its new state when this listener runs.
                    // Ticking it therefore reads true here, and unticking reads false.
                    boolean setAllBox = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("countdown_interval_99999", false);
                    if (setAllBox) {
                        for (String preferenceName : getContext().getResources().getStringArray(R.array.countDownIntervalKey)){
                            ((CheckBoxPreference) findPreference(preferenceName)).setChecked(true);
                            ((CheckBoxPreference) findPreference(preferenceName)).setEnabled(false);
                        }
                    } else {
                        // Unticking the master clears every interval, including ones picked one by
                        // one before the master was ticked, so the user starts again from none.
                        for (String preferenceName : getContext().getResources().getStringArray(R.array.countDownIntervalKey)){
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
