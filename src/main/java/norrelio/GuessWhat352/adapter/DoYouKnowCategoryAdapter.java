/*
 * Lists categories by name and passes the id of a tapped category to the activity given to the
 * constructor, which must implement OnCategorySelected. Each row plays the hyperspace animation
 * whenever it is built.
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
import norrelio.GuessWhat352.model.DoYouKnowCategory;

import java.util.ArrayList;

public class DoYouKnowCategoryAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater=null;
	
	ArrayList<DoYouKnowCategory> DO_YOU_KNOW_CATEGORY;
	
	public DoYouKnowCategoryAdapter(Activity inputActivity, ArrayList<DoYouKnowCategory> DO_YOU_KNOW_CATEGORY){
		this.activity = inputActivity;
		
		this.DO_YOU_KNOW_CATEGORY = DO_YOU_KNOW_CATEGORY;
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		return DO_YOU_KNOW_CATEGORY.size();
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Because a fresh row is inflated every time, the animation replays whenever a row is
		// rebuilt, including when scrolling back to it.
		View vi = inflater.inflate(R.layout.listview_do_you_know_category, null);
		
		TextView categoryNameTxt = (TextView) vi.findViewById(R.id.categoryNameTxt);
		categoryNameTxt.setText(DO_YOU_KNOW_CATEGORY.get(position).getName());
		
		Animation hyperspace = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
		vi.startAnimation(hyperspace);
		
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the activity does not implement OnCategorySelected, the cast throws, the
				// exception is printed, and the tap has no effect.
				try{
					((OnCategorySelected) activity).OnCategorySelected(DO_YOU_KNOW_CATEGORY.get(position).getId());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		return vi;
	}
	
	/**
	 * The host activity implements this callback, which receives the chosen category's id string.
	 */
	public interface OnCategorySelected {
        public void OnCategorySelected(String category_id);
    }
}
