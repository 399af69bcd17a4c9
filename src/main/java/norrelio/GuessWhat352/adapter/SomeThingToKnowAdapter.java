/*
 * Shows title-and-description rows of facts, placing a colored line on the left of even rows and
 * on the right of odd rows. Line colors cycle through a fixed table of six resources by position,
 * and even and odd rows play different slide animations as they are built.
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
import norrelio.GuessWhat352.model.SomeThingToKnow;

import java.util.ArrayList;

public class SomeThingToKnowAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;

	/**
	 * The caller's list is held as given and supplies each row's title and description.
	 */
	ArrayList<SomeThingToKnow> SOME_THING_TO_KNOW;

	public SomeThingToKnowAdapter(Activity activity, ArrayList<SomeThingToKnow> SOME_THING_TO_KNOW) {

		this.activity = activity;
		this.SOME_THING_TO_KNOW = SOME_THING_TO_KNOW;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return SOME_THING_TO_KNOW.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public interface OnCategorySelected {
		void OnCategorySelected(String categoryId);

	}

	/**
	 * The rows take the six colors in turn.
	 */
	int color[] = { R.color.yellow, R.color.voilet, R.color.red, R.color.green, R.color.blue, R.color.orange };

	/**
	 * A fresh row is inflated on every call, so the animation plays each time a row is built.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.listview_some_thing_to_know, null);

		View leftLine = vi.findViewById(R.id.leftLine);
		View rightLine = vi.findViewById(R.id.rightLine);

		TextView titleTxt = (TextView) vi.findViewById(R.id.titleTxt);
		TextView descriptionTxt = (TextView) vi.findViewById(R.id.descriptionTxt);

		titleTxt.setText(SOME_THING_TO_KNOW.get(position).getTitle());
		descriptionTxt.setText(SOME_THING_TO_KNOW.get(position).getDescription());

		// Even positions show only the left line and odd positions only the right line.
		if (position % 2 == 0) {

			leftLine.setVisibility(View.VISIBLE);
			rightLine.setVisibility(View.GONE);
			// Example: position 7 uses color[1], voilet; position 5 uses color[5], orange.
			leftLine.setBackgroundResource(color[position % color.length]);
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slidex__100_0);
			vi.startAnimation(animation);

		} else {
			leftLine.setVisibility(View.GONE);
			rightLine.setVisibility(View.VISIBLE);
			// position % 6 picks the color; for example, position 3 uses color[3], green, and
			// position 7 uses color[1], voilet.
			rightLine.setBackgroundResource(color[position % color.length]);
			// Odd rows play a different slide animation from even rows.
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slidex_100_0);
			vi.startAnimation(animation);
		}

		return vi;
	}

}
