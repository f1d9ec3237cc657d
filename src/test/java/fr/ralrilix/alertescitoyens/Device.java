package fr.ralrilix.alertescitoyens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import dalvik.system.CloseGuard;

import java.lang.reflect.Method;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.conscrypt.Conscrypt;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

/**
 * Plays the device's part under Robolectric, which records startActivity and startService without
 * running them: starts the activity an explicit intent names (pausing the one below, handing
 * results back to onActivityResult when it finishes), runs each started IntentService's intent on
 * a worker thread, and idles the main looper, where broadcasts are delivered. Implicit intents
 * (mail, dial, browser, chooser) and those naming another app are kept in {@link #external}, as no
 * app here answers them.
 */
public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> external = new ArrayList<Intent>();
    public final List<String> screens = new ArrayList<String>();
    public boolean print;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final List<Integer> requestCodes = new ArrayList<Integer>();
    private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<ActivityController<? extends Activity>, Integer>();
    private static final int RESUMED = 0, PAUSED = 1, STOPPED = 2, DESTROYED = 3;
    private final ShadowApplication shadowApp = shadowOf(app);

    public Device() {
        // The app leaves its cursors to the garbage collector; the device does not log each one.
        CloseGuard.setEnabled(false);
        // Ion's TLS is the device's (Conscrypt): its wrapper runs one delegated task per handshake
        // step, and the JDK's engine needs more, so it would wait until the server gives up.
        try {
            SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init((KeyStore) null);
            tls.init(null, trust.getTrustManagers(), null);
            Ion.getDefault(app).getHttpClient().getSSLSocketMiddleware().setSSLContext(tls);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts an activity as the launcher or a notification would, then lets the app settle. */
    public Activity start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(intent, -1);
        settle();
        return top();
    }

    public Activity start(Class<? extends Activity> activity) {
        return start(new Intent(app, activity));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> expected) {
        Activity activity = top();
        if (!expected.isInstance(activity)) {
            throw new AssertionError("on " + (activity == null ? "no screen" : activity.getClass().getSimpleName())
                    + ", expected " + expected.getSimpleName() + " (" + screens + ")");
        }
        return (T) activity;
    }

    /** Clicks a view of the top screen and lets the app settle. */
    public void click(int viewId) {
        View view = top().findViewById(viewId);
        if (view == null) {
            throw new AssertionError("no view " + viewId + " on " + top().getClass().getSimpleName());
        }
        view.performClick();
        settle();
    }

    /** Clicks the shown view of the top screen that reads the text, as a person would. */
    public void click(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + describe(top()));
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The Back key on the top screen. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Lets the app work until it is still: no new screen, service, task or main-thread message. */
    public void settle() {
        int quiet = 0;
        long end = System.currentTimeMillis() + 30000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            quiet = step() ? 0 : quiet + 1;
            pause(20);
            if (quiet == 5) {
                // Time passes for what the app scheduled later, such as the end of an animation.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                quiet = shadowApp.peekNextStartedActivityForResult() != null || shadowApp.peekNextStartedService() != null
                        || top() != null && top().isFinishing() ? 0 : quiet;
            }
        }
    }

    /** Lets the app work until the condition holds; fails after the timeout. */
    public void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, screens: " + screens);
            }
            step();
            pause(20);
        }
        settle();
    }

    /** One round of the device's work; true when anything was done or is under way. */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        IntentForResult started;
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            shadowApp.getNextStartedActivity();
            open(started.intent, started.requestCode);
            busy = true;
        }
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            run(service);
            busy = true;
        }
        busy |= closeFinished();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return busy || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
    }

    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type = load(component.getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (type.isInstance(stack.get(i).get())) {
                    while (stack.size() > i) {
                        requestCodes.remove(stack.size() - 1);
                        leave(stack.remove(stack.size() - 1), DESTROYED);
                    }
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : current();
        if (below != null) {
            leave(below, PAUSED);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        if (below != null) {
            leave(below, STOPPED);
        }
        screens.add(type.getSimpleName());
        if (print) {
            System.out.println(describe(controller.get()));
        }
    }

    /** Destroys the finished screens; the new top resumes with the result of the one it started. */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            int requestCode = requestCodes.remove(i);
            stack.remove(i);
            leave(controller, DESTROYED);
            closed = true;
            if (wasTop && !stack.isEmpty()) {
                Activity parent = top();
                if (requestCode >= 0) {
                    shadowOf(parent).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                if (!parent.isFinishing()) {
                    states.remove(current());
                    current().restart().resume();
                    screens.add(parent.getClass().getSimpleName());
                    if (print) {
                        System.out.println(describe(parent));
                    }
                }
            }
        }
        return closed;
    }

    /** Runs a started IntentService's intent on a worker thread, as Android does. */
    private void run(final Intent intent) {
        final ServiceController<? extends IntentService> controller = Robolectric.buildService(
                load(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent).create();
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(controller.get(), intent);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        }, "IntentService[" + intent.getComponent().getShortClassName() + "]");
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(10);
        }
        controller.destroy();
        if (failure[0] != null) {
            throw new AssertionError("service failed: " + intent, failure[0]);
        }
    }

    /** The screen's class and its visible texts, as a person sees it. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private ActivityController<? extends Activity> current() {
        return stack.get(stack.size() - 1);
    }

    /** Takes a screen through pause, stop and destroy, up to the given state, each step once. */
    private void leave(ActivityController<? extends Activity> controller, int state) {
        Integer now = states.get(controller);
        int from = now == null ? RESUMED : now;
        if (from < PAUSED && state >= PAUSED) {
            controller.pause();
        }
        if (from < STOPPED && state >= STOPPED) {
            controller.stop();
        }
        if (from < DESTROYED && state >= DESTROYED) {
            controller.destroy();
        }
        states.put(controller, Math.max(from, state));
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
