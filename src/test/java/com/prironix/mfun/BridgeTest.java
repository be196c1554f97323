package com.prironix.mfun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.prironix.lib.TAESCrypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadowWebView.class)
public class BridgeTest {
    private AMain a;
    private AppJSToWebView page;

    @Before
    public void start() throws Exception {
        a = App.start();
        page = App.bridge(a);
    }

    @Test
    public void deviceInfoGivesPhoneAndIdsOnlyAfterAgree() throws Exception {
        assertEquals("20181201", page.getAppInfo("APP_VER"));
        assertEquals("mFun", page.getAppInfo("APP_NAME"));
        assertEquals(Build.MODEL, page.getModel());
        assertEquals(Build.DEVICE, page.getDevice());
        assertEquals(Build.PRODUCT, page.getPRODUCT());
        assertEquals(Build.VERSION.RELEASE, page.getOSVersion());
        assertEquals("", page.getPhoneNumber());
        assertEquals("", page.getDeviceSN());

        String agree = page.getAppInfoAgree();
        JSONObject all = new JSONObject(new TAESCrypto().decrypt(URLDecoder.decode(agree, "UTF-8")));
        assertEquals("20181201", all.getString("APP_VER"));
        assertEquals(page.getPhoneNumber(), all.getString("PHONE_NUM"));
        assertEquals(page.getDeviceSN(), all.getString("DEVICE_ID"));
        assertFalse(page.getDeviceSN().isEmpty());
        assertTrue(all.has("UUID"));
    }

    @Test
    public void dialogsShowThePagesTextAndOkRunsTheCallback() throws Exception {
        page.Alert("제목", "내용");
        assertEquals("내용", App.dialogText());
        assertEquals("제목", ((TextView) App.dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        page.MessageDlgOk("t", "ok?", "javascript:onOk()");
        App.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:onOk()", App.lastUrl(a));

        page.MessageDlg("t", "sure?", "javascript:onYes()");
        assertEquals("sure?", App.dialogText());
        App.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:onOk()", App.lastUrl(a));

        page.Toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressShowsAndHides() throws Exception {
        page.onLoadCompleted();
        App.idle(1000);
        page.showProgressDlg();
        App.idle(0);
        assertTrue(a.getProgress().isProgress());
        page.hideProgressDlg();
        App.idle(0);
        assertFalse(a.getProgress().isProgress());

        page.showProgressDlg("잠시만요");
        App.idle(0);
        assertTrue(a.getProgress().isProgress());
        assertEquals("잠시만요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardGetsTheTextAndSaysCopied() {
        page.setClipboard("코드 1234");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("코드 1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(App.string(R.string.alert_msg_clipboard_copy), App.dialogText());
    }

    @Test
    public void currentTimeIsNowAsDigits() throws Exception {
        String now = page.getCurrentTime();
        assertTrue(now.matches("\\d{14}"));
        long diff = System.currentTimeMillis() - new SimpleDateFormat("yyyyMMddHHmmss").parse(now).getTime();
        assertTrue(diff >= 0 && diff < 5000);
    }

    @Test
    public void preferencesAreKeptInMFunPref() {
        page.setPreferences("nick", "별");
        assertEquals("별", page.getPreferences("nick"));
        assertEquals("별", a.getSharedPreferences("mFun_pref", Context.MODE_PRIVATE).getString("nick", null));
        assertEquals("", page.getPreferences("missing"));
    }

    @Test
    public void linksAndMailStartTheirIntents() {
        page.goUrl("https://example.org/x");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.org/x", i.getDataString());

        page.sendMail("mailto:a@b.c", "제목");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals("mailto:a@b.c", i.getDataString());
        assertEquals("제목", i.getStringExtra(Intent.EXTRA_SUBJECT));

        page.sendMailEx("a@b.c", "s", "본문");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertArrayEquals(new String[]{"a@b.c"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("본문", i.getStringExtra(Intent.EXTRA_TEXT));

        page.sendMailText("mailto:a@b.c", "s", "글");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("글", i.getStringExtra(Intent.EXTRA_TEXT));
    }
}
