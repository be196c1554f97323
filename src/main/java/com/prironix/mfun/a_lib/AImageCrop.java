/*
 * Lets the user choose a picture from a gallery app or from the AImageSearch screen, crops it with
 * an external crop activity into a per-request temp file, then either uploads that file or hands
 * its path back to the caller. onCreate reads the TItemImageCropReq extra "req", prepares the temp
 * folder and sizes, and clicks its own button so the source dialog opens at once. Each step starts
 * another activity with a request code. onActivityResult sends picked images to cropImageFromAlbum
 * and crop results to the upload task or to a TItemImageCropRes reply. m_uriImageCapture carries
 * the current image between these steps.
 */
package com.prironix.mfun.a_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.prironix.lib.TProgress;
import com.prironix.lib.TUtil;
import com.prironix.mfun.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class AImageCrop extends Activity implements View.OnClickListener {
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them, and both
     * crop codes share one branch.
     */
    private static final int PICK_FROM_CAMERA = 0; // 카메라 촬영으로 부터
    private static final int PICK_FROM_ALBUM = 1; // 앨범에서 이미지 가져오기
    private static final int PICK_FROM_WEB = 2; // 웹 검색 이미지
    private static final int CROP_FROM_ALBUM = 3; // 앨범/웹 이미지 가져온 후 편집
    private static final int CROP_FROM_CAMERA = 4; // 카메라 이미지 가져온 후 편집

    public Context m_Context = null;

    /**
     * Holds the picked or web image URI until cropImageFromAlbum replaces it with the file URI of
     * m_sTempFile, which is then returned as PHOTO_URI after a crop.
     */
    private Uri m_uriImageCapture = null;

    private ImageView m_imgUser = null;
    private Button m_btnGetImage = null;

    /**
     * m_sTempFile is this folder plus the request's CID, e.g. TEMP_PATH "/a/tmp" and CID "7" give
     * "/a/tmp/7"; the cropper writes there and the upload reads from there.
     */
    public String m_sTempPath = "";
    public String m_sTempFile = "";

    /**
     * Filled from the "req" extra in onCreate, which also writes PX_W and PX_H into it; the same
     * object is passed on to AImageSearch.
     */
    public TItemImageCropReq m_tItemImageCropReq = null;

    /////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_image_crop);

        m_Context = getApplicationContext();

        // Every later step reads this request, so callers must start the activity with a "req"
        // extra.
        m_tItemImageCropReq = getIntent().getParcelableExtra("req");

        m_sTempPath = m_tItemImageCropReq.TEMP_PATH;

        // Makes the folder if needed and puts an empty ".nomedia" file in it, which keeps the
        // media scanner from listing its images in galleries; any exception here is ignored.
        try {
            File d = new File(m_sTempPath);
            if(!d.isDirectory()) d.mkdirs();
            File f = new File(m_sTempPath+"/.nomedia");
            if(!f.exists()) f.createNewFile();
        }
        catch(Exception e) {}
        m_sTempFile = m_sTempPath + "/" + m_tItemImageCropReq.CID;

        ////////////////////////////////////////////////////////////////////////////////////
        int ww = m_tItemImageCropReq.DP_W;
        int hh = m_tItemImageCropReq.DP_H;

        Window window = this.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        m_tItemImageCropReq.PX_W = (int)(ww * dm.density);
        m_tItemImageCropReq.PX_H = (int)(hh * dm.density);

        // These lines replace the density-scaled values, so PX_W and PX_H end up equal to DP_W and
        // DP_H; e.g. DP_W 120 on a density 2.0 screen gives 120, not 240.
        m_tItemImageCropReq.PX_W = ww;
        m_tItemImageCropReq.PX_H = hh;

        ////////////////////////////////////////////////////////////////////////////////////
        m_imgUser = findViewById(R.id.image);

        // The preview is sized to PX_W by PX_H pixels and shows its image unscaled in the centre.
        m_imgUser.getLayoutParams().width = m_tItemImageCropReq.PX_W;
        m_imgUser.getLayoutParams().height = m_tItemImageCropReq.PX_H;
        m_imgUser.setScaleType(ImageView.ScaleType.CENTER);

        m_btnGetImage = findViewById(R.id.btnGetImage);
        m_btnGetImage.setOnClickListener(this);
        // performClick runs onClick at once, so the source dialog appears as soon as the screen is
        // created, without a tap.
        m_btnGetImage.performClick();
    }

    /////////////////////////////////////////////////////////////////////
    // 카메라에서 이미지 가져오기
    private void doTakePhotoAction() {
        // The capture app is told to write a time-stamped JPEG in the external storage root; its
        // file URI is kept in m_uriImageCapture, and the result arrives as PICK_FROM_CAMERA.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

//카메라 앱 실행시 경로 잡아오기
        String tmpFile = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        m_uriImageCapture = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tmpFile));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_uriImageCapture);

        startActivityForResult(intent, PICK_FROM_CAMERA);
    }
    /////////////////////////////////////////////////////////////////////
    // 앨범에서 이미지 가져오기
    private void doTakeAlbumAction() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

        // With no gallery app only a toast is shown and the screen stays open; otherwise the first
        // match is launched directly.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();

        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);

            // Setting the component pins the intent to that one app, so no chooser appears even
            // when several gallery apps match.
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, PICK_FROM_ALBUM);
        }
    }

    private void doTakeWebSearchAction() {
        // The whole request goes to AImageSearch, whose result must carry the chosen image as a
        // URI string under the "uri" extra.
        Intent intent = new Intent(this, AImageSearch.class);
        intent.putExtra("req", m_tItemImageCropReq);
        startActivityForResult(intent, PICK_FROM_WEB);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick or crop finishes the screen without setting a result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_FROM_ALBUM: {
                    // 파일 uri를 구한다.
                    m_uriImageCapture = data.getData();
                    // 잘라내기 위해 이동한다.
                    cropImageFromAlbum(m_uriImageCapture);
                    break;
                }

                case PICK_FROM_WEB:
                    // The web image then takes the same crop path as a gallery pick.
                    Bundle bundle = data.getExtras();
                    String strUri = bundle.getString("uri");
                    m_uriImageCapture = Uri.parse(strUri);
                    if(m_uriImageCapture != null) {
                        cropImageFromAlbum(m_uriImageCapture);
                    }
                    break;

                case CROP_FROM_ALBUM:
                case CROP_FROM_CAMERA:
                {
                    // After a crop the output is in m_sTempFile. TYPE_UPLOAD sends it through
                    // TUploadImage01, which sets the result and finishes; any other type returns
                    // the file path and the output URI at once.
                    if(m_tItemImageCropReq.CROP_AFTER_TYPE == TItemImageCropReq.TYPE_UPLOAD) {
                        uploadImage01();
                    }
                    else {
                        TItemImageCropRes res = new TItemImageCropRes();

                        res.PHOTO_FILE = m_sTempFile;
                        res.PHOTO_URI = m_uriImageCapture;

                        Intent resIntent = new Intent();
                        resIntent.putExtra("res", res);
                        setResult(RESULT_OK, resIntent);

                        finish();
                    }
                    break;
                }
            }

            return;
        } else {
            finish();
        }
    }

    /**
     * 갤러리 목록 Refresh (스캔) 하는 함수.
     */
    private void refreshMedia(File srcFile) {
        // Asks the media scanner to scan one file; the completion callback does nothing, so the
        // scan result is not waited for.
        MediaScannerConnection.scanFile(this, new String[]{srcFile.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /////////////////////////////////////////////////////////////////////
    // 앨범에서 이미지 편집
    public void cropImageFromAlbum(Uri uriTarget) {
        // Logs every activity that handles the crop action and launches the first, asking it to
        // write a JPEG to m_sTempFile instead of returning the bitmap in the result; with none,
        // only a toast is shown.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriTarget, "image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();

        for (int i=0; i<size; i++)
        {
            ResolveInfo res = list.get(i);
            TUtil.doLog("[" + res.activityInfo.packageName + "] [" + res.activityInfo.name + "]");
        }

        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
        }
        else {
            // Output size and aspect both come from PX_W and PX_H, e.g. 300 by 200 asks for a
            // 300x200 image in a 3:2 ratio.
            intent.putExtra("crop", "true");
            intent.putExtra("outputX", 1 * m_tItemImageCropReq.PX_W);
            intent.putExtra("outputY", 1 * m_tItemImageCropReq.PX_H);
            intent.putExtra("aspectX", m_tItemImageCropReq.PX_W);
            intent.putExtra("aspectY", m_tItemImageCropReq.PX_H);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            // The target file is created before its URI is handed to the cropper. getTempFile
            // returns null when external storage is not mounted; the screen then closes as a
            // cancelled crop does.
            File tmpFile = getTempFile(m_sTempFile);
            if (tmpFile == null) {
                finish();
                return;
            }
            refreshMedia(tmpFile);
            // From here m_uriImageCapture names the crop output, which the CROP_FROM_ALBUM branch
            // returns as PHOTO_URI.
            m_uriImageCapture = Uri.fromFile(tmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_uriImageCapture);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);

            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, CROP_FROM_ALBUM);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // 결과 업로드함수 - 1
    public void uploadImage01() {
        // The task, not this method, sets the result and finishes the screen.
        new TUploadImage01(AImageCrop.this).execute();
    }

    /////////////////////////////////////////////////////////////////////
    // 결과 업로드함수 - 1
    public class TUploadImage01 extends AsyncTask<Void, Integer, Void> {
        /**
         * Shows a progress bar, uploads the temp file off the main thread, stores RC and RM as the
         * result and finishes; the bar is created with the given context and freed in
         * onPostExecute.
         */
        TProgress m_loadingBar = null;

        TUploadImage01(Context context) {
            m_loadingBar = new TProgress(context);
        }

        @Override
        protected void onPreExecute() {
            m_loadingBar.showProgress();
        }

        @Override
        protected Void doInBackground(Void... values) {
            // RC stays 0 on success. It holds the HTTP status for a non-200 response, e.g. 500
            // with message suffix "[-1]", -2 for an IOException and -3 for a missing file, each
            // with its own suffix.
            int rc = 0;
            // msg starts as the success text and is replaced only on a failure.
            String msg = getString(R.string.crop_upload_photo_success);

            // A missing temp file skips the request and reports RC -3 with the fail message.
            if(new File(m_sTempFile).exists()) {
                try {
                    // The temp file's bytes, read by TUtil.readFile, are posted with PARAM_NAME
                    // and CID; the returned code is compared with HTTP 200.
                    int code = TUtil.doHttpUpload(
                            m_tItemImageCropReq.UPLOAD_URL,
                            m_tItemImageCropReq.PARAM_NAME,
                            m_tItemImageCropReq.CID,
                            TUtil.readFile(m_sTempFile));

                    if(code != HttpURLConnection.HTTP_OK) {
                        rc = code;
                        msg = getString(R.string.crop_upload_photo_fail) + "[-1]";
                    }
                }
                catch(IOException e) {
                    rc = -2;
                    msg = getString(R.string.crop_upload_photo_fail) + "[-2]";
                }
            }
            else {
                rc = -3;
                msg = getString(R.string.crop_upload_photo_fail) + "[-3]";
            }

            // Only RC and RM are filled in here, so the upload reply carries no file path or URI.
            TItemImageCropRes res = new TItemImageCropRes();
            res.RC = rc;
            res.RM = msg;

            Intent in = new Intent();
            in.putExtra("res", res);
            // The result is set here so it is in place before onPostExecute calls finish.
            setResult(RESULT_OK, in);

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Runs on the main thread after the upload; the bar is hidden and freed before finish
            // delivers the result.
            m_loadingBar.hideProgress();
            m_loadingBar.free();

            finish();
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Uri to File
    private Uri getTempUri(String strTempFile) {
        return Uri.fromFile(getTempFile(strTempFile));
    }

    /////////////////////////////////////////////////////////////////////
    // Temporary File 생성
    private File getTempFile(String strTempFile) {
        // When external storage is mounted, creates the file at m_sTempFile if it does not exist
        // and returns it; a failed create is ignored, so the File may not exist. Otherwise returns
        // null.
        if (isSDCARDMounted()) {
            File f = new File(m_sTempFile);
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
            return f;
        }

        return null;
    }

    /////////////////////////////////////////////////////////////////////
    // SD Card Mount 체크
    private boolean isSDCARDMounted() {
        // True only for the exact MEDIA_MOUNTED state; a read-only mount counts as not mounted.
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;

        return false;
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a fresh source dialog; the gallery, web search and cancel listeners are
        // attached to its positive, neutral and negative buttons.
        DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doTakePhotoAction();
            }
        };

        DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doTakeAlbumAction();
            }
        };

        DialogInterface.OnClickListener webSearchListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doTakeWebSearchAction();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };

        // The dialog is cancelable, so Back dismisses it without finishing and leaves this screen
        // with its button, which reopens the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.crop_select_photo))
                .setPositiveButton(getString(R.string.crop_take_gallery), albumListener)
                .setNeutralButton(getString(R.string.crop_take_srh_web), webSearchListener)
                .setNegativeButton(getString(R.string.btn_cancel), cancelListener)
                .show();
    }
}
