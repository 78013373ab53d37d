package android.support.v4.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its short name, handing on to r7's Fragment.
 */
public class k extends Fragment {

    /**
     * The short name of onCreateView.
     */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /**
     * The short name of getActivity.
     */
    public final FragmentActivity i() {
        return getActivity();
    }

    public void a() {
    }
}
