/*
 * Shows the text of each multiple-choice interview question as a list row. A tap asks the hosting
 * InterviewMcq activity to push an InterviewMcqQuestionDisplay fragment for this adapter's
 * category and the tapped row position. The activity passed in must be an InterviewMcq, or the
 * click throws a ClassCastException.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.InterviewMcq;
import norrelio.GuessWhat352.fragments.InterviewMcqQuestionDisplay;
import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.utils.TAG;

import java.util.ArrayList;

public class InterviewMcqQuestionAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<InterviewQuestion> INTERVIEW_QUESTION;
    /**
     * The "0" default is always overwritten by the constructor's argument.
     */
    String CATEGORY_ID = "0";
    private LayoutInflater inflater = null;

    public InterviewMcqQuestionAdapter(Activity inputActivity, ArrayList<InterviewQuestion> INTERVIEW_QUESTION, String CATEGORY_ID) {
        activity = inputActivity;
        this.INTERVIEW_QUESTION = INTERVIEW_QUESTION;
        this.CATEGORY_ID = CATEGORY_ID;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return INTERVIEW_QUESTION.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the question; callers index INTERVIEW_QUESTION
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call with convertView ignored, and each row plays the
        // hyperspace animation.
        View vi = inflater.inflate(R.layout.listview_interview_question, null);

        TextView questionTxt = (TextView) vi.findViewById(R.id.questionTxt);

        questionTxt.setText(INTERVIEW_QUESTION.get(position).getQuestion());

        Animation hyperspace = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
        vi.startAnimation(hyperspace);

        // Only the category id and the position are passed on. Position is the captured final
        // parameter, so each row's listener keeps its own index.
        vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((InterviewMcq) activity).addFragment(InterviewMcqQuestionDisplay.newInstance(CATEGORY_ID, position), TAG.INTERVIEW_QUESTION, true, false);
            }
        });

        return vi;
    }
}
