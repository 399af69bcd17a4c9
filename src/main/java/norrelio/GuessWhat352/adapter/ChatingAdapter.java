/*
 * Renders chat messages in a list, choosing one of two layouts for each row by whether the
 * message's player id matches the user id saved in shared preferences. The constructor keeps the
 * caller's list, configures the shared ImageLoader singleton and clears its memory and disk
 * caches. getView then loads each sender's profile picture through that loader. The caller changes
 * the list and notifies the adapter, and every getView call reads the list directly.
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
import norrelio.GuessWhat352.model.ChatMessage;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.view.CircularImageView;

import java.util.ArrayList;

public class ChatingAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater=null;
	ImageLoader imageLoader;
	
	SharedPreferences file;
	SharedPreferences.Editor edit;
	
	ArrayList<ChatMessage> CHAT_MESSAGE_LIST;
	
	/**
	 * All setup runs inside one try, so any exception is printed and swallowed and the constructor
	 * itself never throws.
	 */
	public ChatingAdapter(Activity inputActivity, ArrayList<ChatMessage> CHAT_MESSAGE_LIST){
		try{
			this.activity = inputActivity;
			// Get saved data
			file = activity.getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
			edit = file.edit();
			
			this.CHAT_MESSAGE_LIST = CHAT_MESSAGE_LIST;
			
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Init ImageLoader
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		    .cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
			.bitmapConfig(Bitmap.Config.RGB_565)
		    .build();

			// WeakMemoryCache holds bitmaps through weak references, so the garbage collector may
			// drop them and they are reloaded when needed.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity)
		    .defaultDisplayImageOptions(defaultOptions)
		    .memoryCache(new WeakMemoryCache());
	
			ImageLoaderConfiguration config = builder.build();
			// getInstance returns one process-wide loader, so the cache clearing below also
			// affects every other user of it.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public int getCount() {
		return CHAT_MESSAGE_LIST.size();
	}
	
	/**
	 * Returns the position itself, not the ChatMessage, as does getItemId.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so the visibility
		// settings below always start from the layout's defaults.
		View vi = inflater.inflate(R.layout.listview_message, null);
		
		RelativeLayout friendMsgLayout = (RelativeLayout) vi.findViewById(R.id.friendMsgLayout);
		RelativeLayout playerMsgLayout = (RelativeLayout) vi.findViewById(R.id.playerMsgLayout);
		
		// Rows whose player_id equals the stored USER_ID use the player layout, and all others use
		// the friend layout.
		if(CHAT_MESSAGE_LIST.get(position).getPlayer_id().equals(file.getString(SHARED_PREFERENCE.USER_ID, ""))){
			friendMsgLayout.setVisibility(View.GONE);
			playerMsgLayout.setVisibility(View.VISIBLE);
			
			CircularImageView playerProfilePicture = (CircularImageView) vi.findViewById(R.id.playerProfilePicture);
			
			TextView playerNameTextView = (TextView) vi.findViewById(R.id.playerNameTextView);
			TextView playerDateTimeTextView = (TextView) vi.findViewById(R.id.playerDateTimeTextView);
			TextView playerMessageTextView = (TextView) vi.findViewById(R.id.playerMessageTextView);
			
			playerNameTextView.setText(CHAT_MESSAGE_LIST.get(position).getPlayer_name());
			playerDateTimeTextView.setText(CHAT_MESSAGE_LIST.get(position).getDate_time());
			playerMessageTextView.setText(CHAT_MESSAGE_LIST.get(position).getMsg());
			
			imageLoader.displayImage(CHAT_MESSAGE_LIST.get(position).getPlayer_profile_pic(), playerProfilePicture);
			
			// The empty listener makes the row clickable, so taps are handled by the row itself
			// and do nothing.
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			friendMsgLayout.setVisibility(View.VISIBLE);
			playerMsgLayout.setVisibility(View.GONE);
			
			CircularImageView friendProfilePicture = (CircularImageView) vi.findViewById(R.id.friendProfilePicture);
			
			TextView friendNameTextView = (TextView) vi.findViewById(R.id.friendNameTextView);
			TextView friendDateTimeTextView = (TextView) vi.findViewById(R.id.friendDateTimeTextView);
			TextView friendMessageTextView = (TextView) vi.findViewById(R.id.friendMessageTextView);
			
			friendNameTextView.setText(CHAT_MESSAGE_LIST.get(position).getPlayer_name());
			friendDateTimeTextView.setText(CHAT_MESSAGE_LIST.get(position).getDate_time());
			friendMessageTextView.setText(CHAT_MESSAGE_LIST.get(position).getMsg());
			
			imageLoader.displayImage(CHAT_MESSAGE_LIST.get(position).getPlayer_profile_pic(), friendProfilePicture);
			
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		return vi;
	}
}
