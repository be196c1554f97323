package com.prironix.mfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadowWebView.class)
public class AMainTest {
    // job 1
    @Test
    public void startPostsAppInfoAndPollsUntilThePageLoads() throws Exception {
        AMain a = App.start();
        PostShadowWebView web = Shadow.extract(a.getWebView());
        assertEquals(a.SVC_URL, web.postedUrl);
        assertEquals("app_ver=20181201&d=" + a.m_AppInfo.getForServer().getAESCrypto(), web.postedBody);
        App.idle(0);
        assertTrue(a.getPregress().isProgress());

        App.bridge(a).onLoadCompleted();
        App.idle(1000);
        assertFalse(a.getPregress().isProgress());
    }
}
