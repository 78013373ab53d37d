/*
 * Inflates the moon layout without filling any views, and logs each time it is built.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.a.k;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import aw.animew.R;

public class MoonFragment extends k {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MoonFragment", "Recreate");
        // With attachToRoot false, adding the view is left to the caller.
        View rootView = inflater.inflate(R.layout.fragment_moon, container, false);//разметка фрагмента
        return rootView;
    }
}
