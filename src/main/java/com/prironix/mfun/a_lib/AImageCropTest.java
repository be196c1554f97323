package com.prironix.mfun.a_lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.util.List;

// FileProvider 는 "<패키지명>.provider" authority 로 등록되어 있어야 함
public class AImageCropTest extends Activity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult; every crop, from gallery or web, returns as
     * CROP_FROM_CAMERA.
     */
    private static final int PICK_FROM_CAMERA = 0; // 카메라 촬영으로 부터
    private static final int PICK_FROM_ALBUM = 1; // 앨범에서 이미지 가져오기
    private static final int PICK_FROM_WEB = 2; // 웹 검색 이미지
    private static final int CROP_FROM_CAMERA = 3; // 이미지 가져온 후 편집

    public Context m_Context = null;

    /**
     * The current image URI: the picked, rewrapped or web source, until getPickFromCameraN
     * replaces it with the provider URI of m_sTempFile; getPickFromCamera leaves it on the source.
     */
    private Uri m_uriImageCapture = null;
    private Uri m_uriAlbum = null;

    private ImageView m_imgUser = null;
    private Button m_btnGetImage = null;

    public String m_sTempPath = "";
    public String m_sTempFile = "";
    public String m_sCurrentPhotoPath = "";

    /**
     * Read from the "req" extra in onCreate; PX_W and PX_H set there size the preview and every
     * crop request.
     */
    public TItemImageCropReq m_tItemImageCropReq = null;

    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_image_crop);

        m_Context = getApplicationContext();

        // All later steps read this request, so the starting intent must carry it under "req".
        m_tItemImageCropReq = getIntent().getParcelableExtra("req");

        m_sTempPath = m_tItemImageCropReq.TEMP_PATH;
        // Creates the temp folder when absent and an empty ".nomedia" marker so media scanners
        // skip it; errors are swallowed.
        try {
            File d = new File(m_sTempPath);
            if(!d.isDirectory()) d.mkdirs();
            File f = new File(m_sTempPath+"/.nomedia");
            if(!f.exists()) f.createNewFile();
        }
        catch(Exception e) {}
        // Output file for every crop, e.g. TEMP_PATH "/b/tmp" with CID "42" gives "/b/tmp/42".
        m_sTempFile = m_sTempPath + "/" + m_tItemImageCropReq.CID;

        ////////////////////////////////////////////////////////////////////////////////////
        int ww = m_tItemImageCropReq.DP_W;
        int hh = m_tItemImageCropReq.DP_H;

        Window window = this.getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);

        m_tItemImageCropReq.PX_W = (int)(ww * dm.density);
        m_tItemImageCropReq.PX_H = (int)(hh * dm.density);

        // The preceding density-scaled values are overwritten, so PX_W and PX_H equal DP_W and
        // DP_H; DP_H 80 on a density 3.0 screen stays 80 rather than 240.
        m_tItemImageCropReq.PX_W = ww;
        m_tItemImageCropReq.PX_H = hh;

        ////////////////////////////////////////////////////////////////////////////////////
        m_imgUser = findViewById(R.id.image);

        m_imgUser.getLayoutParams().width = m_tItemImageCropReq.PX_W;
        m_imgUser.getLayoutParams().height = m_tItemImageCropReq.PX_H;
        m_imgUser.setScaleType(ImageView.ScaleType.CENTER);

        m_btnGetImage = findViewById(R.id.btnGetImage);
        m_btnGetImage.setOnClickListener(this);
        // The click opens the source dialog as soon as the screen is created.
        m_btnGetImage.performClick();
    }

    // from camera
    private void doTakePhotoAction() {
        // Keeps a provider URI for a time-stamped JPEG under the "mfun" folder of external storage
        // in m_uriImageCapture and starts the capture app with PICK_FROM_CAMERA; getUriForFile
        // throws IllegalArgumentException if that path lies outside the provider's configured
        // roots.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //카메라 앱 실행시 경로 잡아오기
        String tmpFile = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File dirs = new File(Environment.getExternalStorageDirectory() + "/mfun/");
        File file = new File(dirs.toString(), tmpFile);

        m_uriImageCapture = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);

        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    // from gallery
    private void doTakeAlbumAction() {
        // Picks from the external images collection; unlike AImageCrop no app is pinned, so the
        // system chooses or shows a chooser.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    private void doTakeWebSearchAction() {
        // AImageSearch gets the whole request and must return the chosen image URI as a string
        // under "uri".
        Intent intent = new Intent(this, AImageSearch.class);
        intent.putExtra("req", m_tItemImageCropReq);
        startActivityForResult(intent, PICK_FROM_WEB);
    }

    public Uri getUri(File photoFile)
    {
        Uri photoUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(photoFile);
        }
        else {
            photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".FileProvider", photoFile);
        }

        return photoUri;
    }

    /**
     * Maps a content URI to a filesystem path through the DATA column of the first row. If the
     * resolver returns no cursor, the URI's own path is returned; with no row, no DATA column or
     * no value in it, null.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            String path = null;
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (cursor.moveToFirst() && index >= 0) {
                path = cursor.getString(index);
            }
            cursor.close();
            return path;
        }
    }

    /**
     * Copies the source bytes into destFile through FileChannel.transferFrom, creating or
     * truncating destFile; a missing source returns without error and without touching destFile.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        if (!sourceFile.exists()) {
            return;
        }
        FileChannel fis = new FileInputStream(sourceFile).getChannel();
        FileChannel fos = new FileOutputStream(destFile).getChannel();
        if (fis != null && fos != null) {
            fos.transferFrom(fis, 0, fis.size());
        }
        if (fis != null) {
            fis.close();
        }
        if (fos != null) {
            fos.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result finishes at once with no result set, so the switch below
        // only sees successful ones.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case CROP_FROM_CAMERA:
                // TYPE_UPLOAD hands m_sTempFile to TUploadImage01, which sets the result and
                // finishes; otherwise the file at the path part of m_uriImageCapture is deleted if
                // present before m_sTempFile and the URI are returned.
                if(m_tItemImageCropReq.CROP_AFTER_TYPE == TItemImageCropReq.TYPE_UPLOAD) {
                    uploadImage01();
                }
                else {
                    File imgFile = new File(m_uriImageCapture.getPath());
                    if (imgFile.exists()) imgFile.delete();

                    TItemImageCropRes res = new TItemImageCropRes();

                    res.PHOTO_FILE = m_sTempFile;
                    res.PHOTO_URI = m_uriImageCapture;

                    Intent resIntent = new Intent();
                    resIntent.putExtra("res", res);
                    setResult(RESULT_OK, resIntent);

                    finish();
                }

                break;

            case PICK_FROM_WEB: {
                // The web URI string is parsed and cropped as it is, without the path lookup used
                // for gallery picks; the crop method is chosen by API level.
                Bundle bundle = data.getExtras();
                String strUri = bundle.getString("uri");
                m_uriImageCapture = Uri.parse(strUri);
                if (m_uriImageCapture != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        getPickFromCamera();
                    } else {
                        getPickFromCameraN();
                    }
                }
                break;
            }

            case PICK_FROM_ALBUM: {
                // A successful pick with no data intent is ignored, leaving this screen open.
                if (data == null) {
                    break;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Below API 24 the picked content URI goes to the cropper unchanged.
                    m_uriImageCapture = data.getData();
                    getPickFromCamera();
                } else {
                    File photoFile = null;
                    // From API 24 the picked content URI is resolved to a file path and wrapped
                    // again in a ".provider" URI. This lets the app grant the cropper access to
                    // it. A picture with no file path is handled as nothing picked.
                    String path = getRealPathFromURI(data.getData());
                    if (path == null) {
                        break;
                    }
                    photoFile = new File(path);
                    // 생성된 사진 파일로 Uri 를 생성한다.
                    m_uriImageCapture = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", photoFile);
                    // 자르기
                    getPickFromCameraN();
                }

                break;
            }
        }
    }

    //Android N 대응 파일 잘라내기
    public void getPickFromCameraN() {
        // 잘라낸 파일을 생성한다.
        grantUriPermission("com.android.camera", m_uriImageCapture,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Grants read and write on the source URI to a fixed camera package and to the first
        // activity that handles the crop action; with none, a toast is shown and nothing starts.
        // It then launches that activity directly with size extras from PX_W and PX_H and a
        // provider URI for m_sTempFile as EXTRA_OUTPUT.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(m_uriImageCapture, "image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);

        int size = list.size();
        if (size == 0) {
            Toast.makeText(this, m_Context.getString(R.string.crop_info_msg_01), Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            // This grant must happen before m_uriImageCapture is reassigned below, because after
            // that the field names the output file rather than the source.
            grantUriPermission(list.get(0).activityInfo.packageName, m_uriImageCapture,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Toast.makeText(this, m_Context.getString(R.string.crop_info_msg_02), Toast.LENGTH_SHORT).show();
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cropIntent.putExtra("crop", "true");
            // Size and aspect both come from PX_W and PX_H, e.g. 300 by 200 asks for a 300x200
            // JPEG in a 3:2 ratio.
            cropIntent.putExtra("outputX", 1 * m_tItemImageCropReq.PX_W);
            cropIntent.putExtra("outputY", 1 * m_tItemImageCropReq.PX_H);
            cropIntent.putExtra("aspectX", m_tItemImageCropReq.PX_W);
            cropIntent.putExtra("aspectY", m_tItemImageCropReq.PX_H);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra("scale", true);

            File file = new File(m_sTempFile);
            // From here m_uriImageCapture names the crop output, which the CROP_FROM_CAMERA branch
            // returns as PHOTO_URI.
            m_uriImageCapture = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_uriImageCapture);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Grant flags on an intent cover its data URI, not this extra, so the output URI is
            // granted explicitly to the package that will write it.
            grantUriPermission(res.activityInfo.packageName, m_uriImageCapture, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The component pins the intent to the first matching crop app, the same one that
            // received the grants.
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            startActivityForResult(i, CROP_FROM_CAMERA);
        }
    }

    // 구버전 대응 파일 잘라내기
    public void getPickFromCamera() {
        // 잘라낸 파일을 생성한다.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(m_uriImageCapture, "image/*");

        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("outputX", 1 * m_tItemImageCropReq.PX_W);
        cropIntent.putExtra("outputY", 1 * m_tItemImageCropReq.PX_H);
        cropIntent.putExtra("aspectX", m_tItemImageCropReq.PX_W);
        cropIntent.putExtra("aspectY", m_tItemImageCropReq.PX_H);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        // getTempUri first creates m_sTempFile when external storage is mounted.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri(m_sTempFile));
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(cropIntent, CROP_FROM_CAMERA);
    }

    public void uploadImage01() {
        // The task sets the result and finishes the screen itself.
        new TUploadImage01(AImageCropTest.this).execute();
    }

    // 결과 업로드함수 1
    public class TUploadImage01 extends AsyncTask<Void, Integer, Void> {
        /**
         * Progress bar shown in onPreExecute and freed in onPostExecute; the task uploads
         * m_sTempFile and returns RC and RM through setResult.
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
            // RC is 0 on success, -2 on an IOException and -3 for a missing file, each with its
            // own message suffix. A non-200 response stores its status, e.g. 500 with suffix "[-1]".
            int rc = 0;
            // Starts as the success text and is replaced only when a failure branch runs.
            String msg = getString(R.string.crop_upload_photo_success);

            // A missing temp file skips the request and reports RC -3 with the fail message.
            if(new File(m_sTempFile).exists()) {
                try {
                    // Posts the bytes read by TUtil.readFile with PARAM_NAME and CID to UPLOAD_URL
                    // and compares the returned code with HTTP 200.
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

            // The upload reply carries only RC and RM, with no file path or URI.
            TItemImageCropRes res = new TItemImageCropRes();
            res.RC = rc;
            res.RM = msg;

            Intent in = new Intent();
            in.putExtra("res", res);
            setResult(RESULT_OK, in);

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // On the main thread the bar is hidden and freed before finish hands the stored result
            // to the caller.
            m_loadingBar.hideProgress();
            m_loadingBar.free();

            finish();
        }
    }

    // Uri to File
    private Uri getTempUri(String strTempFile) {
        return Uri.fromFile(getTempFile(strTempFile));
    }

    // Temporary File 생성
    private File getTempFile(String strTempFile) {
        // With external storage mounted, creates m_sTempFile if absent and returns it, ignoring a
        // failed create; returns null when storage is not mounted.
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

    // SD Card Mount 체크
    private boolean isSDCARDMounted() {
        // Only the exact MEDIA_MOUNTED state counts; a read-only mount returns false.
        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;

        return false;
    }

    // Common ============================================================================

    @Override
    public void onClick(View v) {
        // 카메라에서 이미지 가져오기
        DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doTakePhotoAction();
            }
        };

        // 앨범에서 이미지 가져오기
        DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doTakeAlbumAction();
            }
        };

        // 웹 검색 액션 핸들러
        DialogInterface.OnClickListener webSearchListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doTakeWebSearchAction();
            }
        };

        // 취소
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing and finishing leaves the caller with RESULT_CANCELED, since nothing
                // set a result.
                dialog.dismiss();
                finish();
            }
        };

        // A new dialog is built on every tap, with gallery, web search and cancel on its positive,
        // neutral and negative buttons; Back dismisses it without finishing, leaving this screen
        // and its button.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.crop_select_photo))
                .setPositiveButton(getString(R.string.crop_take_gallery), albumListener)
                .setNeutralButton(getString(R.string.crop_take_srh_web), webSearchListener)
                .setNegativeButton(getString(R.string.btn_cancel), cancelListener)
                .show();
    }
}
