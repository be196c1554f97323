/*
 * Robolectric tests that drive the JavaScript bridge's share, save, wallpaper and free calls
 * against a local Server and check the dialogs, toasts, started intents and files that result.
 * Each test gets a fresh Server and a freshly started AMain from start, and stop closes the
 * server. Media must first be downloaded and held through sendSharePrepare; saving or sharing then
 * uses that held download and releases it, which is why the tests prepare again before each use.
 */
package com.prironix.mfun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The config swaps in PostShadowWebView and the Wallpaper shadow below, so
 * WallpaperManager.setStream lands in Wallpaper.set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PostShadowWebView.class, MediaTest.Wallpaper.class})
public class MediaTest {
    /** The device's part: Robolectric's own wallpaper shadow fails on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so it keeps the bytes of the last wallpaper set by any test in the run.
         */
        static byte[] set;

        @Implementation
        protected void setStream(InputStream is) throws IOException {
            set = is.readAllBytes();
        }
    }

    private Server server;
    private AMain a;
    private AppJSToWebView page;

    @Before
    public void start() throws Exception {
        server = new Server();
        a = App.start();
        page = App.bridge(a);
    }

    @After
    public void stop() {
        server.close();
    }

    private File cameraFile(String end) {
        // Gives null unless exactly one file in the camera folder ends with the suffix, so each
        // suffix can be saved only once per test.
        File[] files = new File(a.m_AppInfo.getForClient().CAMERA_DIR).listFiles((d, n) -> n.endsWith(end));
        return files.length == 1 ? files[0] : null;
    }

    /** The intent inside the chooser the share started. */
    private Intent shared() {
        // getNextStartedActivity removes the intent from the queue, so each call checks the next
        // activity started after the previous one.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(App.string(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void preparingMediaHoldsTheDownloadOrSaysFalse() {
        // sendSharePrepare gives true only when the download succeeds; a 404 or a malformed URL
        // gives false, for both variants.
        assertTrue(page.sendSharePrepare(server.url("/pic")));
        assertFalse(page.sendSharePrepare(server.url("/missing")));
        assertFalse(page.sendSharePrepare("not a url"));
        assertTrue(page.sendSharePrepareTest(server.url("/pic")));
        assertFalse(page.sendSharePrepareTest(server.url("/missing")));
    }

    @Test
    public void savingWritesHeldMediaToTheCameraFolder() throws Exception {
        // With nothing downloaded, saving shows the err_02 dialog.
        page.saveImage("1");
        assertEquals(App.string(R.string.alert_msg_image_err_02), App.dialogText());

        page.sendSharePrepare(server.url("/pic"));
        page.saveImage("1");
        assertEquals(App.string(R.string.alert_msg_image_save), App.dialogText());
        File jpg = cameraFile("_mfun.jpg");
        // The saved name is digits followed by _mfun.jpg, inside a folder named mfun.
        assertTrue(jpg.getName().matches("\\d+_mfun\\.jpg"));
        assertTrue(jpg.getParent().endsWith("/mfun"));
        assertArrayEquals(server.picture, Files.readAllBytes(jpg.toPath()));

        // The image save released the held download, so saveVideo fails until the media is
        // prepared again; the same PNG bytes are then written as an .mp4.
        page.saveVideo("1");
        assertEquals(App.string(R.string.alert_msg_video_err_02), App.dialogText());
        page.sendSharePrepare(server.url("/pic"));
        page.saveVideo("1");
        assertEquals(App.string(R.string.alert_msg_video_save), App.dialogText());
        assertArrayEquals(server.picture, Files.readAllBytes(cameraFile("_mfun.mp4").toPath()));
    }

    @Test
    public void sharingTextStartsSmsAndTextChoosers() {
        // Kind 10 starts an SMS compose intent with the text in sms_body; kind 11 starts a
        // plain-text send with the app's subject.
        assertTrue(page.sendShare(10, "문자", ""));
        Intent sms = shared();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals("문자", sms.getStringExtra("sms_body"));

        assertTrue(page.sendShare(11, "글", ""));
        Intent text = shared();
        assertEquals("text/plain", text.getType());
        assertEquals("글", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(App.string(R.string.mfun_subject), text.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sharingMediaSavesItFirstAndKakaoKindsNameKakaoTalk() throws Exception {
        // Kinds 20 and 21 share images, 30 and 31 videos; odd kinds target KakaoTalk, e.g. 21 % 2
        // == 1 gives com.kakao.talk while 20 gives no package.
        int[] kinds = {20, 21, 30, 31};
        String[] types = {"image/*", "image/*", "video/*", "video/*"};
        for (int k = 0; k < kinds.length; k++) {
            page.sendSharePrepare(server.url("/pic"));
            assertTrue(page.sendShare(kinds[k], "s", "b"));
            Intent send = shared();
            assertEquals(types[k], send.getType());
            assertEquals(kinds[k] % 2 == 1 ? "com.kakao.talk" : null, send.getPackage());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI points at a file that already holds the downloaded bytes, so sharing
            // writes the media out before the chooser starts.
            assertArrayEquals(server.picture, Files.readAllBytes(new File(stream.getPath()).toPath()));
        }

        // nothing held: no share
        assertTrue(page.sendShare(20, "s", "b"));
        // The loop's last share released the held media, so sendShare still returns true but
        // starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wallpaperIsTheHeldImage() {
        // Kind 40 sets the wallpaper; with nothing held it returns true but only toasts the err_01
        // message.
        assertTrue(page.sendShare(40, "", ""));
        assertEquals(App.string(R.string.ct_set_wallpaper_err_01), ShadowToast.getTextOfLatestToast());

        page.sendSharePrepare(server.url("/pic"));
        assertTrue(page.sendShare(40, "", ""));
        assertArrayEquals(server.picture, Wallpaper.set);
        assertEquals(App.string(R.string.ct_set_wallpaper_msg_01), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareThatCannotStartGivesErrorToastAndFalse() {
        // With activity checking on, starting an intent that no activity resolves throws, so
        // sendShare returns false and toasts the send error.
        shadowOf(a.getApplication()).checkActivities(true);
        assertFalse(page.sendShare(11, "글", ""));
        assertEquals(App.string(R.string.aler_msg_err_send), ShadowToast.getTextOfLatestToast());
    }

    // what exit(0) frees
    @Test
    public void freeEmptiesTheTempFolder() throws Exception {
        // free deletes the temp folder's files, sends no broadcast and asks the media scanner to
        // scan the external storage root.
        File temp = new File(a.m_AppInfo.getForClient().APP_TEMP_DIR);
        assertTrue(new File(temp, "42").createNewFile());
        page.free();
        assertEquals(0, temp.listFiles().length);
        assertTrue(shadowOf(a.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().toString()));
    }
}
