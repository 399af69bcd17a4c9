/*
 * Spinner adapter that shows each country's name and flag. The same row layout and binding serve
 * both the closed spinner and its drop-down, and flags load through the ImageLoader the caller
 * passes in.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends ArrayAdapter<String> {
	private Activity activity;
	private ArrayList<Country> COUNTRY_LIST;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	/**
	 * The list is untyped here but is read as Country objects in getCustomView, so any other
	 * element type fails with ClassCastException there.
	 */
	public CountrySpinnerAdapter(Activity activity, int textViewResourceId, ArrayList COUNTRY_LIST, ImageLoader imageLoader) {
		super(activity, textViewResourceId, COUNTRY_LIST);
		this.activity = activity;
		this.COUNTRY_LIST = COUNTRY_LIST;
		this.imageLoader = imageLoader;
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
		// Passing parent with attachToRoot false applies its layout params without adding the row;
		// a new row is built on each call, and convertView is not used.
		View row = inflater.inflate(R.layout.spinner_country_list, parent, false);

		TextView countryNameTextView = (TextView) row.findViewById(R.id.countryNameTextView);
		ImageView flagImageView = (ImageView) row.findViewById(R.id.flagImageView);
		countryNameTextView.setText(COUNTRY_LIST.get(position).getName());
		imageLoader.displayImage(COUNTRY_LIST.get(position).getFlag(), flagImageView);
		return row;
	}
}
