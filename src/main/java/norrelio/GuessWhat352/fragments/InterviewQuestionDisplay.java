/*
 * Shows one category's questions as swipeable pages. onCreate reads the category id and start
 * position from the arguments. onCreateView loads that category's questions from InterviewDatabase
 * into INTERVIEW_QUESTION, attaches a FragmentStatePagerAdapter and moves to the start position.
 * The adapter takes its count from the list and builds each page through page(), which subclasses
 * override to change the page type.
 */
package norrelio.GuessWhat352.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.database.InterviewDatabase;
import norrelio.GuessWhat352.model.InterviewQuestion;

import java.util.ArrayList;

/**
 * Pages through the questions of one category, opened at the tapped question.
 */
public class InterviewQuestionDisplay extends Fragment {

    ViewPager viewPager;
    ArrayList<InterviewQuestion> INTERVIEW_QUESTION;
    String CATEGORY_ID = "";
    int POSITION = 0;

    public static InterviewQuestionDisplay newInstance(String category_id, int position) {
        InterviewQuestionDisplay contentFragment = new InterviewQuestionDisplay();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", category_id);
        bundle.putInt("position", position);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CATEGORY_ID = getArguments().getString("category_id", "");
        POSITION = getArguments().getInt("position", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interview_question_display, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.interviewViewPager);

        // The list must be filled before the adapter is set, because getCount reads it.
        INTERVIEW_QUESTION = new ArrayList<InterviewQuestion>();
        INTERVIEW_QUESTION.addAll(new InterviewDatabase(getActivity()).GET_QUESTION(CATEGORY_ID));

        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // Set after the adapter, so the position refers to the loaded pages.
        viewPager.setCurrentItem(POSITION);

        // An empty listener makes the root consume taps so they do not reach the screen beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return rootView;
    }

    /**
     * The page factory; InterviewMcqQuestionDisplay overrides it to return its own page type.
     */
    Fragment page(InterviewQuestion question) {
        return new InterviewQuestionDisplayPager(question);
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return page(INTERVIEW_QUESTION.get(position));
        }

        @Override
        public int getCount() {
            return INTERVIEW_QUESTION.size();
        }
    }
}
