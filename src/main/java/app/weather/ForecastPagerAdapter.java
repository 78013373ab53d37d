/*
 * Maps page positions to newly created objects: a(int) builds a CurrentWeatherFragment,
 * OneHourFragment, DaysFragment or MoonFragment for positions 0 to 3, and a() returns the count
 * passed to the constructor.
 */
package app.weather;

import android.support.v4.a.k;
import android.support.v4.a.p;
import android.support.v4.a.t;

import fragments.CurrentWeatherFragment;
import fragments.DaysFragment;
import fragments.MoonFragment;
import fragments.OneHourFragment;

public class ForecastPagerAdapter extends t {

    private int pageCount;

    public ForecastPagerAdapter(p fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public k a(int position) {
        // Positions outside 0 to 3 return null, so a count above four leaves the later positions
        // with nothing.
        k fragment = null;
        switch (position) {
            case 0:
                fragment = new CurrentWeatherFragment();
                break;
            case 1:
                fragment = new OneHourFragment();
                break;
            case 2:
                fragment = new DaysFragment();
                break;
            case 3:
                fragment = new MoonFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int a() {
        return pageCount;
    }
}
