/*
 * Shows the server preferences from R.xml.preferences in a framework PreferenceFragment that fills
 * the content area; edits go to the default shared preferences.
 */
package lk.ezsoft.simsdirectorapp.UI;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.AppCompatActivity;

import lk.ezsoft.simsdirectorapp.R;

/**
 * Edits the server preferences References reads: host, tmsip, dev_mode and dev_mode_tms.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the framework fragment manager, not the support one, because PreferenceFragment is
        // a framework fragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ServerPreferences())
                .commit();
    }

    public static class ServerPreferences extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
