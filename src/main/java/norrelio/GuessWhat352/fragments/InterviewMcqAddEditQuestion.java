package norrelio.GuessWhat352.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import norrelio.GuessWhat352.utils.URLS;

/**
 * Form that sends a new MCQ question, with its correct answer, for the category to the server.
 */
public class InterviewMcqAddEditQuestion extends InterviewAddEditQuestion {

    // The two other arguments are kept as the callers pass them; nothing reads them.
    public static InterviewMcqAddEditQuestion newInstance(String category_id, String type, String question_id) {
        // Must build this subclass rather than call the parent's newInstance, or the MCQ field and
        // endpoint would not apply.
        InterviewMcqAddEditQuestion contentFragment = new InterviewMcqAddEditQuestion();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", category_id);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Must run after super.onCreateView, which sets correctAnswerEdt; once visible,
        // AddQuestion also sends correct_answer.
        correctAnswerEdt.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    String url() {
        return URLS.ADD_INTERVIEW_MCQ_QUESTION;
    }
}
