/*
 * Settings screen built from preference headers, with one fragment each for units, time and date
 * format, and an about page. Every bound preference shares one static listener that sets
 * MainActivity.settingsChanged and shows a list preference's chosen entry as its summary. Binding
 * calls the listener once with the stored value, so summaries are filled as soon as a page opens.
 * Two panes are used only on extra-large screens.
 */
package aw.animew;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;

import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {
    /**
     * Masks out the size bits; only SCREENLAYOUT_SIZE_XLARGE reaches the threshold, so LARGE and
     * smaller report false.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Returns true on every call so the new value is saved; because binding calls it directly,
     * just opening a fragment also sets settingsChanged.
     */
    private static Preference.OnPreferenceChangeListener summaryChangeListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            MainActivity.settingsChanged = true;
            Log.d("SettingsActivity", "onPreferenceChange: " + MainActivity.settingsChanged);
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                // findIndexOfValue gives -1 for a value that is not among the entry values, and
                // the summary is then cleared.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            }

            if (preference instanceof SwitchPreference)
            {
                Log.d("SettingsActivity", "onPreferenceChange: SwitchPreference " + value + " " + preference);
            }
            return true;
        }
    };


    private void setupActionBar() {
        android.support.v7.app.a_2 actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar.
        if (actionBar != null) {
            actionBar.a(true);
        }
    }


    private static void bindSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryChangeListener);
        // Calling the listener right away makes the summary match the stored value before the user
        // edits anything.
        summaryChangeListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    private static void bindSummaryToBoolean(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryChangeListener);
        // For switch keys, getBoolean reads the stored flag, which falls back to false when unset.
        summaryChangeListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getBoolean(preference.getKey(), false));
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these four fragment classes may be loaded from a header; any other name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || tempUnits.class.getName().equals(fragmentName)
                || timeAndDateFormat.class.getName().equals(fragmentName)
                || aboutApp.class.getName().equals(fragmentName);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public boolean onIsMultiPane() {
        // Two panes are shown only where isLargeScreen is true.
        return isLargeScreen(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The activity's own home button closes it, while each fragment's home button starts a
            // new SettingsActivity instead.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class tempUnits extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_units);
            setHasOptionsMenu(true);
            // Each key has to name a preference in pref_units, since the lookup result goes
            // straight to bindSummaryToValue.
            bindSummaryToValue(findPreference("temperature"));
            bindSummaryToValue(findPreference("pressure"));
            bindSummaryToValue(findPreference("wind"));
            bindSummaryToValue(findPreference("visibility"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class timeAndDateFormat extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.time_and_date_format);
            setHasOptionsMenu(true);
            // hour_format is bound as a boolean and data as a string.
            bindSummaryToBoolean(findPreference("hour_format"));
            bindSummaryToValue(findPreference("data"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class aboutApp extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.about_app);
            // No summaries are bound on this page, so its preferences never set settingsChanged
            // through the shared listener.
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar setup runs after super.onCreate, once the support action bar can be
        // looked up.
        setupActionBar();
    }
}
