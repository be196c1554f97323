/*
 * Interface with a billing call, an activity-result hook, a release method and a request-code
 * constant.
 */
package com.prironix.lib;

import android.content.Intent;

public interface IInAppBill {
    int ACTIVITY_RESULT_IAB = 10001;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void doInAppBill(String sPID, String payLoad);

    void free();
}
