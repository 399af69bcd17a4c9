/*
 * Shows a single interview MCQ question as one page: the question, its category name, up to five
 * options, a correct answer and a reference. The question is passed to the one-argument
 * constructor, which also stores it in the fragment's arguments. onCreateView reads it back from
 * those arguments, so a fragment the system recreates through the empty constructor still finds
 * it. The answer and reference sections start collapsed, each show/hide button pair swaps which of
 * two layouts is visible, and any empty field hides its row.
 */
package norrelio.GuessWhat352.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

public class InterviewMcqQuestionDisplayPager extends Fragment {

    LinearLayout answer1Layout, answer2Layout, answer3Layout, answer4Layout, answer5Layout
            , correctanswerLayout, refrenceiLayout;
    TextView answer1Txt, answer2Txt, answer3Txt, answer4Txt, answer5Txt, correct_answer_Txt, refrenceiTxt;

    SharedPreferences file;
    SharedPreferences.Editor edit;
    TextView categoryText, questionTxt, ans_1;
    RelativeLayout showAnswerLayout, showrefiLayout;
    LinearLayout hideAnswerLayout, hiderefiLayout;
    Button showAnswerBtn, hideAnswerBtn, showrefiBtn, hiderefiBtn;
    /**
     * The value set by the constructor is replaced in onCreateView by the copy in the arguments. A
     * page therefore needs a "question" argument before its view is built; the empty constructor
     * alone sets none.
     */
    InterviewQuestion QUESTION;

    /**
     * The system rebuilds the fragment through this constructor; onCreateView then reads QUESTION
     * back from the arguments.
     */
    public InterviewMcqQuestionDisplayPager() {

    }


    public InterviewMcqQuestionDisplayPager(InterviewQuestion question) {
        QUESTION = question;
        Bundle bundle = new Bundle();
        // putSerializable accepts only a Serializable value, so this compiles only because
        // InterviewQuestion implements Serializable.
        bundle.putSerializable("question", question);
        setArguments(bundle);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.viewpager_interview_mcq_question, container, false);
        QUESTION = (InterviewQuestion) getArguments().getSerializable("question");


        categoryText = (TextView) rootView.findViewById(R.id.categoryText);
        questionTxt = (TextView) rootView.findViewById(R.id.questionTxt);
        answer1Txt = (TextView) rootView.findViewById(R.id.answer1Txt);
        answer2Txt = (TextView) rootView.findViewById(R.id.answer2Txt);
        answer3Txt = (TextView) rootView.findViewById(R.id.answer3Txt);
        answer4Txt = (TextView) rootView.findViewById(R.id.answer4Txt);
        answer5Txt = (TextView) rootView.findViewById(R.id.answer5Txt);
        correct_answer_Txt = (TextView) rootView.findViewById(R.id.correct_answer_Txt);
        refrenceiTxt = (TextView) rootView.findViewById(R.id.refrenceiTxt);
        ans_1 = (TextView) rootView.findViewById(R.id.ans_1);

        showAnswerLayout = (RelativeLayout) rootView.findViewById(R.id.showAnswerLayout);
        showrefiLayout = (RelativeLayout) rootView.findViewById(R.id.showrefiLayout);
        hideAnswerLayout = (LinearLayout) rootView.findViewById(R.id.hideAnswerLayout);
        hiderefiLayout = (LinearLayout) rootView.findViewById(R.id.hiderefiLayout);


