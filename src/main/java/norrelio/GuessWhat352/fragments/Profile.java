/*
 * Shows the profile screen with a logout button. Logout overwrites each stored identity and login
 * value with an empty string, sets LOGOUT to true and commits, then opens Login with a zoom
 * transition and finishes the current activity.
 */
package norrelio.GuessWhat352.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.Login;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

public class Profile extends Fragment {

    SharedPreferences file;
    SharedPreferences.Editor edit;
    Button logoutBtn;

    public static Profile newInstance() {
        return new Profile();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment layout
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();

        logoutBtn = (Button) rootView.findViewById(R.id.logoutBtn);

        // An empty listener makes the root clickable, so taps on blank areas stop here instead of
        // reaching views beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Keys are set to "" rather than removed, so readers that pass a default to
                // getString get "" and not their default.
                edit.putString(SHARED_PREFERENCE.LOGIN_WITH, "");
                edit.putString(SHARED_PREFERENCE.CONNECTED_WITH_GOOGLE, "");
                edit.putString(SHARED_PREFERENCE.CONNECTED_WITH_FACEBOOK, "");

                edit.putString(SHARED_PREFERENCE.USER_ID, "");
                edit.putString(SHARED_PREFERENCE.GOOGLE_ID, "");
                edit.putString(SHARED_PREFERENCE.FACEBOOK_ID, "");
                edit.putString(SHARED_PREFERENCE.TWITTER_ID, "");
                edit.putString(SHARED_PREFERENCE.EMAIL_ID, "");
                edit.putString(SHARED_PREFERENCE.NAME, "");
                edit.putString(SHARED_PREFERENCE.PROFILE_PIC, "");

                // Set alongside the cleared values in the same edit, so both land in one commit.
                edit.putBoolean(SHARED_PREFERENCE.LOGOUT, true);

                // commit writes synchronously, so Login reads the cleared values when it starts.
                edit.commit();

                Intent i = new Intent(getActivity(), Login.class);
                startActivity(i);
                // Called right after startActivity so the zoom animations apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);

                // Finishing the host stops Back from returning to the signed-in screens.
                getActivity().finish();
            }
        });

        return rootView;
    }
}
