/*
 * Adapts a list of Language objects for a Spinner. getView and getDropDownView both delegate to
 * getCustomView, so the closed selection and every drop-down row show the language's getName value
 * in the same layout.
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
import norrelio.GuessWhat352.model.Language;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each language name, for the closed view and the drop-down rows.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<Language> {
	/**
	 * The same list that is handed to the superclass; positions index straight into it.
	 */
	private ArrayList<Language> LANGUAGE_LIST;
	LayoutInflater inflater;

	public LanguageSpinnerAdapter(Activity activity, int textViewResourceId, ArrayList<Language> LANGUAGE_LIST) {
		super(activity, textViewResourceId, LANGUAGE_LIST);
		this.LANGUAGE_LIST = LANGUAGE_LIST;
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
		// Inflates a new spinner_language_list row on each call and sets its textView to the name
		// of the Language at position.
		View row = inflater.inflate(R.layout.spinner_language_list, parent, false);
		TextView textView = (TextView) row.findViewById(R.id.textView);
		textView.setText(LANGUAGE_LIST.get(position).getName());
		return row;
	}
}
