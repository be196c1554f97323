/*
 * Runs a web image search inside a WebView and returns one picked image to the caller. onCreate
 * takes the save folder from the TItemImageCropReq passed as "req", builds the help text, sets up
 * the WebView and registers it for a context menu. A long press on an image stores its URL in
 * m_sImgUrl and offers a save item. Choosing that item starts TDownloadImage01, which fetches the
 * image off the UI thread, writes it under the save folder and finishes with RESULT_OK and the
 * saved file's Uri, or shows a toast if nothing could be fetched.
 */
package com.prironix.mfun.a_lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prironix.lib.TProgress;
import com.prironix.lib.TUtil;
import com.prironix.mfun.R;

import java.io.IOException;
import java.io.InputStream;

public class AImageSearch extends Activity {
	public Context m_Context = null;
	
	/**
	 * Start page, loaded as the last step of onCreate.
	 */
	private String  m_sSearchUrl = "https://www.google.com/imghp?tbm=isch";
	private WebView m_wvImage = null;
	/**
	 * URL of the image under the most recent long press; written in onCreateContextMenu and read
	 * later when the save item is clicked.
	 */
	private String  m_sImgUrl = null;

	public TProgress m_loadingBar = null;
	/**
	 * Folder the downloaded image is written to; copied from the request's TEMP_PATH in onCreate.
	 */
	public String APP_TEMP_DIR = "";//저장할 위치
	public TItemImageCropReq m_tItemImageCropReq = null;	

	//-------------------------------------------------------------------------
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		setContentView(R.layout.a_image_search);
		m_Context = getApplicationContext();

		// The caller must put a TItemImageCropReq under "req", since TEMP_PATH is read from it
		// right below.
		m_tItemImageCropReq = getIntent().getParcelableExtra("req");
		
		//[1] init variable
		APP_TEMP_DIR = m_tItemImageCropReq.TEMP_PATH;
		m_loadingBar = new TProgress(this);
		
