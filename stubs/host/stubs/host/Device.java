/*
 * Stand-in for the Android device that runs the app (its activity manager and main thread), on
 * Robolectric: it launches activities, starts the ones the app asks for, hands results back when
 * they finish, and runs the main looper while the stand-in servers answer.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Device {

    /** The activity stack, bottom first. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for activities outside the app (browser, store, sign-in pages), oldest first. */
    public static final List<Intent> external = new ArrayList<>();

    private Device() {
    }

    /** Starts the launcher activity of the app, as the home screen does. */
    public static Activity launchApp() {
        stack.clear();
        external.clear();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // installed apps carry their signing certificate
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100c0ffee")};
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            return null; // the system's permission dialog, answered through onRequestPermissionsResult
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            external.add(intent);
            return null;
        }
        if (!stack.isEmpty()) {
            top().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        controller.setup();
        return controller.get();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The activity on top, or null. */
    public static Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    /** One turn of the main thread: due tasks, started and finished activities. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            launch(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (i > 0) {
                    try {
                        shadowOf(stack.get(i - 1).get()).receiveResult(c.get().getIntent(),
                                shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    } catch (NullPointerException notForResult) {
                        // started without a request code: no result goes back
                    }
                }
                if (wasTop && !stack.isEmpty()) {
                    top().resume();
                }
            }
        }
    }

    /** Runs the device until the condition holds; false when it did not within the time. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs the device for the given time. */
    public static void run(long millis) {
        await(() -> false, millis);
    }
}
