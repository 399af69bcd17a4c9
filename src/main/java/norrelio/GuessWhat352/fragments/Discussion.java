package norrelio.GuessWhat352.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import norrelio.GuessWhat352.R;

/**
 * Discussion section of Quiz: a plain screen with its heading.
 */
public class Discussion extends Fragment {

    /**
     * Takes no arguments; the fragment reads none.
     */
    public static Discussion newInstance() {
        return new Discussion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_discussion, container, false);

        // An empty click listener makes the root consume taps so they do not reach Home beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rootView;
    }
}
