/*
 * Shows recent discussion messages, one row per entry, each with its topic title, message text,
 * player name, time and player picture. The constructor configures the shared ImageLoader
 * singleton and clears its memory and disk caches. Tapping a row asks the host activity, which
 * must be a Quiz, to open that topic's discussion.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.fragments.TopicDiscussion;
import norrelio.GuessWhat352.model.RecentDiscussion;
import norrelio.GuessWhat352.utils.TAG;
import norrelio.GuessWhat352.view.imageview.CustomImageView;

import java.util.ArrayList;

public class RecentTopicDiscussionAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	ImageLoader imageLoader;
	/**
	 * The caller's list is held as given and is read by both getCount and getView.
	 */
	ArrayList<RecentDiscussion> RECENT_TOPIC_DISCUSSION;

	public RecentTopicDiscussionAdapter(Activity activity, ArrayList<RecentDiscussion> RECENT_TOPIC_DISCUSSION) {

		// Any exception during setup is only logged, so imageLoader or inflater may stay null.
		try {

			this.activity = activity;
			this.RECENT_TOPIC_DISCUSSION = RECENT_TOPIC_DISCUSSION;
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
		return RECENT_TOPIC_DISCUSSION.size();
	}

	/**
	 * Returns the position, not the discussion entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row; convertView is not reused.
		View vi = inflater.inflate(R.layout.listview_recent_topic_discussion, null);

		TextView recentMessagetopicNameTxt = (TextView) vi.findViewById(R.id.recentDiscussionTopicTitleTxt);
		TextView recentMessageCommentsTxt = (TextView) vi.findViewById(R.id.recentDiscussionMessageTxt);
		TextView recentMessagePlayerNameTxt = (TextView) vi.findViewById(R.id.recentDiscussionPlayerNameTxt);
		TextView recentMessageDateTxt = (TextView) vi.findViewById(R.id.recentDiscussionDateTimeTxt);
		CustomImageView recentMessagePlayerImgView = (CustomImageView) vi.findViewById(R.id.recentDiscussionPlayerProfilePicture);

		recentMessagetopicNameTxt.setText(RECENT_TOPIC_DISCUSSION.get(position).getDiscussion_topic_title());
		recentMessageCommentsTxt.setText(RECENT_TOPIC_DISCUSSION.get(position).getMsg());
		recentMessagePlayerNameTxt.setText(RECENT_TOPIC_DISCUSSION.get(position).getPlayer_display_name());
		recentMessageDateTxt.setText(RECENT_TOPIC_DISCUSSION.get(position).getDate_time());
		// The profile picture is loaded by the shared image loader into the row's custom image
		// view.
		imageLoader.displayImage(RECENT_TOPIC_DISCUSSION.get(position).getPlayer_profile_pic(), recentMessagePlayerImgView);

		// The click reads the topic id and title from the list when tapped and opens the
		// discussion under the DISCUSSION_CHAT tag.
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((Quiz) activity).addFragment(TopicDiscussion.newInstance(RECENT_TOPIC_DISCUSSION.get(position).getDiscussion_topic_id(), RECENT_TOPIC_DISCUSSION.get(position).getDiscussion_topic_title()),
						TAG.DISCUSSION_CHAT, true, false);

			}
		});

		return vi;
	}
}
