package com.prironix.lib.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.prironix.lib.TAlert;
import com.prironix.lib.TProgress;
import com.prironix.lib.TUtil;
import com.prironix.lib.webview.settings.TWebSettings02;
import com.prironix.lib.webview.settings.TWebSettings_P;
import com.prironix.mfun.R;

import java.util.ArrayList;

/**
 * Base activity that hosts one full-screen TWebView over a RelativeLayout and polls once a second
 * until the web app reports it has loaded.
 */
public class TAMainWebView extends Activity{
    // 상수정의
    private static int CON_REPEAT_MAX = 30;                                                 // 네트워크 에러시 답보시간(초)

    // 멤버변수
    protected RelativeLayout                  m_rlMain = null;                // 레이아웃
    protected RelativeLayout.LayoutParams     m_rl_lp  = null;                // 레이아웃 파라메터
    protected TProgress                       m_tProgress = null;             // 진행상태 처리
    protected TAlert                          m_tAlert = null;                // 메세지 처리
    protected TWebView                        m_tWebView = null;              // 웹뷰
    protected String                          m_sUrl = null;                  // 접속 URL

    // 웹뷰환경 관련
    public boolean                            m_bWebAppLoad = false;          // 로딩여부
    private int                               m_iRepeatCnt = 0;               // 제한체크
    private SharedPreferences                 m_Preferences = null;           // 프리퍼런스

    // URL 뒤로가기 정보저장(데이터 관리)
    public ArrayList<String>                  m_alBackUrl = new ArrayList<String>();

    //--------------------------------------------------------------
    // 로딩 감시 핸들러
    Handler m_hdLoadWebApp = new Handler(new Handler.Callback(){
        //--------------------------------------------------------------
        // 메세지지정
        //--------------------------------------------------------------
        @Override
        public boolean handleMessage(Message msg) {
            // m_bWebAppLoad is set only through onWebAppLoadCompleted. onPageFinished does not set
            // it, so a finished page alone does not stop the polling.
            if(m_bWebAppLoad){
                // 서버응답이 문제가 없다면..
                m_hdLoadWebApp.removeMessages(0);

                // 네비로딩
                onShow();

            }else{
                // 서버응답이 없다면..카운트
                if(m_iRepeatCnt > CON_REPEAT_MAX){
                    // 카운트 초과
                    m_hdLoadWebApp.removeMessages(0);

                    // 웹뷰 중지
                    m_tWebView.stopLoading();

                    // 접속실패
                    msgConnectErr(getString(R.string.alert_msg_network_err_02));

                }else{
                    // 카운트 업
                    m_iRepeatCnt++;

                    // 1초 후 다시 확인
                    m_hdLoadWebApp.sendEmptyMessageDelayed(0, 1000);
                }
            }

            TUtil.doLog("m_iRepeatCnt:[" + String.valueOf(m_iRepeatCnt) + "]");

            // Each tick posts at most one follow-up message, and returning true marks this one
            // handled.
            return true;
        }
    });

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : onCreate.
     * 3. 설명        : 레이아웃, 메세지/진행상태 처리, 웹뷰를 생성하고 설정한다.
     * 4. 제한        : 없음.
     * 5. 사용법      : 상속받은 Activity 에서 Override 하고 상단에 super.onCreate 를 호출한다.
     * 6. input       : Bundle savedInstanceState
     * 7. Result      : 없음.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 상단 타이틀 삭제
        requestWindowFeature(Window.FEATURE_NO_TITLE );

        // 레이아웃 처리
        m_rlMain = new RelativeLayout(this);
        m_rlMain.setBackgroundColor(Color.WHITE);	// 백그라운드 색상 처리
        // m_rlMain and later the WebView both use these full-size params. The WebView is added
        // above m_rlMain, so hiding it shows m_rlMain's background.
        m_rl_lp  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        // 레이아웃 지정
        setContentView(m_rlMain, m_rl_lp);

        // 초기 변수 설정
        m_tAlert = new TAlert(this);		                    // 메세지 처리
        m_tProgress = new TProgress(this);                      // 진행상태 처리

        // 웹뷰 생성
        m_tWebView = new TWebView(this);                        // 웹뷰 처리

