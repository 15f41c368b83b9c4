/*
 * Drives the fax app under Robolectric from a cold start to its top screen, and holds the helpers
 * the other tests use to act as a user would. launch resets the process-wide singletons, starts a
 * local REST server from a JSON resource, installs the printer host with its content providers and
 * a device bundle, binds and starts SmartFaxService, then launches MainActivity and idles until
 * the address book has rows. The static fields keep that started state from launch until stop, so
 * each test that launches must also stop. press, touch and pickRow all go through lands, which
 * uses reflection on the window manager to check that no higher window covers the view and that a
 * real finger-down reaches it. idle and await pump the main looper and also sleep, so that work on
 * other threads can post its results.
 */
package jp.co.velralio.advop.smartfax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velralio.advop.smartfax.application.SmartFaxService;
import jp.co.velralio.advop.smartfax.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.common.impl.SmartAppStateReceiver;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import printerhost.PrinterHost;
import printerhost.rest.PrinterRestServer;

/**
 * The start: does the host's part (the printer stand-in, the service binding, the launcher) and
 * runs the loopers until the app shows its fax top screen. Run with {@code mvn -B test -Dtest=FaxStart}:
 * it prints what the screen shows and writes target/fax-top.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class FaxStart {

    /**
     * Set by launch through startRest; stop stops it, ResultReceiveJobsTest reads its port for its
     * GET requests, and a null value there means no launch has run yet.
     */
    public static PrinterRestServer sRest;
    /**
     * Installed by launch; its sdkService is how tests change authentication, config and panel
     * state on the printer side.
     */
    public static PrinterHost sHost;
    /**
     * Kept only so that stop can destroy the service that launch created.
     */
    private static ServiceController<SmartFaxService> sService;

    /** Starts the printer stand-in and the app; returns the launched MainActivity. */
    public static MainActivity launch() throws Exception {
        // This must come before anything else starts, so that the dispatcher and FaxService
        // singletons belong to this test's application and not to one from an earlier test in the
        // same JVM.
        newProcess();
        // The resource holds a "rest" object that feeds the server and the address entries, and a
        // "host" object with the tags and the power and offline modes read below.
        JSONObject data = new JSONObject(read("/printerhost/start.json"));
        sRest = startRest(data.getJSONObject("rest"));

        Application app = RuntimeEnvironment.getApplication();
        // Each provider is registered under its authority key before the host and the app start,
        // so queries made during start-up already resolve.
        for (Map.Entry<String, Class<? extends android.content.ContentProvider>> provider : PrinterHost.PROVIDERS.entrySet()) {
            Robolectric.setupContentProvider(provider.getValue(), provider.getKey());
        }
        Bundle device = new Bundle();
        JSONObject host = data.getJSONObject("host");
        // The address entries are the REST data's own entries, passed as their JSON text, so the
        // host and the REST server hand out the same address book.
        device.putString(PrinterHost.ADDRESS_ENTRIES, data.getJSONObject("rest").getJSONArray("entries").toString());
        // The JSON tags array is copied into a String[] because a Bundle takes a plain array.
        String[] tags = new String[host.getJSONArray("tags").length()];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = host.getJSONArray("tags").getString(i);
        }
        device.putStringArray(PrinterHost.ADDRESS_TAGS, tags);
        device.putInt(PrinterHost.POWER_MODE, host.getInt("powerMode"));
        device.putInt(PrinterHost.OFFLINE_MODE, host.getInt("offlineMode"));
        // one preset program icon, the picture of program 002's default icon
        Bundle icons = new Bundle();
        try (InputStream icon = app.getResources().openRawResource(R.drawable.sys_icon_appsimpro_fax_default_002)) {
            icons.putByteArray("preset_001.png", icon.readAllBytes());
        }
        device.putBundle(PrinterHost.PRESET_ICONS, icons);
        // The lambda reads the started services each time the host calls it, not once at install,
        // so services started later are seen too.
        sHost = PrinterHost.install(app, device, () -> shadowOf(app).getAllStartedServices());
        // This needs both the server and the host, which is why it comes after startRest and
        // install.
        sHost.sdkService().listenTo(sRest);

        // create() runs only onCreate; the controller goes into sService for stop and stays local
        // for the steps below.
        ServiceController<SmartFaxService> service = sService = Robolectric.buildService(SmartFaxService.class).create();
        // Robolectric has no real service lookup; registering the binder returned by onBind(null)
        // makes every bindService for this component receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SmartFaxService.class), service.get().onBind(null));
        // The broadcast is sent before startCommand, and idle() lets its receiver run on the main
        // looper first.
        app.sendBroadcast(new Intent(SmartAppStateReceiver.START_SERVICE_SMARTFAX));
        idle();
        // Flags 0 and start id 1, as for the first start of the service.
        service.startCommand(0, 1);

        // The intent comes from the package manager, so MainActivity starts the way a home screen
        // would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        // the printer's own screens take the panel: the app's activity pauses until it is given back
        sHost.sdkService().setPanelListener(shown -> activity.runOnUiThread(shown ? controller::pause : controller::resume));
        // the launcher leaves the app on top of its task
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        // With this task list, ActivityManager reports MainActivity as the top activity of the
        // running task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        // This waits up to 300 idles, each about 100 ms of looper time plus 20 ms of real sleep,
        // for the address book's first rows; the loop itself asserts nothing, and the extra idle
        // after it lets work queued after the rows run.
        for (int i = 0; i < 300 && addressBookList(activity).getChildCount() == 0; i++) {
            idle();
        }
        idle();
        return activity;
    }

    /** Starts a printer stand-in on a free port and points the app's REST client at it. */
    public static PrinterRestServer startRest(JSONObject data) throws JSONException, IOException {
        // start(0) lets the server take any free port; that port is then put into the REST
        // client's system property, so this must happen before the app makes its first request.
        PrinterRestServer rest = new PrinterRestServer(data).start(0);
        System.setProperty(BasicRestContext.PROPERTY_PORT, String.valueOf(rest.getPort()));
        return rest;
    }

    /**
     * A device starts the app in a new process; Robolectric keeps the classes of the tests before,
     * so the process-wide singletons that listen on the application they were first made under
     * are made anew for this application.
     */
    public static void newProcess() throws Exception {
        // The old dispatcher's thread is stopped and its receiver removed before the instance is
        // replaced; without this the old instance would keep running beside the new one.
        endDispatcher();
        // setAccessible lets each no-argument constructor be called even if it is not public.
        for (Class<?> singleton : new Class<?>[] {FunctionMessageDispatcher.class, FaxService.class}) {
            Constructor<?> constructor = singleton.getDeclaredConstructor();
            constructor.setAccessible(true);
            // The two classes keep their instance in differently named static fields,
            // mServiceInstance in FaxService and mInstance in the dispatcher; set(null, ...)
            // writes the static field.
            Field instance = singleton == FaxService.class ? singleton.getDeclaredField("mServiceInstance")
                    : singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        }
    }

    /** The shown fragment of the given class, searched through the child fragment managers. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // The search is depth first. A fragment counts only if it is of the type and has a view,
        // so one that is added but has no view is skipped while its children are still searched;
        // null means no shown match at any depth.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The list of the top screen's address book. */
    public static AbsListView addressBookList(Activity activity) {
        // TopFragment, its child tagged FRAGMENT_ADDRESSBOOK and that child's view must all exist,
        // otherwise this throws a NullPointerException.
        Fragment book = top(activity, "FRAGMENT_ADDRESSBOOK");
        return (AbsListView) book.getView().findViewById(android.R.id.list);
    }

    /** The top screen's child fragment of the given tag. */
    public static Fragment top(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag("TopFragment").getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Ends the app's service, so that its threads end, the printer, and the dispatcher's thread and receiver. */
    public static void stop() {
        // destroy runs inside try so that the REST server, the host and the dispatcher are stopped
        // even when destroying the service throws.
        try {
            sService.destroy();
        } finally {
            sRest.stop();
            sHost.stop();
            endDispatcher();
        }
    }

    /** Ends the dispatcher's thread and removes its receiver from this application, where it is registered. */
    private static void endDispatcher() {
        // The receiver is held in a field with no accessor, so it is read by reflection and
        // unregistered from the current application context.
        FunctionMessageDispatcher dispatcher = FunctionMessageDispatcher.getInstance();
        dispatcher.stopReceiver();
        try {
            Field receiver = FunctionMessageDispatcher.class.getDeclaredField("mFaxAsyncEventReceiver");
            receiver.setAccessible(true);
            SmartSDKApplication.getContext().unregisterReceiver((BroadcastReceiver) receiver.get(dispatcher));
        } catch (ReflectiveOperationException e) {
            // A missing field is a setup error, so it fails the test at once as an unchecked
            // exception.
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            // registered on the application of a test before, which is gone
        }
    }

    /** Runs the main looper a while and lets the other threads (REST, SDK answers) catch up. */
    public static void idle() throws InterruptedException {
        // idleFor moves the paused looper's clock 100 ms ahead and runs the messages that fall due
        // in that time; the 20 ms real sleep gives background threads time to post before the next
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** Runs {@link #idle()} the given number of times. */
    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            idle();
        }
    }

    /** Runs the main looper, where the SDK service's broadcasts arrive, until done (at most 5 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // This runs up to 250 rounds of 20 ms real sleep, about 5 s. Unlike idle(), it does not
        // advance the clock, so only messages already due run; the final assertion turns a timeout
        // into a test failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the app takes touches again (it locks them for a while after each one), and touches then. */
    public static void touchable(Activity activity) throws InterruptedException {
        // This waits up to 100 idles, about 10 s of looper time, before asserting.
        for (int i = 0; i < 100 && !((MainActivity) activity).isTouchable(); i++) {
            idle();
        }
        assertTrue("the app takes touches", ((MainActivity) activity).isTouchable());
    }

    /** Presses the menu key and picks the item of the options menu, as shown and enabled. */
    public static void menu(Activity activity, int item) throws Exception {
        touchable(activity);
        // A down and then an up event, as one press of the hardware key, opens the options menu.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
        }
        idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        MenuItem found = menu.findItem(item);
        assertTrue(found + " shown and enabled", found.isVisible() && found.isEnabled());
        // performIdentifierAction returns true only when some handler took the item; idle(10) then
        // lets the screen it opens come up.
        assertTrue(menu.performIdentifierAction(item, 0));
        idle(10);
    }

    /** A user logs in on the printer; returns the user's state, to change it later. */
    public static Bundle login() throws InterruptedException {
        Bundle setting = new Bundle();
        // Authentication is switched on first, then a logged-in user who may fax is reported; the
        // returned bundle can be changed and passed to changeAuthState again.
        setting.putBoolean("USER_AUTH", true);
        setting.putBoolean("FAX_AUTH", true);
        sHost.sdkService().changeAuthSetting(setting);
        Bundle user = new Bundle();
        user.putBoolean("LOGIN_STATUS", true);
        user.putString("USER_ID", "user1");
        user.putBoolean("IS_FAX_AVAILABLE", true);
        assertTrue(sHost.sdkService().changeAuthState(user));
        idle();
        return user;
    }

    /** Presses the button of the dialog on top that shows the given text. */
    public static void pressDialog(String text) throws Exception {
        // Only the most recent dialog is searched. FIND_VIEWS_WITH_TEXT matches views whose text
        // contains the given text, ignoring case.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, !found.isEmpty());
        // The last match in view order is pressed; the owner activity is used only for the wait
        // until touches are taken.
        press(dialog.getOwnerActivity(), found.get(found.size() - 1));
    }

    /** Types the text into the input, as shown and enabled. */
    public static void type(View input, String text) {
        // The text is set directly, with no key events, but only after checking that a user could
        // reach the input.
        assertTrue(input + " shown and enabled", input.isShown() && input.isEnabled());
        ((TextView) input).setText(text);
    }

    /**
     * Taps the row of the list at the position as a user can: only an enabled row of an enabled list
     * that a touch at its middle reaches.
     */
    public static void pickRow(Activity activity, AbsListView rows, int position) throws InterruptedException {
        // A list holds children only for visible rows, so the child index is the position minus
        // the first visible position. For example, position 5 with row 3 first visible is child 2;
        // a row scrolled out of view gives null and fails the assertion.
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());
        assertTrue("row " + position + " shown and enabled", row != null && rows.isEnabled() && rows.getAdapter().isEnabled(position));
        // The list is the taker, so the check passes if the list itself or a view inside the row
        // keeps the finger-down.
        lands(activity, row, rows);
        // performItemClick calls the list's item click listener the way a tap on the row would,
        // and returns false if there is none.
        assertTrue(rows.performItemClick(row, position, rows.getItemIdAtPosition(position)));
        idle();
    }

    /** The first list in the view, or null. */
    public static AbsListView list(View view) {
        // This is a depth-first search that returns the view itself when it is a list; unlike
        // ResultReceiveJobsTest.list, it does not skip hidden views.
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AbsListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts that the view shows, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectText(view, out);
        return out;
    }

    /** The texts that the screen shows, in view order. */
    public static void collectText(View view, List<String> out) {
        // Any visibility other than VISIBLE hides the whole subtree, so the method returns before
        // reading the text or the children; because it recurses from the top, each hidden parent
        // has already cut off its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels do not show up in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Presses the view as a user can: only when it is shown, enabled and on screen, once the app takes touches. */
    public static void press(Activity activity, View view) throws InterruptedException {
        reachable(activity, view);
        // performClick calls the click listener directly and returns false when none is set, which
        // fails the assertion.
        assertTrue(view.performClick());
        idle(10);
    }

    /** Touches the view at its middle as a finger does, through the window it lies in (for keys that take touches, not clicks). */
    public static void touch(Activity activity, View view) throws InterruptedException {
        // Unlike press, this sends real motion events, for views that react in their touch
        // handling rather than to clicks.
        tap(view, reachable(activity, view));
    }

    /** A finger's tap at the middle of the rect, through the window the view lies in, wherever the touch lands. */
    static void tap(View view, Rect rect) throws InterruptedException {
        // Both events share the down time, as the events of one gesture do. The rect is in the
        // window's coordinates, which match the root view it is sent to.
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
        idle();
    }

    /**
     * Waits until the app takes touches; returns where the view lies in its window, shown, enabled,
     * at least half of it on screen, and reached by a touch at its middle (see {@link #lands}).
     */
    public static Rect reachable(Activity activity, View view) throws InterruptedException {
        return lands(activity, view, view);
    }

    /**
     * Checks that a finger at the view's middle lands on the taker: no window above the view's takes
     * that touch, and a finger-down there (cancelled at once) is kept by the taker or by a view inside
     * the view. Returns where the view lies in its window.
     */
    static Rect lands(Activity activity, View view, View taker) throws InterruptedException {
        touchable(activity);
        Rect rect = new Rect();
        // At least half of the view's area must be visible: 2 × visible area ≥ full area, computed
        // in long to avoid overflow. A 100×48 view with 100×20 visible gives 2 × 2000 = 4000 <
        // 4800, so it fails.
        assertTrue(view + " shown, enabled and on screen", view.isShown() && view.isEnabled() && view.getGlobalVisibleRect(rect)
                && 2L * rect.width() * rect.height() >= (long) view.getWidth() * view.getHeight());
        View root = view.getRootView();
        int[] at = new int[2];
        // The root's screen position turns the window-relative middle into screen coordinates, so
        // it can be tested against the bounds of other windows.
        root.getLocationOnScreen(at);
        float x = rect.exactCenterX(), y = rect.exactCenterY();
        try {
            // WindowManagerGlobal is hidden API, reached by reflection; mViews and mParams are
            // parallel lists of every window's root view and layout params.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            List<?> roots = (List<?>) field(global.getClass(), "mViews").get(global);
            List<?> params = (List<?>) field(global.getClass(), "mParams").get(global);
            int mine = layer(roots, params, roots.indexOf(root));
            for (int i = 0; i < roots.size(); i++) {
                if (layer(roots, params, i) <= mine) {
                    continue;
                }
                View other = (View) roots.get(i);
                int flags = ((WindowManager.LayoutParams) params.get(i)).flags;
                int[] otherAt = new int[2];
                other.getLocationOnScreen(otherAt);
                boolean inside = new Rect(otherAt[0], otherAt[1], otherAt[0] + other.getWidth(), otherAt[1] + other.getHeight())
                        .contains((int) (at[0] + x), (int) (at[1] + y));
                // A window with neither FLAG_NOT_TOUCH_MODAL nor FLAG_NOT_FOCUSABLE takes touches
                // outside its bounds as well, so it blocks the touch even when the point lies
                // outside it.
                boolean modal = (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
                // A higher window passes only if it is hidden, cannot be touched, or neither
                // covers the point nor is modal.
                assertTrue(view + " under the window of " + other + " at " + otherAt[0] + "," + otherAt[1], !other.isShown()
                        || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0 || !(inside || modal));
            }
            long now = SystemClock.uptimeMillis();
            // A real finger-down goes through the root so that each ViewGroup records which child
            // took it.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            View target = root;
            // This follows the private mFirstTouchTarget chain down, one group at a time, to the
            // deepest view that took the down; a group with no target handled the touch itself or
            // nobody did.
            for (Object touch; target instanceof ViewGroup && (touch = field(ViewGroup.class, "mFirstTouchTarget").get(target)) != null; ) {
                target = (View) field(touch.getClass(), "child").get(touch);
            }
            // The cancel comes straight after the down, so no click fires and the views drop the
            // gesture's state.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, x, y, 0));
            View kept = target;
            // This walks up from the target until it reaches the view, the taker or the top. The
            // check passes when the target lies inside the view, or when the taker itself took the
            // touch; in pickRow, for example, the list holding the touch counts.
            while (kept != view && kept != taker && kept.getParent() instanceof View) {
                kept = (View) kept.getParent();
            }
            assertTrue(view + ": a touch at its middle lands on " + target, kept == view || target == taker);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rect;
    }

    /**
     * Where the window at index i of the window manager's lists lies, bottom to top: in the order
     * added, but a panel (popup) just above the window it is attached to, so below a dialog added later.
     */
    private static int layer(List<?> roots, List<?> params, int i) {
        // With n windows, a plain window i gets 2·i·n, and a sub-window i attached to window p
        // gets (2p+1)·n + i, which lies above its parent and below window p+1. With n = 3, windows
        // 0 and 1 get 0 and 6, and a popup at index 2 on window 0 gets 5, below window 1 although
        // it was added later.
        WindowManager.LayoutParams param = (WindowManager.LayoutParams) params.get(i);
        // Only sub-window types look for a parent, matching its window token against each root's
        // token; a sub-window whose parent is not found gets the plain order.
        for (int parent = 0; param.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && param.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW && parent < roots.size(); parent++) {
            if (((View) roots.get(parent)).getWindowToken() == param.token) {
                return (2 * parent + 1) * roots.size() + i;
            }
        }
        return 2 * i * roots.size();
    }

    /**
     * getDeclaredField searches only the given class and not its superclasses, so callers pass the
     * declaring class, such as ViewGroup for mFirstTouchTarget.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static String read(String resource) throws IOException {
        // The path is absolute on the test classpath; the whole resource is read and decoded as
        // UTF-8.
        try (InputStream in = FaxStart.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        List<String> texts = texts(root);
        System.out.println("The screen shows: " + texts);
        // The bitmap takes the laid-out decor view's size; the class's NATIVE graphics mode is
        // what makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/fax-top.png")) {
            // PNG is lossless, so the quality value has no effect; the path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/fax-top.png");
        // stop ends the service's threads, the servers and the dispatcher, so a later launch in
        // the same JVM starts from scratch.
        stop();
    }
}
