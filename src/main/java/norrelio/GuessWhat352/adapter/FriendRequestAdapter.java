/*
 * Lists incoming friend requests as rows with accept and reject buttons, and passes each press to
 * the hosting fragment through this class's own OnFriendSelected callback. The constructor sets up
 * the ImageLoader singleton and clears its memory and disk caches. getView then loads each
 * requester's profile picture into a circular image. This interface is separate from
 * FriendAdapter's, so here action 1 means accept and 2 means reject.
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

public class FriendRequestAdapter extends BaseAdapter {
    private Activity activity;
    private Fragment fragment;
    ArrayList<Friend> FRIENDS;
    private LayoutInflater inflater = null;
    ImageLoader imageLoader;

    public FriendRequestAdapter(Activity inputActivity, Fragment fragment, ArrayList<Friend> FRIENDS) {
        try {
            activity = inputActivity;
            this.fragment = fragment;
            this.FRIENDS = FRIENDS;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The setup matches FriendAdapter's: disk caching, images stretched to the target
            // view, and RGB_565 decoding at two bytes per pixel.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity)
                    .defaultDisplayImageOptions(defaultOptions)
                    .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            // The caches are cleared on every construction, so pictures are downloaded again
            // whenever the adapter is rebuilt.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so construction never throws even when setup
            // is incomplete.
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return FRIENDS.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the Friend must be read from FRIENDS.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, then starts the hyperspace
        // animation on it.
        View vi = inflater.inflate(R.layout.listview_friend_request, null);

        CircularImageView friendPicImgView = (CircularImageView) vi.findViewById(R.id.friendPicImgView);
        TextView friendNameTxt = (TextView) vi.findViewById(R.id.friendNameTxt);
        TextView friendTitleTxt = (TextView) vi.findViewById(R.id.friendTitleTxt);

        Button acceptBtn = (Button) vi.findViewById(R.id.acceptBtn);
        Button rejectBtn = (Button) vi.findViewById(R.id.rejectBtn);

        Animation hyperspace = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
        vi.startAnimation(hyperspace);

        friendNameTxt.setText(FRIENDS.get(position).getName());
        friendTitleTxt.setText(FRIENDS.get(position).getTitle());

        // displayImage loads asynchronously and fills the image view when the picture arrives.
        imageLoader.displayImage(FRIENDS.get(position).getProfile_pic(), friendPicImgView);

        // Accept reports action 1 and reject reports action 2, each with the row position and the
        // requester's id. A fragment that does not implement the interface causes a
        // ClassCastException that is only printed.
        acceptBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ((OnFriendSelected) fragment).OnFriendSelected(1, position, FRIENDS.get(position).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rejectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ((OnFriendSelected) fragment).OnFriendSelected(2, position, FRIENDS.get(position).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return vi;
    }

    public interface OnFriendSelected {
        void OnFriendSelected(int action, int position, String id);
    }
}
