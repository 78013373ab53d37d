/*
 * Loads a daily forecast from the OpenWeatherMap API and hands it to the home-screen widget
 * through static fields. onStartCommand runs first on the main thread. It reads the city and GPS
 * flag from the "setCity" preferences and resets the three lists to five placeholders, then the
 * superclass queues the intent. onHandleIntent later runs on the worker thread: it builds a URL
 * from either the last network location or the city, reads the body, parses it into fresh lists,
 * swaps them in and redraws every DailyForecastWidget. The widget reads the results through the
 * static getters.
 */
package aw.animew;

import android.Manifest;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weather.WeatherIconMapper;

/**
 * Fetches a daily forecast and publishes it through static lists that the widget reads; the lists
 * are replaced wholesale once each successful parse has filled them.
 */
public class ServiceDailyWidget extends IntentService {

    /**
     * Rebuilt on every handled intent from the GPS or city branch.
     */
    URL forecastUrl;
    /**
     * One entry per element of the response's "list" array, index-aligned with temperatures.
     */
    private static ArrayList<Long> timestamps;
    /**
     * Filled from preferences in onStartCommand before onHandleIntent puts it into the q
     * parameter.
     */
    private static String citySetting = "N/A";
    /**
     * Taken from the response's city.name and read by the widget through getCityName.
     */
    private static String cityName = "N/A";
    /**
     * Kept on this instance between requests, so when the fetch throws, the parse step below
     * reuses whatever body was read last.
     */
    private String responseBody = "";
    private boolean useGps = false;
    /**
     * Drawable ids with one entry per object in each day's "weather" array, so it stays aligned
     * with the other lists only when each day has exactly one.
     */
    private static ArrayList<Integer> icons;
    private static ArrayList<Double> temperatures;

    public static ArrayList<Double> getTemperatures() {
        return temperatures;
    }

    public static ArrayList<Long> getTimestamps() {
        return timestamps;
    }

    public static ArrayList<Integer> getIcons() {
        return icons;
    }

    public static String getCityName(){return cityName;}

    public ServiceDailyWidget()
    {
        super("ServiceDailyWidget");
    }

