package com.prironix.mfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadowWebView.class)
public class AMainTest {
    @Test
    public void startPostsAppInfoAndPollsUntilThePageLoads() throws Exception {
        AMain a = App.start();
        PostShadowWebView web = Shadow.extract(a.getWebView());
        assertEquals(a.SVC_URL, web.postedUrl);
        assertEquals("app_ver=20181201&d=" + a.m_AppInfo.getForServer().getAESCrypto(), web.postedBody);
        assertTrue(a.getWebView().getSettings().getJavaScriptEnabled());
        assertTrue(a.getWebView().getSettings().getUseWideViewPort());
        App.idle(0);
        assertTrue(a.getProgress().isProgress());

        App.bridge(a).onLoadCompleted();
        App.idle(1000);
        assertFalse(a.getProgress().isProgress());
    }

    @Test
    public void noLoadPastTheLimitStopsLoadingWithTheSecondNetworkError() throws Exception {
        AMain a = App.start();
        App.idle(30000);
        assertFalse(((PostShadowWebView) Shadow.extract(a.getWebView())).stopped);
        App.idle(2000);
        assertTrue(((PostShadowWebView) Shadow.extract(a.getWebView())).stopped);
        assertEquals(App.string(R.string.alert_msg_network_err_02), App.dialogText());
    }

    @Test
    public void failedImageKeepsThePageAndFailedPageBlanksIt() throws Exception {
        AMain a = App.start();
        WebViewClient client = shadowOf(a.getWebView()).getWebViewClient();
        client.onReceivedHttpError(a.getWebView(), request(false), null);
        client.onReceivedError(a.getWebView(), request(false), null);
        assertNotEquals("about:blank", App.lastUrl(a));
        client.onReceivedHttpError(a.getWebView(), request(true), null);
        assertEquals("about:blank", App.lastUrl(a));
    }

    /** A request the web view makes: the page itself, or an image in it. */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    @Test
    public void noNetworkShowsGradientHidesWebViewWithTheFirstNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AMain a = App.start();
        assertTrue(a.getRlMain().getBackground() instanceof GradientDrawable);
        assertEquals(View.GONE, a.getWebView().getVisibility());
        assertEquals(App.string(R.string.alert_msg_network_err_01), App.dialogText());
        assertEquals(null, ((PostShadowWebView) Shadow.extract(a.getWebView())).postedUrl);
    }

    @Test
    public void backKeyHidesProgressThenTellsThePageThenAsksToExit() throws Exception {
        AMain a = App.start();
        App.idle(0);
        a.onBackPressed();
        App.idle(0);
        assertFalse(a.getProgress().isProgress());
        assertEquals(a.SVC_URL, ((PostShadowWebView) Shadow.extract(a.getWebView())).postedUrl);

        a.onBackPressed();
        assertEquals(App.string(R.string.alert_msg_exit), App.dialogText());
        Dialog d = App.dialog();
        App.click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        App.bridge(a).onLoadCompleted();
        App.idle(1000);
        a.onBackPressed();
        assertEquals("javascript:onBackPressed()", App.lastUrl(a));
    }

    // exit(0) ends the process: not called in the test JVM
    @Test
    public void exitOneAsksFirst() throws Exception {
        AMain a = App.start();
        App.bridge(a).exit(1);
        assertEquals(App.string(R.string.alert_msg_exit), App.dialogText());
        assertTrue(App.dialog().isShowing());
    }

    @Test
    public void pageBookkeepingKeepsUSeqAndPageIds() throws Exception {
        AMain a = App.start();
        App.bridge(a).setU_SEQ("77");
        App.bridge(a).addPageID("home");
        App.bridge(a).addPageID("list");
        assertEquals("77", a.U_SEQ);
        assertEquals(Arrays.asList("home", "list"), a.m_alBackUrl);
    }

    @Test
    public void permissionsAllGrantedNeedNoDialog() throws Exception {
        AMain a = App.start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Dialog before = App.dialog();
        assertTrue(App.bridge(a).chkPermission());
        assertEquals(before, App.dialog());
    }

    @Test
    public void permissionsMissingAreExplainedRequestedAndMakeFoldersOrGoToSettings() throws Exception {
        AMain a = App.start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(App.bridge(a).chkPermission());
        assertEquals(App.string(R.string.permission_explain_before), App.dialogText());
        App.click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(req.requestedPermissions));

        // refused: the app's settings
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[3]);
        assertEquals(App.string(R.string.permission_explain_after), App.dialogText());
        App.click(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.prironix.mfun", settings.getDataString());

        // granted: the app's folders
        File temp = new File(a.m_AppInfo.getForClient().APP_TEMP_DIR);
        File nomedia = new File(temp, ".nomedia");
        nomedia.delete();
        shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[3]);
        assertTrue(nomedia.exists());
        assertTrue(new File(a.m_AppInfo.getForClient().CAMERA_DIR).isDirectory());
    }
}
