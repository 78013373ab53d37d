/*
 * Drives a home-screen weather widget that shows figures held by CWeatherService. onUpdate starts
 * CWeatherService, pushes a layout holding only the click action that opens MainActivity, and
 * schedules updateWidget for every widget id three seconds later. updateWidget then reads the unit
 * preferences and CWeatherService's static getters and pushes the full layout. A tap on the update
 * button broadcasts the "update" action back to this provider, where onReceive collects all widget
 * ids and repeats onUpdate on a new instance. The delayed runs read whatever CWeatherService holds
 * when they fire, using the context and manager kept in instance fields.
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
import java.util.Locale;

public class WeatherWidget extends AppWidgetProvider {
    /**
     * Builds a fresh RemoteViews on each call and sends it for one widget id. Nothing is kept
     * between calls, so every text comes from the preferences and CWeatherService at that moment.
     */
    static void updateWidget(final Context context, final AppWidgetManager appWidgetManager,
                             final int appWidgetId) {
        //Переменные, в которых хранится информация о единицах измерения
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty default matches no unit case below. Temperature then falls to the °F branch,
        // wind keeps the plain m/s text set before its switch, and pressure keeps whatever the
        // layout shows.
        final String temp = sharedPreferences.getString("temperature", "");
        final String pressure = sharedPreferences.getString("pressure", "");
        final String wind = sharedPreferences.getString("wind", "");
        final boolean timeFormat = sharedPreferences.getBoolean("hour_format", false);
        // The alpha is a percent of full opacity, e.g. 10 gives an alpha of 25 of 255.
        final int alphaCurrent = sharedPreferences.getInt("alphaCW", 10);
        // Plain Double.toString text of the value CWeatherService has already converted, e.g.
        // "1013.0" hPa.
        final String pressureText = Double.toString(CWeatherService.getPressure());

        //Интерфейс для виджета
        RemoteViews currentWidgetViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);

        //Обновление времени виджета
        final Calendar calendar = Calendar.getInstance();
        // True gives the 24-hour "HH:mm" format. False uses "hh:mm" plus an AM/PM suffix taken
        // from Calendar.AM_PM, so 14:05 shows "02:05 PM".
        if (timeFormat) {
            SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());
            currentWidgetViews.setTextViewText(R.id.update_time, time.format(calendar.getTime()));
        } else {
            int amPm = calendar.get(Calendar.AM_PM);
            String dayNight = "";
            if (amPm == Calendar.AM) {
                dayNight = " AM";
            } else if (amPm == Calendar.PM) {
                dayNight = " PM";
            }
            SimpleDateFormat time = new SimpleDateFormat("hh:mm", Locale.getDefault());
            currentWidgetViews.setTextViewText(R.id.update_time,
                    time.format(calendar.getTime()) + dayNight);
        }

        //Обновление погодных условий по клику
        Intent clickIntent = new Intent(context, WeatherWidget.class);
        clickIntent.setAction("update");
        // onReceive checks for this "update" action. The request code and the flags are both 0.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, clickIntent, 0);

        //Установка текущих погодных условий и обновление их по клику
        currentWidgetViews.setTextViewText(R.id.humidity, CWeatherService.getHumidity() + " %");
        // This m/s text stays only when the wind preference matches none of the cases below,
        // because known units overwrite it.
        currentWidgetViews.setTextViewText(R.id.wind_speed, CWeatherService.getWindSpeed() + " m/s");
        currentWidgetViews.setTextViewText(R.id.city, CWeatherService.getCityName());
        currentWidgetViews.setTextViewText(R.id.wind_direct, CWeatherService.getWindDirection() + " " + CWeatherService.getWindDegree() + "°");
        currentWidgetViews.setTextViewText(R.id.conditions, CWeatherService.getWeatherDescription());
        currentWidgetViews.setImageViewResource(R.id.imageView17, CWeatherService.getWeatherIcon());
        Log.d("WeatherWidget", "saveConfigCW: " + alphaCurrent);

        // Zero maps to full transparency. Any other percent becomes a black background whose alpha
        // uses integer division, e.g. 40 gives 40 * 255 / 100 = 102.
        if(alphaCurrent==0){
            currentWidgetViews.setInt(R.id.current_widget_without_clock, "setBackgroundColor", Color.TRANSPARENT);
        }else {
            currentWidgetViews.setInt(R.id.current_widget_without_clock, "setBackgroundColor", Color.argb(alphaCurrent * 255 / 100, 0, 0, 0));
        }

        // Both branches print the same number and differ only in rounding and label: 21.6 shows
        // "22 °C " with "celsius", and "21.6 °F " for any other value, empty included.
        double temperature = CWeatherService.getTemperature();
        //Единицы измерения
        if (temp.equals("celsius")) {
            DecimalFormat doubleCelsius = new DecimalFormat("0");
            currentWidgetViews.setTextViewText(R.id.current_temp, doubleCelsius.format(temperature) + " °C ");
        } else {
            DecimalFormat doubleFarenheit = new DecimalFormat("0.0");
            currentWidgetViews.setTextViewText(R.id.current_temp, doubleFarenheit.format(temperature) + " °F ");
        }
        // Each case only changes the label and rounding; CWeatherService has already converted the
        // number to the chosen unit.
        switch (pressure) {
            case "mmHg":
                currentWidgetViews.setTextViewText(R.id.pressure, pressureText + " mmHg");
                break;
            case "hPa":
                currentWidgetViews.setTextViewText(R.id.pressure, pressureText + " hPa");
                break;
            case "inHg":
                // inHg, mb and atm round the value instead of printing the raw text: "0.00" turns
                // 29.921 into "29.92  inHg". These texts have two spaces before the unit.
                DecimalFormat doublePressureInHg = new DecimalFormat("0.00");
                currentWidgetViews.setTextViewText(R.id.pressure, doublePressureInHg.format(CWeatherService.getPressure()) + "  inHg");
                break;
            case "mb":
                DecimalFormat doublePressureMb = new DecimalFormat("0.0");
                currentWidgetViews.setTextViewText(R.id.pressure, doublePressureMb.format(CWeatherService.getPressure()) + "  mb");
                break;
            case "kPa":
                final DecimalFormat doublePressureKpa = new DecimalFormat("0.0");
                // This text is overwritten by the next line, which shows the value CWeatherService
                // has already converted to kPa.
                currentWidgetViews.setTextViewText(R.id.pressure, doublePressureKpa.format((CWeatherService.getPressure()) * 0.1) + "  kPa");
                currentWidgetViews.setTextViewText(R.id.pressure, pressureText + " kPa");
                Log.d("WeatherWidget", "HUI: " + CWeatherService.getPressure());
                break;
            case "atm":
                DecimalFormat doublePressureAtm = new DecimalFormat("0.00");
                currentWidgetViews.setTextViewText(R.id.pressure, doublePressureAtm.format(CWeatherService.getPressure()) + "  atm");
                break;
        }
        // Matching works as it does for pressure. km/h and miles/h show one decimal, while m/s
        // repeats the raw concatenation used above.
        switch (wind) {
            case "km/h":
                DecimalFormat doubleWindKmH = new DecimalFormat("0.0");
                currentWidgetViews.setTextViewText(R.id.wind_speed, doubleWindKmH.format(CWeatherService.getWindSpeed()) + "  km/h");
                break;
            case "m/s":
                currentWidgetViews.setTextViewText(R.id.wind_speed, CWeatherService.getWindSpeed() + " m/s");
                break;
            case "miles/h":
                DecimalFormat doubleWindMilesH = new DecimalFormat("0.0");
                currentWidgetViews.setTextViewText(R.id.wind_speed, doubleWindMilesH.format(CWeatherService.getWindSpeed()) + "  miles/h");
                break;
        }
        // The click handlers are set after the texts so a single updateAppWidget call carries
        // layout and actions together.
        currentWidgetViews.setOnClickPendingIntent(R.id.button_update, pendingIntent);
        // The background area opens MainActivity, while only the update button sends the refresh
        // broadcast.
        currentWidgetViews.setOnClickPendingIntent(R.id.current_widget_without_clock,
                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        // Replaces the views of this widget id with the full layout, including both click actions.
        appWidgetManager.updateAppWidget(appWidgetId, currentWidgetViews);
    }

    /**
     * These fields are set on each onUpdate and read by the delayed Runnables when they fire, so a
     * later onUpdate on the same instance changes what pending runs use.
     */
    private Context context;
    private AppWidgetManager appWidgetManager;

    @Override
    public void onUpdate(final Context context,
                         final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        WeatherWidget.this.context = context;
        WeatherWidget.this.appWidgetManager = appWidgetManager;
        Intent intent = new Intent(context, CWeatherService.class);
        // The service is started on every update, including each refresh that comes from
        // onReceive.
        context.startService(intent);    //вызываем CWeatherService

        // Перебираем все виджеты, чтобы задать Update для каждого
        for (final int appWidgetId : appWidgetIds) {
            Log.d("WeatherWidget", "updateAppWidget: Виджет Update");
            // The no-argument Handler posts to the looper of the thread running onUpdate. Each
            // widget id gets its own Runnable capturing that id, and all are due 3000 ms later.
            final Handler handler = new Handler();
            // обновление виджета через 3 секунды после запуска CWeatherService
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateWidget(WeatherWidget.this.context, WeatherWidget.this.appWidgetManager, appWidgetId);
                }
            }, 3000);
        }
        //Открытие MainActivity по клику
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // This call sends a layout that only holds the activity click action; the full layout,
        // which holds it too, arrives from the delayed updateWidget calls.
        views.setOnClickPendingIntent(R.id.current_widget_without_clock,
                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
        // This goes to every id at once, before any delayed updateWidget has run.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Other actions, including the framework's widget-update broadcast, are handled only by
        // super.onReceive, which dispatches them to onUpdate and the other callbacks.
        if (intent.getAction().equals("update")) {
            Log.d("WeatherWidget", "updateAppWidget: Виджет Update");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), WeatherWidget.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
            // Runs onUpdate on a new instance, whose fields and Handlers serve these delayed
            // updates. The Toast shows right away, before the delayed updates run.
            new WeatherWidget().onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            Toast.makeText(context, R.string.weather_updating, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Neither this callback nor onDisabled does any work when the first widget is added or the
     * last one removed.
     */
    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
}
