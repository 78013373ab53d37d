package aw.animew;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static aw.animew.WeatherApiTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric against the weather API stand-in and prints what its four
 * pages show: mvn test -Dtest=AppStart -Dcity=Moscow (London when no city is given).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started and the city saved before any activity exists, so the first fetch
        // already uses both.
        startServer();
        saveCity(System.getProperty("city", "London"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is expected to open MainActivity, and its next started intent is replayed to
        // build it.
        Intent mainIntent = shadowOf(splash).getNextStartedActivity();
        MainActivity main = startMainActivity(mainIntent).get();
        // Titles for pager positions 0 to 3, one for each of the four pages.
        String[] names = {"Current weather", "Hourly", "Daily", "Moon"};
        for (int position = 0; position < names.length; position++) {
            System.out.println(names[position] + ": " + texts(page(main, position)));
        }
    }
}
