package norrelio.GuessWhat352.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import norrelio.GuessWhat352.R;

/**
 * Store section of Quiz: a plain screen with its heading.
 */
public class Store extends Fragment {

    /**
     * Creates the fragment with no arguments Bundle. The screen keeps no state of its own.
     */
    public static Store newInstance() {
        return new Store();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the view itself. container only
        // supplies layout params.
        View rootView = inflater.inflate(R.layout.fragment_store, container, false);

        // An empty click listener makes the root consume taps so they do not reach Home beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rootView;
    }
}
