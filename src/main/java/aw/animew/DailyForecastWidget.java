/*
 * Draws a five-day forecast widget from the lists and city name that ServiceDailyWidget exposes
 * statically, styled by preferences for transparency, temperature unit and clock format. onUpdate
 * starts that service and at once pushes a bare layout whose body opens MainActivity. It then
 * schedules a full redraw of each widget three seconds later through updateWidget. The refresh
 * button sends an "update" broadcast, which onReceive turns into a fresh onUpdate pass for every
 * instance of this widget. updateWidget reads the first five entries of the timestamp, icon and
 * temperature lists, so each list needs at least five items when it runs.
 */
package aw.animew;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DailyForecastWidget extends AppWidgetProvider {
    /**
     * Set in onUpdate so the delayed Runnable can reach them; a later onUpdate on the same
     * instance replaces them.
     */
    private Context context;
    private AppWidgetManager appWidgetManager;
    private static String logTag = "DailyForecastWidget";

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Percent of opacity, 10 when never saved; it is applied to the background step below.
        int transparentValue = getPrefs.getInt("alpha", 10);
        // Any value other than "celsius", including the empty default, shows Fahrenheit.
        String temperatureUnit = getPrefs.getString("temperature", "");
        // true selects the 24-hour clock.
        boolean timeFormat = getPrefs.getBoolean("hour_format", false);

        Log.d(logTag, "saveConfigWidget: " + transparentValue + " "  + timeFormat + " " + temperatureUnit);

        Intent intentToStack = new Intent(context, DailyForecastWidget.class);
        intentToStack.setAction("update");
        // Request code 0 and no flags; this becomes the click target of the refresh button set
        // near the end.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentToStack, 0);

        // Timestamps are in seconds, and multiplying by 1000 gives the milliseconds Date expects.
        // The pattern "d E" yields the day of the month and the short weekday name in the default
        // locale.
        Long date_timestamps_one = ServiceDailyWidget.getTimestamps().get(0) * 1000;
        Date date_one = new Date(date_timestamps_one);
        String dayOfWeek_one = new SimpleDateFormat("d E", Locale.getDefault()).format(date_one);

        // Indices 1 to 4 use the same conversion; get throws if the list has fewer than five
        // entries.
        Long date_timestamps_two = ServiceDailyWidget.getTimestamps().get(1) * 1000;
        Date date_two = new Date(date_timestamps_two);
        String dayOfWeek_two = new SimpleDateFormat("d E", Locale.getDefault()).format(date_two);

        Long date_timestamps_three = ServiceDailyWidget.getTimestamps().get(2) * 1000;
        Date date_three = new Date(date_timestamps_three);
        String dayOfWeek_three = new SimpleDateFormat("d E", Locale.getDefault()).format(date_three);

        Long date_timestamps_four = ServiceDailyWidget.getTimestamps().get(3) * 1000;
        Date date_four = new Date(date_timestamps_four);
        String dayOfWeek_four = new SimpleDateFormat("d E", Locale.getDefault()).format(date_four);

        Long date_timestamps_five = ServiceDailyWidget.getTimestamps().get(4) * 1000;
        Date date_five = new Date(date_timestamps_five);
        String dayOfWeek_five = new SimpleDateFormat("d E", Locale.getDefault()).format(date_five);

        RemoteViews mainView = new RemoteViews(context.getPackageName(), R.layout.daily_forecast_widget);
        mainView.setTextViewText(R.id.date_grid_one, dayOfWeek_one);
        mainView.setTextViewText(R.id.date_grid_two, dayOfWeek_two);
        mainView.setTextViewText(R.id.date_grid_three, dayOfWeek_three);
        mainView.setTextViewText(R.id.date_grid_four, dayOfWeek_four);
        mainView.setTextViewText(R.id.date_grid_five, dayOfWeek_five);
        // The number is a percent of full opacity, so 0 is fully transparent and 80 gives an alpha
        // of 204 of 255.
        if (transparentValue == 0) {
            mainView.setInt(R.id.relative_widget_click, "setBackgroundColor", Color.TRANSPARENT);
        } else {
            mainView.setInt(R.id.relative_widget_click, "setBackgroundColor", Color.argb(transparentValue * 255 / 100, 0, 0, 0));
        }

        // The time of this redraw is shown as the update time; it is not when the service fetched
        // the data.
        Calendar ca = Calendar.getInstance();
        if (timeFormat) {
            SimpleDateFormat Dateformat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            mainView.setTextViewText(R.id.update_time_grid, Dateformat.format(ca.getTime()));
        } else {
            // "hh" gives 12-hour numbers, so 14:05 shows as "02:05 PM". The suffix is fixed
            // English text chosen from AM_PM, not the locale's marker.
            int ampm = ca.get(Calendar.AM_PM);
            SimpleDateFormat df = new SimpleDateFormat("hh:mm", Locale.getDefault());
            mainView.setTextViewText(R.id.update_time_grid, df.format(ca.getTime()) + " " + (ampm == Calendar.AM ? "AM" : "PM"));
        }

        // Reads the service's statics at draw time, whether or not its latest run has finished.
        mainView.setTextViewText(R.id.city_grid, ServiceDailyWidget.getCityName());
        mainView.setImageViewResource(R.id.image_grid_one, ServiceDailyWidget.getIcons().get(0));
        mainView.setImageViewResource(R.id.image_grid_two, ServiceDailyWidget.getIcons().get(1));
        mainView.setImageViewResource(R.id.image_grid_three, ServiceDailyWidget.getIcons().get(2));
        mainView.setImageViewResource(R.id.image_grid_four, ServiceDailyWidget.getIcons().get(3));
        mainView.setImageViewResource(R.id.image_grid_five, ServiceDailyWidget.getIcons().get(4));

        double tempOne;
        double tempTwo;
        double tempThree;
        double tempFour;
        double tempFive;

        // Forecast temperatures are kelvin. Celsius subtracts 273.15 and rounds to whole degrees,
        // so 293.6 gives "20 °C". Fahrenheit keeps one decimal, so 300.15 gives "80.6 °F".
        if (temperatureUnit.equals("celsius")) {
            // DecimalFormat rounds half-even by default, so 20.5 shows as 20 and 21.5 as 22.
            DecimalFormat df = new DecimalFormat("0");
            tempOne = ServiceDailyWidget.getTemperatures().get(0) - 273.15;
            tempTwo = ServiceDailyWidget.getTemperatures().get(1) - 273.15;
            tempThree = ServiceDailyWidget.getTemperatures().get(2) - 273.15;
            tempFour = ServiceDailyWidget.getTemperatures().get(3) - 273.15;
            tempFive = ServiceDailyWidget.getTemperatures().get(4) - 273.15;
            mainView.setTextViewText(R.id.temp_grid_one, df.format(tempOne) + " °C");
            mainView.setTextViewText(R.id.temp_grid_two, df.format(tempTwo) + " °C");
            mainView.setTextViewText(R.id.temp_grid_three, df.format(tempThree) + " °C");
            mainView.setTextViewText(R.id.temp_grid_four, df.format(tempFour) + " °C");
            mainView.setTextViewText(R.id.temp_grid_five, df.format(tempFive) + " °C");
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            tempOne = ((ServiceDailyWidget.getTemperatures().get(0) - 273.15) * 1.8) + 32;
            tempTwo = ((ServiceDailyWidget.getTemperatures().get(1) - 273.15) * 1.8) + 32;
            tempThree = ((ServiceDailyWidget.getTemperatures().get(2) - 273.15) * 1.8) + 32;
            tempFour = ((ServiceDailyWidget.getTemperatures().get(3) - 273.15) * 1.8) + 32;
            tempFive = ((ServiceDailyWidget.getTemperatures().get(4) - 273.15) * 1.8) + 32;
            mainView.setTextViewText(R.id.temp_grid_one, df.format(tempOne) + " °F");
            mainView.setTextViewText(R.id.temp_grid_two, df.format(tempTwo) + " °F");
            mainView.setTextViewText(R.id.temp_grid_three, df.format(tempThree) + " °F");
            mainView.setTextViewText(R.id.temp_grid_four, df.format(tempFour) + " °F");
            mainView.setTextViewText(R.id.temp_grid_five, df.format(tempFive) + " °F");
        }
        // The refresh button sends the "update" broadcast back to this provider; the body opens
        // MainActivity.
        mainView.setOnClickPendingIntent(R.id.button_update_grid, pIntent);
        mainView.setOnClickPendingIntent(R.id.relative_widget_click,
                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        // Replaces the whole view of this one widget, including the click intents set above.
        appWidgetManager.updateAppWidget(appWidgetId, mainView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, such as the one that calls
        // onUpdate; the custom action is handled after it.
        super.onReceive(context, intent);

        // Matches the action set on the refresh button's intent in updateWidget.
        if (intent.getAction().equals("update")) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context, DailyForecastWidget.class);
            int[] appWidgetIds = manager.getAppWidgetIds(thisAppWidget);
            // A new provider instance runs onUpdate, so its stored context and manager are
            // separate from this instance's.
            DailyForecastWidget myWidget = new DailyForecastWidget();
            myWidget.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            // Shown when the refresh starts, before the delayed redraw runs.
            Toast.makeText(context, R.string.weather_updating, Toast.LENGTH_SHORT).show();
            Log.d(logTag, "onReceive: Update");
        }
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        this.context = context;
        this.appWidgetManager = appWidgetManager;

        // The service is started before the redraws are scheduled; the 3000 ms delay is not tied
        // to when the service finishes.
        context.startService(new Intent(context, ServiceDailyWidget.class));

        // One delayed Runnable per widget id, posted to the current thread's Looper, which for
        // broadcast callbacks is the main thread.
        for (final int widgetId : appWidgetIds) {
            // Give the service time to load the forecast before drawing
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the fields rather than the parameters, so if this instance gets
                    // another onUpdate before the delay ends, the newer context and manager are
                    // used.
                    updateWidget(DailyForecastWidget.this.context, DailyForecastWidget.this.appWidgetManager, widgetId);
                    Log.d(logTag, "onUpdate: Handler");
                }
            }, 3000);
        }
        // Pushed to all ids right away, so until the delayed draw each widget shows the layout's
        // default content with only the body click wired.
        RemoteViews mainView = new RemoteViews(context.getPackageName(), R.layout.daily_forecast_widget);
        Intent configIntent = new Intent(context, MainActivity.class);
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
        mainView.setOnClickPendingIntent(R.id.relative_widget_click, configPendingIntent);
        appWidgetManager.updateAppWidget(appWidgetIds, mainView);
        Log.d(logTag, "onUpdate: Update");
    }
}