        // 웹뷰 셋팅값 지정 (PIE 이전버전 / PIE 이후버전)
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? new TWebSettings02() : new TWebSettings_P())
                .setWebSettings(m_tWebView, false);

        // Override webViewClient
        m_tWebView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap icon) {
                super.onPageStarted(view, url, icon);
                TUtil.doLog("TWebView onPageStarted![" + url + "]");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TUtil.doLog("TWebView shouldOverrideUrlLoading![" + url + "]");
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                TUtil.doLog("TWebView shouldOverrideUrlLoading![]");
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TUtil.doLog("TWebView onPageFinished![" + url + "]");
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                // The default implementation forwards main-frame errors to the older
                // onReceivedError overload below, so that overload also runs for them.
                super.onReceivedError(view, request, error);
                TUtil.doLog("TWebView onReceivedError!");
                // Replaces the WebView's built-in error page with a blank page when the main
                // document fails; a failed image, script or frame leaves the page as it is.
                if(request.isForMainFrame()){
                    view.loadUrl("about:blank");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                TUtil.doLog("TWebView onReceivedError![" + errorCode + "][" + description + "][" + failingUrl + "]");
                view.loadUrl("about:blank");
                // Negative codes are the WebViewClient ERROR_* values. Jumping the counter to the
                // limit makes the poll report failure within about two ticks instead of waiting
                // out the rest.
                if(errorCode<0){
                    m_iRepeatCnt = CON_REPEAT_MAX;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                TUtil.doLog("TWebView onReceivedHttpError!");
                // An HTTP error status of the main document also blanks the page, but leaves the
                // poll counter alone.
                if(request.isForMainFrame()){
                    view.loadUrl("about:blank");
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // Any certificate error cancels the load, the same as the default WebViewClient.
                handler.cancel(); // Android default behavior
                TUtil.doLog("TWebView onReceivedSslError!");
            }
        });

        // Set Listener
        m_tWebView.setWebChromeClient(new TWebChromeClient(this));

        // 웹뷰 레이아웃 파라메터에 추가
        addContentView(m_tWebView, m_rl_lp);
    }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : getRlMain, getProgress, getAlert, getWebView.
     * 3. 설명        : 각각의 바인딩된 객체 리턴 (상속된 객체에서 객체보유)
     * 4. 제한        : 없음.
     * 5. 사용법      : layout interface 가 필요 할 경우 getter 한다.
     * 6. input       : 없음.
     * 7. Result      : 해당 객체.
     */
    public RelativeLayout               getRlMain() { return m_rlMain; }                                        // 전체 레이아웃 View 요청
    public TProgress                    getProgress() { return m_tProgress; }                                   // 프로그레스 View 요청
    public TAlert                       getAlert() { return m_tAlert; }                                         // Alert View 요청
    public TWebView                     getWebView() { return m_tWebView; }                                     // WebView 요청

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : setPreferences.
     * 3. 설명        : 사용할 SharedPreferences 를 셋팅
     * 4. 제한        : 셋팅되지 않으면 Preferences 읽기/쓰기는 동작하지 않음.
     * 5. 사용법      : Preferences 사용 전 호출
     * 6. input       : preferences
     * 7. Result      : 없음.
     */
    public void             setPreferences(SharedPreferences preferences) { m_Preferences = preferences; }  // Preferences 지정

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : executeJavascript.
     * 3. 설명        : executeJavascript.
     * 4. 제한        : javascript가 loading이 되어 있어야 함.
     * 5. 사용법      : javascript function 호출.
     * 6. input       : s
     * 7. Result      : 없음.
     * 8. 예제        : executeJavascript("javascript:addWindowEventListener()");
     */
    public void             executeJavascript(String s) { m_tWebView.loadUrl(s); }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : loadUrl.
     * 3. 설명        : loadUrl.
     * 4. 제한        : 없음.
     * 5. 사용법      : 하나의 인자를 사용하는 경우 Get 방식으로 처리함.
     * 6. input       : url
     * 7. Result      : 없음.
     */
    public void             loadUrl(String url) { loadUrl(url, null); }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : loadUrl.
     * 3. 설명        : loadUrl.
     * 4. 제한        : 없음.
     * 5. 사용법      : 두번째 인자가 존재 할 경우 POST 방식으로 처리함.
     * 6. input       : url, postData
     * 7. Result      : 없음.
     */
    public void             loadUrl(String url, String postData) {
        // 네트워크 연결확인하여 진행
        if(!IsNetworkAvailable()){
            // 그라데이션 배경 처리
            GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFF00B2FF, 0xFF007CFF});
            // The gradient replaces the white background. It only shows because the WebView is
            // hidden next.
            grad.setCornerRadius(0F);

            // setBackground exists only from API 16, so older releases use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                m_rlMain.setBackgroundDrawable(grad);
            } else {
                m_rlMain.setBackground(grad);
            }

            // 웹뷰 가리기
            m_tWebView.setVisibility(View.GONE);

            // 접속실패
            msgConnectErr(getString(R.string.alert_msg_network_err_01));
            // Returns before the poll starts. Confirming the alert exits the app.
            return;
        }

        // 프로그래스 시작
        m_tProgress.showProgress();

        // 시작
        m_hdLoadWebApp.sendEmptyMessage(0);

        // url 설정
        m_sUrl = url;

        // Null postData selects GET. Otherwise the string is sent as the POST body in the platform
        // default charset, which is UTF-8 on Android.
        if(postData == null){
            // 초기 인자값 없을경우
            m_tWebView.loadUrl(url);
        }else{
            // 초기 인자값 있을경우(Post 전송)
            m_tWebView.postUrl(url, postData.getBytes());
        }
    }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : onWebAppLoadCompleted.
     * 3. 설명        : 웹앱 로딩완료 상태를 설정한다.
     * 4. 제한        : 없음.
     * 5. 사용법      : 웹앱 로딩이 끝났을 때 호출한다.
     * 6. input       : NONE.
     * 7. Result      : 없음.
     */
    public void             onWebAppLoadCompleted(){
        // Once this is set, the next poll tick hides the progress and stops polling.
        TUtil.doLog("TAMainWebView onWebAppLoadCompleted!");

        // 로딩완료 설정
        m_bWebAppLoad = true;
    }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : msgConnectErr.
     * 3. 설명        : msgConnectErr Network 상태에러.
     * 4. 제한        : 없음.
     * 5. 사용법      : 인자를 message 로 메세지 처리하고 확인시 종료한다.
     * 6. input       : message.
     * 7. Result      : 없음.
     */
    public void             msgConnectErr(String message){
        TUtil.doLog("TAMainWebView msgConnectErr! [" + message + "] ");

        // 서버접속실패
        m_tAlert.Alert(message,new DialogInterface.OnClickListener() {
            // Confirming a connection error always ends the process.
            public void onClick(DialogInterface dialog, int which) {
                // 종료처리
                doExit();
            }
        });
    }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : onShow.
     * 3. 설명        : 웹앱 로딩 성공시 진행상태 표시를 숨긴다.
     * 4. 제한        : 웹 성공시 사용.
     * 5. 사용법      : 없음.
     * 6. input       : NONE.
     * 7. Result      : 없음.
     */
    public void             onShow(){
        TUtil.doLog("TAMainWebView onShow!");

        // 프로그래스 처리
        m_tProgress.hideProgress();
    }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : IsNetworkAvailable.
     * 3. 설명        : IsNetworkAvailable 네트워크 상태 체크.
     * 4. 제한        : WIFI/MOBILE 연결만 사용 가능으로 판정.
     * 5. 사용법      : 없음.
     * 6. input       : 없음.
     * 7. Result      : true/false.
     */
    public boolean          IsNetworkAvailable() {
        // 초기값
        boolean bRet = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager != null ){
            try {
                // Network 상태가져오기
                NetworkInfo myNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // Only Wi-Fi and mobile data count. Other types such as Ethernet or VPN, no active
                // network, or an exception all give false.
                bRet = myNetworkInfo != null && (myNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || myNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
            } catch (Exception e) {
                return false;
            }
        }
        return bRet;
    }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : addPageID.
     * 3. 설명        : 네비의 이전 아이디 저장.
     * 4. 제한        : 없음.
     * 5. 사용법      : 없음.
     * 6. input       : id.
     * 7. Result      : 없음.
     */
    public void             addPageID(String id){
        // 뒤로가기 버튼을 위한 임의 저장
        m_alBackUrl.add(id);
    }

    /**
     * 1. 클래스   명 : TAMainWebView.
     * 2. Function 명 : onBackPressed.
     * 3. 설명        : onBackPressed Android 환경 버튼 처리.
     * 4. 제한        : 없음.
     * 5. 사용법      : 없음.
     * 6. input       : None.
     * 7. Result      : 없음.
     */
    public void             onBackPressed() {

        // 프로그래스가 실행중일경우 중단 처리(전처리)
        if(m_tProgress.isProgress()){
            // While progress is showing, Back only hides it. super.onBackPressed is never called,
            // so the system never finishes the activity from Back.
            m_tProgress.hideProgress();
            return;
        }

        // 웹앱 로딩 완료시 웹앱에 뒤로가기 전달
        if(m_bWebAppLoad){
            // Web App Back 호출
            m_tWebView.loadUrl("javascript:onBackPressed()");    // backbtn
            // Once loaded, the page's own onBackPressed decides what Back does.
            return;
        }

        // exit - 장비 back 버튼처리
        doExitAlert();
    }

    /**
     * The first listener ends the process; the second only cancels the dialog.
     */
    public void             doExitAlert() {
        // 메세지 처리
        m_tAlert.Alert(getString(R.string.alert_msg_exit), new DialogInterface.OnClickListener() {
            // 메세지 클릭 처리
            public void onClick(DialogInterface dialog, int which) {
                // 종료 처리
                doExit();
            }
        }, new DialogInterface.OnClickListener() {
            // 메세지 클릭 처리
            public void onClick(DialogInterface dialog, int which) {
                // 다이얼로그 취소
                dialog.cancel();
            }
        });
    }

    // 종료 처리(Terminator)
    public void             doExit() {
        TUtil.doLog("TAMainWebView doExit!");

        // Alert, Progress 객체 해제
        m_tAlert.free();
        // System.exit(0) ends the process without onPause or onDestroy, so these frees are the
        // only cleanup that runs here.
        m_tProgress.free();

        // app 종료
        System.exit(0);
    }

    // Preferences 값 get
    public String           getPreferences(String key){
        // Returns an empty string when no SharedPreferences is set or the key is missing.
        String sRet = "";
        if(m_Preferences != null){
            sRet = m_Preferences.getString(key, sRet);
        }
        return sRet;
    }

    // Preferences 값 put
    public void             setPreferences(String key, String value){
        if(m_Preferences != null){
            // Preferences 저장
            SharedPreferences.Editor editor = m_Preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously on the calling thread. With no SharedPreferences set,
            // the value is not stored.
            editor.commit();
        }
    }
}
