/*
 * Shows the daily forecast list. a inflates the layout, wires swipe-to-refresh to
 * MainActivity.refreshWeather, and feeds DailyForecastAdapter with nine arrays read from
 * MainActivity's static getters at that moment.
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

import app.weather.DailyForecastAdapter;
import aw.animew.MainActivity;
import aw.animew.R;

public class DaysFragment extends k {
    /**
     * Holds the view built by the latest call of a, and every call replaces it.
     */
    private View rootView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_days, container, false);//разметка фрагмента

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_days);
        swipeRefreshLayout.setColorSchemeColors(Color.BLACK, Color.MAGENTA, Color.CYAN, Color.GREEN);
        // A pull asks the host, cast to MainActivity, to refresh. This listener does not rebuild
        // the list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MainActivity) i()).refreshWeather();
            }
        });

        // The nine arrays are passed by position, so keep the order the constructor expects when
        // adding or moving one.
        DailyForecastAdapter dailyForecastAdapter = new DailyForecastAdapter(
                i(),
                MainActivity.getDailyDayTemperatures(),
                MainActivity.getDailyMorningTemperatures(),
                MainActivity.getDailyEveningTemperatures(),
                MainActivity.getDailyNightTemperatures(),
                MainActivity.getDailyPressures(),
                MainActivity.getDailyTimestamps(),
                MainActivity.getDailyHumidities(),
                MainActivity.getDailyDescriptions(),
                MainActivity.getDailyIcons()
        );

        ListView listViewDays = (ListView) rootView.findViewById(R.id.days_weather_list);
        listViewDays.setAdapter(dailyForecastAdapter);

        Log.d("DaysFragment", "Recreate");
        Log.d("DaysFragment", "Recreate");
        return rootView;
    }
}
