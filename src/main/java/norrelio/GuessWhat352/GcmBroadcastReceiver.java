package norrelio.GuessWhat352;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the game server's pushes and hands each one on to the screens as a local broadcast,
 * inside this app only, whose action is the push's "action" value, carrying all the push's extras.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getStringExtra("action");
		if (action != null) {
			// A push without an "action" extra is dropped. The forwarded intent copies every
			// extra, "action" included, and stays inside this app.
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtras(intent));
		}
	}
}
