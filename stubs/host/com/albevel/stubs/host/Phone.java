/*
 * Stand-in for the phone (the app's host): does what Android does around the app and nothing
 * more. It creates the application from the manifest (Robolectric), starts the launcher
 * activity, starts each activity that a screen starts, hands results back to the caller, runs
 * the main thread's queue, answers the camera with a picture and lets a person or a test tap,
 * type, drag a finger, answer a permission dialog, go back, turn the phone, restart the app, look
 * at the screen (texts, ids, a PNG) and read the toasts.
 */
package com.albevel.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class Phone {

    /** One running screen: its controller, who asked for it and for which result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final boolean forResult;
        boolean resumed;

        Screen(ActivityController<? extends Activity> controller, Activity caller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final List<Intent> otherIntents = new ArrayList<>();

    /** Starts the launcher activity of the manifest, as a tap on the app's icon does. */
    public static Phone launch() {
        // View animations run as on a phone: in the frames drawFrame draws, ending with the view's onAnimationEnd.
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        Phone phone = new Phone();
        installDialer(RuntimeEnvironment.getApplication());
        phone.tapIcon();
        return phone;
    }

    /** Closes the app and starts it again from its icon; its data (settings, database, files) stays. */
    public void restart() {
        close();
        tapIcon();
    }

    /**
     * Turns the phone between portrait and landscape: Android saves the screen in front, makes it
     * anew for the new configuration and restores it.
     */
    public void rotate() {
        boolean landscape = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
        stack.get(stack.size() - 1).controller.configurationChange().visible();
        settle();
    }

    /** Starts the launcher activity, or the activity that the setting phone.start names (an example). */
    private void tapIcon() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        android.content.pm.ActivityInfo info = app.getPackageManager().queryIntentActivities(launcher, 0)
                .get(0).activityInfo;
        launcher.setComponent(new ComponentName(info.packageName, System.getProperty("phone.start", info.name)));
        start(launcher, null, false);
        settle();
    }

    /** The phone's own dialer app: an ACTION_DIAL intent with a tel: number resolves to it. */
    private static void installDialer(Application app) {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** Intents the phone handed to other apps (dialer, settings...), oldest first. */
    public List<Intent> otherIntents() {
        return otherIntents;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Lets the given time pass on the phone: its clock moves on in steps of 50 ms, running what
     * falls due on the main thread (timers, animations, delayed posts) and what it starts, while
     * the servers' answers come in.
     */
    public void run(long millis) {
        for (long passed = 0; passed < millis; passed += TICK) {
            tick();
        }
        step();
    }

    /** Lets posted work, network answers, animations and started screens land. */
    public void settle() {
        run(Long.getLong("phone.settleMillis", 700L));
    }

    /**
     * Runs the phone until the condition holds, its clock keeping pace with the real one (for the
     * servers' answers); false when it did not within the given real time.
     */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawFrame();
        }
        step();
        return condition.getAsBoolean();
    }

    private static final long TICK = 50;

    private void tick() {
        step();
        sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(TICK));
        drawFrame();
    }

    private Bitmap frame;

    /**
     * Draws the screen in front and its dialogs, as the phone does each frame: scrolling views and
     * view animations (a pull-to-refresh's spinner, a fade) move on in draw, by the frame's time.
     */
    private void drawFrame() {
        for (View root : roots()) {
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                continue;
            }
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                frame = Bitmap.createBitmap(Math.max(root.getWidth(), frame == null ? 0 : frame.getWidth()),
                        Math.max(root.getHeight(), frame == null ? 0 : frame.getHeight()), Bitmap.Config.ARGB_8888);
            }
            Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) {
                org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
            }
            root.draw(new Canvas(frame));
        }
    }

    private void step() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!startPending() & !removeFinished() & !refuseDeniedForGood()) {
                return;
            }
        }
    }

    private boolean startPending() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        ShadowActivity.IntentForResult forResult;
        Activity caller = top();
        while ((forResult = shadowOf(app).getNextStartedActivityForResult()) != null) {
            boolean wantsResult = forResult.requestCode >= 0 && caller != null;
            start(forResult.intent, caller, wantsResult);
            started = true;
        }
        return started;
    }

    private void start(Intent intent, Activity caller, boolean forResult) {
        Application app = RuntimeEnvironment.getApplication();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Camera.takePicture(app, intent);
            if (forResult) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
            }
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        Class<? extends Activity> type = null;
        if (component != null && component.getPackageName().equals(app.getPackageName())) {
            try {
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                type = null;
            }
        }
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // Android's permission dialog: it answers when the person does (answerPermissions).
            permissionDialog = intent;
            permissionCaller = top(); // the screen that asked, started in this same step maybe
            return;
        }
        if (type == null) {
            otherIntents.add(intent);
            if (forResult) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                stack.get(i).controller.get().finish();
            }
            removeFinished();
        }
        for (Screen below : stack) {
            stop(below);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Screen screen = new Screen(controller, caller, intent, forResult);
        stack.add(screen);
        controller.setup();
        screen.resumed = true;
    }

    private static void stop(Screen screen) {
        if (screen.resumed) {
            screen.controller.pause().stop();
            screen.resumed = false;
        }
    }

    private boolean removeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            stack.remove(i);
            changed = true;
            stop(screen);
            screen.controller.destroy();
            if (screen.forResult && !screen.caller.isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(screen.caller).receiveResult(screen.intent, shadow.getResultCode(),
                        shadow.getResultIntent());
            }
        }
        if (changed && !stack.isEmpty()) {
            Screen now = stack.get(stack.size() - 1);
            if (!now.resumed && !now.controller.get().isFinishing()) {
                now.controller.restart().resume();
                now.resumed = true;
            }
        }
        return changed;
    }

    /** Closes every screen, as when the app's process ends. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).controller.get().finish();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            stop(stack.get(i));
            stack.get(i).controller.destroy();
        }
        stack.clear();
        // The process' windows go with it, dialogs that were left showing too.
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- what a person does ----

    /** Taps the view with this id name or text, in the top dialog first, then the screen. */
    public void tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("nothing to tap: " + idOrText);
        }
        click(view);
        settle();
    }

    private static void click(View view) {
        View target = view;
        while (target != null) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
            if (target.isClickable() || target.hasOnClickListeners()) {
                // A disabled view takes no tap, as on a phone.
                if (target.isEnabled()) {
                    target.performClick();
                }
                return;
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        view.performClick();
    }

    /** Types into the field with this id name (or hint), replacing its text. */
    public void type(String idOrHint, String text) {
        View view = find(idOrHint);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no field: " + idOrHint);
        }
        view.requestFocus();
        ((EditText) view).setText(text);
        settle();
    }

    /** Presses the editor action (search, done...) of the field. */
    public void enter(String idOrHint) {
        EditText field = (EditText) find(idOrHint);
        field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
    }

    /**
     * Puts a finger on the view with this id name (or text), moves it by (dx, dy) pixels and lifts
     * it: a swipe (dx) or a pull-to-refresh (dy > 0). The touch goes to the view's window, as on a
     * phone, so whatever under the finger takes the drag moves: a list, a scroll view, a pager, a
     * picker wheel.
     */
    public void drag(String idOrText, float dx, float dy) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("nothing to drag: " + idOrText);
        }
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = Math.max(0, Math.min(window.getWidth() - 1, at[0] + view.getWidth() * (dx < 0 ? 0.9f : dx > 0 ? 0.1f : 0.5f)));
        float y = Math.max(0, Math.min(window.getHeight() - 1, at[1] + view.getHeight() * (dy < 0 ? 0.9f : dy > 0 ? 0.1f : 0.5f)));
        long start = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 10,
                    android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 110,
                android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Permissions refused with "don't ask again": Android refuses them at once when asked again. */
    private final java.util.Set<String> deniedForGood = new java.util.HashSet<>();
    private String[] lastRefused = new String[0];
    /** The permission dialog that is open, and the screen that asked. */
    private Intent permissionDialog;
    private Activity permissionCaller;

    /** The permissions that the open permission dialog asks for, or null. */
    public String[] askedPermissions() {
        return permissionDialog == null ? null
                : permissionDialog.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
    }

    /**
     * Answers Android's permission dialog, as a person taps allow or deny: the permissions asked
     * for are granted or denied, and the screen that asked gets onRequestPermissionsResult.
     */
    public void answerPermissions(boolean allow) {
        String[] asked = askedPermissions();
        if (asked == null) {
            throw new IllegalStateException("no permission asked");
        }
        answerPermissions(all(asked.length, allow));
    }

    private static int[] all(int length, boolean allow) {
        int[] results = new int[length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        return results;
    }

    /**
     * Answers the permission dialog with a result for each permission (granted or denied), or
     * with none, as when the request is interrupted.
     */
    public void answerPermissions(int... results) {
        answer(results);
        settle();
    }

    private void answer(int[] results) {
        String[] asked = askedPermissions();
        if (asked == null) {
            throw new IllegalStateException("no permission asked");
        }
        List<String> refused = new ArrayList<>();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[i]);
                deniedForGood.remove(asked[i]);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked[i]);
                refused.add(asked[i]);
            }
        }
        if (!refused.isEmpty()) {
            lastRefused = refused.toArray(new String[0]);
        }
        Intent answer = new Intent()
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, results.length == 0 ? new String[0] : asked)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        Intent dialog = permissionDialog;
        permissionDialog = null;
        shadowOf(permissionCaller).receiveResult(dialog, Activity.RESULT_OK, answer);
    }

    /**
     * Denies the waiting request, this time (Android then reports a rationale, and asks again) or
     * for good (no rationale; later requests are refused without a dialog).
     */
    public void denyPermissions(boolean forGood) {
        String[] asked = askedPermissions();
        if (asked == null) {
            throw new IllegalStateException("no permission asked");
        }
        for (String permission : asked) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, !forGood);
        }
        if (forGood) {
            deniedForGood.addAll(java.util.Arrays.asList(asked));
        }
        answerPermissions(false);
    }

    /** Allows what was last refused, as a person does on the app's page of the phone's settings. */
    public void allowInSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(lastRefused);
        deniedForGood.removeAll(java.util.Arrays.asList(lastRefused));
        settle();
    }

    private boolean refuseDeniedForGood() {
        String[] asked = askedPermissions();
        if (asked == null || !deniedForGood.containsAll(java.util.Arrays.asList(asked))) {
            return false;
        }
        answer(all(asked.length, false));
        return true;
    }

    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        settle();
    }

    public View find(String idOrText) {
        for (View root : roots()) {
            View found = find(root, idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a person sees the view: shown and at least partly on the screen. */
    private static boolean onScreen(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private View find(View view, String idOrText) {
        if (!onScreen(view)) {
            return null;
        }
        if (idOrText.equals(idName(view))) {
            return view;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (idOrText.contentEquals(text.getText())
                    || (text.getText().length() == 0 && text.getHint() != null && idOrText.contentEquals(text.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The showing dialog on top, or null. */
    public Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Window roots, top first: showing dialogs, then the top activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) < 0x7f) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible views with an id or a text, one a line, top window first. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("screen: ").append(top == null ? "none" : top.getClass().getSimpleName()).append('\n');
        for (View root : roots()) {
            describe(root, out, 0);
            out.append("----\n");
        }
        String toast = lastToast();
        if (toast != null) {
            out.append("last toast: ").append(toast).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out, int depth) {
        if (!onScreen(view)) {
            return;
        }
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        boolean hasText = text != null && text.length() > 0;
        if (id != null || hasText) {
            out.append("  ".repeat(Math.min(depth, 12)));
            out.append(view.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (hasText) {
                out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            } else if (hint != null) {
                out.append(" (hint \"").append(hint).append("\")");
            }
            if (view instanceof android.widget.NumberPicker) {
                android.widget.NumberPicker wheel = (android.widget.NumberPicker) view;
                String[] texts = wheel.getDisplayedValues();
                out.append(" \"").append(texts == null ? String.valueOf(wheel.getValue()) : texts[wheel.getValue() - wheel.getMinValue()]).append('"');
            }
            if (view.isClickable() || view.hasOnClickListeners()) {
                out.append(view.isEnabled() ? " [tap]" : " [disabled]");
            }
            if (view instanceof android.widget.Checkable && ((android.widget.Checkable) view).isChecked()) {
                out.append(" [checked]");
            }
            if (view.isSelected()) {
                out.append(" [selected]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, depth + 1);
            }
        }
    }

    /** Draws the screen and its showing dialogs into a PNG (needs native graphics). */
    public void screenshot(File file) throws IOException {
        Activity top = top();
        if (top == null) {
            return;
        }
        View decor = top.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (!dialog.isShowing() || dialog.getWindow() == null) {
                continue;
            }
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            int gravity = dialog.getWindow().getAttributes().gravity;
            float left = (width - window.getWidth()) / 2f;
            float topEdge = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                    ? height - window.getHeight() : (height - window.getHeight()) / 2f;
            canvas.save();
            canvas.translate(Math.max(left, 0), Math.max(topEdge, 0));
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Uri outputOf(Intent intent) {
        return intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