		//[2] init layout
		//(1) 도움말
		String szHelpT =  "<font color='#555555'>"+m_Context.getString(R.string.srh_web_how_01)+"<br/>"
						+ m_Context.getString(R.string.srh_web_how_02)+"</font><br/>";
		// Two grey help lines followed by a red line, built as HTML for Html.fromHtml.
		String szHelpT2=szHelpT+"<font color='#ff0000'>"+m_Context.getString(R.string.srh_web_how_03)+"</font>";
		//(2) main title
		((TextView)findViewById(R.id.txtTitle)).setText(m_Context.getString(R.string.srh_web_title));
		//(3) close btn
		((ImageButton)findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) { finish(); };
		});
	    //(4) help text
		TextView txtHelp=findViewById(R.id.txtHelp);
		// The two-argument fromHtml exists only from API 24 (N), so older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) txtHelp.setText(Html.fromHtml(szHelpT2));
		else txtHelp.setText(Html.fromHtml(szHelpT2, Html.FROM_HTML_MODE_LEGACY));
	    //(5) webview
	    m_wvImage = findViewById(R.id.wvImage);
		WebSettings wvSets = m_wvImage.getSettings();
		//--- WebSettings
        wvSets.setJavaScriptEnabled(true);
        wvSets.setDomStorageEnabled(true);//local storage
        wvSets.setLoadsImagesAutomatically(true);
        wvSets.setSupportZoom(false);
        wvSets.setSupportMultipleWindows(false);
        // Render priority is set only below API 18.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2) wvSets.setRenderPriority(RenderPriority.HIGH);
        // Each page is fetched again rather than served from the cache.
        wvSets.setCacheMode(WebSettings.LOAD_NO_CACHE);//새로 로딩한다.
        wvSets.setLoadWithOverviewMode(true);
        wvSets.setUseWideViewPort(true);
        m_wvImage.setVerticalScrollBarEnabled(false);
        //--- WebClient
        m_wvImage.setWebViewClient(new WebViewClient() {
            // The activity's progress bar is shown when each page starts loading and hidden when
            // it finishes.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	m_loadingBar.showProgress();
            }
            public void onPageFinished(WebView view, String url) {
            	m_loadingBar.hideProgress();
            }
        });
        //--- context menu
    	registerForContextMenu(m_wvImage);
		// Loading starts only after the client and context menu are in place, so the first page
		// also drives the progress bar.
		m_wvImage.loadUrl(m_sSearchUrl);
	} 

	//-------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		//[1] 현재 열려는 클릭된 항목 획득
		final WebView.HitTestResult _hitTestResult = m_wvImage.getHitTestResult();

		//[2] '이미지 다운' 메뉴 클릭 리스너
	    final MenuItem.OnMenuItemClickListener whenClickedImageSave = new MenuItem.OnMenuItemClickListener() {
	      @Override
	      public boolean onMenuItemClick(MenuItem item) {
	    	  downLoadImage01(m_sImgUrl);
	        return true;
	      }
	    };
	    //[3] 클릭한 항목이 그림이면 메뉴를 생긴다.
		int iType = _hitTestResult.getType();
	    // Only a plain image or an image inside a link gets the save item; for any other hit no
	    // item is added.
	    if (iType == WebView.HitTestResult.IMAGE_TYPE || iType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
	    	// For these hit types getExtra gives the image's source URL.
	    	m_sImgUrl = _hitTestResult.getExtra();
	    	menu.setHeaderTitle("mFun");
	    	MenuItem mnItem=menu.add(Menu.NONE, 0, 0, m_Context.getString(R.string.srh_web_ctx_menu));
	    	mnItem.setOnMenuItemClickListener(whenClickedImageSave);
	    }
	}

	//-------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		if (m_wvImage==null) return;
		// Back walks the web history while the WebView has focus and has history; otherwise it
		// leaves the screen.
		if (m_wvImage.isFocused()&&m_wvImage.canGoBack()) m_wvImage.goBack();
		else {
			super.onBackPressed();
			unregisterForContextMenu(m_wvImage);
			finish();
		}
	}
	
	public void downLoadImage01(String addr) {
		// Each call creates a new task with its own progress bar; the fetch runs on a background
		// thread.
		new TDownloadImage01(AImageSearch.this).execute(addr);
	}
	
	//-------------------------------------------------------------------------
	public class TDownloadImage01 extends AsyncTask<String, Integer, InputStream> {
		/**
		 * This bar belongs to the task and is released in onPostExecute.
		 */
		TProgress m_loadingBar = null;
		TDownloadImage01(Context c) { m_loadingBar = new TProgress(c); }
		
		@Override
		protected void onPreExecute() { m_loadingBar.showProgress(); }
		@Override
		protected InputStream doInBackground(String... sURL) {
			return TUtil.saveInputStream(sURL[0], null);
		}
		@Override
		protected void onPostExecute(InputStream res) {
			m_loadingBar.hideProgress();
			m_loadingBar.free();
			
			// Starts as the error message, which is shown only when no stream came back.
			String szFName=m_Context.getString(R.string.srh_web_err_msg);
			if (res!=null) {
		    	// File name from the current time in milliseconds, so a time of 1234 gives
		    	// "/1234_web.jpg".
		    	szFName="/"+String.valueOf(System.currentTimeMillis())+"_web.jpg";
		    	Uri dataUri=TUtil.getImageUri(m_Context, res, APP_TEMP_DIR, szFName);
			    // The stream is closed once getImageUri has been given it.
			    if (res!=null) try { res.close(); } catch(IOException ex) {};//image file close
			    //return to parent	
			    
			    Intent oI=new Intent();
			    // The caller reads the saved image's Uri, as a string, under "uri".
			    oI.putExtra("uri", dataUri.toString());
			    setResult(Activity.RESULT_OK, oI);
			    unregisterForContextMenu(m_wvImage);
			    finish();
			} else Toast.makeText(AImageSearch.this, szFName, Toast.LENGTH_LONG).show();
		}
	}
}
