/*
 * Shows the hourly forecast list. a inflates the layout, wires swipe-to-refresh to
 * MainActivity.refreshWeather, and builds HourlyForecastAdapter from nine arrays read from
 * MainActivity's static getters.
 */
package fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.a.k;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.weather.HourlyForecastAdapter;
import aw.animew.MainActivity;
import aw.animew.R;

public class OneHourFragment extends k {
    /**
     * Holds the view from the latest call of a, and each call replaces it.
     */
    private View rootView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_hour, container, false);//разметка фрагмента

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeColors(Color.BLACK, Color.MAGENTA, Color.CYAN, Color.GREEN);
        // A pull asks the host, cast to MainActivity, to refresh the weather. This listener
        // rebuilds nothing itself.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) i()).refreshWeather();
            }
        });

        //Adapter for screen
        HourlyForecastAdapter hourlyForecastAdapter = new HourlyForecastAdapter(
                i(),
                MainActivity.getHourlyTemperatures(),
                MainActivity.getHourlyPressures(),
                MainActivity.getHourlyTimestamps(),
                MainActivity.getHourlyHumidities(),
                MainActivity.getHourlyWindSpeeds(),
                MainActivity.getHourlyDescriptions(),
                MainActivity.getHourlyIcons(),
                MainActivity.getHourlyWindDirections(),
                MainActivity.getHourlyCloudiness()
        );

        // The adapter is built even if this lookup finds nothing. The null check then returns the
        // root view with no list attached instead of throwing.
        ListView listViewTodayHours = (ListView) rootView.findViewById(R.id.hours_weather_list);

        if (listViewTodayHours != null) {
            listViewTodayHours.setAdapter(hourlyForecastAdapter);
        }

        Log.d("OneHourFragment", "Recreate");
        return rootView;
    }

    /**
     * Adds nothing beyond the super call.
     */
    @Override
    public void a() {
        super.a();
    }
}
