/*
 * Shows one fact from a list as a pager page: title, description, image, an optional reference
 * text and a current-of-total counter. The position and the whole list are carried in the
 * arguments bundle, and onCreateView reads them back from there, so a page built by the
 * two-argument constructor and one re-created through the empty constructor render the same way.
 * Each time a view is created, the code initializes the shared ImageLoader singleton with a weak
 * memory cache, clears its memory and disk caches, and then loads the fact's image. The reference
 * starts collapsed, and the show and hide buttons swap which of two layouts is visible.
 */
package norrelio.GuessWhat352.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.DoYouKnow;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

import java.util.ArrayList;

public class DoYouKnowDisplayPager extends Fragment {

	TextView titleTxt, descriptionTxt, currentQuestionNumberTxt2,
			totalQuestionNumberTxt2, fact_refrence_txt;

	Button showrefbutton, hiderefbutton;

	RelativeLayout showrefLayout;
	LinearLayout hiderefLayout, refrenceLayout;
	ImageView image;

	/**
	 * Zero-based index into DoYouKnowArray, used both to pick the fact and to number the page.
	 */
	int position;

	DoYouKnow FACT;
	ArrayList<DoYouKnow> DoYouKnowArray;
	ImageLoader imageLoader;

	/**
	 * An empty constructor is required for the system to re-create the fragment. On that path
	 * onCreateView reads the position and the list back from the arguments.
	 */
	public DoYouKnowDisplayPager() {
	}

	/**
	 * Sets the fields directly and also writes them into the arguments bundle, which onCreateView
	 * later reads back and uses to overwrite the fields.
	 */
	@SuppressLint("ValidFragment")
	public DoYouKnowDisplayPager(int position,
			ArrayList<DoYouKnow> DoYouKnowArray) {
		// The position must lie between 0 and size - 1, or get throws.
		this.FACT = DoYouKnowArray.get(position);
		this.position = position;
		this.DoYouKnowArray = DoYouKnowArray;
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putSerializable("facts", DoYouKnowArray);
		setArguments(bundle);
	}

	SharedPreferences file;
	SharedPreferences.Editor edit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.viewpager_do_you_know,
				container, false);
		// These values replace whatever the constructor set, so arguments are the only source used
		// for display.
		position = getArguments().getInt("position");
		DoYouKnowArray = (ArrayList<DoYouKnow>) getArguments().getSerializable("facts");
		FACT = DoYouKnowArray.get(position);

		/* Find All Views By Their Respective Id's */

		titleTxt = (TextView) rootView.findViewById(R.id.titleTxt);
		descriptionTxt = (TextView) rootView.findViewById(R.id.descriptionTxt);

		image = (ImageView) rootView.findViewById(R.id.image);
		fact_refrence_txt = (TextView) rootView
				.findViewById(R.id.fact_refrence_txt);

		currentQuestionNumberTxt2 = (TextView) rootView
				.findViewById(R.id.currentQuestionNumberTxt2);
		totalQuestionNumberTxt2 = (TextView) rootView
				.findViewById(R.id.totalQuestionNumberTxt2);
		showrefbutton = (Button) rootView.findViewById(R.id.showrefBtn);
		hiderefbutton = (Button) rootView.findViewById(R.id.hiderefBtn);
		showrefLayout = (RelativeLayout) rootView
				.findViewById(R.id.showrefLayout);
		hiderefLayout = (LinearLayout) rootView.findViewById(R.id.hiderefLayout);
		refrenceLayout = (LinearLayout) rootView
				.findViewById(R.id.refrenceLayout);

		{
			/* Getting Instance of SharedPreference */

			file = getActivity().getSharedPreferences(
					SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
			edit = file.edit();
		}

		/* Setting up the image loader (image caching) */

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getActivity()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration configuration = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);
		// Both caches are emptied every time a page's view is created, so an image shown earlier
		// is not served from them here.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();

		/* Disabling Touch On Background */

		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty Block
			}
		});
		showrefbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showrefLayout.setVisibility(View.GONE);
				hiderefLayout.setVisibility(View.VISIBLE);
			}
		});
		hiderefbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showrefLayout.setVisibility(View.VISIBLE);
				hiderefLayout.setVisibility(View.GONE);
			}
		});
		// Each page starts collapsed, with only the show-reference layout visible.
		showrefLayout.setVisibility(View.VISIBLE);
		hiderefLayout.setVisibility(View.GONE);
		/* Setting Data On TextViews and ImageView */

		titleTxt.setText(FACT.getTitle());
		descriptionTxt.setText(FACT.getDescription());
		imageLoader.displayImage(FACT.getImage(), image);
		// With a null or empty reference, the show layout is hidden and the hide layout is already
		// gone, so no reference controls appear at all.
		if (TextUtils.isEmpty(FACT.getRefrence())) {
			showrefLayout.setVisibility(View.GONE);
		} else {
			showrefLayout.setVisibility(View.VISIBLE);
			fact_refrence_txt.setText(FACT.getRefrence());
		}

		// Position 0 displays 1, so the first of ten facts shows the counter values 1 and 10.
		currentQuestionNumberTxt2.setText("" + (position + 1));
		totalQuestionNumberTxt2.setText("" + DoYouKnowArray.size());

		return rootView;
	}
}
