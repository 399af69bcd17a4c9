/*
 * Adapts a list of gender names for a Spinner. getView and getDropDownView both delegate to
 * getCustomView, so the closed selection and every drop-down row use the same layout and text.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import norrelio.GuessWhat352.R;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each gender name, for the closed view and the drop-down rows.
 */
public class GenderSpinnerAdapter extends ArrayAdapter<String> {
	/**
	 * The same list that is handed to the superclass; positions index straight into it.
	 */
	private ArrayList<String> GENDER_LIST;
	LayoutInflater inflater;

	public GenderSpinnerAdapter(Activity activity, int textViewResourceId, ArrayList<String> GENDER_LIST) {
		super(activity, textViewResourceId, GENDER_LIST);
		this.GENDER_LIST = GENDER_LIST;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// Inflates a new spinner_gender_list row on each call and sets its textView to the name at
		// position.
		View row = inflater.inflate(R.layout.spinner_gender_list, parent, false);
		TextView textView = (TextView) row.findViewById(R.id.textView);
		textView.setText(GENDER_LIST.get(position));
		return row;
	}
}
