/*
 * Exposes Android features to the JavaScript of the page shown in the app's web view. It covers
 * dialogs, toasts, clipboard, sharing, mail, image picking, preferences, in-app billing and device
 * info. The constructor takes its collaborators from AMain and makes sure the temp and camera
 * folders exist. The field m_IS links the share methods: sendSharePrepare or sendSharePrepareTest
 * opens a stream, and saveImage, saveVideo or sendShare later writes it to a file or wallpaper,
 * closes it and clears it. The picker methods start activities with a TItemImageCropReq, and
 * onActivityResult turns their parcelled results into preference writes and a page callback.
 */
package com.prironix.mfun;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.prironix.lib.IInAppBill;
import com.prironix.lib.TAlert;
import com.prironix.lib.TProgress;
import com.prironix.lib.TUtil;
import com.prironix.lib.webview.TWebView;
import com.prironix.mfun.a_lib.AImageCrop;
import com.prironix.mfun.a_lib.TItemImageCropReq;
import com.prironix.mfun.a_lib.TItemImageCropRes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppJSToWebView {
    private AMain m_tAMain = null;
    private TProgress m_tProgress = null;
    private TAlert m_tAlert = null;

    private TWebView m_tWebView = null;

    private IInAppBill m_IInAppBill = null;
    private AppInfo m_AppInfo = null;
    /**
     * The one pending stream shared by the prepare and consume methods; whichever method consumes
     * it closes it and sets it back to null.
     */
    private InputStream m_IS = null;
    /**
     * Folder paths are copied as strings at construction, so later changes inside AppInfo do not
     * reach this object.
     */
    private String APP_TEMP_DIR = null;
    private String CAMERA_DIR = null;

    //----------------------------------------------------------------------------------------------

    /** 거래번호 */
    public String m_sPID = "";
    //----------------------------------------------------------------------------------------------

    public AppJSToWebView(AMain f_tAMain) {
        this.m_tAMain = f_tAMain;
        m_tWebView = f_tAMain.getWebView();
        m_tProgress = m_tAMain.getProgress();
        m_tAlert = m_tAMain.getAlert();
        m_AppInfo = m_tAMain.m_AppInfo;
        m_IInAppBill = m_tAMain.m_impInAppBill;

        // Both folders come from the client-side view of AppInfo and are used later as targets for
        // saved media and for crop temp files.
        APP_TEMP_DIR = m_AppInfo.getForClient().APP_TEMP_DIR;
        CAMERA_DIR = m_AppInfo.getForClient().CAMERA_DIR;

        // Any failure while creating folders or the marker file is caught and ignored, so this
        // block never makes the constructor throw.
        try {
            File filedir = new File(APP_TEMP_DIR);
            if(!filedir.isDirectory()){
                filedir.mkdirs();
            }

            // This check uses exists() rather than isDirectory(), so any entry already at
            // CAMERA_DIR, file or folder, skips mkdirs.
            filedir = new File(CAMERA_DIR);
            if(!filedir.exists()){
                filedir.mkdirs();
            }

            //미디어 정보 수집을 막음
            File noMediaFile = new File(APP_TEMP_DIR + "/.nomedia");
            // The empty .nomedia marker tells media scanners to skip the temp folder; it is
            // created only if absent.
            if(!noMediaFile.exists()){
                noMediaFile.createNewFile();
            }
        } catch(Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------

    public AppInfo getAppInfo() { return  m_AppInfo; }
    //----------------------------------------------------------------------------------------------

    public void free() {
        // Removes the temp folder contents through TUtil, then asks the media scanner to rescan
        // external storage so the media index reflects files written by this bridge.
        TUtil.deleteUri(m_tAMain, APP_TEMP_DIR);

        MediaScannerConnection.scanFile(m_tAMain, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
    }

    //■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□
    //
    //       JavaScript Interface
    //
    //■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■□■
    @JavascriptInterface
    public void onLoadCompleted() {
        // Called by the page when it has finished loading; AMain decides what follows.
        m_tAMain.onWebAppLoadCompleted();
    }
    //----------------------------------------------------------------------------------------------


    @JavascriptInterface
    public void setU_SEQ(String f_sU_SEQ)
    {
        // Stores the page-supplied user sequence directly in a public field of AMain.
        m_tAMain.U_SEQ = f_sU_SEQ;
    }
    //----------------------------------------------------------------------------------------------


    /**
     * 페이지 id를 세팅한다.
     * @param f_sPage 페이지 ID
     */
    @JavascriptInterface
    public void addPageID(String f_sPage) {
        m_tAMain.addPageID(f_sPage);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * 내부 값 가져오기
     * @param f_sKey 키
     * @return 값
     */
    @JavascriptInterface
    public String getAppInfo(String f_sKey) {
        // Looks the key up in the server-side view of AppInfo and returns its result unchanged,
        // null included.
        return m_AppInfo.getForServer().getAppInfo(f_sKey);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * app 종료
     * @param f_iType
     */
    @JavascriptInterface
    public void exit(int f_iType) {
        // Type 0 exits at once; any other value goes through doExitAlert instead.
        if(f_iType==0) {
            m_tAMain.doExit();
        } else {
            m_tAMain.doExitAlert();
        }
    }
    //----------------------------------------------------------------------------------------------

    /**
     * alert
     * @param f_sTitle
     * @param f_sMsg
     */
    @JavascriptInterface
    public void Alert(final String f_sTitle, final String f_sMsg)
    {
        // JavaScript-interface methods run on a web view background thread, so the dialog is
        // posted to m_hdPost, the handler of the thread that built this object.
        m_hdPost.post(new Runnable() {
            @Override
            public void run() {
                // The OK listener is empty, so the dialog only informs and triggers nothing in the
                // page.
                m_tAMain.getAlert().AlertJS(f_sTitle, f_sMsg, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
            }
        });
    }
    //----------------------------------------------------------------------------------------------

    /**
     * AlertOK
     * @param f_sTitle
     * @param f_sMsg
     * @param f_sCallback
     */
    @JavascriptInterface
    public void MessageDlgOk(final String f_sTitle, final String f_sMsg, final String f_sCallback)
    {
        m_hdPost.post(new Runnable() {
            @Override
            public void run() {
                m_tAMain.getAlert().AlertJS(f_sTitle, f_sMsg, new DialogInterface.OnClickListener()
                {
                    // The callback string is passed to loadUrl, so a value like
                    // "javascript:onOk()" runs script in the page and any other URL navigates the
                    // web view.
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //콜백 호출
                        m_tWebView.loadUrl(f_sCallback);
                    }
                });
            }
        });
    }
    //----------------------------------------------------------------------------------------------

    /**
     * AlertOK
     * @param f_sTitle
     * @param f_sMsg
     * @param f_sCallback
     */
    @JavascriptInterface
    public void MessageDlg(final String f_sTitle, final String f_sMsg, final String f_sCallback)
    {
        m_hdPost.post(new Runnable() {
            @Override
            public void run() {
                // The two-listener AlertJS overload is used: the first listener runs the callback,
                // the second does nothing.
                m_tAMain.getAlert().AlertJS(f_sTitle, f_sMsg, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                //콜백 호출
                                m_tWebView.loadUrl(f_sCallback);
                            }
                        }
                        ,new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });
            }
        });
    }

    //----------------------------------------------------------------------------------------------

    Handler m_hdPost = new Handler();

    /**
     * toast
     * @param f_sMsg
     */
    @JavascriptInterface
    public void Toast(String f_sMsg) {
        // Unlike the dialog methods, the toast is shown directly without posting through m_hdPost.
        m_tAMain.getAlert().Toast(f_sMsg);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * 클립보드에 붙여넣기
     * @param f_sMsg
     */
    @JavascriptInterface
    public void setClipboard(String f_sMsg) {
        // Puts the text on the system clipboard as plain text labelled "Clipboard", then confirms
        // with a posted Alert.
        ClipboardManager clipboard = (ClipboardManager) m_tAMain.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Clipboard", f_sMsg);
        clipboard.setPrimaryClip(clip);
        Alert(m_tAMain.getString(R.string.alert_title), m_tAMain.getString(R.string.alert_msg_clipboard_copy));
    }
    //----------------------------------------------------------------------------------------------

    //현재 시간
    @JavascriptInterface
    public String getCurrentTime() {
        // Fourteen digits: four-digit year, month, day, 24-hour hour, minute, second, in the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat ( "yyyyMMddHHmmss");

        Date time = new Date();
        return format.format(time);
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public void saveImage(String f_sU_SEQ)
    {
        //폴더 생성
        m_tAMain.makeAppDir();

        // Starts with the success message and switches to the error text only when no stream was
        // prepared.
        String sMsg = m_tAMain.getString(R.string.alert_msg_image_save);

        if (m_IS != null) {
            // The name starts with "/" because it is appended to CAMERA_DIR; for example, millis
            // 12345 gives "/12345_mfun.jpg".
            String sFileNM = "/"+String.valueOf(System.currentTimeMillis())+"_mfun.jpg";

            // The success message shown does not depend on what getImageUri returns.
            TUtil.getImageUri(m_tAMain, m_IS, CAMERA_DIR, sFileNM);
            try {
                // The stream is nulled in finally even if close fails, so the next prepare starts
                // fresh and this stream is never reused.
                m_IS.close();
            } catch (IOException e) {
            } finally {
                m_IS = null;
            }
        } else {
            sMsg = m_tAMain.getString(R.string.alert_msg_image_err_02);
        }

        //알림
        Alert(m_tAMain.getString(R.string.alert_title), sMsg);
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public void saveVideo(String f_sU_SEQ)
    {
        //폴더 생성
        m_tAMain.makeAppDir();

        // Same flow as saveImage, but writes an .mp4 through getVideoUri and uses the video
        // messages.
        String sMsg = m_tAMain.getString(R.string.alert_msg_video_save);

        if (m_IS != null) {
            String sFileNM = "/"+String.valueOf(System.currentTimeMillis())+"_mfun.mp4";

            TUtil.getVideoUri(m_tAMain, m_IS, CAMERA_DIR, sFileNM);
            try {
                m_IS.close();
            } catch (IOException e) {
            } finally {
                m_IS = null;
            }
        } else {
            sMsg = m_tAMain.getString(R.string.alert_msg_video_err_02);
        }

        //알림
        Alert(m_tAMain.getString(R.string.alert_title), sMsg);
    }

    /**
     * Same as sendSharePrepare except it opens the stream through the two-argument saveInputStream
     * overload with null as the second argument.
     */
    @JavascriptInterface
    public boolean sendSharePrepareTest(String f_sURL) {
        // The call runs synchronously on the bridge thread, and the progress dialog stays up until
        // the stream is obtained or fails.
        m_tAMain.getProgress().showProgress();

        // Any stream still pending from an earlier prepare is closed first, so at most one is ever
        // held.
        if (this.m_IS != null) {
            try {
                this.m_IS.close();
            } catch (IOException e) {
            } finally {
                this.m_IS = null;
            }
        }

        this.m_IS = TUtil.saveInputStream(f_sURL, null);
        // Returns true to the page only when a stream was opened; the page should call a consume
        // method only after true.
        boolean isOK = this.m_IS != null;

        m_tAMain.getProgress().hideProgress();

        return isOK;
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public boolean sendSharePrepare(String f_sURL)
    {
        // Clears any pending stream, opens a new one for f_sURL and reports success to the page;
        // sendShare, saveImage or saveVideo consumes it later.
        m_tAMain.getProgress().showProgress();

        if (this.m_IS != null) {
            try {
                this.m_IS.close();
            } catch (IOException e) {
            } finally {
                this.m_IS = null;
            }
        }

        this.m_IS = TUtil.saveInputStream(f_sURL);
        boolean isOK = this.m_IS != null;

        m_tAMain.getProgress().hideProgress();

        return isOK;
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public boolean sendShare(int iKind, String sSubject, String sBody)
    {
        // iKind picks the action: 10 SMS, 11 plain-text share, 20/21 image share, 30/31 video
        // share, 40 wallpaper. Any other value builds no intent and returns true.
        boolean isOK = true;
        Intent intent = null;
        String sMsg = "";
        String sMFunSubject = m_tAMain.getString(R.string.mfun_subject);
        String sTitle = m_tAMain.getString(R.string.share_title);

        try {
            m_tProgress.showProgress();

            switch (iKind) {
                case 10:
                    // A bare "sms:" URI with ACTION_SENDTO opens a messaging app with no
                    // recipient; sSubject becomes the message body.
                    Uri uri = Uri.parse("sms:");

                    intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", sSubject);
                    break;
                case 11:
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // The subject is a fixed resource string, and the page's sSubject is sent as
                    // the text.
                    intent.putExtra(Intent.EXTRA_SUBJECT, sMFunSubject);
                    intent.putExtra(Intent.EXTRA_TEXT, sSubject);
                    break;
                case 20:
                case 21:

                    // Without a prepared stream no intent is built, so nothing opens, yet the
                    // method still returns true.
                    if (this.m_IS != null) {
                        //폴더 생성
                        m_tAMain.makeAppDir();

                        String sFileNM = "/"+String.valueOf(System.currentTimeMillis())+"_mfun.jpg";
                        // The stream is first written to a file under CAMERA_DIR, and the Uri
                        // returned for it becomes the shared EXTRA_STREAM.
                        Uri returnUri = TUtil.getImageUri(m_tAMain, this.m_IS, CAMERA_DIR, sFileNM);

                        try {
                            this.m_IS.close();
                            // The saved-image toast sits after close() inside the try, so it shows
                            // only when close succeeds.
                            m_tAlert.ToastL(m_tAMain.getString(R.string.alert_msg_image_save));
                        } catch (IOException e) {
                        } finally {
                            this.m_IS = null;
                        }

                        intent = new Intent(Intent.ACTION_SEND);

                        // Kind 21 limits the intent to one fixed package, whereas kind 20 leaves
                        // the target open to any app that accepts images.
                        if (iKind == 21) {
                            intent.setPackage("com.kakao.talk");
                        }

                        intent.setType("image/*");
                        intent.putExtra("subject", sMFunSubject);
                        intent.putExtra(Intent.EXTRA_STREAM, returnUri);
                    }
                    break;
                case 30:
                case 31:

                    if (this.m_IS != null) {
                        //폴더 생성
                        m_tAMain.makeAppDir();

                        String sFileNM = "/"+String.valueOf(System.currentTimeMillis())+"_mfun.mp4";
                        // Same as the image branch but for .mp4 via getVideoUri; kind 31 limits
                        // the target to the same fixed package.
                        Uri returnUri = TUtil.getVideoUri(m_tAMain, this.m_IS, CAMERA_DIR, sFileNM);

                        try {
                            this.m_IS.close();
                            m_tAlert.ToastL(m_tAMain.getString(R.string.alert_msg_video_save));
                        } catch (IOException e) {
                        } finally {
                            this.m_IS = null;
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        if (iKind == 31) {
                            intent.setPackage("com.kakao.talk");
                        }

                        intent.setType("video/*");
                        intent.putExtra("subject", sMFunSubject);
                        intent.putExtra(Intent.EXTRA_STREAM, returnUri);
                    }
                    break;
                case 40:
                    // Wallpaper builds no intent: it applies the stream through TUtil and toasts
                    // either the success or the error message.
                    sMsg = m_tAMain.getString(R.string.ct_set_wallpaper_msg_01);

                    if (this.m_IS != null) {
                        TUtil.setWallpaper(m_tAMain, this.m_IS);
                        try {
                            this.m_IS.close();
                        } catch (IOException e) {
                        } finally {
                            this.m_IS = null;
                        }
                    } else {
                        sMsg = m_tAMain.getString(R.string.ct_set_wallpaper_err_01);
                    }

                    m_tAlert.ToastL(sMsg);
                    break;
            }

            // Only cases that built an intent reach startActivity, wrapped in a chooser titled
            // from share_title.
            if (intent != null) {
                m_tAMain.startActivity(Intent.createChooser(intent, sTitle));
            }
        } catch (Exception e) {
            isOK = false;

            m_tAlert.Toast(m_tAMain.getString(R.string.aler_msg_err_send));
        } finally {
            // Runs on every path, so the progress dialog shown at the start is always hidden.
            m_tProgress.hideProgress();
        }

        return isOK;
    }
    //----------------------------------------------------------------------------------------------

    /**
     * 웹 이동
     * @param f_sURL
     */
    @JavascriptInterface
    public void goUrl(String f_sURL) {
        // If no app handles the URI, startActivity throws ActivityNotFoundException, which this
        // method does not catch.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(f_sURL));
        m_tAMain.startActivity(intent);
    }

    /**
     * 메일 보내기
     * @param f_sMail
     * @param f_sSubject
     */
    @JavascriptInterface
    public void sendMail(String f_sMail, String f_sSubject) {
        // f_sMail must already be a full URI such as a "mailto:" link, because it is parsed as is;
        // the subject travels as EXTRA_SUBJECT.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(f_sMail));
        intent.putExtra(Intent.EXTRA_SUBJECT,f_sSubject);

        m_tAMain.startActivity(intent);
    }
    //----------------------------------------------------------------------------------------------


    /**
     * 메일 보내기 ex
     * @param f_sMail 메일 주소
     * @param f_sSubject 메일 제목
     * @param f_sText 메일 본문
     */
    @JavascriptInterface
    public void sendMailEx(String f_sMail, String f_sSubject, String f_sText) {
        Intent email = new Intent(Intent.ACTION_SEND);

        // ACTION_SEND with EXTRA_EMAIL needs an array, so the single address is wrapped in a
        // one-element array.
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{f_sMail});
        email.putExtra(Intent.EXTRA_SUBJECT, f_sSubject);
        email.putExtra(Intent.EXTRA_TEXT, f_sText);

        m_tAMain.startActivity(email);
    }
    //----------------------------------------------------------------------------------------------


    /**
     * 메일 보내기 (본문 포함)
     * @param f_sMail 메일 주소 uri
     * @param f_sSubject 메일 제목
     * @param f_sText 메일 본문
     */
    @JavascriptInterface
    public void sendMailText(String f_sMail, String f_sSubject, String f_sText) {
        // Like sendMail but also passes body text as EXTRA_TEXT; the receiving app decides whether
        // to use it.
        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(f_sMail));
        intent.putExtra(Intent.EXTRA_SUBJECT,f_sSubject);
        intent.putExtra(Intent.EXTRA_TEXT,f_sText);

        m_tAMain.startActivity(intent);
    }
    //----------------------------------------------------------------------------------------------

    //사용자 이미지
    /**
     * 카메라 or 갤러리 에서 가져와 > 서버 접속 > upload 한다
     * @param f_sPhoneSeq : 폰 번호랑 웹에서 받은 유니크 시리얼
     * @param f_sMatchLT  : 표시 너비 (DP_W)
     * @param f_sMatchWH  : 표시 높이 (DP_H)
     * @param sURL        : uploadURL
     */
    @JavascriptInterface
    public void appGetUserImage(String f_sPhoneSeq, String f_sMatchLT, String f_sMatchWH, String sURL)
    {
        // 사용자 이미지
        Intent intent = new Intent(m_tAMain, AImageCrop.class);

        // The crop request tells AImageCrop to upload after cropping, using APP_TEMP_DIR for
        // scratch files and "imgFile" as PARAM_NAME.
        TItemImageCropReq req = new TItemImageCropReq();
        req.CROP_AFTER_TYPE = TItemImageCropReq.TYPE_UPLOAD;
        req.TEMP_PATH = APP_TEMP_DIR;
        req.UPLOAD_URL = sURL;
        req.PARAM_NAME = "imgFile";
        req.CID = f_sPhoneSeq;
        // Sizes arrive as strings; parseInt throws NumberFormatException on empty or non-numeric
        // input before any activity starts, while "320" simply becomes 320.
        req.DP_W = Integer.parseInt(f_sMatchLT);
        req.DP_H = Integer.parseInt(f_sMatchWH);

        intent.putExtra("req", req);
        // requestCode 0: 사용자 이미지 업로드
        m_tAMain.startActivityForResult(intent, AGetImg.PICK_USER_IMAGE);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * 카메라 or 갤러리 에서 가져와 > 서버 접속 > upload 한다
     * @param f_sPhoneSeq : 폰 번호랑 웹에서 받은 유니크 시리얼
     * @param f_sMatchLT  : 표시 너비 (DP_W)
     * @param f_sMatchWH  : 표시 높이 (DP_H)
     * @param sURL        : uploadURL
     */
    @JavascriptInterface
    public void appGetUserImageEdit(String f_sPhoneSeq, String f_sMatchLT, String f_sMatchWH, String sURL, String sCT_URL) {
        //사용자 이미지 > edit
        Intent intent = new Intent(m_tAMain, AGetImgPos.class);

        // Differs from appGetUserImage in opening AGetImgPos, asking for TYPE_GET_FILE instead of
        // upload, and passing CT_URL.
        TItemImageCropReq req = new TItemImageCropReq();
        req.CROP_AFTER_TYPE = TItemImageCropReq.TYPE_GET_FILE;
        req.TEMP_PATH = APP_TEMP_DIR;
        req.UPLOAD_URL = sURL;
        req.PARAM_NAME = "imgFile";
        req.CID = f_sPhoneSeq;
        req.CT_URL = sCT_URL;
        req.DP_W = Integer.parseInt(f_sMatchLT);
        req.DP_H = Integer.parseInt(f_sMatchWH);

        intent.putExtra("req", req);
        // requestCode 1: 사용자 이미지 편집
        m_tAMain.startActivityForResult(intent, AGetImg.PICK_USER_IMAGE_EDIT);
    }
    //----------------------------------------------------------------------------------------------

    //사용자 이미지
    @JavascriptInterface
    public void appGetUserImageMask(String f_sPhoneSeq, String f_sMatchLT, String f_sMatchWH, String sURL, String sCT_URL) {
        //사용자 이미지
        Intent intent = new Intent(m_tAMain, AGetImgMask.class);

        // Same request as the edit variant, but it opens AGetImgMask and uses the mask request
        // code.
        TItemImageCropReq req = new TItemImageCropReq();
        req.CROP_AFTER_TYPE = TItemImageCropReq.TYPE_GET_FILE;
        req.TEMP_PATH = APP_TEMP_DIR;
        req.UPLOAD_URL = sURL;
        req.PARAM_NAME = "imgFile";
        req.CID = f_sPhoneSeq;
        req.CT_URL = sCT_URL;
        req.DP_W = Integer.parseInt(f_sMatchLT);
        req.DP_H = Integer.parseInt(f_sMatchWH);

        intent.putExtra("req", req);
        // requestCode 2: 사용자 이미지 마스크
        m_tAMain.startActivityForResult(intent, AGetImg.PICK_USER_IMAGE_MASK);
    }
    //----------------------------------------------------------------------------------------------

    /**
     * 이미지 크롭 결과 처리
     * @param requestCode
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is only logged; success is decided by res.RC from the "res" parcelable, where
        // 0 means success.
        TItemImageCropRes res;

        TUtil.doLog("onActivityResult resultCode:[" + resultCode + "]");

        if(data != null){
            res = data.getExtras().getParcelable("res");

            if(res != null) {
                int RC = res.RC;
                String RM = res.RM;

                // For the upload path, the page's onCompletedUserImage runs only on RC 0, while
                // the RM message is toasted in every case.
                if (requestCode == AGetImg.PICK_USER_IMAGE) {
                    //성공 일때만
                    if (RC == 0) {
                        m_tWebView.loadUrl("javascript:onCompletedUserImage()");
                    }

                    m_tAlert.Toast(RM);
                } else if(requestCode == AGetImg.PICK_USER_IMAGE_EDIT || requestCode == AGetImg.PICK_USER_IMAGE_MASK) {
                    //성공 일때만
                    if (RC == 0) {
                        //이미지 크롭 같은 데이터는 이쪽 DB에 영구저장~~
                        setPreferences("USER_W", res.USER_W);
                        // The user size and the CT_* crop values are saved under these keys, so
                        // the page can read them back with getPreferences.
                        setPreferences("USER_H", res.USER_H);

                        //사용자 크롭
                        setPreferences("CT_X", res.CT_X);
                        setPreferences("CT_Y", res.CT_Y);
                        setPreferences("CT_W", res.CT_W);
                        setPreferences("CT_H", res.CT_H);
                        setPreferences("CT_AG", res.CT_AG);

                        // The page is notified only after every value is committed, so its
                        // callback can read them at once.
                        m_tWebView.loadUrl("javascript:onCompletedUserImage()");
                    }

                    m_tAlert.Toast(RM);
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    /**
     * sharepreference 를 받는다
     * @param f_sType
     */
    @JavascriptInterface
    public String getPreferences(String f_sType) {
        // A missing key returns "" rather than null.
        return m_tAMain.m_Preferences.getString(f_sType, "");
    }
    //----------------------------------------------------------------------------------------------

    /**
     * sharepreference 를 저장한다
     * @param f_sType
     * @param f_sItem
     */
    @JavascriptInterface
    public void setPreferences(String f_sType, String f_sItem) {
        // commit() writes synchronously, so a getPreferences call right after sees the new value.
        SharedPreferences.Editor edit = m_tAMain.m_Preferences.edit();
        edit.putString(f_sType, f_sItem);
        edit.commit();
    }
    //----------------------------------------------------------------------------------------------

    /**
     * 캐쉬 구매
     * @param f_sPID 상품번호
     * @param f_sPayload 넣어둘 값
     */
    @JavascriptInterface
    public void doInAppBill(String f_sPID, String f_sPayload) {
        // The two-argument form logs both values before forwarding; the one-argument form below
        // passes an empty payload and does not log.
        TUtil.doLog(" f_sPID: " + f_sPID + " f_sPayload: " + f_sPayload);
        m_IInAppBill.doInAppBill(f_sPID, f_sPayload);
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public void doInAppBill(String f_sPID) {
        m_IInAppBill.doInAppBill(f_sPID, "");
    }
    //----------------------------------------------------------------------------------------------

    /**
     * PHONE_NUM 보내기
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        // Only this getter maps a null result to ""; the other device getters return whatever
        // getAppInfo yields, null included.
        String sPhoneNO = m_AppInfo.getForServer().getAppInfo("PHONE_NUM");
        if(sPhoneNO == null)
            sPhoneNO = "";
        return sPhoneNO;
    }
    //----------------------------------------------------------------------------------------------

    /**
     * DEVICE_ID 보내기
     */
    @JavascriptInterface
    public String getDeviceSN() {
        return m_AppInfo.getForServer().getAppInfo("DEVICE_ID");
    }
    //----------------------------------------------------------------------------------------------

    /**
     * MODEL
     */
    @JavascriptInterface
    public String getModel() {
        return m_AppInfo.getForServer().getAppInfo("MODEL");
    }
    //----------------------------------------------------------------------------------------------

    /**
     * DEVICE
     */
    @JavascriptInterface
    public String getDevice() {
        return m_AppInfo.getForServer().getAppInfo("DEVICE");
    }
    //----------------------------------------------------------------------------------------------

    /**
     * PRODUCT
     */
    @JavascriptInterface
    public String getPRODUCT() {
        return m_AppInfo.getForServer().getAppInfo("PRODUCT");
    }
    //----------------------------------------------------------------------------------------------


    /**
     * OSVersion
     */
    @JavascriptInterface
    public String getOSVersion() {
        return m_AppInfo.getForServer().getAppInfo("HW_OS_VER");
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public void showProgressDlg() {
        // Progress calls go straight to AMain's TProgress without posting through m_hdPost.
        m_tAMain.getProgress().showProgress();
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public void showProgressDlg(String f_sMsg) {
        m_tAMain.getProgress().showProgress(f_sMsg);
    }
    //----------------------------------------------------------------------------------------------


    @JavascriptInterface
    public void hideProgressDlg() {
        m_tAMain.getProgress().hideProgress();
    }
    //----------------------------------------------------------------------------------------------

    /**
     * AES 암호화된 동의 정보
     */
    @JavascriptInterface
    public String getAppInfoAgree() {
        // Returns the agreement data as produced by AppInfo's server-side getAESCryptoAgree,
        // unchanged.
        return m_AppInfo.getForServer().getAESCryptoAgree();
    }
    //----------------------------------------------------------------------------------------------

    @JavascriptInterface
    public boolean chkPermission(){
        // Delegates to AMain and returns its answer unchanged.
        return m_tAMain.chkPermission();
    }
}
