/*
 * Lets the player choose single or online play for one topic. newInstance stores the topic id in
 * the fragment arguments, onCreate reads it back, and each button forwards it as the "topic_id"
 * extra to the activity it starts. After starting that activity, each button asks the host to
 * switch back to the Home fragment, so the host must be a Quiz activity or the cast fails.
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
import norrelio.GuessWhat352.activity.FindOnlinePlayer;
import norrelio.GuessWhat352.activity.PlaySingle;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

public class PlayNowMode extends Fragment {

    /**
     * Stays "" if the argument is absent, and that empty value is what the started activity then
     * receives.
     */
    String TOPIC_ID = "";
    SharedPreferences file;
    SharedPreferences.Editor edit;

    Button playOnlineBtn, playSingleBtn;

    /**
     * Putting the id in the arguments bundle rather than a field lets it survive when the fragment
     * is recreated.
     */
    public static PlayNowMode newInstance(String topic_id) {
        PlayNowMode contentFragment = new PlayNowMode();
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", topic_id);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so the id is set before onCreateView wires the buttons that send it.
        TOPIC_ID = getArguments().getString("topic_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment layout
        View rootView = inflater.inflate(R.layout.fragment_play_now_mode, container, false);

        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();


        playSingleBtn = (Button) rootView.findViewById(R.id.playSingleBtn);
        playOnlineBtn = (Button) rootView.findViewById(R.id.playOnlineBtn);

        playSingleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PlaySingle.class);
                // The extra key "topic_id" is the same in both buttons, so both receiving
                // activities look up one name.
                i.putExtra("topic_id", TOPIC_ID);
                startActivity(i);

                // The cast assumes this fragment is hosted by Quiz; Home is swapped in right after
                // the new activity starts.
                Quiz HomeActivity= (Quiz)getActivity();
                HomeActivity.addFragment(Home.newInstance(), "Home", false, true);
            }
        });

        playOnlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), FindOnlinePlayer.class);
                i.putExtra("topic_id", TOPIC_ID);
                startActivity(i);

                Quiz HomeActivity= (Quiz)getActivity();
                HomeActivity.addFragment(Home.newInstance(), "Home", false, true);
            }
        });

        return rootView;
    }
}
