/*
 * Fills one list row per forecast day, turning parallel lists of raw values into display text
 * using the temperature, pressure and date settings in the default shared preferences. The
 * cloud-values list given to the superclass sets the row count, and every other list is read at
 * the same position. Each getView call rereads the preferences, reuses or builds a holder of child
 * views, converts Kelvin and hPa values, formats the second-based timestamp, and starts the icon
 * if it animates.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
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

public class DailyForecastAdapter extends ArrayAdapter {

    private ArrayList<Double> dayTemps;
    private ArrayList<Double> morningTemps;
    private ArrayList<Double> eveningTemps;
    private ArrayList<Double> nightTemps;
    private ArrayList<Double> pressures;
    private ArrayList<Long> timestamps;
    private ArrayList<String> humidities;
    private ArrayList<String> clouds;
    private ArrayList<Integer> weatherIcons;
    private Context context;

    /**
     * Keeps the caller's lists by reference, so getView reads whatever they hold at render time.
     * Each list must be at least as long as cloudsValues, because getView indexes every list by
     * the same position and a shorter one throws IndexOutOfBoundsException.
     */
    public DailyForecastAdapter(Context context, ArrayList<Double> dayTemp, ArrayList<Double> morningTemp,
                                ArrayList<Double> eveningTemp, ArrayList<Double> nightTemp, ArrayList<Double> pressures,
                                ArrayList<Long> dateTime, ArrayList<String> humidities, ArrayList<String> cloudsValues,
                                ArrayList<Integer> weatherIcons) {
        super(context, R.layout.custom_daily_list, cloudsValues);
        this.context = context;
        this.dayTemps = dayTemp;
        this.morningTemps = morningTemp;
        this.eveningTemps = eveningTemp;
        this.nightTemps = nightTemp;
        this.pressures = pressures;
        this.timestamps = dateTime;
        this.humidities = humidities;
        this.clouds = cloudsValues;
        this.weatherIcons = weatherIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Default values are applied before the reads on every row. With readAgain false the unit
        // defaults are set only if defaults were never set before; true rereads the date-format
        // resource each time. Neither call overwrites a value that is already stored.
        PreferenceManager.setDefaultValues(context, R.xml.pref_units, false);
        PreferenceManager.setDefaultValues(context, R.xml.time_and_date_format, true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty result selects Fahrenheit below, leaves the pressure text as it was, and makes
        // the date fall back to the built-in pattern.
        String temperature = prefs.getString("temperature", "");
        String pressure = prefs.getString("pressure", "");
        String dateFormat = prefs.getString("data", "");

        DailyViewHolder viewHolder;

        // With no row to reuse, the layout is inflated and each child view is looked up once into
        // a holder stored as the view's tag. A recycled row takes that holder back from its tag,
        // which works because every row this method returns was tagged here.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_daily_list, parent, false);
            viewHolder = new DailyViewHolder();
            viewHolder.temperatureText = (TextView) convertView.findViewById(R.id.temperature_days);
            viewHolder.pressureText = (TextView) convertView.findViewById(R.id.pressure_day);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_days);
            viewHolder.humidityText = (TextView) convertView.findViewById(R.id.humidity_days);
            viewHolder.cloudsText = (TextView) convertView.findViewById(R.id.clouds_days);
            viewHolder.morningTempText = (TextView) convertView.findViewById(R.id.value_morning_temp);
            viewHolder.dayTempText = (TextView) convertView.findViewById(R.id.value_day_temp);
            viewHolder.eveningTempText = (TextView) convertView.findViewById(R.id.value_eve_temp);
            viewHolder.nightTempText = (TextView) convertView.findViewById(R.id.value_night_temp);
            viewHolder.weatherIcon = (ImageView) convertView.findViewById(R.id.image_days_weather);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DailyViewHolder) convertView.getTag();
        }

        // Temperatures arrive in Kelvin
        if (temperature.equals("celsius")) {
            // The pattern "0" rounds to a whole degree; for example, 293.65 K minus 273.15 gives
            // 20.5, shown as "20 °C".
            DecimalFormat decimalFormat = new DecimalFormat("0");
            // Celsius is Kelvin minus 273.15. The day value also fills the main temperature text
            // at the end of this branch.
            double temperatureDay = (dayTemps.get(position)) - 273.15;
            double temperatureMorn = (morningTemps.get(position)) - 273.15;
            double temperatureEve = (eveningTemps.get(position))  - 273.15;
            double temperatureNight = (nightTemps.get(position))  - 273.15;
            viewHolder.morningTempText.setText(decimalFormat.format(temperatureMorn) + " \u00B0" + "C");
            viewHolder.dayTempText.setText(decimalFormat.format(temperatureDay) + " \u00B0" + "C");
            viewHolder.eveningTempText.setText(decimalFormat.format(temperatureEve)  + " \u00B0" + "C");
            viewHolder.nightTempText.setText(decimalFormat.format(temperatureNight) + " \u00B0" + "C");
            viewHolder.temperatureText.setText(decimalFormat.format(temperatureDay) + " \u00B0" + "C");
        } else {
            // Any unit other than "celsius" lands here, with one decimal place: 300 K gives (26.85
            // × 1.8) + 32 = 80.33, shown as "80.3 °F".
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            double temperatureDay = (((dayTemps.get(position)) - 273.15) * 1.8) + 32;
            double temperatureMorn = (((morningTemps.get(position)) - 273.15) * 1.8) + 32;
            double temperatureEve = (((eveningTemps.get(position))  - 273.15) * 1.8) + 32;
            double temperatureNight = (((nightTemps.get(position))  - 273.15) * 1.8) + 32;
            viewHolder.morningTempText.setText(decimalFormat.format(temperatureMorn) + " \u00B0" + "F");
            viewHolder.dayTempText.setText(decimalFormat.format(temperatureDay) + " \u00B0" + "F");
            viewHolder.eveningTempText.setText(decimalFormat.format(temperatureEve)  + " \u00B0" + "F");
            viewHolder.nightTempText.setText(decimalFormat.format(temperatureNight) + " \u00B0" + "F");
            viewHolder.temperatureText.setText(decimalFormat.format(temperatureDay) + " \u00B0" + "F");
        }

        // Pressure values arrive in hPa
        switch (pressure) {
            // mb and hPa are numerically equal, so both show the stored value and differ only in
            // the label. A unit string that matches no case leaves pressureText unchanged.
            case "mb":
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                double pressureMbar = pressures.get(position);
                viewHolder.pressureText.setText(decimalFormat.format(pressureMbar) + " mb");
                break;
            case "hPa":
                DecimalFormat decimalFormatHPA = new DecimalFormat("0.0");
                double pressureHPA = pressures.get(position);
                viewHolder.pressureText.setText(decimalFormatHPA.format(pressureHPA) + " hPa");
                break;
            case "mmHg":
                // Uses Double.toString with no pattern, so 1013.25 hPa × 0.75 displays as
                // "759.9375 mmHg".
                String pressureMmHg = Double.toString((pressures.get(position)) * 0.75);
                viewHolder.pressureText.setText(pressureMmHg + " mmHg");
                break;
            case "inHg":
                DecimalFormat decimalFormatInHg = new DecimalFormat("0.00");
                // 1000 hPa × 0.02961339710085 = 29.613…, shown as "29.61 inHg".
                double pressureInHg = (pressures.get(position) * 0.02961339710085);
                viewHolder.pressureText.setText(decimalFormatInHg.format(pressureInHg) + " inHg");
                break;
            case "atm":
                DecimalFormat decimalFormatAtm = new DecimalFormat("0.00");
                double pressureAtm = (pressures.get(position) * 0.000986923266716);
                viewHolder.pressureText.setText(decimalFormatAtm.format(pressureAtm) + " atm");
                break;
            case "kPa":
                DecimalFormat decimalFormatKpa = new DecimalFormat("0.0");
                // Ten hPa make one kPa, so 1013.25 hPa becomes 101.325 and shows as "101.3 kPa".
                double pressureKpa = (pressures.get(position) * 0.1);
                viewHolder.pressureText.setText(decimalFormatKpa.format(pressureKpa) + " kPa");
                break;
        }

        long date = timestamps.get(position);
        // Timestamps are in seconds
        date = date * 1000L;
        Date d = new Date(date);
        String time = "dd MMM, E, yyyy";
        // Maps stored keys to SimpleDateFormat patterns, and a key that matches no case keeps the
        // pattern above. Upper-case YYYY becomes the calendar-year yyyy, and the "MM" keys become
        // text months "MMM". Several mapped patterns end in a space, which then ends the displayed
        // date.
        switch (dateFormat) {
            case "E, dd MMM, YYYY":
                time = "E, dd MMM, yyyy ";
                break;
            case "dd MMM, E":
                time = "dd MMM, E";
                break;
            case "dd MMM, E, YYYY":
                time = "dd MMM, E, yyyy ";
                break;
            case "MM, dd E, YYYY":
                time = "MMM, dd E, yyyy ";
                break;
            case "MM, dd E,":
                time = "MMM, dd E ";
                break;
            case "E, dd MMM":
                time = "E, dd MMM";
                break;
        }
        // Day and month names follow the device's default locale.
        DateFormat dateFormatter = new SimpleDateFormat(time, Locale.getDefault());
        String formattedDate = dateFormatter.format(d);
        viewHolder.dateText.setText(formattedDate);
        viewHolder.humidityText.setText(humidities.get(position) + " %");
        viewHolder.cloudsText.setText(clouds.get(position));
        viewHolder.weatherIcon.setImageResource(weatherIcons.get(position));
        // A drawable that implements Animatable is started each time its row is bound; any other
        // drawable is simply shown.
        Drawable drawable = viewHolder.weatherIcon.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        return convertView;
    }

    /**
     * One instance lives in each inflated row's tag, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    private static class DailyViewHolder {
        TextView temperatureText;
        TextView pressureText;
        TextView dateText;
        TextView humidityText;
        TextView cloudsText;
        TextView morningTempText;
        TextView dayTempText;
        TextView eveningTempText;
        TextView nightTempText;
        ImageView weatherIcon;
    }
}
