package com.velbevex.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone: runs the app under Robolectric as Android would (the Application, then
 * the manifest's launcher activity, then each activity the app starts) and acts on its screen as a
 * person would: type into a view, tap it, touch the map, go back, wait, pick an entry by its text,
 * read the screen. It drives the app's own classes and nothing else. Used by the launcher and the
 * tests.
 */
public class Device {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final List<Integer> mRequestCodes = new ArrayList<>();
    private final List<Intent> mRequestIntents = new ArrayList<>();

    /**
     * Intents the app started that no activity of the app answers, such as a dial or map link.
     */
    public final List<Intent> outsideIntents = new ArrayList<>();

    /**
     * Starts the launcher activity of the manifest, with the permissions the manifest asks for
     * granted, as by a user who allowed them.
     */
    public Activity start() {
        try {
            String[] permissions = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(mApp).grantPermissions(permissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        launch(intent, -1, null);
        settle();
        return top();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Runs the main looper for the given time in short real-time steps, so that answers from the
     * network threads are handled, and follows the activities the app starts and finishes.
     */
    public void waitFor(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.nanoTime() < end);
        step();
    }

    /**
     * Waits until a view with this text shows, at most the given seconds.
     */
    public boolean waitForText(String text, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            if (findByText(text) != null) return true;
            waitFor(0.1);
        }
        return findByText(text) != null;
    }

    /**
     * Lets the app take in the last action: a few frames, with pending work on the main looper.
     */
    public void settle() {
        waitFor(0.1);
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        followActivities();
    }

    private void followActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent intent = shadowOf(mApp).getNextStartedActivity();
            if (intent != null) {
                // Robolectric lists every start here, and the ones made for a result once more.
                ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
                int requestCode = forResult != null && forResult.intent.filterEquals(intent) ? forResult.requestCode : -1;
                launch(intent, requestCode, intent);
                changed = true;
                continue;
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                Activity a = mStack.get(i).get();
                if (a.isFinishing()) {
                    finish(i);
                    changed = true;
                    break;
                }
            }
        }
    }

    private void launch(Intent intent, int requestCode, Intent requestIntent) {
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !mApp.getPackageName().equals(info.activityInfo.packageName)) {
                outsideIntents.add(intent);
                System.out.println("started outside the app: " + intent);
                return;
            }
            intent.setClassName(mApp, info.activityInfo.name);
        }
        try {
            String className = intent.getComponent().getClassName();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = mStack.size() - 1; i >= 0; i--) finish(i);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(className);
            Activity previous = top();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            mStack.add(controller);
            mRequestCodes.add(requestCode);
            mRequestIntents.add(requestIntent);
            if (previous != null && !previous.isFinishing()) {
                for (ActivityController<? extends Activity> c : mStack) {
                    if (c.get() == previous) c.pause();
                }
            }
            controller.setup().visible();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> controller = mStack.remove(index);
        int requestCode = mRequestCodes.remove(index);
        Intent requestIntent = mRequestIntents.remove(index);
        Activity finished = controller.get();
        controller.pause().stop().destroy();
        Activity below = index > 0 && index - 1 < mStack.size() ? mStack.get(index - 1).get() : null;
        if (below != null && requestCode >= 0) {
            shadowOf(below).receiveResult(requestIntent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        if (!mStack.isEmpty() && index == mStack.size()) {
            ActivityController<? extends Activity> next = mStack.get(mStack.size() - 1);
            if (!next.get().isFinishing()) next.resume();
        }
    }

    /**
     * The view with this id name (R.id.name) in the open dialog or the top activity.
     */
    public View view(String idName) {
        int id = mApp.getResources().getIdentifier(idName, "id", mApp.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + idName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) return dialog.findViewById(id);
        View v = top().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
        return v;
    }

    /**
     * Waits, at most ten seconds, while a progress dialog shows, as a person lets a page load
     * before acting on it.
     */
    public void awaitLoaded() {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing(); i++) waitFor(0.1);
    }

    public void type(String idName, String text) {
        awaitLoaded();
        ((TextView) view(idName)).setText(text);
        settle();
    }

    /**
     * Taps the view at its centre, as a finger does: down, then up.
     */
    public void click(String idName) {
        awaitLoaded();
        View v = view(idName);
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f, 0);
    }

    /**
     * Touches the shown map at this place: a tap, or with longPress a finger held there.
     */
    public void touchMap(double latitude, double longitude, boolean longPress) {
        awaitLoaded();
        View mapView = null;
        for (View root : roots()) if (mapView == null) mapView = find(root, MapView.class::isInstance);
        if (mapView == null) throw new IllegalArgumentException("no map shows on\n" + texts());
        HuaweiMap[] map = new HuaweiMap[1];
        ((MapView) mapView).getMapAsync(m -> map[0] = m);
        settle();
        android.graphics.Point at = map[0].getProjection().toScreenLocation(new LatLng(latitude, longitude));
        touch(mapView, at.x, at.y, longPress ? 1 : 0);
    }

    /**
     * A finger down on the view at this point, held for the given seconds, then up.
     */
    private void touch(View v, float x, float y, double seconds) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (seconds > 0) waitFor(seconds);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    public void back() {
        awaitLoaded();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else top().onBackPressed();
        settle();
    }

    /**
     * Clicks the shown entry with this text: a button or a row, in the open dialog or on the
     * screen (a menu grid entry, a list row), else an entry of a shown spinner, else a row that a
     * shown list shows once scrolled.
     */
    public void choose(String text) {
        awaitLoaded();
        View v = findByText(text);
        if (v == null && top() != null && chooseInSpinner(top().getWindow().getDecorView(), text)) return;
        if (v == null) v = scrollTo(text);
        if (v == null) throw new IllegalArgumentException("nothing shows \"" + text + "\" on\n" + texts());
        View target = v;
        while (target != null) {
            ViewParent parent = target.getParent();
            if (target.hasOnClickListeners()) {
                target.performClick();
                settle();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        v.performClick();
        settle();
    }

    /**
     * Picks the entry with this text in a shown spinner, as from its drop-down list.
     */
    private boolean chooseInSpinner(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof android.widget.Spinner) {
            android.widget.Spinner spinner = (android.widget.Spinner) v;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (findByText(spinner.getAdapter().getDropDownView(i, null, spinner), text) != null) {
                    spinner.setSelection(i);
                    settle();
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (chooseInSpinner(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Scrolls the shown lists, down and then up, until a view shows the text.
     */
    private View scrollTo(String text) {
        for (int direction : new int[] {1, -1}) {
            for (int i = 0; i < 100 && findByText(text) == null; i++) {
                View list = null;
                for (View root : roots()) if (list == null) list = find(root, l -> l.canScrollVertically(direction));
                if (list == null) break;
                int dy = direction * list.getHeight() / 2;
                if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(dy);
                else list.scrollBy(0, dy);
                settle();
            }
        }
        return findByText(text);
    }

    /**
     * The first shown view, depth first, that passes the test.
     */
    private static View find(View v, Predicate<View> test) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (test.test(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), test);
                if (found != null) return found;
            }
        return null;
    }

    public View findByText(String text) {
        for (View root : roots()) {
            View v = findByText(root, text);
            if (v != null) return v;
        }
        return null;
    }

    private static View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /**
     * The visible texts of the screen, the open dialog and the latest toast, one a line.
     */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(top() == null ? "-" : top().getClass().getSimpleName()).append("]\n");
        for (View root : roots()) collect(root, sb);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) sb.append("toast: ").append(toast).append('\n');
        return sb.toString();
    }

    private void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
            String id = v.getId() == View.NO_ID ? "" : idName(v.getId());
            if (text.length() > 0) sb.append(id.isEmpty() ? "" : "#" + id + " ").append(text).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    private String idName(int id) {
        try {
            return mApp.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Saves a PNG of the top activity's window (and the open dialog over it).
     */
    public File screenshot(String name) throws Exception {
        settle();
        Bitmap bmp = draw(top().getWindow().getDecorView(), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) draw(dialog.getWindow().getDecorView(), bmp);
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    private Bitmap draw(View decor, Bitmap onto) {
        DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bmp = onto != null ? onto : Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        if (onto != null) {
            canvas.drawColor(0x66000000);
            canvas.translate((dm.widthPixels - decor.getWidth()) / 2f, (dm.heightPixels - decor.getHeight()) / 2f);
        }
        decor.draw(canvas);
        return bmp;
    }
}
