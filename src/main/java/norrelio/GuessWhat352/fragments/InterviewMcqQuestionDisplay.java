/*
 * Reuses InterviewQuestionDisplay's database lookup and pager, overriding only page() so that each
 * question is shown by InterviewMcqQuestionDisplayPager. newInstance stores the same category id
 * and start position arguments.
 */
package norrelio.GuessWhat352.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import norrelio.GuessWhat352.model.InterviewQuestion;

/**
 * Pages through the MCQ questions of one category, opened at the tapped question.
 */
public class InterviewMcqQuestionDisplay extends InterviewQuestionDisplay {

    public static InterviewMcqQuestionDisplay newInstance(String category_id, int position) {
        InterviewMcqQuestionDisplay contentFragment = new InterviewMcqQuestionDisplay();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", category_id);
        bundle.putInt("position", position);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    Fragment page(InterviewQuestion question) {
        // The parent's adapter calls this for each position it builds.
        return new InterviewMcqQuestionDisplayPager(question);
    }
}
