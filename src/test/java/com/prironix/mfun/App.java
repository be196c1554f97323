package com.prironix.mfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The host's part in tests: the launcher, the page's bridge, the screen's dialogs. */
public class App {
    /** AMain as a launcher starts it, from the manifest's MAIN/LAUNCHER intent. */
    @SuppressWarnings("unchecked")
    public static AMain start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return (AMain) Robolectric.buildActivity(main, launch).setup().get();
    }

    /** What the page's JavaScript sees as TWebToApp. */
    public static AppJSToWebView bridge(AMain a) {
        return (AppJSToWebView) shadowOf(a.getWebView()).getJavascriptInterface("TWebToApp");
    }

    public static String lastUrl(AMain a) {
        return shadowOf(a.getWebView()).getLastLoadedUrl();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until cond holds: AsyncTasks work on threads of their own. */
    public static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        if (!cond.getAsBoolean()) throw new AssertionError("timed out");
    }

    public static Dialog dialog() {
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks a button of the latest dialog (v7 or platform) and lets the click run. */
    public static void click(int which) {
        Dialog d = dialog();
        if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        idle(0);
    }

    /** The message of the latest dialog. */
    public static String dialogText() {
        TextView tv = dialog().findViewById(android.R.id.message);
        return tv.getText().toString();
    }
}
