/*
 * Stand-in for OneStore's ReceiptVerificationTask: only its callback type.
 */
package com.skplanet.dodo;

import com.skplanet.dodo.pdu.VerifyReceipt;

public class ReceiptVerificationTask {
    public static abstract class AbsRequestCallback {
        public abstract void onError(int errorCode);

        protected abstract void onResponse(VerifyReceipt receipt);
    }
}