    private boolean hasLocationPermission() {
        return this.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Appended unencoded after the last "&", so it is sent exactly as the resource holds it.
        String lang = getString(R.string.lang);
        try
        {
            if (intent != null) {
                Log.d("ServiceDailyWidget", "onHandleIntent: Запрос URL");
                // Both the saved flag and a granted fine-location permission are needed for the
                // coordinate query.
                if(useGps && (hasLocationPermission()))
                {
                    Log.d("ServiceDailyWidget", "onHandleIntent: GPS bye!");
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    // getLastKnownLocation returns null when the provider has no fix; the
                    // exception that follows lands in the catch below and skips the fetch.
                    double latitude = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
                    double longitude = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
                    String strLatitude = Double.toString(latitude);
                    String strLongitude = Double.toString(longitude);

                    forecastUrl = new URL("http://api.openweathermap.org/data/2.5/forecast/daily?lat=" + URLEncoder.encode(strLatitude, "UTF-8") +
                            "&lon=" + URLEncoder.encode(strLongitude, "UTF-8") + "&appid=YOUR_API_KEY&" + lang);

                }
                // City mode is used when GPS is off or its permission is missing.
                else
                {
                    forecastUrl = new URL("http://api.openweathermap.org/data/2.5/forecast/daily?q=" + URLEncoder.encode(citySetting, "UTF-8") +
                            "&appid=YOUR_API_KEY&" + lang);
                    Log.d("weather_daily", "cityCoordinats: " + cityName);
                }

                HttpURLConnection connForecast = (HttpURLConnection) forecastUrl.openConnection();
                connForecast.connect();
                InputStream inStreamForecast = connForecast.getInputStream();
                StringBuilder strBufForecast = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStreamForecast));
                String line;
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = reader.readLine()) != null)
                {
                    strBufForecast.append(line);
                }
                reader.close();
                connForecast.disconnect();
                responseBody = strBufForecast.toString();
            }

        } catch (Exception e) {
            // Any failure here is only printed, and the parse below still runs.
            e.printStackTrace();
        }

        try
        {
            JSONObject jsonObject = new JSONObject(responseBody);
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            // New lists are filled apart and published only after both loops, so a malformed
            // response keeps the placeholders from onStartCommand and readers never see them half
            // filled.
            ArrayList<Double> temperatures = new ArrayList<>();
            ArrayList<Long> timestamps = new ArrayList<>();
            ArrayList<Integer> icons = new ArrayList<>();
            JSONObject city = jsonObject.getJSONObject("city");
            // Set at once, ahead of the lists, so it changes even when a later step throws.
            cityName = city.optString("name");

            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObj0 = jsonArray.getJSONObject(i);
                JSONObject jsonTemp = jsonObj0.getJSONObject("temp");
                // optDouble yields NaN if "day" is missing, and optLong below yields 0 for a
                // missing "dt".
                double value = jsonTemp.optDouble("day");
                temperatures.add(value);
                timestamps.add(jsonArray.getJSONObject(i).optLong("dt"));
            }
            WeatherIconMapper weatherIconMapper = new WeatherIconMapper();
            // A second pass over the same array collects the icon codes.
            JSONArray weatherArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < weatherArray.length(); i++)
            {
                JSONArray weather = weatherArray.getJSONObject(i).getJSONArray("weather");
                for (int j = 0; j < weather.length(); j++)
                {
                    JSONObject obj = weather.getJSONObject(j);
                    String value = obj.optString("icon");
                    // WeatherIconMapper turns the API's icon code into a drawable id.
                    icons.add(weatherIconMapper.getIconResource(value));
                }
            }

            // Each field gets a whole new list; a reader still holding the old reference keeps a
            // complete old list.
            ServiceDailyWidget.temperatures = temperatures;
            ServiceDailyWidget.timestamps = timestamps;
            ServiceDailyWidget.icons = icons;

            // Redraws every DailyForecastWidget instance from the new lists.
            ComponentName forecastWeather = new ComponentName(this, DailyForecastWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            // With no placed widgets the id array is empty and nothing is redrawn.
            for (int widgetId : manager.getAppWidgetIds(forecastWeather)) {
                DailyForecastWidget.updateWidget(this, manager, widgetId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With readAgain false, the pref_units defaults are written only if they were never
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.pref_units, false);
        SharedPreferences settingsDaily = getSharedPreferences("setCity", Context.MODE_PRIVATE);
        // When no city was saved, the blank default is what gets encoded into the query.
        citySetting = settingsDaily.getString("setCity", " ");
        useGps = settingsDaily.getBoolean("gps", false);

        // Reset on every start command, so a redraw before this request's parse finishes shows
        // placeholders.
        temperatures = new ArrayList<>();
        timestamps = new ArrayList<>();
        icons = new ArrayList<>();

        // Placeholder values used until the forecast has been loaded
        temperatures.add(0.0);
        temperatures.add(1.0);
        temperatures.add(2.0);
        temperatures.add(3.0);
        temperatures.add(4.0);

        timestamps.add(1406106000L);
        timestamps.add(1406106000L);
        timestamps.add(1406106000L);
        timestamps.add(1406106000L);
        timestamps.add(1406106000L);

        icons.add(R.drawable.hz);
        icons.add(R.drawable.hz);
        icons.add(R.drawable.hz);
        icons.add(R.drawable.hz);
        icons.add(R.drawable.hz);

        Log.d("ServiceDailyWidget", "GPS Daily " + useGps);
        // The superclass hands the intent to its worker thread, which calls onHandleIntent after
        // the fields above are set.
        return super.onStartCommand(intent, flags, startId);
    }
}
