/*
 * Backs a topic list with one of two row styles, chosen by the type string given at construction:
 * "MAIN_TOPIC" rows show an upper-cased name and icon, and "TOPIC" rows add a description and a
 * collapsible panel of action buttons. The constructor stores the activity, fragment and list, and
 * configures the app-wide ImageLoader singleton that getView uses to load icons. Row clicks report
 * the topic id to the fragment through OnMainTopicSelected or OnTopicSelected. The play-now and
 * discussion buttons have the activity, cast to Quiz, add a new fragment.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.FindOnlinePlayer;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.fragments.RecentTopicDiscussion;
import norrelio.GuessWhat352.fragments.PlayNowMode;
import norrelio.GuessWhat352.model.Topic;
import norrelio.GuessWhat352.utils.TAG;

import java.util.ArrayList;

public class TopicAdapter extends BaseAdapter {
    private Activity activity;
    private Fragment fragment;
    private LayoutInflater inflater=null;
    /**
     * Held by reference, so getCount and getView always read the list as it currently is; a
     * position indexes straight into it.
     */
    ArrayList<Topic> TOPICS;
    ImageLoader imageLoader;
    /**
     * Must not be null, because getView calls equals on it; any value other than the two
     * recognised strings makes getView hand back convertView unchanged.
     */
    String type="";

    /**
     * The fragment passed to the constructor must implement this when type is "MAIN_TOPIC", or the
     * cast in the row click throws and the click does nothing.
     */
    public interface OnMainTopicSelected {
        public void onMainTopicSelected(String id);
    }

    /**
     * Required of the fragment when type is "TOPIC"; it is called on every row tap, whether the
     * panel opens or closes.
     */
    public interface OnTopicSelected {
        public void OnTopicSelected(String id);
    }

    /**
     * All setup sits in one try block, so a failure partway through leaves the later fields null.
     */
    public TopicAdapter(Activity inputActivity, Fragment fragment, ArrayList<Topic> MAIN_TOPICS, String type) {
        try {
            this.activity=inputActivity;
            this.fragment=fragment;
            this.TOPICS =MAIN_TOPICS;
            this.inflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            this.type=type;

            // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, and
            // EXACTLY_STRETCHED scales each icon to fill its target view.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity)
                    .defaultDisplayImageOptions(defaultOptions)
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            // The singleton is shared with TopicDiscussionAdapter, which applies the same
            // configuration.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // Both caches are emptied on every construction, so icons are fetched again after a
            // new adapter is made.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return TOPICS.size();
    }

    /**
     * Returns the position boxed as an Integer, not the Topic; use TOPICS.get(position) to reach
     * the model.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;

        // Each branch inflates a new row rather than reusing convertView, so an expanded panel
        // does not carry over into a recycled row.
        if(type.equals("MAIN_TOPIC")) {
            vi = inflater.inflate(R.layout.listview_main_topic, null);

            final ImageView topicIconImageView = (ImageView) vi.findViewById(R.id.topicIconImageView);
            final TextView topicTextView = (TextView) vi.findViewById(R.id.topicTextView);
            final Animation hyperspace = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
            // Because rows are rebuilt on each call, this entrance animation replays whenever a
            // row scrolls back into view.
            vi.startAnimation(hyperspace);
            topicTextView.setText(TOPICS.get(position).getName().toUpperCase());
            imageLoader.displayImage(TOPICS.get(position).getIcon(), topicIconImageView);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ClassCastException from a fragment that lacks the interface is caught and
                    // printed here.
                    try {
                        ((OnMainTopicSelected)fragment).onMainTopicSelected(TOPICS.get(position).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if(type.equals("TOPIC")) {
            vi = inflater.inflate(R.layout.listview_topic, null);

            final ImageView topicIconImageView = (ImageView) vi.findViewById(R.id.topicIconImageView);
            final ImageView rotateArrow=(ImageView) vi.findViewById(R.id.rotateArrow);
            final TextView topicTextView = (TextView) vi.findViewById(R.id.topicTextView);
            final TextView topicDescriptionTextView = (TextView) vi.findViewById(R.id.topicDescriptionTextView);
            final LinearLayout expandLayout=(LinearLayout)vi.findViewById(R.id.expandLayout);
            final LinearLayout playNowBtn=(LinearLayout)vi.findViewById(R.id.playNowBtn);
            final LinearLayout challengeBtn=(LinearLayout)vi.findViewById(R.id.challengeBtn);
            final LinearLayout rankingBtn=(LinearLayout)vi.findViewById(R.id.rankingBtn);
            final LinearLayout discussionBtn=(LinearLayout)vi.findViewById(R.id.discussionBtn);

            final Animation rotate_0_90=AnimationUtils.loadAnimation(activity, R.anim.rotate_0_90);
            // setFillAfter keeps the arrow at its final angle, so it stays turned 90 degrees while
            // the panel is open and returns to 0 when it closes.
            rotate_0_90.setFillAfter(true);
            final Animation rotate_90_0=AnimationUtils.loadAnimation(activity, R.anim.rotate_90_0);
            rotate_90_0.setFillAfter(true);
            final Animation hyperspace = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
            vi.startAnimation(hyperspace);
            topicTextView.setText(TOPICS.get(position).getName());
            topicDescriptionTextView.setText(TOPICS.get(position).getDescription());
            imageLoader.displayImage(TOPICS.get(position).getIcon(), topicIconImageView);

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown is true only when the panel and all its ancestors are visible, so
                    // the tap collapses an open panel and expands a closed one.
                    if(expandLayout.isShown()) {
                        rotateArrow.startAnimation(rotate_90_0);
                        expandLayout.setVisibility(View.GONE);
                    } else {
                        rotateArrow.startAnimation(rotate_0_90);
                        expandLayout.setVisibility(View.VISIBLE);
                        // One Animation object drives all four buttons and the row itself, so the
                        // buttons animate in step.
                        playNowBtn.startAnimation(hyperspace);
                        challengeBtn.startAnimation(hyperspace);
                        rankingBtn.startAnimation(hyperspace);
                        discussionBtn.startAnimation(hyperspace);
                    }
                    try {
                        ((OnTopicSelected)fragment).OnTopicSelected(TOPICS.get(position).getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            playNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Quiz) activity).addFragment(PlayNowMode.newInstance(TOPICS.get(position).getId()), TAG.PLAY_NOW_MODE, true, false);
                }
            });

            challengeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            rankingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            discussionBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Quiz)activity).addFragment(RecentTopicDiscussion.newInstance(TOPICS.get(position).getId(), TOPICS.get(position).getName(), TOPICS.get(position).getIcon()), TAG.RECENT_TOPIC_DISCUSSION, true, false);
                }
            });
        }
        // For an unrecognised type this is convertView exactly as passed in, which may be null.
        return vi;
    }
}
