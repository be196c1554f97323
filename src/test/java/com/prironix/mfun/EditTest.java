package com.prironix.mfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prironix.lib.image.MoveObject;
import com.prironix.mfun.a_lib.TItemImageCropRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The position (AGetImgPos) and mask (AGetImgMask) editors, reached from the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadowWebView.class)
public class EditTest {
    private Server server;
    private AMain a;
    private ShadowActivity.IntentForResult started;

    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.hostApps();
        server = new Server();
        a = App.start();
    }

    @After
    public void stop() {
        server.close();
    }

    /** Opens the editor the page asked for and lets its content image arrive. */
    private Activity open(boolean mask, String ctPath) throws Exception {
        if (mask) App.bridge(a).appGetUserImageMask("CID9", "300", "400", server.url("/upload"), server.url(ctPath));
        else App.bridge(a).appGetUserImageEdit("CID9", "300", "400", server.url("/upload"), server.url(ctPath));
        started = shadowOf(a).getNextStartedActivityForResult();
        Activity edit = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent).setup().get();
        assertFalse(edit.findViewById(R.id.btnOk).isEnabled());
        App.idle(1000);
        RelativeLayout rl = edit.findViewById(R.id.rlImage);
        App.waitFor(() -> rl.getChildCount() == 1 || edit.isFinishing());
        return edit;
    }

    /** Picks the background photo, presses OK and hands the result back to AMain. */
    private TItemImageCropRes photoAndOk(Activity edit) throws Exception {
        App.cropThroughGallery(edit, server.picture);
        assertTrue(((RelativeLayout) edit.findViewById(R.id.rlImage)).getBackground() instanceof BitmapDrawable);
        edit.findViewById(R.id.btnOk).performClick();
        App.waitFor(edit::isFinishing);
        Intent result = shadowOf(edit).getResultIntent();
        shadowOf(a).receiveResult(started.intent, shadowOf(edit).getResultCode(), result);
        return result.getParcelableExtra("res");
    }

    // job 17
    @Test
    public void positionEditUploadsTheBackgroundAndGivesThePageTheContentsFrame() throws Exception {
        Activity edit = open(false, "/pic");
        assertEquals(App.string(R.string.ct_get_img_pos_help), ((TextView) edit.findViewById(R.id.txtHelp)).getText().toString());
        RelativeLayout rl = edit.findViewById(R.id.rlImage);
        MoveObject content = (MoveObject) rl.getChildAt(0);
        assertEquals(rl.getWidth(), Math.round(content.MU.Width));
        assertTrue(edit.findViewById(R.id.btnFlipH).isEnabled());

        App.cropThroughGallery(edit, server.picture);
        Bitmap photo = ((BitmapDrawable) rl.getBackground()).getBitmap();
        edit.findViewById(R.id.btnFlipH).performClick();
        assertNotSame(photo, ((BitmapDrawable) rl.getBackground()).getBitmap());

        edit.findViewById(R.id.btnOk).performClick();
        App.waitFor(edit::isFinishing);
        assertTrue(server.partHeader().contains("name=\"imgFile\"; filename=\"CID9\""));
        TItemImageCropRes res = shadowOf(edit).getResultIntent().getParcelableExtra("res");
        assertEquals(0, res.RC);
        assertEquals(String.valueOf(rl.getWidth()), res.USER_W);
        assertEquals(String.valueOf(Math.round(content.MU.X)), res.CT_X);

        shadowOf(a).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(res.CT_W, App.bridge(a).getPreferences("CT_W"));
        assertEquals(res.USER_H, App.bridge(a).getPreferences("USER_H"));
        assertEquals("0.00", App.bridge(a).getPreferences("CT_AG"));
        assertEquals("javascript:onCompletedUserImage()", App.lastUrl(a));
        assertEquals(App.string(R.string.crop_upload_photo_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionEditCancelOrFailedDownloadCloses() throws Exception {
        Activity edit = open(false, "/pic");
        edit.findViewById(R.id.btnCancle).performClick();
        assertTrue(edit.isFinishing());

        edit = open(false, "/missing");
        assertTrue(edit.isFinishing());
        assertEquals(App.string(R.string.ct_download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledCropStaysAndMissingCroppedFileCloses() throws Exception {
        Activity edit = open(false, "/pic");
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertFalse(edit.isFinishing());

        TItemImageCropRes missing = new TItemImageCropRes();
        missing.PHOTO_FILE = "/nowhere/CID9";
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("res", missing));
        assertTrue(edit.isFinishing());
        assertEquals(App.string(R.string.crop_upload_photo_fail) + " " + App.string(R.string.ct_download_fail), ShadowToast.getTextOfLatestToast());
    }

    // job 18
    @Test
    public void maskEditResultReachesThePage() throws Exception {
        Activity edit = open(true, "/pic");
        assertEquals(App.string(R.string.ct_get_img_mask_help), ((TextView) edit.findViewById(R.id.txtHelp)).getText().toString());
        assertEquals(2, started.requestCode);
        TItemImageCropRes res = photoAndOk(edit);
        assertEquals(0, res.RC);
        assertEquals(res.CT_X, App.bridge(a).getPreferences("CT_X"));
        assertEquals("javascript:onCompletedUserImage()", App.lastUrl(a));
    }
}
