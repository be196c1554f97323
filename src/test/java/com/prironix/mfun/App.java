package com.prironix.mfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import com.prironix.mfun.a_lib.AImageCrop;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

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

    /** Other apps: a gallery for ACTION_PICK and a cropper for com.android.camera.action.CROP. */
    public static void hostApps() throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName gallery = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        pm.addActivityIfNotPresent(gallery);
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataType("vnd.android.cursor.dir/image");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(gallery, pick);
        ComponentName cropper = new ComponentName("com.example.crop", "com.example.crop.Crop");
        pm.addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        crop.addDataScheme("content");
        crop.addDataScheme("file");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cropper, crop);
    }

    /**
     * The user's part on AImageCrop, started by caller: the gallery chosen, a picture picked,
     * the cropper writing cropped to the output it was given. Returns the crop screen.
     */
    public static AImageCrop cropThroughGallery(Activity caller, byte[] cropped) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        AImageCrop crop = Robolectric.buildActivity(AImageCrop.class, started.intent).setup().get();
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult cropIt = shadowOf(crop).getNextStartedActivityForResult();
        Uri out = cropIt.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (cropped == null) new File(out.getPath()).delete();
        else Files.write(new File(out.getPath()).toPath(), cropped);
        shadowOf(crop).receiveResult(cropIt.intent, Activity.RESULT_OK, new Intent());
        waitFor(crop::isFinishing);
        shadowOf(caller).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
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
