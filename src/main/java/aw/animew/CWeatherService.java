/*
 * Fetches current weather for a saved city or the last network location, converts it to the units
 * chosen in preferences, stores it in static fields and redraws each WeatherWidget. onStartCommand
 * runs first and copies the city, GPS flag and unit names from preferences into instance fields.
 * The IntentService base then queues the intent, and onHandleIntent, on its worker thread, makes
 * the HTTP request, parses the JSON and updates the statics. Other classes such as WeatherWidget
 * read the last results through the static getters; the values keep their defaults until a
 * response parses.
 */
package aw.animew;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CWeatherService extends IntentService {
    /**
     * Static fields written only by onHandleIntent and read through the getters; they persist
     * between service runs within the process.
     */
    private static String cityName = "N/A";
    private static double temperature = 0;
    private static String humidity = "N/A";
    private static Double windSpeed = 0.0;
    private static double pressure = 0;
    private static Integer weatherIcon = R.drawable.hz;
    private static String weatherDescription = "N/A";
    private static String windDirection = "N/A";
    private static int windDegree = 0;
    private URL requestUrl;
    /**
     * Holds the last body read. If a fetch fails it keeps its earlier value, which is empty on a
     * new instance, and the JSON parse below then fails.
     */
    private String response = "";
    /**
     * Overwritten in onStartCommand, which reads a single space when no city has been saved.
     */
    private String city = "Moscow";
    private boolean useGps = false;
    private String temperatureUnit;
    private String pressureUnit;
    private String windUnit;

    public CWeatherService() {
        super("CWeatherService");
    }

    public static String getCityName() {
        return cityName;
    }

    public static double getTemperature() {
        return temperature;
    }

    public static String getHumidity() {
        return humidity;
    }

    public static Double getWindSpeed() {
        return windSpeed;
    }

    public static double getPressure() {
        return pressure;
    }

    public static Integer getWeatherIcon() {
        return weatherIcon;
    }

    public static String getWindDirection() {
        return windDirection;
    }

    public static int getWindDegree() {
        return windDegree;
    }

    public static String getWeatherDescription() {
        return weatherDescription;
    }

    /**
     * Only fine location is checked; without it the service uses city mode.
     */
    private boolean hasLocationPermission() {
        return checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Appended after "&" in the request URL unchanged, so it is sent as part of the query
        // string.
        String lang = getString(R.string.lang);
        Log.d("CWeatherService", "onHandleIntent: Сервис запущен");
        if (workIntent != null) {
            try {
                Log.d("CWeatherService", "onHandleIntent: Запрос URL");
                // GPS mode needs both the saved flag and the granted permission.
                if (useGps && hasLocationPermission()) {
                    Log.d("CWeatherService", "onHandleIntent: GPS bye!");
                    LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    // Latitude and longitude come from the network provider's last known fix; no
                    // new fix is requested.
                    double latitude = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude();
                    double longitude = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude();
                    String strLatitude = Double.toString(latitude);
                    String strLongitude = Double.toString(longitude);
                    requestUrl = new URL("http://api.openweathermap.org/data/2.5/weather?lat=" + URLEncoder.encode(strLatitude, "UTF-8") + "&lon="+ URLEncoder.encode(strLongitude, "UTF-8") + "&appid=YOUR_API_KEY&" + lang);
                }
                // City mode is used when GPS is off or its permission is missing.
                else {
                    Log.d("CWeatherService", "onHandleIntent: City bye!");
                    requestUrl = new URL("http://api.openweathermap.org/data/2.5/weather?q=" + URLEncoder.encode(city, "UTF-8") + "&appid=YOUR_API_KEY&" + lang);
                }
                // Any exception from here to disconnect is caught below and only printed, leaving
                // response unchanged.
                HttpURLConnection conn = (HttpURLConnection)requestUrl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                 // readLine drops line breaks, so the lines are joined with no separator, which
                 // the JSON parser accepts.
                 for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                     builder.append(line);
                }
                response = builder.toString();
                reader.close();
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when the intent was null or the fetch failed, and parses whatever response
        // holds.
        try {
            Log.d("CWeatherService", "onHandleIntent: Чтение JSON");
            JSONObject jsonResponse = new JSONObject(response);
            // getJSONObject throws if "main" or "wind" is missing; in that case none of the
            // statics below change and no widget is redrawn.
            JSONObject mainJson = jsonResponse.getJSONObject("main");
            JSONObject windJson = jsonResponse.getJSONObject("wind");
            // optDouble gives NaN for a missing key, and optInt truncates the pressure, so 1013.6
            // becomes 1013.
            temperature = mainJson.optDouble("temp");
            pressure = mainJson.optInt("pressure");
            humidity = mainJson.optString("humidity");
            windSpeed = windJson.optDouble("speed");

            // The raw values are kelvin, hectopascals and metres per second, since the URL sets no
            // units parameter; the helpers below convert them.
            temperature = toTemperatureUnit(temperature, temperatureUnit);
            pressure = toPressureUnit(pressure, pressureUnit);
            windSpeed = toWindUnit(windSpeed, windUnit);
            cityName = jsonResponse.optString("name");
            Log.d("CWeatherService", "onHandleIntent:" + temperature + " " + pressure + " " + humidity + " " + windSpeed);

            WindDirection w = new WindDirection();
            // "deg" is read as an int, 0 if missing, and used for both the direction text and the
            // stored degree.
            windDirection = w.directionFromDegrees(windJson.optInt("deg"));
            windDegree = windJson.optInt("deg");

            JSONArray weatherArray = jsonResponse.getJSONArray("weather");
            weather.WeatherIconMapper mapper = new weather.WeatherIconMapper();
            // Each entry overwrites the description and icon, so the last entry wins. An empty
            // array leaves the previous values. A missing description throws before the widgets
            // are redrawn, after the fields above have already been updated.
            for (int i = 0; i < weatherArray.length(); i++) {
                JSONObject responseMain = weatherArray.getJSONObject(i);
                weatherDescription = responseMain.getString("description");
                weatherIcon = mapper.getIconResource(responseMain.optString("icon"));
            }

            // Redraws every WeatherWidget instance with the new values.
            ComponentName cWidget = new ComponentName(this, WeatherWidget.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            for (int widgetId : manager.getAppWidgetIds(cWidget)) {
                WeatherWidget.updateWidget(this, manager, widgetId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kelvin minus 273.15, so 293.15 K gives 20 for celsius and 68.0 for any other unit.
     */
    static double toTemperatureUnit(double kelvin, String temperatureUnit) {
        if (temperatureUnit.equals("celsius")) {
            return kelvin - 273.15;
        }
        return ((kelvin - 273.15) * 1.8) + 32;
    }

    static double toPressureUnit(double pressure, String pressureUnit) {
        // Input is hectopascals: 1013 gives 759.75 for mmHg and 101.3 for kPa. Any unlisted unit,
        // including the empty default, returns the value unchanged.
        switch (pressureUnit) {
            case "mmHg":
                return pressure * 0.75;
            case "inHg":
                return pressure * 0.02961339710085;
            case "kPa":
                return pressure * 0.1;
            case "atm":
                return pressure * 0.000986923266716;
        }
        return pressure;
    }

    static double toWindUnit(double windSpeed, String windUnit) {
        // Input is metres per second: 5 gives 18 km/h or about 11.18 miles/h. Any other unit keeps
        // m/s.
        switch (windUnit) {
            case "km/h":
                return windSpeed * 3.6;
            case "miles/h":
                return windSpeed * 2.2369362920544;
        }
        return windSpeed;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        // With readAgain false, the defaults from pref_units are applied only once, so values the
        // user has set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref_units, false);
        final SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The city and GPS flag live in a separate "setCity" file, apart from the unit settings in
        // the default preferences.
        SharedPreferences getCityPrefs = getSharedPreferences("setCity", Context.MODE_PRIVATE);
        city = getCityPrefs.getString("setCity", " ");
        useGps = getCityPrefs.getBoolean("gps", false);

        temperatureUnit = getPrefs.getString("temperature", "");
        pressureUnit = getPrefs.getString("pressure", "");
        windUnit = getPrefs.getString("wind", "");

        Log.d("CWeatherService", "onHandleIntent:GPS " + useGps + " " + city);
        Log.d("CWeatherService", "onHandleIntent:Prefs " + temperatureUnit + " " + pressureUnit + " " + windUnit);

        // The fields are set before the base class queues the intent, so onHandleIntent sees the
        // values read here.
        return super.onStartCommand(intent, flags, startId);
    }
}
