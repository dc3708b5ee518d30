package com.lorberia.talkingtimerplus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;

/**
 * Settings screen: sound when locked, repeating alarm, overwrite prompt, recording length, and
 * the entries that open the three interval screens. It hosts the preference fragment below under a
 * toolbar with an up arrow.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
        // The up arrow acts like back and returns to the timer.
        onBackPressed();
        return true;
    }

    /**
     * The settings from res/xml/settings. Each interval entry carries the intent that opens its
     * screen.
     */
    public static class UserPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            setPreferencesFromResource(R.xml.settings, s);
        }
    }
}
