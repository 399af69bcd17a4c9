package norrelio.GuessWhat352;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gameserver.GameServer;

/**
 * Runs each test against a fresh server stand-in, on one port for the whole run: the app reads
 * that port once, from the "guesswhat.server" setting, when it first loads URLS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    public static final String DATA = "stubs/server/data.json";
    protected GameServer server;

    /** Points the app at a free port on this machine, once per run, and returns that port. */
    public static synchronized int port() throws IOException {
        if (System.getProperty("guesswhat.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("guesswhat.server", "http://localhost:" + socket.getLocalPort() + "/");
            }
        }
        String base = System.getProperty("guesswhat.server");
        return Integer.parseInt(base.substring(base.lastIndexOf(':') + 1, base.length() - 1));
    }

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(port(), DATA);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
