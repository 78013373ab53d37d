/*
 * Runs the same two checks against both widget configuration screens, each described by a Screen
 * value holding its activity, widget provider, layout, view ids and preference key. A screen is
 * opened as for a real configuration launch, with a widget id created through the shadow
 * AppWidgetManager in its intent. The checks then drive its seek bar and buttons and read back the
 * saved preference, the activity result and the last broadcast.
 */
package aw.animew;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static aw.animew.WidgetTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One configuration screen: its widget, views and saved key.
     */
    private static class Screen {
        final Class<? extends Activity> activityClass;
        final Class<? extends AppWidgetProvider> widgetClass;
        /**
         * View ids of the seek bar, its percent label, the preview whose background alpha follows
         * the bar, and the save and app-settings buttons.
         */
        final int layout, seekBar, progress, preview, save, appSettings;
        /**
         * Default-preference key under which the screen saves the percent.
         */
        final String key;

        Screen(Class<? extends Activity> activityClass, Class<? extends AppWidgetProvider> widgetClass, int layout,
               int seekBar, int progress, int preview, int save, int appSettings, String key) {
            this.activityClass = activityClass;
            this.widgetClass = widgetClass;
            this.layout = layout;
            this.seekBar = seekBar;
            this.progress = progress;
            this.preview = preview;
            this.save = save;
            this.appSettings = appSettings;
            this.key = key;
        }
    }

    /**
     * The two screens differ only in these values; the current-weather one saves under "alphaCW",
     * the daily one under "alpha".
     */
    private static final Screen CURRENT_WEATHER = new Screen(SettingsCurrentWeatherActivity.class, WeatherWidget.class,
            R.layout.weather_widget, R.id.seekBar_cw, R.id.seekBar_progress_cw, R.id.current_widget_without_clock_settings,
            R.id.save_widget_settings_cw, R.id.open_app_settings_cw, "alphaCW");
    private static final Screen DAILY_FORECAST = new Screen(SettingWidgetActivity.class, DailyForecastWidget.class,
            R.layout.daily_forecast_widget, R.id.seekBar, R.id.seekBar_progress, R.id.daily_widget_grid_settings,
            R.id.save_widget_settings, R.id.open_app_settings, "alpha");

    private Activity open(Screen screen) {
        // The shadow registers a widget of this provider with this layout and returns its id,
        // which then goes in EXTRA_APPWIDGET_ID.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(screen.widgetClass, screen.layout);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(screen.activityClass, intent).setup().get();
    }

    private int saveAt(Activity activity, Screen screen, int progress) {
        ((SeekBar) activity.findViewById(screen.seekBar)).setProgress(progress);
        activity.findViewById(screen.save).performClick();
        // -1 means the screen saved nothing under its key.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(screen.key, -1);
    }

    private void savesTheTransparencyAndUpdatesItsWidget(Screen screen) {
        Activity activity = open(screen);
        int widgetId = activity.getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        ShadowActivity shadowActivity = shadowOf(activity);

        activity.findViewById(screen.appSettings).performClick();
        // The app-settings button must start SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowActivity.getNextStartedActivity().getComponent().getClassName());

        ((SeekBar) activity.findViewById(screen.seekBar)).setProgress(128);
        // Progress 128 shows as "50.0 %" and also becomes the preview background's alpha.
        assertEquals("50.0 %", text(activity.getWindow().getDecorView(), screen.progress));
        assertEquals(128, activity.findViewById(screen.preview).getBackground().getAlpha());

        // The percent saved for 128 is 50, matching the label.
        assertEquals(50, saveAt(activity, screen, 128));
        // The screen reports success with RESULT_OK and the same widget id in its result intent.
        assertEquals(Activity.RESULT_OK, shadowActivity.getResultCode());
        assertEquals(widgetId, shadowActivity.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The update broadcast is expected to be the most recent one sent.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(screen.widgetClass.getName(), update.getComponent().getClassName());
        // Only the configured widget's id is in the update.
        assertArrayEquals(new int[] {widgetId}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertTrue(activity.isFinishing());
    }

    private void keepsTheSavedPercentAtZeroOrTenTo99(Screen screen) {
        // Zero is saved as 0, while the low progress values 13 and 26 are both saved as 10 and the
        // top value 255 as 99.
        assertEquals(0, saveAt(open(screen), screen, 0));
        Activity activity = open(screen);
        // Later saves on the same activity still write the preference, each replacing the previous
        // value, even though a save finishes the activity.
        assertEquals(10, saveAt(activity, screen, 13));
        assertEquals(99, saveAt(activity, screen, 255));
        assertEquals(10, saveAt(activity, screen, 26));
    }

    @Test
    public void currentWeatherScreenSavesTheTransparencyAndUpdatesItsWidget() {
        savesTheTransparencyAndUpdatesItsWidget(CURRENT_WEATHER);
    }

    @Test
    public void dailyForecastScreenSavesTheTransparencyAndUpdatesItsWidget() {
        savesTheTransparencyAndUpdatesItsWidget(DAILY_FORECAST);
    }

    @Test
    public void currentWeatherScreenKeepsTheSavedPercentAtZeroOrTenTo99() {
        keepsTheSavedPercentAtZeroOrTenTo99(CURRENT_WEATHER);
    }

    @Test
    public void dailyForecastScreenKeepsTheSavedPercentAtZeroOrTenTo99() {
        keepsTheSavedPercentAtZeroOrTenTo99(DAILY_FORECAST);
    }
}
