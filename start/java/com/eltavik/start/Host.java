package com.eltavik.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.SplashScreenActivity;
import com.eltavik.server.StubServer;
import com.eltavik.service.player.PlayListService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host's part for the app under Robolectric, and no more: it runs the REST
 * server stand-in where {@code eltavik.api.url} points, creates each activity the app starts
 * (pausing and stopping the one below, resuming it when the top one finishes), delivers activity
 * results, creates PlayListService and hands its binder to bindService, creates and sizes the
 * surfaces of shown SurfaceViews, and runs the main looper while background work (OkHttp and
 * Picasso threads) completes. The user's part (tap, type, back, drag, seek, scroll) acts on the
 * views of the current screen.
 *
 * <p>Used by the start ({@link Console}) and by tests. It must run inside a Robolectric sandbox
 * (a test of RobolectricTestRunner). The static helpers ({@link #server()}, {@link #reset()},
 * {@link #idle()}, {@link #await}, {@link #waitFor(BooleanSupplier)}) need no instance; an instance
 * ({@link #start()}, then {@link #launch()}) adds the activities, the service and the user's part.
 */
public class Host {
    public static final String URL_PROPERTY = "eltavik.api.url";
    /** The longest wait of settle, await and waitFor. */
    static final long TIME_OUT_MS = 15_000;
    /** The longest a settle waits for the screen to stop moving, in the app's clock. */
    static final long ANIMATION_MS = 1_200;
    /** One frame of the display, in the app's clock. */
    static final long FRAME_MS = 16;

    /** The server stand-in shared by every host and test of this sandbox. */
    private static StubServer shared;
    /** The host whose activities the static helpers drive while they wait, if any. */
    private static Host active;

    /** An activity the host has created, with who started it for which result. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Entry caller;
        final int requestCode;
        boolean paused;
        boolean stopped;
        /** Got past onCreate to onStart (an activity that finishes in onCreate never does). */
        boolean started;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final StubServer server;
    private final Application application;
    private final ServiceController<PlayListService> service;
    private final List<Entry> stack = new ArrayList<>();
    private final Map<SurfaceView, Activity> surfaces = new IdentityHashMap<>();
    private final List<String> notes = new ArrayList<>();
    private final List<String> backgroundErrors = Collections.synchronizedList(new ArrayList<String>());
    private final Thread.UncaughtExceptionHandler previousHandler;
    private int toastsSeen;
    private int startIds;
    private Bitmap frame;
    /** The last pump drew a window: something on the screen moves (an animation, a scroll). */
    private boolean drew;
    /** True: the app's exceptions become "CRASH" notes (the start); false: they are thrown (tests). */
    public boolean reportCrashes;

    // ---------------------------------------------------------------- static helpers (no instance needed)

    /**
     * The server stand-in, started once per sandbox where {@code eltavik.api.url} points (on
     * 127.0.0.1; when the property is unset or its port is taken, on a free port, and the property
     * is set to it).
     */
    public static synchronized StubServer server() {
        if (shared == null) {
            String url = System.getProperty(URL_PROPERTY);
            // URI.getPort gives -1 when the URL names no port; Math.max turns that into 0, a free
            // port.
            int port = url == null ? 0 : URI.create(url).getPort();
            try {
                shared = StubServer.start(Math.max(port, 0));
            } catch (UncheckedIOException e) {
                // With port 0 the free port itself failed, so there is nothing to fall back to.
                if (port <= 0) {
                    throw e;
                }
                shared = StubServer.start(0);
            }
            // The property gets the actual URL, so the app's calls reach this server even after a
            // fallback.
            System.setProperty(URL_PROPERTY, shared.url());
        }
        return shared;
    }

    /**
     * Puts the app's static state back as a fresh process has it, for a test's {@code @Before}:
     * the stored user, the preference database, the nav bar's and tutorial button's statics, the
     * model's main handler, and Http's client (its cookie store, so the server session is gone);
     * takes the server's log. The model cache needs nothing: the application's onCreate, run by
     * Robolectric before each test, has just made it anew.
     */
    public static void reset() {
        // Dropping active keeps idle and waitFor from driving a host left over from an earlier
        // test.
        active = null;
        clearStatics("com.eltavik.model.User", "instance");
        clearStatics("com.eltavik.database.PreferenceDatabase", "instance");
        clearStatics("com.eltavik.model.Model", "mainHandler");
        clearStatics("com.eltavik.utils.Http", "client");
        clearStatics("com.eltavik.widget.TutorialNextButton", "thirdButtonText");
        clearStatics("com.eltavik.widget.NavBar", "choiceMenu", "activity", "context", "playerButton",
                "activityContainer", "activityTitle", "trackDescription", "trackTitle", "trackAuthor");
        // NineOldAndroids (YoYo's animations) keeps its running animations and its frame handler
        // per thread; left from an earlier test they stall every new animation.
        clearThreadLocals("com.nineoldandroids.animation.ValueAnimator", "sAnimationHandler", "sAnimations",
                "sPendingAnimations", "sDelayedAnims", "sEndingAnims", "sReadyAnims");
        // Discards the earlier test's request lines so newRequests starts empty.
        server().takeLog();
    }

    private static void clearThreadLocals(String className, String... names) {
        try {
            // ThreadLocal.remove clears only the calling thread's value, so this must run on the
            // thread the animations ran on.
            Class<?> cls = Class.forName(className, true, Host.class.getClassLoader());
            for (String name : names) {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                ((ThreadLocal<?>) field.get(null)).remove();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + className + ": " + e, e);
        }
    }

    private static void clearStatics(String className, String... names) {
        try {
            // Loaded without initialising it: a class not yet used holds nothing to clear.
            Class<?> cls = Class.forName(className, false, Host.class.getClassLoader());
            for (String name : names) {
                Field field = cls.getDeclaredField(name);
                // Only static reference fields are accepted: an instance field needs an object,
                // and null cannot go into a primitive.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    throw new IllegalStateException(className + "." + name + " is no static reference");
                }
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + className + ": " + e, e);
        }
    }

    /**
     * Runs the main looper while background work completes (see {@link #settle()}); with a host
     * instance running, its activities and services are handled too.
     */
    public static void idle() {
        if (active != null) {
            active.settle();
        } else {
            settle(null);
        }
    }

    /**
     * Runs the main looper (its clock following real time in small steps) until the promise
     * settles; returns its value, or throws an AssertionError carrying the rejection.
     */
    public static <T> T await(Promise<T> promise) {
        waitFor(() -> !promise.isPending(), "the promise to settle");
        if (promise.isRejected()) {
            Throwable reason = promise.getReason();
            throw new AssertionError("promise rejected: " + reason, reason);
        }
        return promise.getValue();
    }

    /** Runs the main looper like {@link #await} until the condition holds; AssertionError on time-out. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, "the condition");
    }

    private static void waitFor(BooleanSupplier condition, String what) {
        // The deadline is in real time; the app's clock moves only through step.
        long deadline = System.nanoTime() + TIME_OUT_MS * 1_000_000L;
        // A first step with no clock movement runs what is already due, so a condition already met
        // costs no sleep.
        step(active, 0);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out after " + TIME_OUT_MS + " ms waiting for " + what);
            }
            // Real time passes for the background threads, then the app's clock moves 10 ms.
            sleep(5);
            step(active, 10);
        }
    }

    /** One step of the clock: lets ms pass on the main looper, runs what is due, plays the host. */
    private static boolean step(Host host, long ms) {
        // With ms 0 only the tasks already due run.
        if (ms > 0) {
            runMain(host, () -> mainLooper().idleFor(Duration.ofMillis(ms)));
        }
        if (host != null) {
            return host.pump();
        }
        // Without a host nothing plays the activities, services or surfaces, so only the looper
        // runs.
        runMain(null, () -> mainLooper().idle());
        return false;
    }

    /**
     * Waits for the app to settle, as a person waits for a screen to be ready: runs the main
     * looper while background work (OkHttp calls, Picasso loads) goes on or new requests reach the
     * server, and returns once nothing has happened for 60 ms (TIME_OUT_MS at most). The app's
     * clock moves only as far as the screen needs: a few frames after each event (so animations
     * start), frame by frame while a window keeps redrawing (up to ANIMATION_MS: an endless
     * spinner does not hold the host), and to Picasso's batch of finished loads. Delayed tasks
     * beyond that wait for {@link #waitMs}.
     */
    private static void settle(Host host) {
        long deadline = System.nanoTime() + TIME_OUT_MS * 1_000_000L;
        long quietSince = System.nanoTime();
        long moved = 0;
        int framesSinceEvent = 0;
        step(host, 0);
        // Reaching the deadline ends the settle without an error, unlike waitFor.
        while (System.nanoTime() < deadline) {
            int requests = requestCount(host);
            boolean busy = threadsBusy();
            long batch = picassoBatchDue();
            boolean moving = host != null && host.drew && moved < ANIMATION_MS;
            long advance = 0;
            // Picasso's batch comes first: the clock jumps to its due time, at least 1 ms so it
            // moves at all.
            if (batch >= 0) {
                advance = Math.max(1, batch);
            } else if (moving || framesSinceEvent < 3) {
                advance = FRAME_MS;
                framesSinceEvent++;
                if (moving) {
                    // moved counts only frames spent on redraws: an endless animation stops
                    // holding the settle after ANIMATION_MS, 1200 / 16 = 75 frames.
                    moved += FRAME_MS;
                }
            }
            // Busy background threads get more real time per step.
            sleep(busy ? 5 : 1);
            // The request count is read after the step, so a request the step caused counts as an
            // event.
            boolean event = step(host, advance) | requests != requestCount(host);
            if (event) {
                framesSinceEvent = 0;
            }
            // Any sign of activity restarts the quiet window.
            if (event || busy || batch >= 0 || moving) {
                quietSince = System.nanoTime();
            } else if (System.nanoTime() - quietSince >= 60_000_000L) {
                // 60_000_000 ns is 60 ms of real time with nothing happening.
                return;
            }
        }
    }

    private static int requestCount(Host host) {
        // A host without its own server reads the shared one's log; with none at all the count
        // stays 0.
        StubServer server = host != null ? host.server : shared;
        return server == null ? 0 : server.log().size();
    }

    // ---------------------------------------------------------------- a host instance

    /**
     * Starts a host: the shared server stand-in ({@link #server()}), PlayListService created and
     * its binder registered for bindService. Launch the app with {@link #launch()}.
     */
    public static Host start() {
        return new Host(server());
    }

    /** A host around that server (null: none), whose log it reads. */
    public Host(StubServer server) {
        this.server = server;
        this.application = RuntimeEnvironment.getApplication();
        // The previous handler is kept so stop can put it back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads are collected here and come out as CRASH notes in
        // newNotes.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundErrors.add(thread.getName() + ": " + trace(e)));

        // Android creates the service on the first bindService; Robolectric creates none, and it
        // hands bindService the binder registered beforehand, so the service is created here.
        Intent intent = new Intent(application, PlayListService.class);
        service = Robolectric.buildService(PlayListService.class, intent).create();
        IBinder binder = service.get().onBind(intent);
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, PlayListService.class), binder);
        // The newest host becomes the one the static helpers drive.
        active = this;
    }

    // ---------------------------------------------------------------- what the host holds

    public Application application() {
        return application;
    }

    public PlayListService service() {
        return service.get();
    }

    /** The activity on top, or null when the app has no activity left. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** The current activity as the given class; fails when another one is on top. */
    public <T extends Activity> T current(Class<T> cls) {
        Activity activity = current();
        if (!cls.isInstance(activity)) {
            throw new AssertionError("current activity is " + name(activity) + ", not " + cls.getSimpleName());
        }
        return cls.cast(activity);
    }

    /** The live activities, bottom first. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry entry : stack) {
            list.add(entry.activity);
        }
        return list;
    }

    // ---------------------------------------------------------------- launching

    /** Starts the launcher activity, SplashScreenActivity, as the launcher icon does, and settles. */
    public Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(application, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts the activity the intent names on top of the current one, and settles. */
    public Activity launch(Intent intent) {
        start(intent, null, -1);
        settle();
        return current();
    }

    private void start(Intent intent, Entry caller, int requestCode) {
        Class<? extends Activity> cls = resolve(intent);
        if (cls == null) {
            note("not started (no activity of the app handles it): " + intent);
            if (caller != null && requestCode >= 0) {
                deliverResult(caller, requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        int flags = intent.getFlags();
        // As on Android, CLEAR_TASK counts only together with NEW_TASK.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            clearFrom(0);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int index = indexOf(cls);
            if (index >= 0 && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                clearFrom(index + 1);
                Entry kept = stack.get(index);
                note("new intent to " + name(kept.activity));
                run(() -> kept.controller.newIntent(intent));
                // The kept activity was paused only if others stood above it; a kept top activity
                // is still resumed.
                if (kept.paused) {
                    resume(kept);
                }
                return;
            } else if (index >= 0) {
                // Without SINGLE_TOP the old instance goes too and a new one is created.
                clearFrom(index);
            }
        }
        // below is read after any clearing, so it is the new activity's actual predecessor.
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.paused) {
            pause(below);
        }
        note("started " + cls.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Entry entry = new Entry(controller, caller, requestCode);
        stack.add(entry);
        try {
            controller.create();
            // Marked paused and stopped, so handleFinished destroys it without pausing or stopping
            // it a second time.
            if (entry.activity.isFinishing()) {
                entry.paused = true;
                entry.stopped = true;
            } else {
                entry.started = true;
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
        } catch (RuntimeException | LinkageError | AssertionError e) {
            // The failed entry leaves the stack, and the one below, paused for it, is resumed.
            stack.remove(entry);
            if (!reportCrashes) {
                throw e;
            }
            note("CRASH while starting " + cls.getSimpleName() + ": " + trace(e));
            // below may have left the stack meanwhile; only a live one is resumed.
            if (below != null && stack.contains(below)) {
                resume(below);
            }
            return;
        }
        // The one below stops once the new one shows (one that finished in onCreate never did).
        if (entry.started && below != null && stack.contains(below) && !below.stopped) {
            stop(below);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An intent without a component resolves through the package manager; only the app's
            // own activities are started.
            ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
            if (info == null || info.activityInfo == null
                    || !application.getPackageName().equals(info.activityInfo.packageName)) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName(), true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private int indexOf(Class<?> cls) {
        // Searched from the top, so the nearest instance is the one found.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.getClass() == cls) {
                return i;
            }
        }
        return -1;
    }

    /** Finishes and destroys the activities from that index up, resuming none of them. */
    private void clearFrom(int index) {
        // From the top down, each one finished and then destroyed.
        for (int i = stack.size() - 1; i >= index; i--) {
            Entry entry = stack.remove(i);
            run(entry.activity::finish);
            destroy(entry);
        }
    }

    private void pause(Entry entry) {
        // A paused activity loses its surfaces, as the window system takes them away.
        run(() -> entry.controller.topActivityResumed(false).pause());
        entry.paused = true;
        // The key set is copied because destroySurface removes from the map.
        for (SurfaceView view : new ArrayList<>(surfaces.keySet())) {
            if (surfaces.get(view) == entry.activity) {
                destroySurface(view);
            }
        }
    }

    private void stop(Entry entry) {
        run(() -> entry.controller.stop());
        entry.stopped = true;
    }

    private void resume(Entry entry) {
        note("resumed " + name(entry.activity));
        if (entry.stopped) {
            // A stopped activity goes through onRestart before onResume.
            run(() -> entry.controller.restart());
        }
        run(() -> entry.controller.resume().topActivityResumed(true));
        entry.paused = false;
        entry.stopped = false;
    }

    private void destroy(Entry entry) {
        note("finished " + name(entry.activity));
        // Keeps the lifecycle order: pause and stop first when not done yet.
        if (!entry.paused) {
            pause(entry);
        }
        if (!entry.stopped) {
            stop(entry);
        }
        run(() -> entry.controller.destroy());
    }

    private void deliverResult(Entry caller, int requestCode, int resultCode, Intent data) {
        String code = resultCode == Activity.RESULT_OK ? "RESULT_OK"
                : resultCode == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : String.valueOf(resultCode);
        note("result " + code + " for request " + requestCode + " to " + name(caller.activity));
        run(() -> shadowOf(caller.activity).callOnActivityResult(requestCode, resultCode, data));
    }

    /** Creates the activities started since the last look, in the order they were started. */
    private boolean handleStarted() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // The application hands out the newest start first; adding each at 0 puts them back in
        // start order.
        while ((next = shadowOf(application).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(application).clearNextStartedActivities();
        // Started from the screen on top when the app ran (a fragment's start goes through it).
        Entry caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (ShadowActivity.IntentForResult item : started) {
            // An earlier start of this batch may have cleared the caller (CLEAR_TOP, CLEAR_TASK);
            // then no result goes back.
            start(item.intent, stack.contains(caller) ? caller : null, item.requestCode);
        }
        return !started.isEmpty();
    }

    /** Destroys finished activities, delivers their results, and resumes the new top. */
    private boolean handleFinished() {
        boolean changed = false;
        // After each finished entry the walk restarts from the top, since resuming or destroying
        // can finish further activities.
        for (int i = stack.size() - 1; i >= 0; i--) {
            // The stack can shrink during a pass; indexes past its end are skipped.
            if (i >= stack.size()) {
                continue;
            }
            Entry entry = stack.get(i);
            if (!entry.activity.isFinishing() && !entry.activity.isDestroyed()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // An activity already destroyed gets no further lifecycle calls.
            if (!entry.paused && !entry.activity.isDestroyed()) {
                pause(entry);
            }
            // A result goes back only while its caller still lives.
            if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
                ShadowActivity shadow = shadowOf(entry.activity);
                deliverResult(entry.caller, entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Entry top = stack.get(stack.size() - 1);
                // A top that is finishing itself is not resumed; the next pass handles it.
                if (!top.activity.isFinishing()) {
                    resume(top);
                }
            }
            if (!entry.activity.isDestroyed()) {
                destroy(entry);
            } else {
                note("finished " + name(entry.activity));
            }
            // With i set to the size, the loop's decrement starts the next pass at the new top.
            i = stack.size();
        }
        if (changed && stack.isEmpty()) {
            note("no activity left: the app is closed (`launch` starts it again)");
        }
        return changed;
    }

    /** startService calls reach PlayListService's onStartCommand; other services are noted. */
    private boolean handleServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            changed = true;
            if (intent.getComponent() != null && PlayListService.class.getName().equals(intent.getComponent().getClassName())) {
                final Intent command = intent;
                // Each start gets a new id, counting up from 1.
                final int id = ++startIds;
                run(() -> service.withIntent(command).startCommand(0, id));
            } else {
                note("service not run: " + intent);
            }
        }
        return changed;
    }

    /**
     * The window system's part for SurfaceViews: a surface is created (surfaceCreated, then
     * surfaceChanged with the view's size) once the view is laid out and shown in the resumed top
     * activity, and destroyed when it no longer is.
     */
    private boolean handleSurfaces() {
        boolean changed = false;
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        for (SurfaceView view : new ArrayList<>(surfaces.keySet())) {
            // A surface goes once its activity is no longer the resumed top or its view is hidden.
            if (top == null || top.paused || surfaces.get(view) != top.activity || !view.isShown()) {
                destroySurface(view);
                changed = true;
            }
        }
        if (top != null && !top.paused) {
            List<SurfaceView> found = new ArrayList<>();
            findSurfaces(top.activity.getWindow().getDecorView(), found);
            for (SurfaceView view : found) {
                // A view of size 0 is not laid out yet; it gets its surface on a later pump.
                if (!surfaces.containsKey(view) && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                    surfaces.put(view, top.activity);
                    ShadowSurfaceView.FakeSurfaceHolder holder = holder(view);
                    // Callbacks are copied: one may remove itself while it runs.
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        run(() -> callback.surfaceCreated(holder));
                    }
                    run(() -> holder.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight()));
                    changed = true;
                }
            }
        }
        return changed;
    }

    private void destroySurface(SurfaceView view) {
        surfaces.remove(view);
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            run(() -> callback.surfaceDestroyed(holder));
        }
    }

    private static ShadowSurfaceView.FakeSurfaceHolder holder(SurfaceView view) {
        ShadowSurfaceView shadow = Shadow.extract(view);
        return shadow.getFakeSurfaceHolder();
    }

    private static void findSurfaces(View view, List<SurfaceView> found) {
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findSurfaces(group.getChildAt(i), found);
            }
        }
    }

    // ---------------------------------------------------------------- the main looper

    /**
     * Runs the main looper's due tasks and plays the host's part for what they did (activities
     * started or finished, services started, surfaces shown), until nothing more happens at this
     * clock time. Returns whether activities or services changed.
     */
    public boolean pump() {
        boolean changed = false;
        // At most 100 rounds, so an app that keeps starting activities or services cannot hang the
        // host.
        for (int round = 0; round < 100; round++) {
            run(() -> mainLooper().idle());
            // The non-short-circuit | makes every handler run in each round.
            boolean more = handleStarted() | handleFinished() | handleServices() | handleSurfaces();
            if (!more) {
                break;
            }
            changed = true;
        }
        // draw runs once after the rounds; its drew flag tells settle whether anything still
        // redraws.
        draw();
        return changed;
    }

    /**
     * The display's part: draws the windows whose views asked to be redrawn, as each frame does
     * on a device (Robolectric's windows have no surface to draw on). Scrolls that run in
     * computeScroll (a ViewPager's page change, a Scroller's fling) advance only while drawn.
     */
    private void draw() {
        drew = false;
        for (View root : roots()) {
            // Only dirty windows of non-zero size are drawn.
            if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                drew = true;
                // The bitmap is reused while the window keeps its size.
                if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                // A frame's drawing time, which only ViewRootImpl's own draw sets: animations of
                // removed views read it to know they have ended.
                Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
                if (attachInfo != null) {
                    org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
                }
                run(() -> root.draw(new Canvas(frame)));
            }
        }
    }

    /**
     * Waits for the app to settle: runs the main looper, letting its clock follow real time in
     * small steps, while background work (OkHttp calls, Picasso loads) goes on or new requests
     * reach the server; returns once nothing has happened for 60 ms (TIME_OUT_MS at most).
     */
    public void settle() {
        settle(this);
    }

    /**
     * Lets ms pass, then settles: the main looper's clock advances in 20 ms steps (delayed tasks
     * and animations run) and real time keeps pace with it, for what runs on the wall clock (the
     * player stand-in, background threads).
     */
    public void waitMs(long ms) {
        long start = System.nanoTime();
        long done = 0;
        pump();
        while (done < ms) {
            // Steps of 20 ms, the last one shorter: waitMs(50) steps 20, 20, then 10.
            long step = Math.min(20, ms - done);
            // ahead is how far the app's clock would run before real time; sleeping that long
            // keeps the two level.
            long ahead = done + step - (System.nanoTime() - start) / 1_000_000L;
            if (ahead > 0) {
                sleep(ahead);
            }
            step(this, step);
            done += step;
        }
        settle();
    }

    private static ShadowLooper mainLooper() {
        return shadowOf(Looper.getMainLooper());
    }

    /** OkHttp names a thread "OkHttp <url>" while it runs a call, Picasso "Picasso-<key>" while it loads. */
    private static boolean threadsBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // OkHttp's dispatcher and connection pool threads live on while idle; only call
            // threads count as busy.
            if (name.startsWith("OkHttp ") && !name.startsWith("OkHttp Dispatcher") && !name.startsWith("OkHttp ConnectionPool")) {
                return true;
            }
            // The same for Picasso's idle and housekeeping threads.
            if (name.startsWith("Picasso-") && !name.equals("Picasso-Idle") && !name.equals("Picasso-Dispatcher")
                    && !name.equals("Picasso-refQueue") && !name.equals("Picasso-Stats")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picasso's dispatcher looper sends its batch of finished loads to the main thread 200 ms (on
     * the app's clock) after the first one: the ms until that task is due, or -1 when none is.
     */
    private static long picassoBatchDue() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Picasso-Dispatcher") && thread instanceof HandlerThread && thread.isAlive()) {
                Looper looper = ((HandlerThread) thread).getLooper();
                if (looper == null) {
                    return -1;
                }
                // Messages waiting now: the batch is due at once.
                if (!shadowOf(looper).isIdle()) {
                    return 0;
                }
                Duration next = shadowOf(looper).getNextScheduledTaskTime();
                long due = next.toMillis() - SystemClock.uptimeMillis();
                // A zero time means nothing is scheduled; a task more than 250 ms away is not the
                // batch and is left to waitMs.
                return !next.isZero() && due <= 250 ? Math.max(0, due) : -1;
            }
        }
        return -1;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static void runMain(Host host, Runnable step) {
        if (host != null) {
            host.run(step);
        } else {
            step.run();
        }
    }

    /**
     * Runs a step of the app on the main thread. An exception the app throws is rethrown, or, with
     * {@link #reportCrashes}, noted as a crash in the next report (the start goes on after it).
     */
    private void run(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | LinkageError | AssertionError e) {
            if (!reportCrashes) {
                throw e;
            }
            note("CRASH: " + trace(e));
        }
    }

    // ---------------------------------------------------------------- the user's part

    /** The n-th (from 0) shown view with that id name on the current screen, dialogs first. */
    public View view(String idName, int index) {
        List<View> found = views(idName);
        if (index >= found.size()) {
            throw new IllegalArgumentException("no shown view " + idName + (index > 0 ? " #" + index : "")
                    + " on " + name(current()) + (found.isEmpty() ? "" : " (" + found.size() + " shown)"));
        }
        return found.get(index);
    }

    public View view(String idName) {
        return view(idName, 0);
    }

    /** The shown views with that id name: those of the showing dialogs, then the activity's. */
    public List<View> views(String idName) {
        int id = idOf(idName);
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            for (View view : Screen.visible(root)) {
                if (view.getId() == id) {
                    found.add(view);
                }
            }
        }
        return found;
    }

    private int idOf(String idName) {
        // The app's ids come first, then the platform's.
        int id = application.getResources().getIdentifier(idName, "id", application.getPackageName());
        if (id == 0) {
            id = application.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no view id named " + idName);
        }
        return id;
    }

    /** The windows on the screen, front first: showing dialogs of the current activity, then its own. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            // Each dialog goes in front, so the newest dialog comes first and the activity's
            // window last.
            roots.add(0, dialog.getWindow().getDecorView());
        }
        Activity activity = current();
        if (activity != null) {
            roots.add(activity.getWindow().getDecorView());
        }
        return roots;
    }

    /** The showing dialogs of the current activity, oldest first. */
    public List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        Activity activity = current();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog without an owner counts for any activity; one listed more than once is
            // taken once.
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity)
                    && !showing.contains(dialog)) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    /**
     * Taps the view as a finger would: the tap reaches the view or its nearest clickable
     * ancestor (an item of a list view clicks that item); a disabled view ignores it. Settles.
     */
    public void tap(String idName, int index) {
        View view = view(idName, index);
        View target = view;
        while (target != null) {
            // Checked before clickability: a view held directly by a list clicks its item through
            // the list.
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                final View item = target;
                run(() -> list.performItemClick(item, position, list.getItemIdAtPosition(position)));
                settle();
                return;
            }
            if (target.isClickable() || target.hasOnClickListeners()) {
                break;
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        // null means the walk reached the root without meeting a clickable view.
        if (target == null) {
            note("tap on " + idName + ": nothing there reacts to a tap");
        } else if (!target.isEnabled()) {
            note("tap on " + idName + ": the view is disabled");
        } else {
            final View clicked = target;
            run(clicked::performClick);
        }
        settle();
    }

    public void tap(String idName) {
        tap(idName, 0);
    }

    /** Types the text into the field (replacing what it held), as the keyboard would. Settles. */
    public void type(String idName, int index, String text) {
        View view = view(idName, index);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException(idName + " is a " + view.getClass().getSimpleName() + ", not a text field");
        }
        EditText field = (EditText) view;
        run(() -> {
            field.requestFocus();
            field.setText(text);
            // The cursor goes to the end, as after typing.
            field.setSelection(field.getText().length());
        });
        settle();
    }

    public void type(String idName, String text) {
        type(idName, 0, text);
    }

    /** The back key: a showing dialog takes it first, else the current activity. Settles. */
    public void back() {
        List<Dialog> showing = dialogs();
        if (!showing.isEmpty()) {
            // The newest dialog takes the back key.
            Dialog dialog = showing.get(showing.size() - 1);
            run(dialog::onBackPressed);
        } else if (current() != null) {
            Activity activity = current();
            run(activity::onBackPressed);
        }
        settle();
    }

    /** Drags a finger from the view's centre by (dx, dy) pixels in ten moves over 200 ms. Settles. */
    public void drag(String idName, int index, float dx, float dy) {
        View view = view(idName, index);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Events go to the root in window coordinates, so the usual touch dispatch picks the view
        // under the finger.
        touch(view.getRootView(), x, y, x + dx, y + dy, 10);
        settle();
    }

    /** Moves a seek bar to the progress by touching it where that progress lies. Settles. */
    public void seek(String idName, int index, int progress) {
        View view = view(idName, index);
        if (!(view instanceof AbsSeekBar)) {
            throw new IllegalArgumentException(idName + " is a " + view.getClass().getSimpleName() + ", not a seek bar");
        }
        AbsSeekBar bar = (AbsSeekBar) view;
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // Example: 220 px wide, padding 10 on each side, max 100: progress 50 touches 10 + 200 ×
        // 0.5 = 110 px from the bar's left.
        int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Math.max(1, ...) avoids dividing by zero when max is 0.
        float x = at[0] + bar.getPaddingLeft() + available * (float) progress / Math.max(1, bar.getMax());
        float y = at[1] + bar.getHeight() / 2f;
        // No move: down and up land on the same point.
        touch(bar.getRootView(), x, y, x, y, 1);
        settle();
    }

    /** Scrolls the view's content by dy pixels (a list scrolls its items). Settles. */
    public void scroll(String idName, int index, int dy) {
        View view = view(idName, index);
        run(() -> view.scrollBy(0, dy));
        settle();
    }

    private void touch(View root, float x0, float y0, float x1, float y1, int moves) {
        long down = SystemClock.uptimeMillis();
        dispatch(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= moves; i++) {
            // 20 ms of app clock between moves, so ten moves span 200 ms.
            run(() -> mainLooper().idleFor(Duration.ofMillis(20)));
            float x = x0 + (x1 - x0) * i / moves;
            float y = y0 + (y1 - y0) * i / moves;
            dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        dispatch(root, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void dispatch(View root, MotionEvent event) {
        run(() -> root.dispatchTouchEvent(event));
        // Recycled once dispatched: the event is valid only during the dispatch call.
        event.recycle();
    }

    // ---------------------------------------------------------------- what the screen shows

    /** The current screen as text: activity, fragments, views' texts, dialogs. */
    public String screen() {
        return Screen.describe(current(), dialogs());
    }

    /** The visible texts of the current screen (dialogs first), one entry per view. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            Screen.texts(root, texts);
        }
        return texts;
    }

    /** The server's request lines ("METHOD path?query -> status") since the last call (its takeLog). */
    public List<String> newRequests() {
        return server == null ? new ArrayList<String>() : server.takeLog();
    }

    /** The texts of the toasts shown since the last call. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> toasts = shadowOf(application).getShownToasts();
        // toastsSeen counts the toasts already returned; only later ones come back.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            texts.add(Screen.toastText(toasts.get(i)));
        }
        toastsSeen = toasts.size();
        return texts;
    }

    /** What the host did (activities started, finished, results) and crashes, since the last call. */
    public List<String> newNotes() {
        // Copied and cleared under the lock, so an error arriving meanwhile is neither lost nor
        // reported twice.
        synchronized (backgroundErrors) {
            for (String error : backgroundErrors) {
                notes.add("CRASH on thread " + error);
            }
            backgroundErrors.clear();
        }
        List<String> list = new ArrayList<>(notes);
        notes.clear();
        return list;
    }

    /** The screen, then the toasts, host notes and server requests since the last report. */
    public String report() {
        StringBuilder out = new StringBuilder();
        for (String note : newNotes()) {
            out.append("host: ").append(note).append('\n');
        }
        out.append(screen());
        for (String toast : newToasts()) {
            out.append("toast: \"").append(toast).append("\"\n");
        }
        List<String> requests = newRequests();
        out.append("server:").append(requests.isEmpty() ? " (no requests)" : "").append('\n');
        for (String line : requests) {
            out.append("  ").append(line).append('\n');
        }
        return out.toString();
    }

    private void note(String text) {
        notes.add(text);
    }

    static String name(Object object) {
        return object == null ? "(none)" : object.getClass().getSimpleName();
    }

    private static String trace(Throwable e) {
        StringBuilder out = new StringBuilder(e.toString());
        Throwable cause = e;
        int lines = 0;
        // At most 12 stack lines in all, counted across the causes.
        while (cause != null && lines < 12) {
            if (cause != e) {
                out.append("\n    caused by ").append(cause);
            }
            for (StackTraceElement element : cause.getStackTrace()) {
                if (lines++ >= 12) {
                    break;
                }
                out.append("\n      at ").append(element);
            }
            cause = cause.getCause();
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- the end

    /**
     * Finishes every activity (top first) and destroys the service; the shared server stand-in
     * goes on (a server handed to the constructor is stopped).
     */
    public void stop() {
        // Finishes from the top down.
        clearFrom(0);
        run(() -> service.destroy());
        // Runs the tasks the teardown posted.
        run(() -> mainLooper().idle());
        // The shared server goes on for later tests; only a server handed in is stopped.
        if (server != null && server != shared) {
            server.stop();
        }
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // Another host may have become active since; only this one is cleared.
        if (active == this) {
            active = null;
        }
    }
}
