package com.oblania.lzEducationApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Drives the app's screens under Robolectric as the system would: launch, follow started activities, wait, read. */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper while real threads (HTTP, timers) work, keeping the fake clock with the real one, until
     * cond holds or timeoutMs pass. Returns whether it held.
     */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        // The deadline uses the real clock. Each pass advances the fake clock by 20 ms and then
        // sleeps 20 ms for real, so the two clocks stay roughly together.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // cond is checked only after idling, so it is always checked at least once, including
            // one last time after the deadline passes.
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                // The sleep gives real threads, such as HTTP calls, time to post their answers to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long ms) {
        // The condition never holds, so this runs for the full time, advancing both clocks.
        idleUntil(() -> false, ms);
    }

    /** Waits until the list under root has its first answer: its progress_linear is gone. Returns whether it came. */
    public static boolean loaded(View root) {
        return idleUntil(() -> root.findViewById(R.id.progress_linear).getVisibility() == View.GONE, 5000);
    }

    /** A screen's own field, for what it keeps without showing (a detail fetched on opening, a picked file), or a class's static one. */
    public static Object field(Object screen, String name) {
        try {
            // A Class argument reads that class's static field. Otherwise the field must be
            // declared on the object's own runtime class; fields inherited from a superclass are
            // not found.
            Field f = (screen instanceof Class ? (Class<?>) screen : screen.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest declares as the launcher. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            // Only intents with an explicit component can be started this way.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate, resume and visible.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity and starts it; null if none was started in time. */
    public static Activity next(long timeoutMs) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed only once.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return started[0] == null ? null : start(started[0]);
    }

    /** The screen's class and its visible texts (hints of empty inputs in brackets), one per line. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A view that isn't shown is skipped together with all its children.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) sb.append("  ").append(t.getText()).append('\n');
            else if (t instanceof EditText && t.getHint() != null) sb.append("  [").append(t.getHint()).append("]\n");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Whether the screen shows that exact text, as one of describe's lines. */
    public static boolean shows(Activity activity, String text) {
        // Each line of describe() is two spaces, the text and a newline, so only an exact
        // whole-line match counts. An empty input's hint is listed in brackets and does not match
        // its bare text.
        return describe(activity).contains("  " + text + "\n");
    }

    /** The text of the TextView with that id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first view under root (root included, depth first) that matches; null if none. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view under root that is a T, shown or not; null if none. */
    public static <T> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** The first TextView under root whose text is exactly text, shown or not (a row fresh from an adapter is not); null if none. */
    public static TextView find(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The views under root, depth first, that are visible and so are their parents up to root (attached or not). */
    public static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        // This uses getVisibility rather than isShown, so it also works for adapter rows that are
        // not attached to a window.
        if (root.getVisibility() != View.VISIBLE) return out;
        out.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            out.addAll(views(((ViewGroup) root).getChildAt(i)));
        return out;
    }

    /** The first TextView of views(root) whose text is exactly text; null if none. */
    public static TextView shown(View root, String text) {
        for (View v : views(root))
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        return null;
    }

    /** Clicks shown(root, text), failing if there is none; returns whether a listener took the click. */
    public static boolean clickText(View root, String text) {
        TextView t = shown(root, text);
        if (t == null) throw new AssertionError("no " + text);
        return t.performClick();
    }

    /** Draws the screen into a PNG (needs Robolectric's native graphics). */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has zero size, and createBitmap rejects zero, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target folder, since FileOutputStream doesn't create missing directories.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Hands the result an activity set back to the one that started it for a result. */
    public static void deliverResult(Activity child, Activity parent) {
        // The child's own intent is passed as the request, together with the result code and data
        // it set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Types into the EditText with that id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
