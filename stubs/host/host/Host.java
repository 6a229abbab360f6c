/*
 * A stand-in for the Android device that hosts the app: Robolectric plays the device, and this
 * class does what Android itself would do around the app — start the services it asks for, open
 * the activities it starts, run its main thread, and hand it what Firebase's servers would send
 * (a new token, a push message). It also prints and photographs screens. The start (AppHost) and
 * the tests use it; it holds no app logic.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.service.MyFirebaseInstanceIDService;
import com.fendabex.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import merchant.MerchantServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static final long STEP_MS = 50;

    private Host() {
    }

    /**
     * Starts the merchant stand-in (merchant.MerchantServer) in a JVM of its own, unless one
     * already listens; it ends with this JVM. Robolectric's security providers would break a TLS
     * server inside this one.
     */
    public static synchronized void startServer() {
        int port = Integer.getInteger("merchant.port", 443);
        if (listening(port)) {
            return;
        }
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        for (String name : new String[]{"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "merchant.data", "merchant.port"}) {
            if (System.getProperty(name) != null) {
                command.add("-D" + name + "=" + System.getProperty(name));
            }
        }
        command.add(MerchantServer.class.getName());
        try {
            final Process server = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(new File("target/merchant-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < 400 && !listening(port); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static ShadowApplication application() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /** Runs every IntentService the app has started since the last call, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = application().getNextStartedService()) != null) {
            try {
                Class<? extends IntentService> service =
                        (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                // Unlike Android, which hands an IntentService's intents to a worker thread of one
                // running instance, each intent here gets a fresh service that is created, handled
                // and destroyed on the calling thread, and only when runStartedServices is called.
                Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app run for ms: its main thread, its timers, its services and its network. */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            runStartedServices();
            // On a device the main thread runs on its own; here it runs only while settle drives
            // it, in STEP_MS slices of the looper's clock, with a real sleep between slices so
            // background threads get the same wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until the condition holds, at most timeoutMs; true if it came to hold. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        for (long t = 0; t <= timeoutMs; t += STEP_MS) {
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                // not yet
            }
            settle(STEP_MS);
        }
        return false;
    }

    /** The intent of the activity the app started most recently and not yet opened, or null. */
    public static Intent nextStartedActivity() {
        // Robolectric hands the newest first; the older ones are dropped.
        Intent next = application().getNextStartedActivity();
        // A device would start every one of these activities in turn; here only the newest is
        // opened, and the rest are never created.
        while (application().getNextStartedActivity() != null) {
            // drop
        }
        return next;
    }

    /** Opens an activity with this intent, as the launcher or the app would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The activity shown before this one is never paused or stopped here, as Android would
            // do when a new activity comes to the front.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(STEP_MS);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the activity the app started last; null when it started none. */
    public static <T extends Activity> T follow() {
        Intent next = nextStartedActivity();
        return next == null ? null : Host.<T>open(next);
    }

    /** Hands a new registration token to the app, as FCM does. */
    public static void newToken(String token) {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken(token);
        settle(STEP_MS);
    }

    /** Delivers a data message to the app, as FCM does: the app reads its "data" entry. */
    public static void push(String dataJson) {
        RemoteMessage message = new RemoteMessage.Builder("fendabex@fcm.googleapis.com").addData("data", dataJson).build();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        settle(STEP_MS);
    }

    /** The texts a person sees on the activity's screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Views hidden or outside the window (a pager's neighbouring pages) are not seen.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window into target/screens/name.png. */
    public static File screenshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