        answer1Layout = (LinearLayout) rootView.findViewById(R.id.answer1Layout);
        answer2Layout = (LinearLayout) rootView.findViewById(R.id.answer2Layout);
        answer3Layout = (LinearLayout) rootView.findViewById(R.id.answer3Layout);
        answer4Layout = (LinearLayout) rootView.findViewById(R.id.answer4Layout);
        answer5Layout = (LinearLayout) rootView.findViewById(R.id.answer5Layout);
        correctanswerLayout = (LinearLayout) rootView.findViewById(R.id.correctanswerLayout);
        refrenceiLayout = (LinearLayout) rootView.findViewById(R.id.refrenceLayout);
        showAnswerBtn = (Button) rootView.findViewById(R.id.showAnswerBtn);
        // Both show buttons get the top-bar background in code here rather than from the layout.
        showAnswerBtn.setBackgroundResource(R.drawable.interview_mcq_top_bar_bg);
        hideAnswerBtn = (Button) rootView.findViewById(R.id.hideAnswerBtn);
        showrefiBtn = (Button) rootView.findViewById(R.id.showrefiBtn);
        showrefiBtn.setBackgroundResource(R.drawable.interview_mcq_top_bar_bg);
        hiderefiBtn = (Button) rootView.findViewById(R.id.hiderefiBtn);
        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();


        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Each button in a pair hides its own layout and reveals the other one, so exactly one of
        // showAnswerLayout and hideAnswerLayout is visible at a time. The reference pair below
        // works the same way.
        showAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerLayout.setVisibility(View.GONE);
                hideAnswerLayout.setVisibility(View.VISIBLE);
            }
        });

        hideAnswerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerLayout.setVisibility(View.VISIBLE);
                hideAnswerLayout.setVisibility(View.GONE);
            }
        });

        showrefiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showrefiLayout.setVisibility(View.GONE);
                hiderefiLayout.setVisibility(View.VISIBLE);
            }
        });

        hiderefiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showrefiLayout.setVisibility(View.VISIBLE);
                hiderefiLayout.setVisibility(View.GONE);
            }
        });

        // Both sections are reset to collapsed every time the view is built. An expanded answer or
        // reference is therefore not kept when the page's view is recreated.
        showAnswerLayout.setVisibility(View.VISIBLE);
        hideAnswerLayout.setVisibility(View.GONE);

        showrefiLayout.setVisibility(View.VISIBLE);
        hiderefiLayout.setVisibility(View.GONE);




        questionTxt.setText(QUESTION.getQuestion());
        categoryText.setText(QUESTION.getName());

        // TextUtils.isEmpty is true for both null and an empty string. A question with only three
        // options therefore shows three rows, and the rows for options four and five are GONE.
        if (!TextUtils.isEmpty(QUESTION.getAnswer_1())) {
            answer1Layout.setVisibility(View.VISIBLE);
            answer1Txt.setText(QUESTION.getAnswer_1());
        } else {
            answer1Layout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(QUESTION.getAnswer_2())) {
            answer2Layout.setVisibility(View.VISIBLE);
            answer2Txt.setText(QUESTION.getAnswer_2());
        } else {
            answer2Layout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(QUESTION.getAnswer_3())) {
            answer3Layout.setVisibility(View.VISIBLE);
            answer3Txt.setText(QUESTION.getAnswer_3());
        } else {
            answer3Layout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(QUESTION.getAnswer_4())) {
            answer4Layout.setVisibility(View.VISIBLE);
            answer4Txt.setText(QUESTION.getAnswer_4());
        } else {
            answer4Layout.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(QUESTION.getAnswer_5())) {
            answer5Layout.setVisibility(View.VISIBLE);
            answer5Txt.setText(QUESTION.getAnswer_5());
        } else {
            answer5Layout.setVisibility(View.GONE);
        }

        // Only the correct-answer row is hidden when there is no correct answer; the show/hide
        // answer controls remain.
        if (!TextUtils.isEmpty(QUESTION.getCorrect_answer())) {
            correctanswerLayout.setVisibility(View.VISIBLE);
            correct_answer_Txt.setText(QUESTION.getCorrect_answer());
        } else {
            correctanswerLayout.setVisibility(View.GONE);
        }

        // This must run after the reset above, because it overrides the VISIBLE set there. With no
        // reference, both reference layouts end up GONE, so the section disappears entirely.
        if (!TextUtils.isEmpty(QUESTION.getRefrence())) {
            showrefiLayout.setVisibility(View.VISIBLE);
            refrenceiTxt.setText(QUESTION.getRefrence());
        } else {
            showrefiLayout.setVisibility(View.GONE);
        }
        return rootView;
    }
}
