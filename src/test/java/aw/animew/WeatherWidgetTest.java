/*
 * Checks the current-weather widget the same way as the daily one: create widgets, run the
 * CWeatherService that each update starts, then read the drawn views. Tests cover unit formatting
 * and background alpha, the update button redrawing every widget, a service that finishes after
 * the delayed draw, and a failed lookup keeping the last good values.
 */
package aw.animew;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static aw.animew.WeatherApiTestSupport.*;
import static aw.animew.WidgetTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    @Before
    public void setUp() throws Exception {
        startServer();
        saveCity("London");
    }

    @Test
    public void drawsTheCurrentWeatherOfTheSavedCityInTheSavedUnits() throws Exception {
        // Units, clock and alphaCW are saved before the widget exists, so the first draw already
        // uses them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("temperature", "celsius")
                .putString("pressure", "mmHg").putString("wind", "km/h").putBoolean("hour_format", true)
                .putInt("alphaCW", 50).commit();
        int widgetId = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        runStartedService(CWeatherService.class);
        View view = widgets.getViewFor(widgetId);
        assertEquals("London", text(view, R.id.city));
        assertEquals("8 °C ", text(view, R.id.current_temp));
        assertEquals("756.0 mmHg", text(view, R.id.pressure));
        assertEquals("20.4  km/h", text(view, R.id.wind_speed));
        assertEquals("87 %", text(view, R.id.humidity));
        assertEquals("SW 230°", text(view, R.id.wind_direct));
        assertEquals("broken clouds", text(view, R.id.conditions));
        assertTrue(text(view, R.id.update_time).matches("\\d\\d:\\d\\d"));
        assertEquals(R.drawable.broken_clouds, shadowOf(((ImageView) view.findViewById(R.id.imageView17)).getDrawable()).getCreatedFromResId());
        // alphaCW 50 reaches the background as 0x7F000000: 50% of 255 is 127.5, and 127 is 0x7F.
        assertEquals(0x7F000000, ((ColorDrawable) view.findViewById(R.id.current_widget_without_clock).getBackground()).getColor());
    }

    @Test
    public void theUpdateButtonRedrawsEveryWidgetAndTheWidgetOpensTheApp() throws Exception {
        // Two widgets of the same provider, so one button press can be checked against both.
        int[] widgetIds = widgets.createWidgets(WeatherWidget.class, R.layout.weather_widget, 2);
        runStartedService(CWeatherService.class);
        saveCity("Moscow");
        // Pressing the first widget's button must redraw the second one too, as the loop below
        // checks.
        widgets.getViewFor(widgetIds[0]).findViewById(R.id.button_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.weather_updating), ShadowToast.getTextOfLatestToast());
        runStartedService(CWeatherService.class);
        for (int widgetId : widgetIds) {
            assertEquals("Moscow", text(widgets.getViewFor(widgetId), R.id.city));
        }

        widgets.getViewFor(widgetIds[1]).findViewById(R.id.current_widget_without_clock).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServiceThatFinishesAfterTheDelayedDrawStillLeavesAWholeWidget() throws Exception {
        saveCity("Moscow");
        int widgetId = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        // Runs the 3-second delayed draw before the service finishes, the reverse of the usual
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        runStartedService(CWeatherService.class);
        // Rebuilding from the last RemoteViews checks that the final update alone holds the city
        // and the click handler.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        assertEquals("Moscow", text(widgets.getViewFor(widgetId), R.id.city));
        widgets.getViewFor(widgetId).findViewById(R.id.current_widget_without_clock).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheUpdateTimeOnA12HourClockAndKeepsTheValuesForAnUnknownCity() throws Exception {
        // The 12-hour clock is set before the first draw, so the time check below expects AM or
        // PM.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hour_format", false).commit();
        int widgetId = widgets.createWidget(WeatherWidget.class, R.layout.weather_widget);
        runStartedService(CWeatherService.class);
        // Saved only after London has been drawn, so the widget already has good values to keep.
        saveCity("Atlantis");
        // Calling onUpdate directly queues a second service start, this time for the unknown city.
        new WeatherWidget().onUpdate(context, AppWidgetManager.getInstance(context), new int[] {widgetId});
        runStartedService(CWeatherService.class);
        View view = widgets.getViewFor(widgetId);
        // The failed lookup must leave the London city and conditions in place rather than blank
        // them.
        assertEquals("London", text(view, R.id.city));
        assertEquals("broken clouds", text(view, R.id.conditions));
        assertTrue(text(view, R.id.update_time).matches("\\d\\d:\\d\\d [AP]M"));
    }
}
