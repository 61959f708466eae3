/*
 * Shows the preference screen from R.xml.preferences in a fragment that fills the activity,
 * reading and writing values in the shared-preferences file PREF_NAME instead of the default file.
 */
package net.evberen.app.reggiotv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

/**
 * The user's switches for push notifications and live autoplay, stored in PREF_NAME.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Any code that reads these settings must open this same file name, because the fragment does
     * not use the default preferences.
     */
    public static final String PREF_NAME = "reggiotv_settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // This must come before setPreferencesFromResource, which reads stored values from the
            // manager's file.
            getPreferenceManager().setSharedPreferencesName(PREF_NAME);
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }
}
