package com.icomicohd.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.icomicohd.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The start command: runs the app in Robolectric from the manifest's launcher, or from a named
 * activity with intent extras, and plays the steps given on the command line (see README "Start").
 * Not a test: its name keeps it out of the ordinary test run.
 */
@RunWith(StartApp.Host.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final long SLICE_MS = 50;
    /** The intent of the system's permission dialog (PackageManager.ACTION_REQUEST_PERMISSIONS) and its extras. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Starts the server stand-in inside the sandbox before the Application is created. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            sandbox.bootstrappedClass(StubServer.class).getMethod("start").invoke(null);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * An activity the app started, with the request code it was started for (-1: none), the
     * system's permission request or the gallery open over it (null: none), and the orientation
     * it was last given (undefined: the device turned while it was under another screen).
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        Intent asked;
        int orientation;
        Screen(ActivityController<? extends Activity> c, int code) {
            controller = c;
            requestCode = code;
            orientation = c.get().getResources().getConfiguration().orientation;
        }
    }

    private final Deque<Screen> mStack = new ArrayDeque<>();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private int mToasts;
    private int mShots;
    private Canvas mFrame;

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in: " + System.getProperty(StubServer.PROPERTY));
        // Frames follow the clock, so a view animation that restarts itself (the label guide's
        // pulse) does not keep the looper busy at one instant.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The device's gallery answers a request for a picture (ACTION_GET_CONTENT image/*).
        android.content.ComponentName gallery = new android.content.ComponentName("com.android.gallery", "com.android.gallery.Pick");
        android.content.IntentFilter pick = new android.content.IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addDataType("image/*");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(gallery, pick);
        try {
            launch(System.getProperty("start.activity", "").trim(), System.getProperty("start.extras", ""));
            settle(true);
        } catch (Throwable e) {
            fail("start", e);
        }
        print("start");
        String steps = System.getProperty("start.steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            if (mStack.isEmpty() && !step.trim().startsWith("launch")) {
                System.out.println("== the app has no activity left; steps stop at: " + step);
                return;
            }
            try {
                play(step.trim());
                settle(true);
            } catch (Throwable e) {
                fail(step.trim(), e);
            }
            print(step.trim());
        }
    }

    /** Prints why a step failed (the cause chain and where in the app), and ends the run with it. */
    private static void fail(String step, Throwable e) {
        System.out.println("== FAILED " + step + " ==");
        Throwable root = e;
        for (Throwable t = e; t != null; t = t.getCause()) {
            System.out.println("  " + t);
            root = t;
        }
        StackTraceElement[] frames = root.getStackTrace();
        int shown = frames.length > 0 && frames[0].getClassName().equals(StartApp.class.getName()) ? 12 : 0;
        for (StackTraceElement frame : frames) {
            if (shown < 12 && !frame.getClassName().matches("(org\\.junit|org\\.robolectric\\.internal|java|jdk)\\..*")) {
                System.out.println("    at " + frame);
                shown++;
            }
        }
        AssertionError failure = new AssertionError("step '" + step + "' failed: " + root);
        failure.setStackTrace(new StackTraceElement[0]);
        throw failure;
    }

    private void launch(String name, String extras) throws Exception {
        Intent intent = new Intent();
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
            name = firstLauncher();
            if (name.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity of the manifest is in the build; name one with -Dstart.activity=<class>");
            }
            System.out.println("launcher: " + name);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            warmUp();
        }
        // Pairs split at commas; a comma inside a value (a JSON push body) is written \, .
        for (String pair : extras.isEmpty() ? new String[0] : extras.split("(?<!\\\\),")) {
            String key = pair.substring(0, pair.indexOf('=')).trim();
            String value = pair.substring(pair.indexOf('=') + 1).replace("\\,", ",");
            String typed = value.length() > 1 && value.charAt(1) == ':' ? value.substring(2) : null;
            switch (typed == null ? 's' : value.charAt(0)) {
                case 'i': intent.putExtra(key, Integer.parseInt(typed)); break;
                case 'l': intent.putExtra(key, Long.parseLong(typed)); break;
                case 'b': intent.putExtra(key, Boolean.parseBoolean(typed)); break;
                default: intent.putExtra(key, typed == null ? value : typed);
            }
        }
        intent.setClassName(mApp, name);
        open(intent, -1);
    }

    /** The first launcher in the manifest's order that is in the build (as a device resolves the app's launch intent). */
    private String firstLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : mApp.getPackageManager().queryIntentActivities(intent, 0)) {
            launchers.add(info.activityInfo.name);
        }
        String name = "";
        ActivityInfo[] activities;
        try {
            activities = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityInfo info : activities) {
            if (name.isEmpty() && launchers.contains(info.name)) {
                name = load(info.name) != null ? info.name : "";
                if (name.isEmpty()) {
                    System.out.println("launcher " + info.name + " is not in the build yet (see pom.xml excludes)");
                }
            }
        }
        return name;
    }

    /**
     * A screen opened on its own (as a notification opens it while the app runs) finds the process
     * as the main screen's start-up (MainActivity.initSDK) leaves it.
     */
    private void warmUp() {
        com.fentera.comi.user.ComiUserGlue.setGlueImpl(new com.fentera.comi.ComiUserGlueImpl());
        com.fentera.comi.web.ComiWebGlue.setGlueImpl(new com.fentera.comi.ComiWebGlueImpl());
        com.fentera.comi.reader.ComiReaderGlue.setGlueImpl(new com.fentera.comi.ComiReaderGlueImpl());
        com.fentera.comi.ui.ComiUiGlue.setGlueImpl(new com.fentera.comi.ComiUiGlueImpl());
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(mApp);
        com.fentera.comi.offline.OfflineDownloader.init(mApp);
        com.fentera.comi.data.BaseDB.getSession(mApp);
        com.fentera.comi.user.ComiUser.init(mApp);
    }

    /** The class of this name, or null when it is not in the build. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> load(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name, false, StartApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void open(Intent intent, int requestCode) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getComponent() != null && mApp.getPackageName().equals(intent.getComponent().getPackageName())) {
            // The app's launch intent (getLaunchIntentForPackage) opens the launcher a device resolves.
            name = firstLauncher();
            intent.setClassName(mApp, name);
        }
        if (name == null) {
            ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
            name = info == null ? null : info.activityInfo.name;
        }
        Class<? extends Activity> cls = name == null ? null : load(name);
        if (cls == null) {
            String what = name == null ? "no activity of the app answers " + intent : name + " is not in the build (see pom.xml excludes)";
            if (mStack.isEmpty()) {
                throw new IllegalStateException(what + "; name another with -Dstart.activity=<class>");
            }
            System.out.println("-> started outside the app or not built: " + what);
            return;
        }
        Screen top = mStack.peek();
        if (top != null) {
            top.controller.pause();
        }
        mStack.push(new Screen(Robolectric.buildActivity(cls, parcelled(intent)).setup(), requestCode));
        if (top != null) {
            top.controller.stop();
        }
        System.out.println("-> started " + name);
    }

    /** The intent as the system hands it on: written to a parcel and read back, extras and all. */
    private static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(StartApp.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private Activity activity() {
        return mStack.peek().controller.get();
    }

    /**
     * Runs the posted work, then follows the activities the app started or finished, frame by frame
     * until the windows are laid out (a window shown in one frame is laid out in the next) and, after
     * a step, drawn: scrolls such as a pager's turn and view animations move on as frames draw.
     */
    private void settle(boolean drawn) {
        int frames = 0;
        for (boolean changed = true; changed && !mStack.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
            changed = false;
            mFrame = mFrame != null ? mFrame : new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
            for (View root : windows()) {
                changed |= frames < 12 && (root.isLayoutRequested() || drawn && root.isDirty());
                // a frame's drawing time is now, as a phone's frame sets it: view animations move on
                Object info = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
                if (info != null) {
                    org.robolectric.util.ReflectionHelpers.setField(info, "mDrawingTime", android.os.SystemClock.uptimeMillis());
                }
                root.draw(mFrame);
            }
            changed |= pages();
            frames++;
            ShadowActivity shadow = shadowOf(activity());
            ShadowActivity.IntentForResult next;
            // The latest start comes first: open them in the order the app started them.
            Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
            while ((next = shadow.getNextStartedActivityForResult()) != null) {
                shadow.getNextStartedActivity();
                started.push(next);
            }
            for (ShadowActivity.IntentForResult start : started) {
                if (REQUEST_PERMISSIONS.equals(start.intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(start.intent.getAction())) {
                    // The system's permission dialog, or the gallery, opens over the activity, which pauses under it.
                    mStack.peek().asked = start.intent;
                    mStack.peek().controller.pause();
                    System.out.println("-> " + covering());
                    continue;
                }
                open(start.intent, start.requestCode);
                changed = true;
            }
            Activity current = activity();
            if (current.isFinishing() || current.isDestroyed()) {
                Screen done = mStack.pop();
                int code = shadowOf(current).getResultCode();
                Intent data = shadowOf(current).getResultIntent();
                done.controller.pause();
                System.out.println("<- finished " + current.getClass().getName());
                if (!mStack.isEmpty()) {
                    mStack.peek().controller.restart();
                    if (done.requestCode >= 0) {
                        shadowOf(activity()).callOnActivityResult(done.requestCode, code, parcelled(data));
                    }
                    mStack.peek().controller.resume();
                }
                done.controller.stop().destroy();
                changed = true;
            }
            changed |= !mStack.isEmpty() && turn();
        }
    }

    /**
     * The device turns as the foreground activity asks: to landscape (640x360) when it asks for a
     * landscape orientation, else upright (a phone held so, its rotation locked); the activity
     * gets the change as its manifest's configChanges say (onConfigurationChanged, else it is
     * recreated).
     */
    private boolean turn() {
        boolean land = ActivityInfo.isFixedOrientationLandscape(activity().getRequestedOrientation());
        if (land != (mApp.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)) {
            RuntimeEnvironment.setQualifiers(land ? "w640dp-h360dp-land" : "w360dp-h640dp-port");
            System.out.println("-> the device turns " + (land ? "to landscape (640x360)" : "upright (360x640)"));
            // The screens under it are laid out for the turned device: each gets the device's configuration when it comes back.
            for (Screen under : mStack) {
                under.orientation = under == mStack.peek() ? under.orientation : android.content.res.Configuration.ORIENTATION_UNDEFINED;
            }
        }
        if (mStack.peek().orientation == mApp.getResources().getConfiguration().orientation) {
            return false;
        }
        mStack.peek().orientation = mApp.getResources().getConfiguration().orientation;
        Activity before = activity();
        mStack.peek().controller.configurationChange();
        if (activity() != before) {
            // Recreated: its window shows, and the system keeps the orientation it asked for.
            mStack.peek().controller.visible();
            if (activity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                activity().setRequestedOrientation(before.getRequestedOrientation());
            }
        }
        return true;
    }

    /**
     * Robolectric's WebView loads no page: a page the app asked a WebView on screen for (loadUrl;
     * a javascript: one runs in the page and loads none) loads here, calling the WebView's clients
     * as a WebView does: it starts, is fetched from its host (the stand-in), gets its title and
     * finishes; when there is no network or the host can't be reached it fails, then finishes.
     */
    private boolean pages() {
        List<View> views = new ArrayList<>();
        for (View root : windows()) {
            all(root, views);
        }
        boolean loaded = false;
        for (View view : views) {
            android.webkit.WebView web = view instanceof android.webkit.WebView ? (android.webkit.WebView) view : null;
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:")) {
                // Seen: the next loadUrl, of this page too, is a new load.
                org.robolectric.util.ReflectionHelpers.setField(shadowOf(web), "lastUrl", null);
                android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
                android.webkit.WebChromeClient chrome = shadowOf(web).getWebChromeClient();
                load(web, url, client != null ? client : new android.webkit.WebViewClient(), chrome != null ? chrome : new android.webkit.WebChromeClient());
                loaded = true;
            }
        }
        return loaded;
    }

    /** One page load, the clients called on the main thread as a WebView calls them. */
    private void load(android.webkit.WebView web, String url, android.webkit.WebViewClient client, android.webkit.WebChromeClient chrome) {
        System.out.println("-> the web page " + url + " loads");
        client.onPageStarted(web, url, null);
        try {
            String page = "";
            if (url.startsWith("http")) {
                if (((android.net.ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() == null) {
                    throw new java.net.UnknownHostException("no network");
                }
                java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                http.setConnectTimeout(5000);
                http.setReadTimeout(5000);
                java.io.InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
                page = in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                System.out.println("-> the host answers " + http.getResponseCode());
            }
            java.util.regex.Matcher title = java.util.regex.Pattern.compile("<title>(.*?)</title>", java.util.regex.Pattern.DOTALL).matcher(page);
            if (title.find()) {
                chrome.onReceivedTitle(web, title.group(1));
            }
        } catch (java.io.IOException e) {
            System.out.println("-> the web page fails: " + e);
            client.onReceivedError(web, e instanceof java.net.UnknownHostException ? android.webkit.WebViewClient.ERROR_HOST_LOOKUP
                    : android.webkit.WebViewClient.ERROR_CONNECT, "net::" + e.getMessage(), url);
        }
        chrome.onProgressChanged(web, 100);
        client.onPageFinished(web, url);
    }

    private void play(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "tap":
                tap(find(arg), arg.replaceAll("#\\d+$", ""));
                break;
            case "type": {
                int eq = arg.indexOf('=');
                TextView field = (TextView) find(arg.substring(0, eq));
                field.requestFocus();
                // {sms}: the last code the captcha host texted (what the user reads off the phone).
                field.setText(arg.substring(eq + 1).replace("{sms}", lastSmsCode()));
                if (field instanceof EditText) {
                    ((EditText) field).setSelection(field.length());
                }
                break;
            }
            case "back":
                if (mStack.peek().asked != null && Intent.ACTION_GET_CONTENT.equals(mStack.peek().asked.getAction())) {
                    answer(Activity.RESULT_CANCELED, null);
                } else if (mStack.peek().asked != null) {
                    // Back closes the system's permission dialog: the request is denied.
                    answerPermission(false);
                } else if (topDialog() != null) {
                    backKey(topDialog().getWindow().getDecorView());
                } else if (popup() != null) {
                    popup().dismiss();
                } else {
                    backKey(activity().getWindow().getDecorView());
                }
                break;
            case "dialog": {
                int id = arg.equals("positive") ? android.R.id.button1 : arg.equals("negative") ? android.R.id.button2 : android.R.id.button3;
                View button = topDialog() == null ? null : topDialog().findViewById(id);
                if (button == null) {
                    throw new IllegalArgumentException("no dialog " + arg + " button is showing");
                } else if (unreachable(button) != null) {
                    throw new IllegalStateException("the dialog's " + arg + " button " + unreachable(button));
                }
                button.performClick();
                break;
            }
            case "wait":
                for (long t = 0, ms = arg.isEmpty() ? 1000 : Long.parseLong(arg); t < ms; t += SLICE_MS) {
                    Thread.sleep(SLICE_MS);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SLICE_MS));
                    settle(false);
                }
                break;
            case "shot":
                shot(arg.isEmpty() ? "screen-" + (++mShots) : arg);
                break;
            case "launch":
                // The user opens the app again (its icon, or the named screen) in the same process,
                // e.g. after leaving it: files and preferences stay as the last run left them.
                launch(arg.trim(), "");
                break;
            case "net":
                network(arg.trim());
                break;
            case "permission":
                answerPermission(arg.trim().equals("grant"));
                break;
            case "pick":
                pick(arg.trim());
                break;
            case "hold": {
                // A long press: on the view, else on the nearest parent that takes one (a list row).
                View held = find(arg);
                android.graphics.Rect area = new android.graphics.Rect();
                held.getGlobalVisibleRect(area);
                under(held, area.centerX(), area.centerY(), arg);
                while (!held.isLongClickable() && held.getParent() instanceof View) {
                    held = (View) held.getParent();
                }
                if (!held.isEnabled()) {
                    throw new IllegalStateException("the view that takes the long press (" + held.getClass().getSimpleName() + ") is disabled");
                }
                held.performLongClick();
                break;
            }
            case "scroll": {
                // scroll[:<id or text>][=down|up|left|right]: a finger drags across the view (else the
                // first one on screen that scrolls that way) by its visible height or width; down
                // shows what is below, right what is on the right (a pager's next page).
                arg = arg.matches("up|down|left|right") ? "=" + arg : arg;
                String dir = arg.matches(".*=(up|down|left|right)") ? arg.substring(arg.lastIndexOf('=') + 1) : "down";
                String name = arg.matches(".*=(up|down|left|right)") ? arg.substring(0, arg.lastIndexOf('=')) : arg;
                boolean across = dir.equals("left") || dir.equals("right");
                drag(name.isEmpty() ? scroller(across) : find(name), across, dir.equals("up") || dir.equals("left"));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step + " (tap, type, back, dialog, wait, shot, launch, net, permission, pick, hold, scroll)");
        }
    }

    /**
     * The back key, down and up, through the window as a phone sends it: the focused view (a
     * WebView), then the dialog's or activity's onKeyDown/onKeyUp, and onBackPressed when nothing took it.
     */
    private static void backKey(View window) {
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new android.view.KeyEvent(now, now, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK, 0));
        window.dispatchKeyEvent(new android.view.KeyEvent(now, now + 50, android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK, 0));
    }

    private String mServerUrl;

    /** The device's network changes (wifi, mobile: 4G, none) and the system broadcasts it. */
    @SuppressWarnings("deprecation")
    private void network(String kind) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = kind.equals("none") ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED,
                kind.equals("mobile") ? android.net.ConnectivityManager.TYPE_MOBILE : android.net.ConnectivityManager.TYPE_WIFI,
                kind.equals("mobile") ? android.telephony.TelephonyManager.NETWORK_TYPE_LTE : 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // With no network no host answers: the app's hosts point at a closed port until one returns.
        if (mServerUrl == null) {
            mServerUrl = System.getProperty(StubServer.PROPERTY);
        }
        System.setProperty(StubServer.PROPERTY, kind.equals("none") ? "http://127.0.0.1:1" : mServerUrl);
        shadowOf((android.telephony.TelephonyManager) mApp.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
        mApp.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The user taps allow or deny in the system's permission dialog: it answers the request as a
     * result (which also closes the request, so the app can ask again), then the activity resumes.
     */
    private void answerPermission(boolean grant) {
        Screen top = mStack.peek();
        if (top.asked == null || !REQUEST_PERMISSIONS.equals(top.asked.getAction())) {
            throw new IllegalStateException("the system is asking for no permission");
        }
        String[] names = top.asked.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[names.length];
        if (grant) {
            shadowOf(mApp).grantPermissions(names);
        }
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        System.out.println("-> system " + (grant ? "granted " : "denied ") + String.join(", ", names));
        answer(Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
    }

    /**
     * The user picks a picture in the gallery: the file (a path on this machine) is put in the
     * device's Pictures folder, and the gallery returns it to the app as a file Uri.
     */
    private void pick(String path) throws java.io.IOException {
        if (mStack.peek().asked == null || !Intent.ACTION_GET_CONTENT.equals(mStack.peek().asked.getAction())) {
            throw new IllegalStateException("the gallery is not open");
        }
        File source = new File(path);
        File picture = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), source.getName());
        picture.getParentFile().mkdirs();
        java.nio.file.Files.copy(source.toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("-> the gallery returns " + picture);
        answer(Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
    }

    /** The system's dialog or the gallery closes with this result to the request, and the activity resumes. */
    private void answer(int code, Intent data) {
        Screen top = mStack.peek();
        Intent asked = top.asked;
        top.asked = null;
        shadowOf(activity()).receiveResult(asked, code, parcelled(data));
        top.controller.resume();
    }

    /** What the system has open over the activity, and how a step answers it. */
    private String covering() {
        Intent asked = mStack.peek().asked;
        return REQUEST_PERMISSIONS.equals(asked.getAction())
                ? "the system asks for " + String.join(", ", asked.getStringArrayExtra(PERMISSION_NAMES)) + " (permission:grant|deny)"
                : "the gallery is open for a picture (pick:<picture file>, or back)";
    }

    /** What the process printed (the captcha host texts its codes there). */
    private static final java.io.ByteArrayOutputStream OUT = new java.io.ByteArrayOutputStream();
    static {
        final java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) { out.write(b); synchronized (OUT) { OUT.write(b); } }
            @Override public void write(byte[] b, int off, int len) { out.write(b, off, len); synchronized (OUT) { OUT.write(b, off, len); } }
        }, true));
    }

    private static String lastSmsCode() {
        String text;
        synchronized (OUT) {
            text = OUT.toString();
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("your code is (\\d+)").matcher(text);
        String code = "";
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** The windows on screen, topmost first: showing dialogs, a popup window, the activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : dialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (popupRoot() != null) {
            roots.add(popupRoot());
        }
        roots.add(activity().getWindow().getDecorView());
        return roots;
    }

    /**
     * The dialogs showing, topmost first: those of the foreground activity (a covered or finished
     * activity's dialogs are not on screen) and those with no owner activity.
     */
    private List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Activity owner = dialog.getOwnerActivity();
            for (android.content.Context c = dialog.getContext(); owner == null && c instanceof android.content.ContextWrapper; ) {
                owner = c instanceof Activity ? (Activity) c : null;
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (dialog.isShowing() && (owner == null || mStack.isEmpty() || owner == activity())) {
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    private Dialog topDialog() {
        return dialogs().isEmpty() ? null : dialogs().get(0);
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        return popup != null && popup.isShowing() && popup.getContentView() != null ? popup : null;
    }

    /**
     * A view a user can reach, by id name, else by its exact text, else by text containing the
     * target. The first way that matches a shown view decides: when no such view can be reached
     * (zero size, off the screen, covered, disabled), the step fails and says why.
     */
    private View find(String target) {
        // "<id or text>#N": the Nth such view on screen (from 1), e.g. the third tile of a grid.
        int nth = 1;
        java.util.regex.Matcher which = java.util.regex.Pattern.compile("(.+)#(\\d+)").matcher(target);
        if (which.matches()) {
            target = which.group(1);
            nth = Integer.parseInt(which.group(2));
        }
        int id = mApp.getResources().getIdentifier(target, "id", mApp.getPackageName());
        id = id != 0 ? id : mApp.getResources().getIdentifier(target, "id", "android");
        List<View> views = new ArrayList<>();
        for (View root : windows()) {
            all(root, views);
        }
        String why = "no view with id or text '" + target + "'";
        for (int pass = 0; pass < 3; pass++) {
            int left = nth;
            String shown = null;
            for (View view : views) {
                String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
                if (pass == 0 ? id != 0 && view.getId() == id
                        : text != null && (pass == 1 ? text.trim().equals(target) : text.contains(target))) {
                    String reason = unreachable(view);
                    if (reason == null && --left == 0) {
                        return view;
                    }
                    why = "'" + target + "' is hidden";
                    shown = shown == null && view.isShown() ? reason == null ? "fewer than " + nth + " such views can be reached" : reason : shown;
                }
            }
            if (shown != null) {
                throw new IllegalArgumentException("'" + target + "' " + shown);
            }
        }
        throw new IllegalArgumentException(why);
    }

    private static void all(View view, List<View> out) {
        out.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Why a user can't act on the view, or null when it is shown, of non-zero size, (partly) on the
     * 360x640 screen and inside its scrolling parents, in the top window (or, under a popup that
     * takes no focus, outside that popup's area) and enabled.
     */
    private String unreachable(View view) {
        android.graphics.Rect area = new android.graphics.Rect();
        View screen = activity().getWindow().getDecorView();
        List<View> windows = windows();
        int[] at = windowAt(view.getRootView()), top = windowAt(windows.get(0));
        boolean inside = view.getGlobalVisibleRect(area);
        area.offset(at[0], at[1]);
        if (!view.isShown()) {
            return "is hidden";
        } else if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "has zero size (" + view.getWidth() + "x" + view.getHeight() + ")";
        } else if (!inside || !area.intersect(0, 0, screen.getWidth(), screen.getHeight())) {
            return "is off the screen or scrolled out of its parent's visible area";
        } else if (mStack.peek().asked != null) {
            return "is covered: " + covering();
        } else if (view.getRootView() != windows.get(0) && (windows.get(0) != popupRoot() || popup().isFocusable()
                || view.getRootView() != windows.get(1) || new android.graphics.Rect(top[0], top[1], top[0] + windows.get(0).getWidth(),
                top[1] + windows.get(0).getHeight()).contains(area.centerX(), area.centerY()))) {
            return "is covered by a dialog or popup window";
        }
        return view.isEnabled() ? null : "is disabled";
    }

    /** Where a window's top left is on the screen: a popup where it was shown, a dialog centred, the activity at 0,0. */
    private int[] windowAt(View root) {
        View screen = activity().getWindow().getDecorView();
        int[] at = new int[2];
        if (root == popupRoot()) {
            root.getLocationOnScreen(at);
            if (popup().isClippingEnabled()) {
                // The window manager moves a window that reaches past the screen back inside it.
                at[0] = Math.max(0, Math.min(at[0], screen.getWidth() - root.getWidth()));
                at[1] = Math.max(0, Math.min(at[1], screen.getHeight() - root.getHeight()));
            }
        } else if (root != screen) {
            at[0] = (screen.getWidth() - root.getWidth()) / 2;
            at[1] = (screen.getHeight() - root.getHeight()) / 2;
        }
        return at;
    }

    /**
     * Clicks the view or its nearest clickable parent; a list row is clicked as an item. The finger
     * lands at its middle, or on a link (ClickableSpan) of its text whose words hold the tapped
     * words, and the tap fails when another view there takes it. A link, like a view that reacts
     * to touches only, gets the finger down and up there.
     */
    private void tap(View target, String words) {
        android.graphics.Rect area = new android.graphics.Rect();
        target.getGlobalVisibleRect(area);
        float[] link = link(target, words);
        float x = link != null ? link[0] : area.exactCenterX(), y = link != null ? link[1] : area.exactCenterY();
        under(target, (int) x, (int) y, words);
        for (View v = link != null ? null : target; v != null; ) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                if (!v.isEnabled()) {
                    throw new IllegalStateException("the view that takes the tap (" + v.getClass().getSimpleName() + ") is disabled");
                }
                v.performClick();
                return;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        // A view that reacts to touches only (a gesture detector): a finger down and up at the
        // middle of its visible area, through the window, so a parent that takes touches gets them.
        long now = android.os.SystemClock.uptimeMillis();
        touch(target.getRootView(), android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        touch(target.getRootView(), android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Where in its window a finger on the middle of the text's link that holds the words lands, or null: no such link. */
    private static float[] link(View view, String words) {
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        android.text.Layout layout = text instanceof android.text.Spanned ? ((TextView) view).getLayout() : null;
        for (android.text.style.ClickableSpan span : layout == null ? new android.text.style.ClickableSpan[0]
                : ((android.text.Spanned) text).getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
            int start = ((android.text.Spanned) text).getSpanStart(span), end = ((android.text.Spanned) text).getSpanEnd(span);
            if (text.subSequence(start, end).toString().contains(words)) {
                int line = layout.getLineForOffset(start), at[] = new int[2];
                view.getLocationInWindow(at);
                float x = layout.getPrimaryHorizontal((start + Math.min(end, layout.getLineEnd(line))) / 2);
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
                TextView field = (TextView) view;
                return new float[] {at[0] + field.getTotalPaddingLeft() - field.getScrollX() + x, at[1] + field.getTotalPaddingTop() - field.getScrollY() + y};
            }
        }
        return null;
    }

    /** Fails when a finger at x, y of the view's window lands on another view of that window, drawn over it, that takes touches. */
    private static void under(View view, int x, int y, String target) {
        List<View> views = new ArrayList<>();
        all(view.getRootView(), views);
        View cover = touched(views, view, x, y);
        if (cover != null && !inside(cover, view)) {
            throw new IllegalStateException("'" + target + "' is covered by " + named(cover));
        }
    }

    /** The view's class and id name (#id), as the screen's printout names it. */
    private static String named(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name += " #" + Integer.toHexString(view.getId());
            }
        }
        return name;
    }

    /** Hands a touch to the window of that root view (the activity, a dialog or the popup), as the system does. */
    private void touch(View root, android.view.MotionEvent event) {
        Dialog dialog = topDialog();
        if (root == activity().getWindow().getDecorView()) {
            activity().dispatchTouchEvent(event);
        } else if (dialog != null && root == dialog.getWindow().getDecorView()) {
            dialog.dispatchTouchEvent(event);
        } else {
            root.dispatchTouchEvent(event);
        }
        event.recycle();
    }

    /** The first view on screen that a user can reach and that scrolls up or down (across: left or right). */
    private View scroller(boolean across) {
        List<View> views = new ArrayList<>();
        for (View root : windows()) {
            all(root, views);
        }
        for (View view : views) {
            if ((across ? view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)
                    : view.canScrollVertically(1) || view.canScrollVertically(-1)) && unreachable(view) == null) {
                return view;
            }
        }
        throw new IllegalArgumentException(mStack.peek().asked != null ? "the screen is covered: " + covering()
                : "nothing on screen scrolls; name the view: scroll:<id or text>");
    }

    /**
     * A finger drags across the view's visible area, top to bottom (back) or bottom to top, or
     * across it left to right (back) or right to left, in frame steps through the window, then
     * rests before it lifts, so the drag does not fling. It drags only where a finger lands on the
     * view itself, not on a bar or button drawn over it.
     */
    private void drag(View view, boolean across, boolean back) {
        android.graphics.Rect area = new android.graphics.Rect();
        view.getGlobalVisibleRect(area);
        View root = view.getRootView();
        List<View> views = new ArrayList<>();
        all(root, views);
        int lo = across ? area.left : area.top, hi = across ? area.right : area.bottom, first = lo, last = lo;
        for (int c = lo, start = lo; c <= hi; c++) {
            if (c == hi || !inside(across ? touched(views, view, c, area.centerY()) : touched(views, view, area.centerX(), c), view)) {
                if (c - start > last - first) {
                    first = start;
                    last = c;
                }
                start = c + 1;
            }
        }
        if (last - first < (hi - lo) / 4) {
            View cover = touched(views, view, area.centerX(), area.centerY());
            throw new IllegalStateException("a finger can't drag the " + view.getClass().getSimpleName() + ": " + named(cover) + " over it takes the touches");
        }
        float from = back ? first + 1 : last - 1, to = back ? last - 1 : first + 1;
        System.out.println("-> a finger drags across " + view.getClass().getSimpleName() + " from " + (across ? "x " : "y ") + (int) from + " to " + (int) to);
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0, steps = 20; i <= steps + 2; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i > steps + 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float at = from + (to - from) * Math.min(i, steps) / steps;
            touch(root, android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                    across ? at : area.exactCenterX(), across ? area.exactCenterY() : at, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == steps + 1 ? 250 : 16));
        }
    }

    /** The view a finger at x, y of the window lands on: the topmost one there that takes touches (or is the view dragged). */
    private static View touched(List<View> views, View view, int x, int y) {
        android.graphics.Rect area = new android.graphics.Rect();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if ((v == view || v.isClickable() || v.isLongClickable()) && v.isShown() && v.getGlobalVisibleRect(area) && area.contains(x, y)) {
                return v;
            }
        }
        return null;
    }

    /** Whether v is the view or inside it. */
    private static boolean inside(View v, View view) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    private void print(String step) {
        System.out.println("== after " + step + " ==");
        if (mStack.isEmpty()) {
            System.out.println("(no activity: the app has closed)");
            return;
        }
        System.out.println("activity: " + activity().getClass().getName());
        if (mStack.peek().asked != null) {
            System.out.println(covering());
        }
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            if (i != roots.size() - 1) {
                System.out.println(root == popupRoot() ? "popup window:" : "dialog:");
            }
            dump(root, 1);
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            String text = ShadowToast.getTextOfLatestToast();
            System.out.println("toast: " + (text != null ? "\"" + text + "\"" : ""));
            if (text == null && toast.getView() != null) {
                dump(toast.getView(), 1);
            }
        }
    }

    private View popupRoot() {
        return popup() == null ? null : popup().getContentView().getRootView();
    }

    /** Prints the visible views, indented by depth; containers with no id are left out. */
    private void dump(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean shown = !(view instanceof ViewGroup) || view.getId() != View.NO_ID;
        if (shown) {
            StringBuilder line = new StringBuilder(new String(new char[depth * 2]).replace('\0', ' '));
            line.append(named(view));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (text.length() > 0) {
                    line.append(" \"").append(text.getText().toString().replace("\n", "\\n")).append('"');
                } else if (text.getHint() != null) {
                    line.append(" hint=\"").append(text.getHint()).append('"');
                }
            }
            line.append(view instanceof Checkable ? ((Checkable) view).isChecked() ? " [checked]" : " [unchecked]" : "");
            System.out.println(line.append(view.isSelected() ? " [selected]" : "").append(view.isEnabled() ? "" : " [disabled]"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), shown ? depth + 1 : depth);
        }
    }

    /** Draws the activity, then any dialog (centred) and popup over it, into a PNG. */
    private void shot(String name) throws Exception {
        View screen = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            canvas.save();
            if (root != screen && root != popupRoot()) {
                canvas.drawColor(0x66000000);
            }
            canvas.translate(windowAt(root)[0], windowAt(root)[1]);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("start.out", buildDir() + "/start"));
        dir.mkdirs();
        File file = new File(dir, name.endsWith(".png") ? name : name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    /** The build folder: the test class path holds build/test-classes/com/android/tools/test_config.properties. */
    private static String buildDir() {
        File config = new File(StartApp.class.getResource("/com/android/tools/test_config.properties").getPath());
        return config.getParentFile().getParentFile().getParentFile().getParentFile().getParent();
    }
}
