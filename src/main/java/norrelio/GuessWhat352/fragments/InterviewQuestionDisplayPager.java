/*
 * Shows one InterviewQuestion as a page: the category name, the question text, up to five answers
 * and a reference. Each answer row appears only when its text is non-empty. The question is read
 * back from the fragment arguments in onCreateView, so a page the system rebuilds shows the same
 * data. Answers and reference start collapsed behind show buttons. Four click listeners swap each
 * show/hide layout pair so that one of the pair is visible at a time.
 */
package norrelio.GuessWhat352.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

public class InterviewQuestionDisplayPager extends Fragment {
	TextView categoryText, questionTxt, answer1Txt, answer2Txt,answer3Txt,answer4Txt,answer5Txt,refrenceiTxt,ans_1;
	InterviewQuestion QUESTION;
	SharedPreferences file;
	SharedPreferences.Editor edit;
	Button showAnswerBtn,hideAnswerBtn,showrefiBtn,hiderefiBtn;
	LinearLayout answer1Layout, answer2Layout, answer3Layout, answer4Layout, answer5Layout, refrenceiLayout, hideAnswerLayout, hiderefiLayout;
	RelativeLayout showAnswerLayout, showrefiLayout;

	/**
	 * Fragments need a public no-argument constructor for the framework to re-create them;
	 * QUESTION stays null here until onCreateView reads the arguments.
	 */
	public InterviewQuestionDisplayPager() {

	}

	/**
	 * The question also goes into the arguments, so a fragment the system recreates through the
	 * no-argument constructor reads it back in onCreateView.
	 */
	public InterviewQuestionDisplayPager(InterviewQuestion question) {
		QUESTION = question;
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.viewpager_interview_question,	container, false);
		// This replaces whatever the constructor stored with the copy from the arguments; a
		// fragment built through the no-argument constructor without arguments makes
		// getArguments() return null and this line throw.
		QUESTION = (InterviewQuestion) getArguments().getSerializable("question");
		
		categoryText = (TextView) rootView.findViewById(R.id.categoryText);
		questionTxt = (TextView) rootView.findViewById(R.id.questionTxt);
		answer1Txt = (TextView) rootView.findViewById(R.id.answer1Txt);
		answer2Txt = (TextView) rootView.findViewById(R.id.answer2Txt);
		answer3Txt = (TextView) rootView.findViewById(R.id.answer3Txt);
		answer4Txt = (TextView) rootView.findViewById(R.id.answer4Txt);
		answer5Txt = (TextView) rootView.findViewById(R.id.answer5Txt);
		refrenceiTxt= (TextView) rootView.findViewById(R.id.refrenceiTxt);
		ans_1= (TextView) rootView.findViewById(R.id.ans_1);
		
		showAnswerLayout = (RelativeLayout) rootView.findViewById(R.id.showAnswerLayout);
		showrefiLayout = (RelativeLayout) rootView.findViewById(R.id.showrefiLayout);
		hideAnswerLayout = (LinearLayout) rootView.findViewById(R.id.hideAnswerLayout);
		hiderefiLayout =(LinearLayout)rootView.findViewById(R.id.hiderefiLayout);
	
		answer1Layout = (LinearLayout) rootView.findViewById(R.id.answer1Layout);
		answer2Layout = (LinearLayout) rootView.findViewById(R.id.answer2Layout);
		answer3Layout = (LinearLayout) rootView.findViewById(R.id.answer3Layout);		
		answer4Layout = (LinearLayout) rootView.findViewById(R.id.answer4Layout);
		answer5Layout= (LinearLayout) rootView.findViewById(R.id.answer5Layout);
		refrenceiLayout= (LinearLayout) rootView.findViewById( R.id.refrenceLayout);
		
		showAnswerBtn= (Button)rootView.findViewById(R.id.showAnswerBtn);
		hideAnswerBtn= (Button)rootView.findViewById(R.id.hideAnswerBtn);
		showrefiBtn= (Button) rootView.findViewById(R.id.showrefiBtn);
		hiderefiBtn= (Button) rootView.findViewById(R.id.hiderefiBtn);
		
