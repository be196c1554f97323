package com.prironix.mfun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.prironix.lib.image.MoveObject;
import com.prironix.mfun.a_lib.AImageCrop;
import com.prironix.mfun.a_lib.AImageCropTest;
import com.prironix.mfun.a_lib.AImageSearch;
import com.prironix.mfun.a_lib.TItemImageCropReq;
import com.prironix.mfun.a_lib.TItemImageCropRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/** The photo screens: crop and upload, web image search, and the position and mask editors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadowWebView.class)
public class CropTest {
    private Server server;
    private AMain a;
    private ShadowActivity.IntentForResult started;
    private final Locale locale = Locale.getDefault();

    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the roots it first read, and each test has a storage folder of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        App.hostApps();
        server = new Server();
        a = App.start();
    }

    @After
    public void stop() {
        Locale.setDefault(locale);
        server.close();
    }

    private TItemImageCropRes result(Activity screen) {
        return shadowOf(screen).getResultIntent().getParcelableExtra("res");
    }

    @Test
    public void userPhotoIsCroppedToSizeAndUploadedThenThePageIsTold() throws Exception {
        App.bridge(a).appGetUserImage("CID42", "300", "400", server.url("/upload"));
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(AImageCrop.class.getName(), started.getComponent().getClassName());

        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0x80, 'x'};
        AImageCrop crop = App.cropThroughGallery(a, photo);
        assertEquals(300, crop.m_tItemImageCropReq.PX_W);
        assertArrayEquals(photo, server.partBytes());
        assertTrue(server.partHeader().contains("name=\"imgFile\"; filename=\"CID42\""));
        assertEquals(0, result(crop).RC);
        assertEquals("javascript:onCompletedUserImage()", App.lastUrl(a));
        assertEquals(App.string(R.string.crop_upload_photo_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedUploadGivesItsStatusAndTheFailToast() throws Exception {
        server.uploadStatus = 500;
        App.bridge(a).appGetUserImage("CID42", "300", "400", server.url("/upload"));
        AImageCrop crop = App.cropThroughGallery(a, new byte[]{1, 2, 3});
        assertEquals(500, result(crop).RC);
        assertEquals(App.string(R.string.crop_upload_photo_fail) + "[-1]", ShadowToast.getTextOfLatestToast());
        assertNotEquals("javascript:onCompletedUserImage()", App.lastUrl(a));

        // no server: a failure, not RC 0
        server.close();
        App.bridge(a).appGetUserImage("CID42", "300", "400", server.url("/upload"));
        crop = App.cropThroughGallery(a, new byte[]{1, 2, 3});
        assertEquals(-2, result(crop).RC);
        assertEquals(App.string(R.string.crop_upload_photo_fail) + "[-2]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledSourcePickOrMissingCropUploadsNothing() throws Exception {
        App.bridge(a).appGetUserImage("CID42", "300", "400", server.url("/upload"));
        App.cropThroughGallery(a, null);
        assertNull(server.uploaded);

        App.bridge(a).appGetUserImage("CID42", "300", "400", server.url("/upload"));
        AImageCrop crop = Robolectric.buildActivity(AImageCrop.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        App.click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        // the source dialog's cancel
        App.bridge(a).appGetUserImage("CID42", "300", "400", server.url("/upload"));
        crop = Robolectric.buildActivity(AImageCrop.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        App.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void webSearchDownloadsTheLongPressedImageForCropping() throws Exception {
        App.bridge(a).appGetUserImage("CID42", "300", "400", server.url("/upload"));
        AImageCrop crop = Robolectric.buildActivity(AImageCrop.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        App.click(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult srh = shadowOf(crop).getNextStartedActivityForResult();
        AImageSearch search = Robolectric.buildActivity(AImageSearch.class, srh.intent).setup().get();
        WebView wv = search.findViewById(R.id.wvImage);
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://www.google.com/imghp"));

        // failed download: error toast, the screen stays
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.url("/missing")));
        ContextMenuBuilder menu = new ContextMenuBuilder(search);
        search.onCreateContextMenu(menu, wv, null);
        menu.performItemAction(menu.getItem(0), 0);
        App.waitFor(() -> App.string(R.string.srh_web_err_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.isFinishing());

        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.url("/pic")));
        menu = new ContextMenuBuilder(search);
        search.onCreateContextMenu(menu, wv, null);
        MenuItem item = menu.getItem(0);
        assertEquals(App.string(R.string.srh_web_ctx_menu), item.getTitle());
        menu.performItemAction(item, 0);
        App.waitFor(search::isFinishing);
        Uri saved = Uri.parse(shadowOf(search).getResultIntent().getStringExtra("uri"));
        assertEquals(a.m_AppInfo.getForClient().APP_TEMP_DIR, new File(saved.getPath()).getParent());
        assertArrayEquals(server.picture, Files.readAllBytes(new File(saved.getPath()).toPath()));

        shadowOf(crop).receiveResult(srh.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(saved, shadowOf(crop).getNextStartedActivityForResult().intent.getData());
    }

    /** AImageCropTest as a caller opens it for CID7, with the gallery chosen in its source dialog. */
    private AImageCropTest cropScreen() {
        TItemImageCropReq req = new TItemImageCropReq();
        req.TEMP_PATH = a.m_AppInfo.getForClient().APP_TEMP_DIR;
        req.UPLOAD_URL = server.url("/upload");
        req.PARAM_NAME = "imgFile";
        req.CID = "CID7";
        AImageCropTest crop = Robolectric.buildActivity(AImageCropTest.class, new Intent().putExtra("req", req)).setup().get();
        App.click(DialogInterface.BUTTON_POSITIVE);
        return crop;
    }

    /** The gallery's answer to pick: a picture file. Returns the cropper that crop starts. */
    private ShadowActivity.IntentForResult pickPicture(AImageCropTest crop, ShadowActivity.IntentForResult pick) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        Files.write(picture.toPath(), server.picture);
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return shadowOf(crop).getNextStartedActivityForResult();
    }

    @Test
    public void cropScreenWithContentUrisHandsTheCropperProviderUris() throws Exception {
        AImageCropTest crop = cropScreen();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        ShadowActivity.IntentForResult cropIt = pickPicture(crop, pick);
        Uri out = cropIt.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.prironix.mfun.provider", cropIt.intent.getData().getAuthority());
        assertEquals("com.prironix.mfun.provider", out.getAuthority());
        Files.write(new File(crop.m_sTempFile).toPath(), new byte[]{9, 8, 7});
        shadowOf(crop).receiveResult(cropIt.intent, Activity.RESULT_OK, new Intent());
        App.waitFor(crop::isFinishing);
        assertArrayEquals(new byte[]{9, 8, 7}, server.partBytes());
    }

    @Test
    public void cropScreenWithContentUrisTakesAPictureWithNoFileAsNoneAndAFailedUploadAsFailure() throws Exception {
        AImageCropTest crop = cropScreen();
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        Uri none = Uri.parse("content://media/external/images/media/8");
        RoboCursor noRows = new RoboCursor();
        noRows.setColumnNames(Arrays.asList(MediaStore.Images.ImageColumns.DATA));
        shadowOf(crop.getContentResolver()).setCursor(none, noRows);
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(none));
        assertNull(shadowOf(crop).getNextStartedActivityForResult());
        assertFalse(crop.isFinishing());

        ShadowActivity.IntentForResult cropIt = pickPicture(crop, pick);
        Files.write(new File(crop.m_sTempFile).toPath(), new byte[]{9, 8, 7});
        server.close();
        shadowOf(crop).receiveResult(cropIt.intent, Activity.RESULT_OK, new Intent());
        App.waitFor(crop::isFinishing);
        assertEquals(-2, result(crop).RC);
    }

    @Test
    public void emptyTestScreenOpens() {
        Activity t = Robolectric.buildActivity(TestImageCropActivity.class).setup().get();
        assertFalse(t.isFinishing());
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
        Bitmap photo = ((BitmapDrawable) ((RelativeLayout) edit.findViewById(R.id.rlImage)).getBackground()).getBitmap();
        edit.findViewById(R.id.btnOk).performClick();
        App.waitFor(edit::isFinishing);
        assertFalse(photo.isRecycled());
        Intent result = shadowOf(edit).getResultIntent();
        shadowOf(a).receiveResult(started.intent, shadowOf(edit).getResultCode(), result);
        return result.getParcelableExtra("res");
    }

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

        Locale.setDefault(Locale.GERMANY);
        edit.findViewById(R.id.btnOk).performClick();
        App.waitFor(edit::isFinishing);
        assertFalse(((BitmapDrawable) rl.getBackground()).getBitmap().isRecycled());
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

    @Test
    public void maskEditWithNoServerIsAFailedUpload() throws Exception {
        Activity edit = open(true, "/pic");
        server.close();
        assertEquals(-2, photoAndOk(edit).RC);
        assertNotEquals("javascript:onCompletedUserImage()", App.lastUrl(a));
    }
}
