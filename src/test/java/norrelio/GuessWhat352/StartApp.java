package norrelio.GuessWhat352;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import gameserver.GameServer;

/**
 * The start: runs the server stand-in on this machine, points the app at it, opens Splash in
 * Robolectric and prints the screen it reaches and what that screen shows.
 * Run with: mvn -B test -Dtest=StartApp [-Dguesswhat.data=other-data.json]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start(ServerTest.port(), System.getProperty("guesswhat.data", ServerTest.DATA));
        System.out.println("Server stand-in at " + server.base());
        try {
            Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
            Intent next = null;
            // The loop makes at most 100 tries. Each sleeps 50 ms of real time for background work
            // and advances the looper 100 ms, so Splash gets up to 10 s of looper time to start a
            // screen.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(splash).getNextStartedActivity();
            }
            if (next == null) throw new AssertionError("Splash opened no screen");
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            show(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void show(View view, String indent) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's own resources, are looked up by name. For
        // example, 0x7f0a0012 >>> 24 gives 0x7f. Framework ids and ids with no resource are left
        // unnamed.
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // A view with neither a name nor text is not printed and adds no indent, so its children
        // print at its parent's level.
        if (name != null || !text.isEmpty()) {
            System.out.println(indent + (name != null ? name : view.getClass().getSimpleName()) + (text.isEmpty() ? "" : ": " + text));
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
