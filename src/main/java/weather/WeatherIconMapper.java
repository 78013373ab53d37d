/*
 * A stateless lookup with no fields, so creating a new instance for each use, as MainActivity
 * does, costs only the allocation.
 */
package weather;

import aw.animew.R;

/**
 * Maps an OpenWeatherMap icon code such as "10d" to its drawable; an unknown code gives hz.
 */
public class WeatherIconMapper {

    public int getIconResource(String iconCode) {
        // Matching is exact and case-sensitive; a null code throws NullPointerException, as any
        // switch on a String does.
        switch (iconCode) {
            // Day and night codes share one drawable, except 01, 02 and 10, which have separate
            // day and night images.
            case "01d":
                return R.drawable.clear_day;
            case "01n":
                return R.drawable.clear_night;
            case "02d":
                return R.drawable.few_clouds_day;
            case "02n":
                return R.drawable.few_clouds_night;
            case "03d":
            case "03n":
                return R.drawable.scattered_clouds;
            case "04d":
            case "04n":
                return R.drawable.broken_clouds;
            case "09d":
            case "09n":
                return R.drawable.shower_rain;
            case "10d":
                return R.drawable.rain_day;
            case "10n":
                return R.drawable.rain_night;
            case "11d":
            case "11n":
                return R.drawable.thunderstorm;
            case "13d":
            case "13n":
                return R.drawable.snow;
            case "50d":
            case "50n":
                return R.drawable.mist;
            default:
                return R.drawable.hz;
        }
    }
}
