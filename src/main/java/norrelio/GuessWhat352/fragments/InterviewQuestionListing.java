/*
 * Displays the questions of one category through InterviewQuestionAdapter and lets the user open
 * an add-question screen inside the Interview activity. newInstance stores the category id in the
 * arguments, and onCreate copies it into the static CATEGORY_ID. onCreateView then uses it to load
 * rows from InterviewDatabase.GET_QUESTION, configure the adapter and set the add button's
 * visibility.
 */
package norrelio.GuessWhat352.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.Interview;
import norrelio.GuessWhat352.adapter.InterviewMcqQuestionAdapter;
import norrelio.GuessWhat352.adapter.InterviewQuestionAdapter;
import norrelio.GuessWhat352.database.InterviewDatabase;
import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.TAG;
import norrelio.GuessWhat352.view.QuizProgressDialog;

import java.util.ArrayList;

public class InterviewQuestionListing extends Fragment {
	ListView interviewQuestionListView;
	InterviewQuestionAdapter interviewQuestionAdapter;
	InterviewMcqQuestionAdapter interviewMcqQuestionAdapter;
	ArrayList<InterviewQuestion> INTERVIEW_QUESTION;
	InterviewDatabase interviewDatabase;
	/**
	 * Static, so all instances hold one value, overwritten by each onCreate; the click handler
	 * below reads whatever id was stored most recently.
	 */
	public static String CATEGORY_ID="";
	Dialog pDialog;
	Button newQuestionBtn;
	SharedPreferences file;
	SharedPreferences.Editor edit;


	// Newinstance constructor for creating fragment with arguments
	public static InterviewQuestionListing newInstance(String category_id)
	{	
		InterviewQuestionListing contentFragment = new InterviewQuestionListing();
		Bundle bundle = new Bundle();
		bundle.putString("category_id", category_id);
		contentFragment.setArguments(bundle);
		return contentFragment;
	}
	
	
	// Store instance variables based on arguments passed
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
	    super.onCreate(savedInstanceState);
	    // This requires arguments, as newInstance provides; the "" default covers only a missing
	    // key.
	    CATEGORY_ID = getArguments().getString("category_id", "");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_interview_question_listing,container, false);
		
		interviewQuestionListView= (ListView)rootView.findViewById(R.id.interviewQuestionListView);
		newQuestionBtn=(Button)rootView.findViewById(R.id.newQuestionBtn);
		
		file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
	    edit = file.edit();
		pDialog= new QuizProgressDialog(getActivity(), R.style.DialogTheme);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		interviewDatabase= new InterviewDatabase(getActivity());
		INTERVIEW_QUESTION= new ArrayList<InterviewQuestion>();
		// Rows are loaded directly in onCreateView each time the view is built, and the adapter
		// also receives CATEGORY_ID.
		INTERVIEW_QUESTION.addAll(interviewDatabase.GET_QUESTION(CATEGORY_ID));
		
		interviewQuestionAdapter= new InterviewQuestionAdapter(getActivity(),INTERVIEW_QUESTION,CATEGORY_ID);
		interviewQuestionListView.setAdapter(interviewQuestionAdapter);
			
		// Only the exact id "0" hides the add button.
		if (CATEGORY_ID.equals("0")) {
			newQuestionBtn.setVisibility(View.GONE);
		}

		// A no-op listener still marks the root clickable, so touches on blank areas stop at this
		// fragment instead of passing to views underneath.
		rootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		
			}
		});
		
		// The cast requires the hosting activity to be Interview; the id and the two fixed strings
		// are passed to InterviewAddEditQuestion.newInstance unchanged.
		newQuestionBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			((Interview) getActivity()).addFragment(InterviewAddEditQuestion.newInstance(CATEGORY_ID,"1","0"), TAG.ADD_INTERVIEW_QUESTION, true, false);
				
			}
		});
		
		return rootView;
	}
}
