/*
 * Builds the current-weather screen from figures held in MainActivity's static getters, formatted
 * by the unit and clock preferences. a inflates the layout, makes sure the unit preferences have
 * defaults, and reads them. It then fills each text and icon view once and returns the root view.
 * Nothing is stored in the fragment, so each call of a reads the getters afresh. A
 * swipe-to-refresh gesture asks MainActivity to refresh the weather.
 */
package fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.a.k;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aw.animew.MainActivity;
import aw.animew.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CurrentWeatherFragment extends k {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters, and returning
        // rootView hands the view to the caller.
        View rootView = inflater.inflate(R.layout.fragment_current_weather, container, false);//разметка фрагмента
        // With readAgain false, defaults from pref_units are written only if they have never been
        // applied, so the empty fallbacks below apply only to keys with no stored value.
        PreferenceManager.setDefaultValues(i(), R.xml.pref_units, false); //xml файл для настроек
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(i()); //загрузка sharedpreferences настроек
        //Единицы измерения из настроек
        final String temp = sharedPreferences.getString("temperature", "");
        final String pressure = sharedPreferences.getString("pressure", "");
        final String wind = sharedPreferences.getString("wind", "");
        final String visibility = sharedPreferences.getString("visibility", "");
        final boolean timeFormat = sharedPreferences.getBoolean("hour_format", false);

        SimpleDateFormat sunriseTimeFormat;

        //Восход и закат солнца
        long sunriseMillis = MainActivity.getSunrise() * 1000L;
        // Both getters are treated as seconds. The 1000L makes each product a long, so e.g.
        // 2,000,000,000 seconds becomes 2,000,000,000,000 ms instead of overflowing an int.
        long sunsetMillis = MainActivity.getSunset() * 1000L;
        String sunriseFormat;
        String sunsetFormat;
        Date sunriseDate = new Date(sunriseMillis);
        Date sunsetDate = new Date(sunsetMillis);
        // 24-hour mode shows seconds ("HH:mm:ss"). 12-hour mode drops them and appends the
        // locale's AM/PM marker ("hh:mm a"), e.g. 06:41 PM.
        if (timeFormat) {
            sunriseTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            sunriseFormat = sunriseTimeFormat.format(sunriseDate);
            sunsetFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(sunsetDate);
        } else {
            sunriseTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            sunriseFormat = sunriseTimeFormat.format(sunriseDate);
            sunsetFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(sunsetDate);
        }

        double doubleTemperature = MainActivity.getTemperature();
        double doubleTempMax = MainActivity.getTempMax();
        double doubleTempMin = MainActivity.getTempMin();
        // This is raw Double.toString text, used as is by four of the six pressure units below,
        // e.g. "1013.0".
        String pressureText = Double.toString(MainActivity.getPressure());
        String humidity = MainActivity.getHumidity() + " %";
        // The conditions figure gets a "%" suffix, e.g. 75 becomes "75%".
        String conditionsString = MainActivity.getConditions() + "%";

        //вывод полученных данных на фрагменте
        TextView tempCurrentTextView = (TextView) rootView.findViewById(R.id.day_temperature);
        TextView pressureTextView = (TextView) rootView.findViewById(R.id.pressure);
        TextView humidityTextView = (TextView) rootView.findViewById(R.id.humidity);
        TextView windSpeedTextView = (TextView) rootView.findViewById(R.id.wind_speed);
        TextView conditionsTextView = (TextView) rootView.findViewById(R.id.conditions);
        TextView descriptionTextView = (TextView) rootView.findViewById(R.id.description_conditions);
        TextView tempMinTextView = (TextView) rootView.findViewById(R.id.temp_min);
        TextView tempMaxTextView = (TextView) rootView.findViewById(R.id.temp_max);
        TextView visibilityTextView = (TextView) rootView.findViewById(R.id.visibility);
        TextView windDegrees = (TextView) rootView.findViewById(R.id.wind_deg);
        TextView sunriseTextView = (TextView) rootView.findViewById(R.id.sunrise);
        TextView sunsetTextView = (TextView) rootView.findViewById(R.id.sunset);
        ImageView iconImageView = (ImageView) rootView.findViewById(R.id.icon_weather);

        // The direction label and the bearing share one view, e.g. "NE 45°".
        windDegrees.setText(MainActivity.getWindDirection() + " " + MainActivity.getWindDegrees() + "°");
        sunriseTextView.setText(sunriseFormat);
        sunsetTextView.setText(sunsetFormat);

        //единицы измерения
        if (temp.equals("celsius")) {
            // Only "celsius" rounds to whole degrees. Any other value, empty included, prints one
            // decimal with °F, and in that branch the min and max labels carry a space before °F
            // that the current one lacks.
            final DecimalFormat doubleCelsius = new DecimalFormat("0");
            tempCurrentTextView.setText(doubleCelsius.format(doubleTemperature) + "°C");
            tempMinTextView.setText(doubleCelsius.format(doubleTempMin) + "°C");
            tempMaxTextView.setText(doubleCelsius.format(doubleTempMax) + "°C");

        } else {
            final DecimalFormat doubleFahrenheit = new DecimalFormat("0.0");
            tempCurrentTextView.setText(doubleFahrenheit.format(doubleTemperature) + "°F");
            tempMinTextView.setText(doubleFahrenheit.format(doubleTempMin) + " °F");
            tempMaxTextView.setText(doubleFahrenheit.format(doubleTempMax) + " °F");
        }

        // mmHg, hPa, mb and kPa print the raw text, while inHg and atm round to two decimals, e.g.
        // 0.99869 shows "1.00 atm". An unknown unit leaves the layout's text.
        switch (pressure) {
            case "mmHg":
                pressureTextView.setText(pressureText + " mmHg");
                break;
            case "hPa":
                pressureTextView.setText(pressureText + " hPa");
                break;
            case "inHg":
                DecimalFormat doublePressureInHg = new DecimalFormat("0.00");
                pressureTextView.setText(doublePressureInHg.format(MainActivity.getPressure()) + " inHg");
                break;
            case "mb":
                pressureTextView.setText(pressureText + " mb");
                break;
            case "kPa":
                pressureTextView.setText(pressureText + " kPa");
                break;
            case "atm":
                DecimalFormat doublePressureAtm = new DecimalFormat("0.00");
                pressureTextView.setText(doublePressureAtm.format(MainActivity.getPressure()) + " atm");
                break;
        }
        // km/h and miles/h round to one decimal, and m/s prints the getter's value as
        // concatenated. An unknown unit leaves the view's layout text.
        switch (wind) {
            case "km/h":
                DecimalFormat doubleWindKmH = new DecimalFormat("0.0");
                windSpeedTextView.setText(doubleWindKmH.format(MainActivity.getWindSpeed()) + " km/h");
                break;
            case "m/s":
                windSpeedTextView.setText(MainActivity.getWindSpeed() + " m/s");
                break;
            case "miles/h":
                DecimalFormat doubleWindMilesH = new DecimalFormat("0.0");
                windSpeedTextView.setText(doubleWindMilesH.format(MainActivity.getWindSpeed()) + " miles/h");
                break;
        }
        // Both units round to whole numbers with DecimalFormat's default half-even rule, so 2.5
        // shows "2 km" and 3.5 shows "4 km".
        switch (visibility) {
            case "km":
                DecimalFormat doubleVisibility = new DecimalFormat("0");
                visibilityTextView.setText(doubleVisibility.format(MainActivity.getVisibility()) + " km");
                break;
            case "miles":
                DecimalFormat doubleVisibilityMiles = new DecimalFormat("0");
                visibilityTextView.setText(doubleVisibilityMiles.format(MainActivity.getVisibility()) + " miles");
                break;
        }
        humidityTextView.setText(humidity);
        conditionsTextView.setText(conditionsString);
        descriptionTextView.setText(MainActivity.getDescription());
        // The animation starts only when the icon resource yields an Animatable drawable. Static
        // icons are left as they are.
        iconImageView.setImageResource(MainActivity.getIcon());
        Drawable drawableIcon = iconImageView.getDrawable();
        if (drawableIcon instanceof Animatable) {
            ((Animatable) drawableIcon).start();
        }

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_current_weather);
        // The refresh spinner cycles through these four colours.
        swipeRefreshLayout.setColorSchemeColors(Color.BLACK, Color.MAGENTA, Color.CYAN, Color.GREEN);
        // The pull gesture casts the result of i() to MainActivity and calls refreshWeather there.
        // This listener does not redraw the fragment itself.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) i()).refreshWeather();
            }
        });

        Log.d("CurrentWeatherFragment", "Recreate");

        return rootView;
    }
}
