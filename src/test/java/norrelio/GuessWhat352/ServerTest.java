package norrelio.GuessWhat352;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    private HttpServer faulty;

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

    /** LocalBroadcastManager is one per process; each test is a new app, so none of its receivers outlives the test. */
    @After
    public void forgetLocalReceivers() throws Exception {
        // The singleton sits in a static field, so it would keep the receivers of the last test's
        // app. Setting it to null makes the next getInstance build a fresh one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // A zero delay stops the faulty server without waiting for open exchanges.
        if (faulty != null) faulty.stop(0);
    }

    /** Stops the stand-in; from now on every request on its port gets this body, as from a faulty server. */
    protected void serverAnswers(String body) throws IOException {
        server.stop();
        faulty = HttpServer.create(new InetSocketAddress(port()), 0);
        faulty.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes rather than chars, so non-ASCII bodies are sent
            // whole.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        faulty.start();
    }

    /** Holds the AsyncTasks started from now on, as a slow network would, until the returned answer runs. */
    public static Runnable slowNetwork() {
        CountDownLatch answer = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so this waiting task holds back every task
        // queued after it. It gives up after 10 s even if the answer never runs.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        return answer::countDown;
    }

    /** Waits until the AsyncTasks started so far have run in the background, then runs what they posted. */
    public static void fetched() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // On the serial executor this runs only after every task queued earlier has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("tasks not done in 10 s");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms sleep come to about the ten seconds the message names.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
