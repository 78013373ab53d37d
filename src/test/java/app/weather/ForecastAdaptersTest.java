/*
 * Robolectric tests that build one row each from HourlyForecastAdapter and DailyForecastAdapter
 * and check its texts against the unit and date preferences in the default SharedPreferences. The
 * preferences are written before each row is built, so every row reflects the settings of its own
 * block.
 */
package app.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import aw.animew.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForecastAdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Returns a mutable ArrayList holding one value, the list type the adapter constructors take.
     */
    private static <T> ArrayList<T> listOf(T value) {
        return new ArrayList<>(List.of(value));
    }

    /**
     * One row at noon UTC on 1 January 1970: 300 K, 1000 hPa, 10 m/s.
     */
    private View hourlyRow() {
        return new HourlyForecastAdapter(context, listOf(300.0), listOf(1000.0), listOf(43200L), listOf("50"),
                listOf(10.0), listOf("light rain"), listOf(R.drawable.hz), listOf("N"), listOf("20"))
                .getView(0, null, new FrameLayout(context));
    }

    /**
     * One row at noon UTC on 1 January 1970: 293.15 K by day, 1013.25 hPa.
     */
    private View dailyRow() {
        return new DailyForecastAdapter(context, listOf(293.15), listOf(283.15), listOf(288.15), listOf(278.15),
                listOf(1013.25), listOf(43200L), listOf("60"), listOf("clear sky"), listOf(R.drawable.hz))
                .getView(0, null, new FrameLayout(context));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * commit writes synchronously, so the preferences are in place before the next row is built.
     */
    private void setUnits(String temperature, String pressure, String wind) {
        prefs.edit().putString("temperature", temperature).putString("pressure", pressure).putString("wind", wind).commit();
    }

    @Test
    public void hourlyRowConvertsKelvinHectopascalAndMetresPerSecond() {
        // 300 K is 26.85 °C, shown rounded as "27"; 1000 hPa times 0.75 gives 750.0 mmHg; 10 m/s
        // times 3.6 gives 36.0 km/h.
        setUnits("celsius", "mmHg", "km/h");
        View row = hourlyRow();
        assertEquals("27 °C", text(row, R.id.temperature));
        assertEquals("750.0 mmHg", text(row, R.id.pressure_forecast));
        assertEquals("36.0 km/h", text(row, R.id.wind_speed));

        setUnits("fahrenheit", "inHg", "miles/h");
        row = hourlyRow();
        // 300 K is 80.33 °F, shown with one decimal while Celsius above has none; 10 m/s is about
        // 22.37 miles/h, shown as 22.4.
        assertEquals("80.3 °F", text(row, R.id.temperature));
        assertEquals("29.61 inHg", text(row, R.id.pressure_forecast));
        assertEquals("22.4 miles/h", text(row, R.id.wind_speed));

        setUnits("celsius", "atm", "m/s");
        row = hourlyRow();
        // 1000 / 1013.25 is about 0.987 atm, shown with two decimals.
        assertEquals("0.99 atm", text(row, R.id.pressure_forecast));
        assertEquals("10.0 m/s", text(row, R.id.wind_speed));
        assertEquals("20 %", text(row, R.id.claudiness));
    }

    @Test
    public void hourlyRowFollowsTheDateFormatAndTheClockSetting() {
        // The "data" value picks a layout rather than serving as a date pattern, since "MM" here
        // yields "Jan"; noon UTC keeps the date on 1 January in any zone less than twelve hours
        // from UTC.
        prefs.edit().putString("data", "MM, dd E, YYYY").putBoolean("hour_format", true).commit();
        View row = hourlyRow();
        assertEquals("Jan, 01 Thu, 1970", text(row, R.id.date));
        // Only the shape of the time is checked, because the hour depends on the time zone; true
        // gives a 24-hour form and false adds AM or PM.
        assertTrue(text(row, R.id.time).matches("\\d\\d:\\d\\d"));

        // An unknown format value falls back to day, month, weekday and year.
        prefs.edit().putString("data", "unknown").putBoolean("hour_format", false).commit();
        row = hourlyRow();
        assertEquals("01 Jan, Thu, 1970", text(row, R.id.date));
        assertTrue(text(row, R.id.time).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void dailyRowConvertsTheUnitsAndFollowsTheDateFormat() {
        setUnits("celsius", "kPa", "m/s");
        prefs.edit().putString("data", "E, dd MMM, YYYY").commit();
        View row = dailyRow();
        assertEquals("20 °C", text(row, R.id.temperature_days));
        assertEquals("10 °C", text(row, R.id.value_morning_temp));
        // 1013.25 hPa is 101.325 kPa, shown with one decimal.
        assertEquals("101.3 kPa", text(row, R.id.pressure_day));
        // For this format the expected text ends with a space.
        assertEquals("Thu, 01 Jan, 1970 ", text(row, R.id.date_days));

        setUnits("fahrenheit", "mmHg", "m/s");
        prefs.edit().putString("data", "dd MMM, E").commit();
        row = dailyRow();
        // 293.15 K and 278.15 K are 20 °C and 5 °C, that is 68.0 °F and 41.0 °F.
        assertEquals("68.0 °F", text(row, R.id.temperature_days));
        assertEquals("41.0 °F", text(row, R.id.value_night_temp));
        // 1013.25 times 0.75 is exactly 759.9375, shown unrounded in mmHg.
        assertEquals("759.9375 mmHg", text(row, R.id.pressure_day));
        assertEquals("01 Jan, Thu", text(row, R.id.date_days));
    }
}
