/*
 * Shows a searchable list of conversations, one row per friend with name, last message, time,
 * unread count and picture. Two lists are kept: the full list from the caller and a filtered copy
 * that every count, row and click reads from, rebuilt by filter(). The constructor configures the
 * shared ImageLoader singleton and clears its memory and disk caches each time an adapter is
 * built. Tapping a row asks the host activity, which must be a Quiz, to open a chat with that
 * friend.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.fragments.Chating;
import norrelio.GuessWhat352.model.Message;
import norrelio.GuessWhat352.utils.TAG;
import norrelio.GuessWhat352.view.imageview.CustomImageView;

import java.util.ArrayList;
import java.util.Locale;

public class MessageAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	ImageLoader imageLoader;
	/**
	 * MESSAGE_LIST is the caller's full list and is never changed here; FILTERED_MESSAGE_LIST is
	 * the displayed subset, and all positions index into it.
	 */
	ArrayList<Message> MESSAGE_LIST, FILTERED_MESSAGE_LIST;

	public MessageAdapter(Activity activity, ArrayList<Message> MESSAGE_LIST) {

		// Any exception during setup is only logged, so later calls may meet fields that were
		// never set.
		try {

			this.activity = activity;
			this.MESSAGE_LIST = MESSAGE_LIST;

			FILTERED_MESSAGE_LIST = new ArrayList<Message>();
			// The filtered copy starts out holding every message, so the list is complete until
			// filter() is first called.
			FILTERED_MESSAGE_LIST.addAll(MESSAGE_LIST);

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Images are cached on disk, stretched to fit the view exactly and decoded as RGB_565.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity).defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache());
			ImageLoaderConfiguration config = builder.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getCount() {
		return FILTERED_MESSAGE_LIST.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on each call and convertView is never reused.
		View vi = inflater.inflate(R.layout.listview_message_list, null);

		TextView friendNameTxt = (TextView) vi.findViewById(R.id.messageListFriendNameTxt);
		TextView lastMsgTxt = (TextView) vi.findViewById(R.id.messageListLastMsgTxt);
		TextView dateTimeTxt = (TextView) vi.findViewById(R.id.messageListDateTimeTxt);
		TextView unreadedCountTxt = (TextView) vi.findViewById(R.id.messageListUnreadedCountTxt);
		CustomImageView friendPicImgView = (CustomImageView) vi.findViewById(R.id.messageListFriendPicImgView);
		final ImageView arrow = (ImageView) vi.findViewById(R.id.arrow);

		friendNameTxt.setText(FILTERED_MESSAGE_LIST.get(position).getFriend_name());
		lastMsgTxt.setText(FILTERED_MESSAGE_LIST.get(position).getLast_msg());
		dateTimeTxt.setText(FILTERED_MESSAGE_LIST.get(position).getDate_time());
		unreadedCountTxt.setText(FILTERED_MESSAGE_LIST.get(position).getUnread_count());
		imageLoader.displayImage(FILTERED_MESSAGE_LIST.get(position).getFriend_pic(), friendPicImgView);

		// The unread count is compared as text: exactly "0" shows the arrow and hides the count,
		// and any other text, such as "3", hides the arrow and shows the count.
		if (FILTERED_MESSAGE_LIST.get(position).getUnread_count().equals("0")) {
			arrow.setVisibility(View.VISIBLE);
			unreadedCountTxt.setVisibility(View.GONE);
		} else {
			arrow.setVisibility(View.GONE);
			unreadedCountTxt.setVisibility(View.VISIBLE);
		}

		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((Quiz) activity).addFragment(Chating.newInstance(FILTERED_MESSAGE_LIST.get(position).getFriend_id(), FILTERED_MESSAGE_LIST.get(position).getFriend_name()), TAG.CHATING, true, false);
			}
		});

		return vi;
	}

	// Keeps only the messages whose friend name contains the given text
	public void filter(String charText) {
		// Both sides are lowercased with the default locale, so the match ignores case; for
		// example, "an" keeps "Dan" and "ANNA".
		charText = charText.toLowerCase(Locale.getDefault());
		FILTERED_MESSAGE_LIST.clear();
		// Empty text restores every message in its original order.
		if (charText.length() == 0) {
			FILTERED_MESSAGE_LIST.addAll(MESSAGE_LIST);
		} else {
			for (Message wp : MESSAGE_LIST) {
				if (wp.getFriend_name().toLowerCase(Locale.getDefault()).contains(charText)) {
					FILTERED_MESSAGE_LIST.add(wp);
				}
			}
		}
		// Tells the list view to rebuild its rows from the new filtered list.
		notifyDataSetChanged();
	}

}
