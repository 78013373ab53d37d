/*
 * Drives MainActivity against the local weather API server, with London saved before each test.
 * Most tests start the activity through startMainActivity, which waits for the first load to swap
 * in a new pager adapter. They then read each page as a flat list of its texts. Every reload is
 * detected the same way: the test keeps the current adapter, and awaitNewPages waits until the
 * pager holds a different one. The four pages are current weather, hourly rows, daily rows and the
 * moon.
 */
package aw.animew;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static aw.animew.WeatherApiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        startServer();
        saveCity("London");
    }

    private ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    @Test
    public void loadsTheSavedCityIntoFourPages() throws Exception {
        MainActivity activity = startMainActivity(null).get();
        assertEquals(4, pager(activity).getAdapter().getCount());
        assertTrue(texts(page(activity, 0)).contains("broken clouds"));
    }

    @Test
    public void currentWeatherPageShowsTheChosenUnitsAndClock() throws Exception {
        // Every unit and the 24-hour clock are saved before launch, so the first load already
        // formats with them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("temperature", "fahrenheit")
                .putString("pressure", "inHg").putString("wind", "km/h").putString("visibility", "miles")
                .putBoolean("hour_format", true).commit();
        MainActivity activity = startMainActivity(null).get();
        List<String> texts = texts(page(activity, 0));
        // Passing the list as the message prints every text on the page when an expected value is
        // missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("46.9°F", "29.85 inHg", "20.4 km/h", "6 miles", "SW 230°", "75%")));
        // In 24-hour format the clock is the second text from the end in layout order and carries
        // seconds, as in 14:05:09.
        assertTrue(texts.toString(), texts.get(texts.size() - 2).matches("\\d\\d:\\d\\d:\\d\\d"));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hour_format", false).commit();
        // Kept so the wait below can tell when refreshWeather has put a new adapter in place.
        Object adapter = pager(activity).getAdapter();
        activity.refreshWeather();
        awaitNewPages(activity, adapter);
        texts = texts(page(activity, 0));
        // In 12-hour format the clock is the last text instead and has no seconds, as in 02:05 PM.
        assertTrue(texts.toString(), texts.get(texts.size() - 1).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void hourlyPageHasOneRowPerThreeHourStep() throws Exception {
        ListView list = (ListView) page(startMainActivity(null).get(), 1).findViewById(R.id.hours_weather_list);
        // Eight rows of three hours each cover 24 hours of forecast.
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).contains("broken clouds"));
    }

    @Test
    public void dailyPageHasOneRowPerDay() throws Exception {
        ListView list = (ListView) page(startMainActivity(null).get(), 2).findViewById(R.id.days_weather_list);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(texts(list.getChildAt(0)).contains("light rain"));
    }

    @Test
    public void moonPageShowsItsLayout() throws Exception {
        assertEquals(List.of(context.getString(R.string.moon)), texts(page(startMainActivity(null).get(), 3)));
    }

    @Test
    public void pullingDownOnTheFirstThreePagesRefreshesTheWeather() throws Exception {
        MainActivity activity = startMainActivity(null).get();
        // Swipe layout ids of pages 0, 1 and 2, in page order, so index i is looked up on page i.
        int[] swipeLayouts = {R.id.swiperefresh_current_weather, R.id.swiperefresh, R.id.swiperefresh_days};
        for (int position = 0; position < swipeLayouts.length; position++) {
            View swipeLayout = page(activity, position).findViewById(swipeLayouts[position]);
            Object adapter = pager(activity).getAdapter();
            long time = SystemClock.uptimeMillis();
            // A press at y 10, a move to y 300 and a release make a 290-pixel downward drag, which
            // is long enough to start a refresh.
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 300, 0));
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 300, 0));
            // awaitNewPages gives up quietly when its retries run out, so the assertion below is
            // what reports a missing refresh.
            awaitNewPages(activity, adapter);
            assertFalse(adapter == pager(activity).getAdapter());
        }
    }

    @Test
    public void savesTheCityFromTheDialogAndRefusesAnEmptyOne() throws Exception {
        MainActivity activity = startMainActivity(null).get();
        SharedPreferences cityPrefs = context.getSharedPreferences("setCity", 0);

        // A city of only spaces must be refused: the empty-city toast appears and the saved city
        // stays London.
        shadowOf(activity).clickMenuItem(R.id.action_city);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.empty_city), ShadowToast.getTextOfLatestToast());
        assertEquals("London", cityPrefs.getString("setCity", ""));

        // The flag is set first so the test can prove that saving a typed city turns it back off.
        cityPrefs.edit().putBoolean("gps", true).commit();
        shadowOf(activity).clickMenuItem(R.id.action_city);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Moscow");
        Object adapter = pager(activity).getAdapter();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitNewPages(activity, adapter);
        assertEquals("Moscow", cityPrefs.getString("setCity", ""));
        assertFalse(cityPrefs.getBoolean("gps", true));
        assertTrue(texts(page(activity, 0)).contains("light snow"));
    }

    @Test
    public void locationLoadsTheWeatherOfTheLastKnownNetworkLocation() throws Exception {
        MainActivity activity = startMainActivity(null).get();
        // The granted permission and the seeded last known network location let the location menu
        // item find a place without real hardware.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(55.0);
        location.setLongitude(37.0);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Object adapter = pager(activity).getAdapter();
        shadowOf(activity).clickMenuItem(R.id.action_location);
        awaitNewPages(activity, adapter);
        // Loading by location must set the gps flag in the city preferences.
        assertTrue(context.getSharedPreferences("setCity", 0).getBoolean("gps", false));
        assertTrue(texts(page(activity, 0)).contains("light snow"));
    }

    @Test
    public void offlineShowsAMessageAndFetchesNothing() throws Exception {
        // With no active network, the activity must warn at start and not load.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built directly rather than through startMainActivity, which would wait for a new adapter
        // that never comes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        Object adapter = pager(activity).getAdapter();
        // Gives any background load that did start time to post its result before the looper is
        // idled and the adapter is compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(adapter, pager(activity).getAdapter());
    }
}
