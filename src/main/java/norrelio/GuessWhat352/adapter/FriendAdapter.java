/*
 * Renders a list of Friend records as rows whose action buttons depend on each friend's status
 * string, and passes button presses to the hosting fragment through the OnFriendSelected callback.
 * The constructor configures the ImageLoader singleton and empties its memory and disk caches.
 * getView then uses that loader to put each profile picture into a circular image. Each click
 * reports an action code, the row position and the friend's id. The fragment passed in must
 * implement OnFriendSelected; otherwise a click only prints a stack trace.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.Friend;
import norrelio.GuessWhat352.view.CircularImageView;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {
    private Activity activity;
    private Fragment fragment;
    /**
     * Held by reference, not copied, so rows read the caller's list when they are drawn and when
     * they are clicked.
     */
    ArrayList<Friend> FRIENDS;
    private LayoutInflater inflater = null;
    ImageLoader imageLoader;

    public FriendAdapter(Activity inputActivity, Fragment fragment, ArrayList<Friend> FRIENDS) {
        try {
            activity = inputActivity;
            this.fragment = fragment;
            this.FRIENDS = FRIENDS;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Images are cached on disk, stretched to the target view and decoded as RGB_565,
            // which takes two bytes per pixel instead of the four of ARGB_8888.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // WeakMemoryCache keeps bitmaps through weak references, so the garbage collector may
            // reclaim them and rows may load their pictures again.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity)
                    .defaultDisplayImageOptions(defaultOptions)
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            // Both caches are emptied each time an adapter is built, so every profile picture is
            // fetched again after the list is recreated.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        } catch (Exception e) {
            // Failures are printed and swallowed, so the constructor never throws even when setup
            // stops partway.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return FRIENDS.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Friend; callers look the record up in FRIENDS themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's default visibility before the status branch below changes it.
        View vi = inflater.inflate(R.layout.listview_friend, null);

        CircularImageView friendPicImgView = (CircularImageView) vi.findViewById(R.id.friendPicImgView);
        TextView friendNameTxt = (TextView) vi.findViewById(R.id.friendNameTxt);
        TextView friendTitleTxt = (TextView) vi.findViewById(R.id.friendTitleTxt);

        View challengeSeparator = vi.findViewById(R.id.challangeSeparator);
        View addSeparator = vi.findViewById(R.id.addSeparator);

        RelativeLayout challengeLayout = (RelativeLayout) vi.findViewById(R.id.challangeLayout);
        RelativeLayout addLayout = (RelativeLayout) vi.findViewById(R.id.addLayout);

        Button challengeBtn = (Button) vi.findViewById(R.id.challangeBtn);
        final Button addBtn = (Button) vi.findViewById(R.id.addBtn);

        // Every row that is built plays the hyperspace animation, including rows rebuilt while
        // scrolling.
        Animation hyperspace = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
        vi.startAnimation(hyperspace);

        // Status "1" shows only the challenge section, "0" shows the add section labelled ADD, and
        // "2" shows it labelled CANCEL REQUEST. Any other value leaves the layout's defaults
        // untouched, and a null status throws here.
        if (FRIENDS.get(position).getStatus().equals("1")) {
            challengeSeparator.setVisibility(View.VISIBLE);
            challengeLayout.setVisibility(View.VISIBLE);
            addSeparator.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
        } else if (FRIENDS.get(position).getStatus().equals("0")) {
            challengeSeparator.setVisibility(View.GONE);
            challengeLayout.setVisibility(View.GONE);
            addSeparator.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.VISIBLE);
            addBtn.setText("ADD");
        } else if (FRIENDS.get(position).getStatus().equals("2")) {
            challengeSeparator.setVisibility(View.GONE);
            challengeLayout.setVisibility(View.GONE);
            addSeparator.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.VISIBLE);
            addBtn.setText("CANCEL\nREQUEST");
        }

        friendNameTxt.setText(FRIENDS.get(position).getName());
        friendTitleTxt.setText(FRIENDS.get(position).getTitle());

        imageLoader.displayImage(FRIENDS.get(position).getProfile_pic(), friendPicImgView);

        challengeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A challenge press always reports action 1 with the row position and the friend's
                // id.
                try {
                    ((OnFriendSelected) fragment).OnFriendSelected(1, position, FRIENDS.get(position).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The label set above holds the row's state: "ADD" reports action 2 and
                    // anything else reports 3. For status "2" the label is "CANCEL\nREQUEST",
                    // which fails the equals check and yields action 3.
                    if (addBtn.getText().toString().equals("ADD"))
                        ((OnFriendSelected) fragment).OnFriendSelected(2, position, FRIENDS.get(position).getId());
                    else
                        ((OnFriendSelected) fragment).OnFriendSelected(3, position, FRIENDS.get(position).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return vi;
    }

    /**
     * Action codes: 1 comes from the challenge button, 2 from the add button while it reads ADD,
     * and 3 from it when it reads anything else.
     */
    public interface OnFriendSelected {
        void OnFriendSelected(int action, int position, String id);
    }
}
