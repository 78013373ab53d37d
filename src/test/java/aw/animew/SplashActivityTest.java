/*
 * Checks that SplashActivity shows the app name in its window, starts MainActivity and finishes
 * itself, with no looper idling in the test.
 */
package aw.animew;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsItsLayoutStartsMainActivityAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Searches every TextView under the decor view, so the name may sit anywhere in the
        // layout.
        assertTrue(WeatherApiTestSupport.texts(splash.getWindow().getDecorView()).contains(splash.getString(R.string.app_name)));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
