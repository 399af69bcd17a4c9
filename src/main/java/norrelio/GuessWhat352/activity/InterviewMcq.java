/*
 * Runs the multiple-choice quiz screens as fragments in one frame, starting on the category
 * fragment, with a different top bar background and headings. Each fragment tag picks a heading in
 * setTitle, which addFragment calls before its transaction. Back stack entries are named by those
 * tags, so onBackPressed can restore the heading of whatever fragment becomes visible, and it
 * opens Main once the stack is empty.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.splunk.mint.Mint;

import norrelio.GuessWhat352.Main;
import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.fragments.InterviewMcqCategory;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.TAG;

public class InterviewMcq extends FragmentActivity {
		Activity activity;
		Button interviewBackBtn,interview_home_button;
		Dialog pDialog;
		FrameLayout contentFrame;
		RelativeLayout mainlayout;
		SharedPreferences file;
		SharedPreferences.Editor edit;
		TextView titleBarHeadingTxt;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_interview);
			Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);
			interviewBackBtn=(Button) findViewById(R.id.interviewBackBtn);
			contentFrame=(FrameLayout) findViewById(R.id.contentFrame);
			titleBarHeadingTxt=(TextView) findViewById(R.id.titleBarHeadingTxt);
			mainlayout=(RelativeLayout) findViewById(R.id.mainlayout);
			// The shared activity layout is reused here, so only this background marks the screen
			// as the multiple-choice variant.
			mainlayout.setBackgroundResource(R.drawable.interview_mcq_top_bar_bg);
			interview_home_button=(Button) findViewById(R.id.interview_home_button);
			activity=this;
			file=getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
			edit=file.edit();
			pDialog=new Dialog(activity,R.style.DialogTheme);
			pDialog.setContentView(R.layout.dialog_progress);
			// The progress dialog is fixed open against the back key and outside touches.
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			interviewBackBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			interview_home_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored link is fetched on each click; an empty string stands in when no
					// link is stored.
					String link_1=file.getString(SHARED_PREFERENCE.link_1, "");
					Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(link_1));
					startActivity(i);
					overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
					// Finishing after the launch removes this screen from the task.
					finish();
				}
			});
			// Recreated activities get their fragments back from the fragment manager, so the
			// first fragment is added only when there is no saved state.
			if (findViewById(R.id.contentFrame) != null) {
				if (savedInstanceState == null) {
					if (savedInstanceState == null) {
						// Passing false, true clears the stack and replaces the frame with no back
						// stack record.
						addFragment(InterviewMcqCategory.newInstance(),TAG.INTERVIEW_QUESTION_CATEGORY, false,true);
					}
				}
			}
		}
		/**
		 * Tags match case-insensitively; unknown names keep the current heading, and calling
		 * equalsIgnoreCase on a null name throws NullPointerException.
		 */
		public void setTitle(String name) {
			if (name.equalsIgnoreCase(TAG.INTERVIEW_QUESTION_CATEGORY)) {
				titleBarHeadingTxt.setVisibility(View.VISIBLE);
				titleBarHeadingTxt.setText("Structure Analysis MCQ'S");
			} else if(name.equalsIgnoreCase(TAG.INTERVIEW_QUESTIONS_LIST)){
				titleBarHeadingTxt.setVisibility(View.VISIBLE);
				titleBarHeadingTxt.setText("Structure Analysis MCQS LIST");
			} else if(name.equalsIgnoreCase(TAG.INTERVIEW_QUESTION)){
				titleBarHeadingTxt.setVisibility(View.VISIBLE);
				titleBarHeadingTxt.setText("Structure Analysis MCQ'S");
			} else if(name.equalsIgnoreCase(TAG.IMPROVE_QUESTION)){
				titleBarHeadingTxt.setVisibility(View.VISIBLE);
				titleBarHeadingTxt.setText("IMPROVE MCQ QUESTION");
			} else if(name.equalsIgnoreCase(TAG.ADD_INTERVIEW_QUESTION)){
				titleBarHeadingTxt.setVisibility(View.VISIBLE);
				titleBarHeadingTxt.setText("ADD MCQ QUESTION");
			} 
		}
		/**
		 * setTitle runs first, so a failed commit, which is only printed, still leaves the new
		 * heading. With addToBackStack true the fragment stacks on the current one and the entry
		 * is named className, e.g. TAG.ADD_INTERVIEW_QUESTION shows "ADD MCQ QUESTION"; with false
		 * it replaces the frame contents.
		 */
		public void addFragment(Fragment fragment, String className,
				Boolean addToBackStack, Boolean popBackStack) {
			setTitle(className);
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				if (popBackStack) {
					clearBackStack();
				}
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				if (addToBackStack) {
					fragmentTransaction.add(R.id.contentFrame, fragment);
					fragmentTransaction.addToBackStack(className);
				}else{
					fragmentTransaction.replace(R.id.contentFrame, fragment);
				}
				fragmentTransaction.commit();
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		public void clearBackStack() {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Since popBackStack is asynchronous the count does not drop mid-loop, so three
			// entries queue three pops.
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
				fragmentManager.popBackStack();
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Newer platforms deliver back to onBackPressed on their own, so only pre-Eclair
			// versions call it here, once per press.
			if (!((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK))) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					onBackPressed();
			}
			return super.onKeyDown(keyCode, event);
		}
		@Override
		public void onBackPressed() {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 0) {
				super.onBackPressed();
				// After the pop, an entry stack of INTERVIEW_QUESTIONS_LIST then
				// INTERVIEW_QUESTION leaves the list heading; an empty stack falls back to the
				// INTERVIEW_QUESTION tag.
				if (fragmentManager.getBackStackEntryCount() != 0)
					setTitle(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount()-1).getName());
				else
					setTitle(TAG.INTERVIEW_QUESTION);
			} else {
				Intent i=new Intent(this,Main.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
				finish();
			}
		}
	}
