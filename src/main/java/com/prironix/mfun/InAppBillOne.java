/*
 * Runs a purchase through the store's IapPlugin and reports the outcome to the web page.
 * doInAppBill creates the plugin on first use, maps a web-side product id to a store product code
 * and sends a payment request. The request callback, on result code "0000", asks for receipt
 * verification, and the verification callback, on success, calls the page's onResultBill with the
 * product id, a summary string and '0'. Failures at either step show an alert instead. PID holds
 * the id of the latest request, which the verification callback reads later, and free releases the
 * plugin so the next doInAppBill builds a new one.
 */
package com.prironix.mfun;

import android.content.Intent;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ReceiptVerificationTask;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;
import com.skplanet.dodo.pdu.VerifyReceipt;
import com.prironix.lib.IInAppBill;
import com.prironix.lib.TUtil;
import com.prironix.lib.webview.TWebView;

/**
 * 원스토어 인앱결제
 */
public class InAppBillOne implements IInAppBill {
    final String AID = "YOUR_ONESTORE_APP_ID";
    final String API_VERSION = "1";
    final String PID_1000 = "0910036808";
    final String PID_3000 = "0910036807";
    final String PID_5000 = "0910036806";
    final String PID_10000 = "0910027559";
    final String PID_30000 = "0910036809";

    private String PID = "";

    private AMain m_tAMain = null;
    private TWebView m_tWebView = null;
    public final int ACTIVITY_RESULT_IAB = 10002;

    private IapPlugin mPlugin = null;
    boolean m_bDebug = false;

    public InAppBillOne(AMain f_tAMain, boolean f_bDebug) {
        m_tAMain = f_tAMain;
        m_tWebView = f_tAMain.getWebView();
        m_bDebug = f_bDebug;
    }

    public void doInAppBill(final String f_sPID, final String f_sPayload) {
        // The plugin is reused until free clears it; the debug flag from the constructor selects
        // "development" mode instead of "release".
        if (mPlugin == null) {
            // 애플리케이션의 생명주기와 활동 생명주기를 관련시켜 처리해야 한다.
            String mode = "release";
            if (m_bDebug)
                mode = "development";
            mPlugin = IapPlugin.getPlugin(m_tAMain, mode);
        }

        PID = f_sPID;
        final String productCode;
        // Any id not matched below, including "pid_1000" and unknown strings, falls through to the
        // PID_1000 code; a null id throws here.
        if (f_sPID.equals("pid_3000")) {
            productCode = PID_3000;
        } else if (f_sPID.equals("pid_5000")) {
            productCode = PID_5000;
        } else if (f_sPID.equals("pid_10000")) {
            productCode = PID_10000;
        } else if (f_sPID.equals("pid_30000")) {
            productCode = PID_30000;
        } else {
            productCode = PID_1000;
        }
        requestPayment(productCode);
    }

    public void free() {
        // Errors from exit are printed and swallowed so that the plugin reference is cleared
        // either way.
        if (mPlugin != null) {
            try {
				/* 애플리케이션, 활동의 생명주기와 관련시켜 처리해야한다.
				 * */
                mPlugin.exit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlugin = null;
        }
    }

    private IapPlugin.AbsRequestCallback mAbsRequestCallback = new IapPlugin.AbsRequestCallback() {

        @Override
        protected void onResponse(Response response) {
            // 결제 요청이 정상적으로 응답된 경우 받아서 처리할 로직을 넣을 곳이다.
            if ("0000".equals(response.result.code)) {
                String msg = response.result.code + response.result.message
                        + response.result.txid + response.result.receipt;

                // The transaction id and receipt go on to verification, whose outcome arrives in
                // mRvRequestCallback rather than here.
                mPlugin.sendReceiptVerificationRequest(AID, response.result.txid,
                        response.result.receipt, mRvRequestCallback);
            } else {
                // Any other result code shows the store's message and sends nothing to the page.
                m_tAMain.getAlert().Alert(response.result.message);
            }
        }// onResponse

        public void onError(String type, String errScope, String errMsg) {
            // 처리 중 오류가 발생한 경우 받아서 처리할 로직을 넣을 곳이다.
            TUtil.doLog("iabOne onError! [" + type + "] [" + errScope + "] ["
                    + errMsg + "]");
            m_tAMain.getAlert().Alert(errMsg + "[" + errScope + "]");
        }
    };

    private ReceiptVerificationTask.AbsRequestCallback mRvRequestCallback = new ReceiptVerificationTask.AbsRequestCallback() {

        @Override
        public void onError(int errorCode) {
        }

        @Override
        protected void onResponse(VerifyReceipt receipt) {
            // 결제 성공
            if (Integer.valueOf(0) == receipt.status
                    && "0000".equals(receipt.detail)) {
                // A verified payment must also list at least one product; msg joins the first
                // product's tid, the detail and the message with commas, e.g. "T1,0000,ok".
                if (receipt.product != null && receipt.product.size() > 0) {
                    String msg = receipt.product.get(0).tid + ","
                            + receipt.detail + "," + receipt.message;
                    TUtil.doLog("mUiHandler 101 :pid [ " + PID + "]" + msg);
                    // 성공
                    m_tWebView.loadUrl("javascript:onResultBill('" + escapeJs(PID) + "', '"
                            + escapeJs(msg) + "', '0')");
                } else {
                    // 실패
                    m_tAMain.getAlert().Alert(receipt.message);
                }
            } else {
                m_tAMain.getAlert().Alert(receipt.message);
            }
        }// onResponse

    };

    // 상품 결제를 요청한다. 결제 결과에 따라 각각의 콜백이 호출된다.
    private boolean requestPayment(String productCode) {
        PaymentParams params = new PaymentParams.Builder("YOUR_ONESTORE_APP_ID",// AID
                productCode).build();
        // The return value is always true; the payment result arrives only through
        // mAbsRequestCallback.
        mPlugin.sendPaymentRequest(mAbsRequestCallback, params);
        return true;
    }

    /**
     * Always reports the result as handled, since this payment path does not read activity
     * results.
     */
    public boolean onActivityResult(int f_eRequest, int f_eResult, Intent f_tData) {
        return true;
    }

    // 자바스크립트 문자열 리터럴에 넣기 위해 이스케이프
    private static String escapeJs(Object value) {
        // Backslashes are escaped first so those added for quotes and line breaks aren't doubled;
        // e.g. a'b becomes a\'b and stays one single-quoted argument.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
