package com.prironix.mfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.skplanet.dodo.IapPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadowWebView.class)
public class BillTest {
    private AMain a;

    @Before
    public void start() throws Exception {
        a = App.start();
    }

    @Test
    public void googlePlayPurchaseAnswersThePageUnpaidThenPaid() {
        App.bridge(a).doInAppBill("pid_1000", "p1");
        assertEquals("javascript:onResultBill('pid_1000', 'IabResult: Not paid (response: 1)', '-1')", App.lastUrl(a));

        ((InAppBillGoogle) a.m_impInAppBill).m_Helper.setPaid(true);
        App.bridge(a).doInAppBill("pid_3000");
        assertTrue(App.lastUrl(a), App.lastUrl(a).matches("javascript:onResultBill\\('pid_3000', 'GPA\\.[-0-9a-f]+', '0'\\)"));
        assertFalse(a.m_impInAppBill.onActivityResult(10001, 0, null));
    }

    @Test
    public void oneStorePurchaseAlertsUnpaidAndVerifiesThePaidReceipt() {
        InAppBillOne one = new InAppBillOne(a, false);
        one.doInAppBill("pid_3000", "");
        assertEquals("결제되지 않았습니다.", App.dialogText());

        IapPlugin.getPlugin(a, "release").setPaid(true);
        one.doInAppBill("pid_3000", "");
        assertTrue(App.lastUrl(a), App.lastUrl(a).matches("javascript:onResultBill\\('pid_3000', '[-0-9a-f]+,0000,영수증 확인', '0'\\)"));
        one.free();
    }
}
