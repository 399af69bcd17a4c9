package norrelio.GuessWhat352.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.utils.TAG;

/**
 * Settings section of Quiz: a heading and a button that opens Profile.
 */
public class Settings extends Fragment {

    /**
     * Set in onCreateView and replaced each time the view is rebuilt, so it is null before the
     * first inflate.
     */
    Button profileBtn;

    /**
     * Creates the fragment with no arguments Bundle. All of its content comes from the layout.
     */
    public static Settings newInstance() {
        return new Settings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the view itself. Passing
        // container still gives the root its layout params.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        profileBtn = (Button) rootView.findViewById(R.id.profileBtn);

        // An empty click listener makes the root consume taps so they do not reach Home beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The cast needs the host activity to be Quiz. Any other host throws ClassCastException on
        // tap.
        profileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Quiz) getActivity()).selectItem(TAG.PROFILE);
            }
        });

        return rootView;
    }
}
