/*
 * An Activity whose onCreate only calls the superclass, setting no layout; it declares three
 * distinct request-code constants, 0, 1 and 2, plus fields for a dialog and an image Uri.
 */
package com.prironix.mfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;

public class TestImageCropActivity extends Activity {
    private static final String TAG = "TestImageCropActivity";

    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    private static final int CROP_FROM_CAMERA = 2;

    private AlertDialog mDialog;
    private Uri mImageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