		file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE,Context.MODE_PRIVATE);
		edit = file.edit();
		
		rootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});

		// Answer pair: show hides showAnswerLayout and reveals hideAnswerLayout, and the hide
		// button below reverses it, so after any click exactly one of the two is visible.
		showAnswerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAnswerLayout.setVisibility(View.GONE);
				hideAnswerLayout.setVisibility(View.VISIBLE);

			}
		});
		
		hideAnswerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAnswerLayout.setVisibility(View.VISIBLE);
				hideAnswerLayout.setVisibility(View.GONE);

			}
		});
		
		// The same swap is applied to the reference pair, showrefiLayout and hiderefiLayout.
		showrefiBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		showrefiLayout.setVisibility(View.GONE);
		hiderefiLayout.setVisibility(View.VISIBLE);

			}
		});
		
		hiderefiBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
		showrefiLayout.setVisibility(View.VISIBLE);
		hiderefiLayout.setVisibility(View.GONE);

			}
		});
		// Both pairs start collapsed. This reset must come before the reference check below, which
		// may then set showrefiLayout to GONE.
		showAnswerLayout.setVisibility(View.VISIBLE);
		hideAnswerLayout.setVisibility(View.GONE);
		showrefiLayout.setVisibility(View.VISIBLE);
		hiderefiLayout.setVisibility(View.GONE);

		questionTxt.setText(QUESTION.getQuestion());
		categoryText.setText(QUESTION.getName());
		
		// TextUtils.isEmpty treats both null and "" as empty. For example, answer_1 "A" with a
		// null answer_2 shows row 1 with "A" and removes row 2 from the layout with GONE.
		if(!TextUtils.isEmpty(QUESTION.getAnswer_1())){	
		answer1Layout.setVisibility(View.VISIBLE);
		answer1Txt.setText(QUESTION.getAnswer_1());
		}
		else{
			answer1Layout.setVisibility(View.GONE);
			}
		
		
			if(!TextUtils.isEmpty(QUESTION.getAnswer_2())){
		answer2Layout.setVisibility(View.VISIBLE);
		answer2Txt.setText(QUESTION.getAnswer_2());
		}
		else{
			answer2Layout.setVisibility(View.GONE);
		}

			// The shared label ans_1 reads "Answer" whichever rows end up visible.
			ans_1.setText("Answer");
			
				if(!TextUtils.isEmpty(QUESTION.getAnswer_3())){
		answer3Layout.setVisibility(View.VISIBLE);
		answer3Txt.setText(QUESTION.getAnswer_3());
		}
		else{
			answer3Layout.setVisibility(View.GONE);
		}

			ans_1.setText("Answer");
			
				if(!TextUtils.isEmpty(QUESTION.getAnswer_4())){
		answer4Layout.setVisibility(View.VISIBLE);
		answer4Txt.setText(QUESTION.getAnswer_4());
		}
		else{
			answer4Layout.setVisibility(View.GONE);
		}
				ans_1.setText("Answer");
						
						if(!TextUtils.isEmpty(QUESTION.getAnswer_5())){
			answer5Layout.setVisibility(View.VISIBLE);
			answer5Txt.setText(QUESTION.getAnswer_5());
			}
			else{
				answer5Layout.setVisibility(View.GONE);
			}
						
			
			// With no reference, showrefiLayout is removed and hiderefiLayout stays GONE from the
			// reset above, so neither the show button nor the reference appears. With a reference,
			// its text is set now and the show button stays available.
			if(!TextUtils.isEmpty(QUESTION.getRefrence())){
				showrefiLayout.setVisibility(View.VISIBLE);
				refrenceiTxt.setText(QUESTION.getRefrence());
				}
				else{
					showrefiLayout.setVisibility(View.GONE);
				}
		
		
				
				return rootView;
	}

}
