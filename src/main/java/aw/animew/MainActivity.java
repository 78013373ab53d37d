/*
 * Loads weather on a worker thread and publishes it through static fields, which the pager's pages
 * read back through the static getters. onCreate first shows the pages with whatever those fields
 * hold. loadWeather then builds one location query, fetches the current, 3-hourly and daily
 * endpoints in turn, and parses each response into its own group of fields. Last, it recreates the
 * pager adapter on the UI thread so the pages redraw. A reload is also started by onResume when
 * settingsChanged is set, by refreshWeather, and by the city and location menu items, which first
 * rewrite the "setCity" preferences that locationQuery reads.
 */
package aw.animew;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.a.p;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.weather.ForecastPagerAdapter;
import weather.WeatherIconMapper;

/**
 * Main screen: loads the current weather, the 3-hourly and the daily forecast for the saved city
 * (or the last known network location) and shows them on four pages. The pages read the values
 * through the static getters; the current values are kept in the chosen units, the forecast lists
 * in kelvin, hPa and m/s for the adapters to convert.
 */
public class MainActivity extends android.support.v7.app.c_2 {
    /**
     * Read and cleared by onResume, so each time it is set the next resume triggers exactly one
     * reload.
     */
    public static boolean settingsChanged = false;

    /**
     * Current-weather values, written on the worker thread by readCurrentWeather and read through
     * the getters; until a fetch succeeds they keep these zeros and "N/A" strings.
     */
    private static double temperature = 0;
    private static double tempMin = 0;
    private static double tempMax = 0;
    private static double pressure = 0;
    private static double windSpeed = 0;
    private static double visibility = 0;
    /**
     * Humidity and the next three stay strings because they are copied with optString, as the JSON
     * text gives them.
     */
    private static String humidity = "N/A";
    /**
     * Holds the clouds "all" value, not a weather label; the label goes into description.
     */
    private static String conditions = "N/A";
    private static String description = "N/A";
    private static String windDirection = "N/A";
    private static int windDegrees = 0;
    /**
     * Shown until readCurrentWeather maps the first icon code.
     */
    private static int icon = R.drawable.hz;
    /**
     * Sunrise and sunset from sys as the JSON gives them, without conversion; 0 when a key is
     * missing, since optLong defaults to 0.
     */
    private static long sunrise = 0;
    private static long sunset = 0;

    /**
     * Parallel lists: index i of every hourly list describes the same forecast step, in the order
     * of the response's "list" array.
     */
    private static ArrayList<Double> hourlyTemperatures = new ArrayList<>();
    private static ArrayList<Double> hourlyPressures = new ArrayList<>();
    private static ArrayList<Long> hourlyTimestamps = new ArrayList<>();
    private static ArrayList<String> hourlyHumidities = new ArrayList<>();
    private static ArrayList<Double> hourlyWindSpeeds = new ArrayList<>();
    private static ArrayList<String> hourlyDescriptions = new ArrayList<>();
    private static ArrayList<Integer> hourlyIcons = new ArrayList<>();
    private static ArrayList<String> hourlyWindDirections = new ArrayList<>();
    private static ArrayList<String> hourlyCloudiness = new ArrayList<>();

    /**
     * Parallel lists for the daily forecast, one index per day of the response.
     */
    private static ArrayList<Double> dailyDayTemperatures = new ArrayList<>();
    private static ArrayList<Double> dailyMorningTemperatures = new ArrayList<>();
    private static ArrayList<Double> dailyEveningTemperatures = new ArrayList<>();
    private static ArrayList<Double> dailyNightTemperatures = new ArrayList<>();
    private static ArrayList<Double> dailyPressures = new ArrayList<>();
    private static ArrayList<Long> dailyTimestamps = new ArrayList<>();
    private static ArrayList<String> dailyHumidities = new ArrayList<>();
    private static ArrayList<String> dailyDescriptions = new ArrayList<>();
    private static ArrayList<Integer> dailyIcons = new ArrayList<>();

    private ViewPager viewPager;

    /**
     * The current values are converted while they are parsed, so a change of units shows only
     * after the next successful fetch.
     */
    public static double getTemperature() {
        return temperature;
    }

    public static double getTempMin() {
        return tempMin;
    }

    public static double getTempMax() {
        return tempMax;
    }

    public static double getPressure() {
        return pressure;
    }

    public static double getWindSpeed() {
        return windSpeed;
    }

    /**
     * In kilometres, or in miles when the "visibility" preference was "miles" at the last fetch.
     */
    public static double getVisibility() {
        return visibility;
    }

    public static String getHumidity() {
        return humidity;
    }

