/*
 * Fills one list row per hourly forecast entry, turning parallel lists of raw values into display
 * text in the temperature, pressure, wind-speed, date and clock formats stored in the default
 * shared preferences. The pressures list given to the superclass sets the row count, and every
 * other list is read at the same position. Each getView call rereads the preferences and reuses or
 * builds a holder of child views. It then splits the second-based timestamp into date and time
 * strings, converts Kelvin, hPa and m/s values, and starts the icon if it animates.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import aw.animew.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class HourlyForecastAdapter extends ArrayAdapter {

    private ArrayList<Double> temperatures;
    private ArrayList<Double> pressures;
    private ArrayList<Long> timestamps;
    private ArrayList<String> humidities;
    private ArrayList<Double> windSpeeds;
    private ArrayList<String> weatherDescriptions;
    private ArrayList<Integer> weatherIcons;
    private ArrayList<String> windDirections;
    private ArrayList<String> cloudiness;
    private Context context;

    /**
     * Keeps the caller's lists by reference. Each list must be at least as long as pressures,
     * since getView indexes all of them by the same position and a shorter one throws
     * IndexOutOfBoundsException.
     */
    public HourlyForecastAdapter(Context context, ArrayList<Double> temperatures, ArrayList<Double>pressures,
                                 ArrayList<Long> timestamps, ArrayList<String> humidities, ArrayList<Double> windSpeeds,
                                 ArrayList<String> weatherDescriptions,  ArrayList<Integer> weatherIcons,
                                 ArrayList<String> windDirections, ArrayList<String> cloudiness) {
        super(context, R.layout.custom_hour_list, pressures);
        this.context = context;
        this.temperatures = temperatures;
        this.pressures = pressures;
        this.timestamps = timestamps;
        this.humidities = humidities;
        this.windSpeeds = windSpeeds;
        this.weatherDescriptions = weatherDescriptions;
        this.weatherIcons = weatherIcons;
        this.windDirections = windDirections;
        this.cloudiness = cloudiness;
        // Writes both lists to the debug log under the tag "ContentValues"; the same pair is
        // logged again whenever a row is first inflated.
        Log.d("ContentValues", "getView: Constructor " + temperatures + " " + pressures);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Applies the unit defaults before reading. With readAgain false this happens only if
        // defaults were never set, and values already stored are kept.
        PreferenceManager.setDefaultValues(context, R.xml.pref_units, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String temperatureName = prefs.getString("temperature", "");
        String pressure = prefs.getString("pressure", "");
        String windSpeed = prefs.getString("wind", "");
        String dateFormat = prefs.getString("data", "");
        // hour_format falls back to false, which selects the 12-hour pattern below.
        boolean timeFormat = prefs.getBoolean("hour_format", false);

        HourlyViewHolder viewHolder;

        // Fallback pattern, kept when the stored date key matches no case below, including the
        // empty default.
        String datePattern = "dd MMM, E, yyyy";

        // A null convertView means there is nothing to reuse, so the layout is inflated and its
        // child views are looked up once into a holder stored as the tag. Recycled rows read that
        // holder back, which works because every row returned here was tagged.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_hour_list, parent, false);
            viewHolder = new HourlyViewHolder();
            Log.d("ContentValues", "getView: " + temperatures + " " + pressures);
            viewHolder.temperatureText = (TextView) convertView.findViewById(R.id.temperature);
            viewHolder.pressureText = (TextView) convertView.findViewById(R.id.pressure_forecast);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
            viewHolder.humidityText = (TextView) convertView.findViewById(R.id.humidity);
            viewHolder.windSpeedText = (TextView) convertView.findViewById(R.id.wind_speed);
            viewHolder.cloudsText = (TextView) convertView.findViewById(R.id.clouds);
            viewHolder.weatherIcon = (ImageView) convertView.findViewById(R.id.image_hour_weather);
            viewHolder.windDirectionText = (TextView) convertView.findViewById(R.id.windDirection);
            viewHolder.cloudinessText = (TextView) convertView.findViewById(R.id.claudiness);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HourlyViewHolder) convertView.getTag();
        }
        long date = timestamps.get(position);
        // Timestamps are in seconds
        date = date * 1000;
        Date d = new Date(date);
        String timePattern;
        // true gives the 24-hour "HH:mm"; false gives "hh:mm a", so 13:05 appears as "01:05 PM" in
        // an English locale.
        if (timeFormat) {
            timePattern = "HH:mm";
        } else {
            timePattern = "hh:mm a";
        }
        // Maps stored keys to SimpleDateFormat patterns. Upper-case YYYY becomes the calendar-year
        // yyyy, and the "MM" keys become text months "MMM".
        switch (dateFormat) {
            case "E, dd MMM, YYYY":
                datePattern = "E, dd MMM, yyyy";
                break;
            case "dd MMM, E":
                datePattern = "dd MMM, E";
                break;
            case "dd MMM, E, YYYY":
                datePattern = "dd MMM, E, yyyy";
                break;
            case "MM, dd E, YYYY":
                datePattern = "MMM, dd E, yyyy";
                break;
            case "MM, dd E,":
                datePattern = "MMM, dd E";
                break;
            case "E, dd MMM":
                datePattern = "E, dd MMM";
                break;
        }

        // Both formatters read the same Date, so one timestamp yields the date line and the clock
        // line in the default locale.
        DateFormat dateFormatter = new SimpleDateFormat(datePattern, Locale.getDefault());
        DateFormat timeFormatter = new SimpleDateFormat(timePattern, Locale.getDefault());

        String formattedDate = dateFormatter.format(d);
        String time = timeFormatter.format(d);

        // Temperatures arrive in Kelvin
        if (temperatureName.equals("celsius")) {
            DecimalFormat decimalFormat = new DecimalFormat("0");
            // The pattern "0" rounds to a whole degree; for example, 300 K minus 273.15 gives "27
            // °C".
            double temperatureValue = (temperatures.get(position)) - 273.15;
            viewHolder.temperatureText.setText(decimalFormat.format(temperatureValue) + " \u00B0" + "C");
        } else {
            // Every unit other than "celsius" lands here: 280 K gives (6.85 × 1.8) + 32 = 44.33,
            // shown as "44.3 °F".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            double temperatureValue = (((temperatures.get(position)) - 273.15) * 1.8) + 32;
            viewHolder.temperatureText.setText(decimalFormat.format(temperatureValue) + " \u00B0" + "F");
        }

        // Pressure values arrive in hPa
        switch (pressure) {
            // Uses Double.toString with no pattern, so 1000 hPa × 0.75 shows as "750.0 mmHg" and
            // other inputs may carry many decimals.
            case "mmHg":
                String pressureMmHg = Double.toString((pressures.get(position)) * 0.75);
                viewHolder.pressureText.setText(pressureMmHg + " mmHg");
                break;
            case "inHg":
                DecimalFormat decimalFormatInHg = new DecimalFormat("0.00");
                // 1013.25 hPa × 0.02961339710085 ≈ 30.006, shown as "30.01 inHg".
                double pressureInHg = (pressures.get(position) * 0.02961339710085);
                viewHolder.pressureText.setText(decimalFormatInHg.format(pressureInHg) + " inHg");
                break;
            case "atm":
                DecimalFormat decimalFormatAtm = new DecimalFormat("0.00");
                // 1013.25 hPa × 0.000986923266716 comes to about 1.000, shown as "1.00 atm".
                double pressureAtm = (pressures.get(position) * 0.000986923266716);
                viewHolder.pressureText.setText(decimalFormatAtm.format(pressureAtm) + " atm");
                break;
            case "kPa":
                DecimalFormat decimalFormatKpa = new DecimalFormat("0.0");
                double pressureKpa = (pressures.get(position) * 0.1);
                viewHolder.pressureText.setText(decimalFormatKpa.format(pressureKpa) + " kPa");
                break;
            // hPa and mb show the same number with different labels. A unit that matches no case
            // leaves pressureText unchanged.
            case "hPa":
                DecimalFormat decimalFormatHPA = new DecimalFormat("0.0");
                double pressureHPA = pressures.get(position);
                viewHolder.pressureText.setText(decimalFormatHPA.format(pressureHPA) + " hPa");
                break;
            case "mb":
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                double pressureMbar = pressures.get(position);
                viewHolder.pressureText.setText(decimalFormat.format(pressureMbar) + " mb");
                break;
        }

        // Wind speeds arrive in m/s
        switch (windSpeed) {
            case "m/s":
                // String.valueOf keeps every digit of the stored Double, so 3.5 shows as "3.5
                // m/s".
                String windM = String.valueOf(windSpeeds.get(position));
                viewHolder.windSpeedText.setText(windM + " m/s");
                break;
            case "miles/h":
                DecimalFormat decimalFormatMiles = new DecimalFormat("0.0");
                // 10 m/s × 2.2369362920544 = 22.37, shown as "22.4 miles/h".
                double speed = (windSpeeds.get(position) * 2.2369362920544);
                viewHolder.windSpeedText.setText(decimalFormatMiles.format(speed) + " miles/h");
                break;
            case "km/h":
                DecimalFormat decimalFormatKmH = new DecimalFormat("0.0");
                // One m/s is 3.6 km/h, so 10 m/s shows as "36.0 km/h". As the last case it needs
                // no break, and an unmatched unit leaves the wind text unchanged.
                double speedKmH = (windSpeeds.get(position) * 3.6);
                viewHolder.windSpeedText.setText(decimalFormatKmH.format(speedKmH) + " km/h");
        }
        viewHolder.dateText.setText(formattedDate);
        viewHolder.timeText.setText(time);
        viewHolder.humidityText.setText(humidities.get(position) + " %");
        // cloudsText receives the weather description, while cloudinessText below receives the
        // cloudiness value with a percent sign.
        viewHolder.cloudsText.setText(weatherDescriptions.get(position));
        // Each entry in weatherIcons is used as a drawable resource id.
        viewHolder.weatherIcon.setImageResource(weatherIcons.get(position));
        viewHolder.windDirectionText.setText(windDirections.get(position));
        viewHolder.cloudinessText.setText(cloudiness.get(position) + " %");
        // An Animatable icon is started every time its row is bound; any other drawable is simply
        // shown.
        Drawable drawable = viewHolder.weatherIcon.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        return convertView;
    }

    /**
     * One instance lives in each inflated row's tag, holding the row's child views for rebinding.
     */
    private static class HourlyViewHolder {
        TextView temperatureText;
        TextView pressureText;
        TextView dateText;
        TextView humidityText;
        TextView windSpeedText;
        TextView cloudsText;
        TextView windDirectionText;
        TextView cloudinessText;
        TextView timeText;
        ImageView weatherIcon;
    }
}
