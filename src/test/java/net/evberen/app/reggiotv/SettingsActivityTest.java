/*
 * Checks that each of the three switch settings starts checked in a freshly set-up
 * SettingsActivity. It also checks that one click on a switch writes false to the preferences file
 * named by SettingsActivity.PREF_NAME. The preference fragment is found in the activity's content
 * container.
 */
package net.evberen.app.reggiotv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchingASettingOffStoresFalseUnderItsKey() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences preferences = activity.getSharedPreferences(SettingsActivity.PREF_NAME, Context.MODE_PRIVATE);

        for (String key : new String[] {"notifications_new_news", "notifications_new_video", "live_autoplay"}) {
            SwitchPreferenceCompat setting = fragment.findPreference(key);
            assertTrue(setting.isChecked());

            setting.performClick();
            // True is the default here so that a key that was never written reads as true and
            // fails the check, instead of passing as false.
            assertFalse(preferences.getBoolean(key, true));
        }
    }
}