    /**
     * Cloudiness in percent.
     */
    public static String getConditions() {
        return conditions;
    }

    public static String getDescription() {
        return description;
    }

    public static String getWindDirection() {
        return windDirection;
    }

    /**
     * Raw degrees from the response; getWindDirection returns the label derived from this same
     * number.
     */
    public static int getWindDegrees() {
        return windDegrees;
    }

    public static int getIcon() {
        return icon;
    }

    public static long getSunrise() {
        return sunrise;
    }

    public static long getSunset() {
        return sunset;
    }

    /**
     * Returns the live list, not a copy; a later fetch assigns a new list instead of changing this
     * one, so a caller that kept an older reference keeps the older data.
     */
    public static ArrayList<Double> getHourlyTemperatures() {
        return hourlyTemperatures;
    }

    public static ArrayList<Double> getHourlyPressures() {
        return hourlyPressures;
    }

    public static ArrayList<Long> getHourlyTimestamps() {
        return hourlyTimestamps;
    }

    public static ArrayList<String> getHourlyHumidities() {
        return hourlyHumidities;
    }

    public static ArrayList<Double> getHourlyWindSpeeds() {
        return hourlyWindSpeeds;
    }

    public static ArrayList<String> getHourlyDescriptions() {
        return hourlyDescriptions;
    }

    public static ArrayList<Integer> getHourlyIcons() {
        return hourlyIcons;
    }

    public static ArrayList<String> getHourlyWindDirections() {
        return hourlyWindDirections;
    }

    public static ArrayList<String> getHourlyCloudiness() {
        return hourlyCloudiness;
    }

    public static ArrayList<Double> getDailyDayTemperatures() {
        return dailyDayTemperatures;
    }

    public static ArrayList<Double> getDailyMorningTemperatures() {
        return dailyMorningTemperatures;
    }

    public static ArrayList<Double> getDailyEveningTemperatures() {
        return dailyEveningTemperatures;
    }

    public static ArrayList<Double> getDailyNightTemperatures() {
        return dailyNightTemperatures;
    }

    public static ArrayList<Double> getDailyPressures() {
        return dailyPressures;
    }

    public static ArrayList<Long> getDailyTimestamps() {
        return dailyTimestamps;
    }

    public static ArrayList<String> getDailyHumidities() {
        return dailyHumidities;
    }

    public static ArrayList<String> getDailyDescriptions() {
        return dailyDescriptions;
    }

