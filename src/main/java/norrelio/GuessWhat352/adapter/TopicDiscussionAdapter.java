/*
 * Renders a topic's discussion messages, showing each one either on the current player's side or
 * on the other players' side. The side is chosen by comparing the message's player id with the
 * user id stored in the app's private SharedPreferences. The constructor opens those preferences,
 * keeps the message list and configures the shared ImageLoader singleton with the same options as
 * TopicAdapter, clearing its caches. getView inflates a new row, hides the unused half and fills
 * name, time, text and profile picture.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.DiscussionMessage;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.view.CircularImageView;

import java.util.ArrayList;

public class TopicDiscussionAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater=null;
    /**
     * Held by reference; getCount and getView read positions straight from this list.
     */
    ArrayList<DiscussionMessage> DISCUSSION_MESSAGE;
    ImageLoader imageLoader;
    /**
     * Opened once in the constructor, but USER_ID is read again for every row, so a changed id
     * takes effect on the next render.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;

    /**
     * As in TopicAdapter, everything runs inside one try block, so an early failure leaves later
     * fields null.
     */
    public TopicDiscussionAdapter(Activity inputActivity,ArrayList<DiscussionMessage> DISCUSSION_MESSAGE) {
        try {
            this.activity=inputActivity;
            // MODE_PRIVATE limits the preference file to this app.
            file=activity.getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
            edit=file.edit();

            this.DISCUSSION_MESSAGE =DISCUSSION_MESSAGE;
            this.inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);

            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity)
                    .defaultDisplayImageOptions(defaultOptions)
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // Clearing both caches on each construction means profile pictures load again after a
            // new adapter is created.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return DISCUSSION_MESSAGE.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so visibility set for one message cannot leak into another
        // row.
        View vi=inflater.inflate(R.layout.listview_topic_discussion, null);

        final RelativeLayout friendMsgLayout=(RelativeLayout)vi.findViewById(R.id.friendMsgLayout);
        final RelativeLayout playerMsgLayout=(RelativeLayout)vi.findViewById(R.id.playerMsgLayout);

        // equals is called on the message's player id, so that id must be non-null. If no user id
        // has been saved, the default is an empty string, and any message with a non-empty player
        // id goes to the friend side.
        if(DISCUSSION_MESSAGE.get(position).getPlayer_id().equals(file.getString(SHARED_PREFERENCE.USER_ID,""))) {
            // The current player's own message: only the player layout is shown and filled.
            friendMsgLayout.setVisibility(View.GONE);
            playerMsgLayout.setVisibility(View.VISIBLE);

            final CircularImageView playerProfilePicture = (CircularImageView) vi.findViewById(R.id.topicDiscussionPlayerProfilePicture);
            final TextView playerNameTextView = (TextView) vi.findViewById(R.id.topicDiscussionPlayerNameTextView);
            final TextView playerDateTimeTextView = (TextView) vi.findViewById(R.id.topicDiscussionPlayerDateTimeTextView);
            final TextView playerMessageTextView = (TextView) vi.findViewById(R.id.topicDiscussionPlayerMessageTextView);

            playerNameTextView.setText(DISCUSSION_MESSAGE.get(position).getPlayer_display_name());
            playerDateTimeTextView.setText(DISCUSSION_MESSAGE.get(position).getDate_time());
            playerMessageTextView.setText(DISCUSSION_MESSAGE.get(position).getMsg());
            imageLoader.displayImage(DISCUSSION_MESSAGE.get(position).getPlayer_profile_pic(), playerProfilePicture);

            // Setting a listener marks the row clickable, so a tap is consumed here and does
            // nothing.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            // A message from someone else fills the friend layout with the same four fields.
            friendMsgLayout.setVisibility(View.VISIBLE);
            playerMsgLayout.setVisibility(View.GONE);

            final CircularImageView friendProfilePicture = (CircularImageView) vi.findViewById(R.id.topicDiscussionFriendProfilePicture);
            final TextView friendNameTextView = (TextView) vi.findViewById(R.id.topicDiscussionFriendNameTextView);
            final TextView friendDateTimeTextView = (TextView) vi.findViewById(R.id.topicDiscussionFriendDateTimeTextView);
            final TextView friendMessageTextView = (TextView) vi.findViewById(R.id.topicDiscussionFriendMessageTextView);

            friendNameTextView.setText(DISCUSSION_MESSAGE.get(position).getPlayer_display_name());
            friendDateTimeTextView.setText(DISCUSSION_MESSAGE.get(position).getDate_time());
            friendMessageTextView.setText(DISCUSSION_MESSAGE.get(position).getMsg());
            // Loads the picture asynchronously into the circular view through the shared loader.
            imageLoader.displayImage(DISCUSSION_MESSAGE.get(position).getPlayer_profile_pic(), friendProfilePicture);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        return vi;
    }
}
