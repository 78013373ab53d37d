/*
 * Checks the settings screen: its three headers, the preference fragment each header opens, up
 * navigation at both levels, and the fragment name check. It also checks that a unit change
 * updates its summary and makes a running MainActivity reload in the new unit. openHeader builds a
 * fresh SettingsActivity on every call, so each header opens in its own activity.
 */
package aw.animew;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static aw.animew.WeatherApiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startServer();
        saveCity("London");
    }

    /**
     * Clicks the header at the position and returns the fragment that it shows.
     */
    private PreferenceFragment openHeader(int position) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();
        // performItemClick needs a row view, so the adapter builds one for that position; the
        // position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the fragment transaction that the click posts, so the new fragment is in the
        // manager before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return (PreferenceFragment) fragments.get(fragments.size() - 1);
    }

    @Test
    public void opensOnThreeHeadersWithHomeAsUpAndHomeCloses() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(3, activity.getListView().getAdapter().getCount());
        // Tests only the home-as-up bit, whatever other display options are set.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachHeaderOpensItsPreferences() {
        PreferenceFragment units = openHeader(0);
        for (String key : new String[] {"temperature", "pressure", "wind", "visibility"}) {
            assertNotNull(key, units.findPreference(key));
        }
        PreferenceFragment timeAndDate = openHeader(1);
        assertNotNull(timeAndDate.findPreference("hour_format"));
        assertNotNull(timeAndDate.findPreference("data"));
        assertNotNull(openHeader(2).findPreference("about"));
    }

    @Test
    public void aUnitChangeShowsItsEntryAndTheMainScreenRedrawsInIt() throws Exception {
        ActivityController<MainActivity> main = startMainActivity(null);
        MainActivity mainActivity = main.get();
        PreferenceFragment units = openHeader(0);
        ListPreference temperature = (ListPreference) units.findPreference("temperature");
        assertEquals("Celsius", temperature.getSummary());
        // Cleared first so that the assertion below proves the change listener is what sets it.
        MainActivity.settingsChanged = false;

        // As the preference does with the entry picked in its dialog.
        if (temperature.getOnPreferenceChangeListener().onPreferenceChange(temperature, "fahrenheit")) {
            // setValue runs only when the listener accepts, so a refused value would leave the old
            // value and summary in place.
            temperature.setValue("fahrenheit");
        }
        assertEquals("Fahrenheit", temperature.getSummary());
        assertEquals("fahrenheit", PreferenceManager.getDefaultSharedPreferences(context).getString("temperature", ""));
        assertTrue(MainActivity.settingsChanged);

        Object adapter = ((ViewPager) mainActivity.findViewById(R.id.pager)).getAdapter();
        // The pause and resume should make MainActivity notice settingsChanged, reload into a new
        // adapter, and clear the flag.
        main.pause().resume();
        awaitNewPages(mainActivity, adapter);
        assertFalse(MainActivity.settingsChanged);
        // The London reading now shows as 46.9°F, the same text MainActivityTest expects in
        // Fahrenheit.
        assertTrue(texts(page(mainActivity, 0)).contains("46.9°F"));
    }

    @Test
    public void homeInAFragmentReturnsToTheHeaders() {
        PreferenceFragment units = openHeader(0);
        assertTrue(units.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent intent = shadowOf(units.getActivity()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Without EXTRA_SHOW_FRAGMENT, the restarted SettingsActivity opens on its header list
        // rather than on a fragment.
        assertFalse(intent.hasExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }

    @Test
    public void onlyTheListedFragmentsAreValid() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // aboutApp is accepted by its class name; an unlisted name in the same package is refused.
        assertTrue(activity.isValidFragment(SettingsActivity.aboutApp.class.getName()));
        assertFalse(activity.isValidFragment("aw.animew.OtherFragment"));
    }
}
