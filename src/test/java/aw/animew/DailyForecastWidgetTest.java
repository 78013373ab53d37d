/*
 * Checks the five-day forecast widget under Robolectric. Each test saves a city, creates a widget
 * whose update starts ServiceDailyWidget, runs that service to completion through
 * WidgetTestSupport, and reads the drawn views back from the shadow widget manager. setUp starts
 * the local weather API server and saves Celsius, 24-hour time and an alpha of 80 before any
 * widget exists, so the first draw already uses them. Day slots are checked by index.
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
public class DailyForecastWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    /**
     * These two arrays run in parallel: index 0 to 4 picks the date view and the temperature view
     * of the same day, so both must stay in the same day order.
     */
    private final int[] dates = {R.id.date_grid_one, R.id.date_grid_two, R.id.date_grid_three, R.id.date_grid_four, R.id.date_grid_five};
    private final int[] temperatures = {R.id.temp_grid_one, R.id.temp_grid_two, R.id.temp_grid_three, R.id.temp_grid_four, R.id.temp_grid_five};

    @Before
    public void setUp() throws Exception {
        startServer();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("temperature", "celsius")
                .putBoolean("hour_format", true).putInt("alpha", 80).commit();
    }

    @Test
    public void drawsFiveDaysOfTheSavedCityAndUpdatesOnItsButton() throws Exception {
        saveCity("London");
        int widgetId = widgets.createWidget(DailyForecastWidget.class, R.layout.daily_forecast_widget);
        runStartedService(ServiceDailyWidget.class);
        View view = widgets.getViewFor(widgetId);
        assertEquals("London", text(view, R.id.city_grid));
        String[] expected = {"9 °C", "10 °C", "11 °C", "12 °C", "11 °C"};
        for (int day = 0; day < 5; day++) {
            assertEquals(expected[day], text(view, temperatures[day]));
            // Dates depend on the day the test runs, so only their shape is checked: a one- or
            // two-digit day and a three-letter name, such as 9 Mon.
            assertTrue(text(view, dates[day]).matches("\\d{1,2} [A-Z][a-z]{2}"));
        }
        assertEquals(R.drawable.rain_day, shadowOf(((ImageView) view.findViewById(R.id.image_grid_one)).getDrawable()).getCreatedFromResId());
        assertTrue(text(view, R.id.update_time_grid).matches("\\d\\d:\\d\\d"));
        // The saved alpha 80 must reach the background as 0xCC000000: 80% of 255 is 204, which is
        // 0xCC in the alpha byte over black.
        assertEquals(0xCC000000, ((ColorDrawable) view.findViewById(R.id.relative_widget_click).getBackground()).getColor());

        saveCity("Moscow");
        view.findViewById(R.id.button_update_grid).performClick();
        // The click posts the toast, and idling the main looper lets it show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.weather_updating), ShadowToast.getTextOfLatestToast());
        // The button only starts the service again; the redraw with Moscow comes from running that
        // service here.
        runStartedService(ServiceDailyWidget.class);
        assertEquals("Moscow", text(widgets.getViewFor(widgetId), R.id.city_grid));

        widgets.getViewFor(widgetId).findViewById(R.id.relative_widget_click).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServiceThatFinishesAfterTheDelayedDrawStillLeavesAWholeWidget() throws Exception {
        saveCity("Moscow");
        int widgetId = widgets.createWidget(DailyForecastWidget.class, R.layout.daily_forecast_widget);
        // Lets the widget's 3-second delayed draw run before the service has finished, the reverse
        // of the usual order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        runStartedService(ServiceDailyWidget.class);
        // Rebuilds the view from the last RemoteViews the widget received, so the city and the
        // click handler must both be in that last update.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        assertEquals("Moscow", text(widgets.getViewFor(widgetId), R.id.city_grid));
        widgets.getViewFor(widgetId).findViewById(R.id.relative_widget_click).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepsTheFivePlaceholderDaysWhenTheCityIsUnknown() throws Exception {
        saveCity("Atlantis");
        // The 12-hour clock lets this test check the AM/PM time format as well.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hour_format", false).commit();
        int widgetId = widgets.createWidget(DailyForecastWidget.class, R.layout.daily_forecast_widget);
        runStartedService(ServiceDailyWidget.class);
        View view = widgets.getViewFor(widgetId);
        for (int day = 0; day < 5; day++) {
            // The placeholders must survive an unknown city: day 0 shows -273 °C, day 4 shows -269
            // °C, and every date reads 23 Wed.
            assertEquals((day - 273) + " °C", text(view, temperatures[day]));
            assertEquals("23 Wed", text(view, dates[day]));
        }
        assertTrue(text(view, R.id.update_time_grid).matches("\\d\\d:\\d\\d [AP]M"));
    }
}