    public static ArrayList<Integer> getDailyIcons() {
        return dailyIcons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Showing the pages before loading lets them appear at once with the previous or default
        // values, and still be shown when loadWeather gives up for lack of network.
        showPages();
        loadWeather();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsChanged) {
            // Cleared before reloading so that a later resume without a new change does not fetch
            // again.
            settingsChanged = false;
            loadWeather();
        }
    }

    /**
     * Public hook that starts the same fetch and redraw as onCreate does.
     */
    public void refreshWeather() {
        loadWeather();
    }

    /**
     * A new adapter on the pager makes every page draw the current values again.
     */
    private void showPages() {
        viewPager.setAdapter(new ForecastPagerAdapter(new p(getSupportFragmentManager()), 4));
    }

    /**
     * Fetches the three requests off the main thread, then redraws the pages on it. A request that
     * fails leaves its values as they were.
     */
    private void loadWeather() {
        // Without a network nothing is fetched and no redraw happens; the toast is the only
        // feedback.
        if (!new NetworkChecker().isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            return;
        }
        // With readAgain false, defaults from pref_units are written only for keys never set, so
        // units the user chose are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_units, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This file holds both the saved city name and the "gps" switch that locationQuery reads.
        final SharedPreferences cityPrefs = getSharedPreferences("setCity", Context.MODE_PRIVATE);
        // Android does not allow network access on the main thread, so the requests run here and
        // only the redraw is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String query;
                try {
                    query = locationQuery(cityPrefs);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Each request has its own try, so one failure still lets the later requests run.
                try {
                    readCurrentWeather(fetch("weather", query), prefs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    readHourlyForecast(fetch("forecast", query));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    readDailyForecast(fetch("forecast/daily", query));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Views may only be touched on the UI thread; this redraw runs even when all three
                // requests failed, showing the values left in place.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPages();
                    }
                });
            }
        }).start();
    }

    /**
     * lat/lon of the network provider's last known location when "gps" is on and the permission
     * is held, otherwise the saved city.
     */
    private String locationQuery(SharedPreferences cityPrefs) throws Exception {
        if (cityPrefs.getBoolean("gps", false) && checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Only the cached fix is read; no new location update is requested here.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Example: a fix at 51.5, -0.12 gives "lat=51.5&lon=-0.12", since URLEncoder leaves
            // digits, dots and minus signs unchanged.
            return "lat=" + URLEncoder.encode(Double.toString(location.getLatitude()), "UTF-8")
                    + "&lon=" + URLEncoder.encode(Double.toString(location.getLongitude()), "UTF-8");
        }
        // URLEncoder uses form encoding, so "New York" becomes "q=New+York"; with no saved city
        // the default single space is sent as "q=+".
        return "q=" + URLEncoder.encode(cityPrefs.getString("setCity", " "), "UTF-8");
    }

    private JSONObject fetch(String path, String query) throws Exception {
        // The address is path, "?", the location query, the appid parameter and then the lang
        // string resource appended as it is; path "forecast" with "q=London" requests
        // forecast?q=London followed by those two.
        URL url = new URL("http://api.openweathermap.org/data/2.5/" + path + "?" + query + "&appid=YOUR_API_KEY&" + getString(R.string.lang));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.connect();
        // For an HTTP error status getInputStream throws, so an error response reaches loadWeather
        // as an exception rather than being parsed.
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder builder = new StringBuilder();
        // Lines are joined without separators, which JSON parsing does not need.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            builder.append(line);
        }
        // A body that is not a JSON object throws JSONException here.
        return new JSONObject(builder.toString());
    }

    /**
     * Converts from kelvin, hPa, m/s and metres to the chosen units, with CWeatherService's
     * conversions.
     */
    private static void readCurrentWeather(JSONObject json, SharedPreferences prefs) throws JSONException {
        // These four lookups throw if main, wind, sys or a first weather entry is missing, before
        // any field changes; the opt reads below give NaN for a missing double and 0 or "" for the
        // others.
        JSONObject mainJson = json.getJSONObject("main");
        JSONObject windJson = json.getJSONObject("wind");
        JSONObject sysJson = json.getJSONObject("sys");
        JSONObject weatherJson = json.getJSONArray("weather").getJSONObject(0);
        // A unit preference that is absent is passed on as an empty string.
        String temperatureUnit = prefs.getString("temperature", "");
        temperature = CWeatherService.toTemperatureUnit(mainJson.optDouble("temp"), temperatureUnit);
        tempMin = CWeatherService.toTemperatureUnit(mainJson.optDouble("temp_min"), temperatureUnit);
        tempMax = CWeatherService.toTemperatureUnit(mainJson.optDouble("temp_max"), temperatureUnit);
        pressure = CWeatherService.toPressureUnit(mainJson.optDouble("pressure"), prefs.getString("pressure", ""));
        windSpeed = CWeatherService.toWindUnit(windJson.optDouble("speed"), prefs.getString("wind", ""));
        // Metres to miles or kilometres: 10000 m gives about 6.21 miles or 10 km; any value other
        // than "miles" is treated as kilometres.
        visibility = json.optDouble("visibility") / (prefs.getString("visibility", "").equals("miles") ? 1609.344 : 1000);
        humidity = mainJson.optString("humidity");
        // clouds is looked up only here, after the temperatures, pressure, wind and visibility are
        // stored, so a response without it updates those fields and leaves the rest as they were.
        conditions = json.getJSONObject("clouds").optString("all");
        description = weatherJson.optString("description");
        icon = new WeatherIconMapper().getIconResource(weatherJson.optString("icon"));
        // optInt drops any fraction, so 247.5 degrees becomes 247 before the direction is derived.
        windDegrees = windJson.optInt("deg");
        windDirection = new WindDirection().directionFromDegrees(windDegrees);
        sunrise = sysJson.optLong("sunrise");
        sunset = sysJson.optLong("sunset");
        Log.d("MainActivity", "readCurrentWeather: " + json.optString("name") + " " + temperature);
    }

    /**
     * Values are stored as received, without unit conversion, one entry per element of "list".
     */
    private static void readHourlyForecast(JSONObject json) throws JSONException {
        JSONArray list = json.getJSONArray("list");
        ArrayList<Double> temperatures = new ArrayList<>();
        ArrayList<Double> pressures = new ArrayList<>();
        ArrayList<Long> timestamps = new ArrayList<>();
        ArrayList<String> humidities = new ArrayList<>();
        ArrayList<Double> windSpeeds = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();
        ArrayList<String> windDirections = new ArrayList<>();
        ArrayList<String> cloudiness = new ArrayList<>();
        WeatherIconMapper mapper = new WeatherIconMapper();
        WindDirection direction = new WindDirection();
        for (int i = 0; i < list.length(); i++) {
            JSONObject step = list.getJSONObject(i);
            JSONObject mainJson = step.getJSONObject("main");
            JSONObject windJson = step.getJSONObject("wind");
            // Only the first entry of each step's "weather" array is used; an empty array throws
            // and aborts the whole parse.
            JSONObject weatherJson = step.getJSONArray("weather").getJSONObject(0);
            temperatures.add(mainJson.optDouble("temp"));
            pressures.add(mainJson.optDouble("pressure"));
            timestamps.add(step.optLong("dt"));
            humidities.add(mainJson.optString("humidity"));
            windSpeeds.add(windJson.optDouble("speed"));
            descriptions.add(weatherJson.optString("description"));
            icons.add(mapper.getIconResource(weatherJson.optString("icon")));
            windDirections.add(direction.directionFromDegrees(windJson.optInt("deg")));
            // Every step must have a clouds object; one without it throws and discards this parse.
            cloudiness.add(step.getJSONObject("clouds").optString("all"));
        }
        // New lists are filled first and swapped in only after the loop, so a step that throws
        // leaves every old hourly list in place and the new lists all have the same length.
        hourlyTemperatures = temperatures;
        hourlyPressures = pressures;
        hourlyTimestamps = timestamps;
        hourlyHumidities = humidities;
        hourlyWindSpeeds = windSpeeds;
        hourlyDescriptions = descriptions;
        hourlyIcons = icons;
        hourlyWindDirections = windDirections;
        hourlyCloudiness = cloudiness;
    }

    /**
     * Reads the "temp" sub-values of each day, while pressure and humidity sit directly on the day
     * object rather than under main.
     */
    private static void readDailyForecast(JSONObject json) throws JSONException {
        JSONArray list = json.getJSONArray("list");
        ArrayList<Double> dayTemperatures = new ArrayList<>();
        ArrayList<Double> morningTemperatures = new ArrayList<>();
        ArrayList<Double> eveningTemperatures = new ArrayList<>();
        ArrayList<Double> nightTemperatures = new ArrayList<>();
        ArrayList<Double> pressures = new ArrayList<>();
        ArrayList<Long> timestamps = new ArrayList<>();
        ArrayList<String> humidities = new ArrayList<>();
        ArrayList<String> descriptions = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();
        WeatherIconMapper mapper = new WeatherIconMapper();
        for (int i = 0; i < list.length(); i++) {
            JSONObject day = list.getJSONObject(i);
            JSONObject tempJson = day.getJSONObject("temp");
            JSONObject weatherJson = day.getJSONArray("weather").getJSONObject(0);
            dayTemperatures.add(tempJson.optDouble("day"));
            morningTemperatures.add(tempJson.optDouble("morn"));
            eveningTemperatures.add(tempJson.optDouble("eve"));
            nightTemperatures.add(tempJson.optDouble("night"));
            pressures.add(day.optDouble("pressure"));
            timestamps.add(day.optLong("dt"));
            humidities.add(day.optString("humidity"));
            descriptions.add(weatherJson.optString("description"));
            icons.add(mapper.getIconResource(weatherJson.optString("icon")));
        }
        // Swapped in only after every day parsed, as in readHourlyForecast.
        dailyDayTemperatures = dayTemperatures;
        dailyMorningTemperatures = morningTemperatures;
        dailyEveningTemperatures = eveningTemperatures;
        dailyNightTemperatures = nightTemperatures;
        dailyPressures = pressures;
        dailyTimestamps = timestamps;
        dailyHumidities = humidities;
        dailyDescriptions = descriptions;
        dailyIcons = icons;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Three menu items are handled here; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_city:
                final EditText cityText = new EditText(this);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.city)
                        .setView(cityText)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimmed first, so a name of only spaces counts as empty in
                                // saveCity.
                                saveCity(cityText.getText().toString().trim());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            case R.id.action_location:
                // Only the switch is turned on; the saved city stays, and locationQuery still
                // falls back to it while the location permission is not granted.
                getSharedPreferences("setCity", Context.MODE_PRIVATE).edit().putBoolean("gps", true).apply();
                loadWeather();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty name is refused and nothing is saved.
     */
    private void saveCity(String city) {
        if (city.isEmpty()) {
            Toast.makeText(this, R.string.empty_city, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saving a city turns location mode off in the same edit, so the next query uses the name
        // just typed; apply updates the in-memory preferences at once, before loadWeather reads
        // them.
        getSharedPreferences("setCity", Context.MODE_PRIVATE).edit().putString("setCity", city).putBoolean("gps", false).apply();
        loadWeather();
    }
}
