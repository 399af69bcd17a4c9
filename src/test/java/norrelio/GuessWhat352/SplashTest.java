package norrelio.GuessWhat352;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends ServerTest {

    @Test
    public void withNoServerOpensMainAfterThreeSecondsWithEverySection() throws Exception {
        server.stop();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // This waits until Splash has scheduled a task in the future, so the 2900 ms and 200 ms
        // that follow are counted from when the timer was set.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        for (int id : new int[] {R.id.playQuizLayout, R.id.doYouKnowLayout, R.id.interviewLayout, R.id.interviewMcqLayout,
                R.id.thingsYouWantToKnowLayout, R.id.identifyImageLayout, R.id.fourPicOneWordLayout}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }
}
