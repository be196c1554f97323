/*
 * Stand-in for OneStore's IapPlugin. OneStore billing is not rebuilt here: a payment request
 * answers at once, unpaid, unless a test's own call to setPaid(true) makes it answer paid with a
 * new transaction and receipt; receipt verification accepts only a receipt this plug-in issued.
 * getPlugin hands out one plug-in until exit().
 */
package com.skplanet.dodo;

import android.content.Context;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;
import com.skplanet.dodo.pdu.VerifyReceipt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IapPlugin {
    private static IapPlugin sPlugin = null;

    private boolean mPaid = false;
    private final Map<String, String> mReceipts = new HashMap<String, String>();

    public static abstract class AbsRequestCallback {
        protected abstract void onResponse(Response response);

        public abstract void onError(String type, String errScope, String errMsg);
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        if (sPlugin == null) sPlugin = new IapPlugin();
        return sPlugin;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void sendPaymentRequest(AbsRequestCallback callback, PaymentParams params) {
        if (!mPaid) {
            callback.onResponse(new Response("9100", "결제되지 않았습니다.", null, null));
            return;
        }
        String txid = UUID.randomUUID().toString();
        String receipt = params.appId + ":" + params.productId + ":" + txid;
        mReceipts.put(txid, receipt);
        callback.onResponse(new Response("0000", "결제 완료", txid, receipt));
    }

    public void sendReceiptVerificationRequest(String appId, String txid, String receipt,
                                               ReceiptVerificationTask.AbsRequestCallback callback) {
        VerifyReceipt verify = new VerifyReceipt();
        if (receipt != null && receipt.equals(mReceipts.remove(txid))) {
            verify.status = 0;
            verify.detail = "0000";
            verify.message = "영수증 확인";
            VerifyReceipt.Product product = new VerifyReceipt.Product();
            product.tid = txid;
            verify.product.add(product);
        } else {
            verify.status = 1;
            verify.detail = "9999";
            verify.message = "영수증을 확인할 수 없습니다.";
        }
        callback.onResponse(verify);
    }

    public void exit() {
        sPlugin = null;
    }
}
