/*
 * Main activity: a web view that loads the service page and links it to native code. onCreate sets
 * up preferences, app paths, in-app billing and an AppJSToWebView bridge exposed to the page as
 * TWebToApp, then loads the page. onActivityResult sends billing results to the billing object and
 * image-pick results to the bridge. chkPermission asks for missing runtime permissions behind an
 * explanation dialog, and onRequestPermissionsResult creates the app folders once the required
 * ones are granted.
 */
package com.prironix.mfun;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.prironix.lib.IInAppBill;
import com.prironix.lib.TUtil;
import com.prironix.lib.webview.TAMainWebView;

import java.io.File;
import java.util.ArrayList;

public class AMain extends TAMainWebView
{
	public final String APP_NAME = "mFun";
	public final String APP_VER = "20181201";
	public final String APP_MARKET = "google";
	public final boolean APP_IN_TEST = false;
	
	public final String SVC_URL = "https://www.app-server.example/mfun/webapp/index.php";
	
	public AppInfo m_AppInfo = null;
	private AppJSToWebView m_tJSToApp = null;
	
	public SharedPreferences m_Preferences = null;
	public IInAppBill m_impInAppBill = null;
	
	public String U_SEQ = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TUtil.B_LOG = false;
		TUtil.APP_NAME = this.APP_NAME;
		
		m_Preferences = getSharedPreferences("mFun_pref", Context.MODE_PRIVATE);
		setPreferences(m_Preferences);
		
		m_AppInfo = new AppInfo(this, APP_NAME, APP_VER, APP_MARKET);
		
		m_impInAppBill = new InAppBillGoogle(this, false);
		
		String d = m_AppInfo.getForServer().getAESCrypto();
		TUtil.doLog("TAESCrypto:[" + d + "]");
		
		// The bridge has to exist before addJavascriptInterface, and that call has to come before
		// loadUrl for the first page load to see TWebToApp.
		m_tJSToApp = new AppJSToWebView(this);
		
		TUtil.doLog("APP_DATA_DIR:[" + m_tJSToApp.getAppInfo().getForClient().APP_DATA_DIR + "]");
		TUtil.doLog("APP_TEMP_DIR:[" + m_tJSToApp.getAppInfo().getForClient().APP_TEMP_DIR + "]");
		TUtil.doLog("CAMERA_DIR:[" + m_tJSToApp.getAppInfo().getForClient().CAMERA_DIR + "]");
		
		getWebView().addJavascriptInterface(m_tJSToApp, "TWebToApp");
		
		// app_ver carries APP_VER and d carries the getAESCrypto string, joined with "&".
		String extras = "app_ver=" + APP_VER + "&d=" + d;
		loadUrl(SVC_URL, extras);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only 10001 and the three image-pick codes are passed on; any other result, SEND_SHARE
		// included, stops here.
		IInAppBill impInAppBill = m_impInAppBill;
		
		// Billing gets 10001 first, and the base class sees it only when billing returns false.
		if(requestCode == 10001)
		{
			if(impInAppBill.onActivityResult(requestCode, resultCode, data) == false)
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		else
		if(requestCode == PICK_USER_IMAGE || requestCode == PICK_USER_IMAGE_EDIT || requestCode == PICK_USER_IMAGE_MASK)
		{
			
			// Image picks reach the base class first and then the bridge.
			super.onActivityResult(requestCode, resultCode, data);
			
			m_tJSToApp.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void doExit()
	{
		TUtil.doLog("AMain doExit!");
		
		// A failure while freeing the bridge is swallowed so billing is still freed and the base
		// exit still runs.
		try
		{
			m_tJSToApp.free();
		}
		catch(Exception e)
		{
			
		}
		
		m_impInAppBill.free();
		super.doExit();
	}
	
	/**
	 * mkdirs also creates missing parents. The empty .nomedia file tells the media scanner to skip
	 * the temp folder. Failures are ignored, so callers cannot tell whether the folders exist.
	 */
	public void makeAppDir()
	{
		try
		{
			File fApp = new File(m_AppInfo.getForClient().APP_TEMP_DIR);
			if(!fApp.isDirectory())
			{
				fApp.mkdirs();
			}
			
			File fCAMERA_DIR = new File(m_AppInfo.getForClient().CAMERA_DIR);
			if(!fCAMERA_DIR.exists())
			{
				fCAMERA_DIR.mkdirs();
			}
			
			File fAppNoMedia = new File(m_AppInfo.getForClient().APP_TEMP_DIR + "/.nomedia");
			if(!fAppNoMedia.exists())
			{
				fAppNoMedia.createNewFile();
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	public String[] m_arrPer = null;
	/**
	 * Sharing the value 0 with PICK_USER_IMAGE is harmless, since permission answers come to
	 * onRequestPermissionsResult, not onActivityResult.
	 */
	public final static int REQUEST_PERMISSION = 0;
	public final int PICK_USER_IMAGE = 0;
	public final int PICK_USER_IMAGE_EDIT = 1;
	public final int PICK_USER_IMAGE_MASK = 2;
	public final int SEND_SHARE = 3;
	
	/**
	 * Returns true below Android 6.0 or when nothing is missing. Otherwise it saves the missing
	 * permissions in m_arrPer, shows an explanation and returns false at once; the request is sent
	 * only when the user accepts.
	 */
	public boolean chkPermission()
	{
		boolean isPer = true;
		
		// Request User Permission
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int READ_PHONE_STATE = ContextCompat.checkSelfPermission(AMain.this, Manifest.permission.READ_PHONE_STATE);
			int READ_PHONE_NUMBERS = ContextCompat.checkSelfPermission(AMain.this, Manifest.permission.READ_PHONE_NUMBERS);
			int READ_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(AMain.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int READ_CAMERA = ContextCompat.checkSelfPermission(AMain.this, Manifest.permission.CAMERA);
			ArrayList<String> arrLstPer = null;
			
			// READ_PHONE_NUMBERS is asked for only from Android 8.0; the other three are asked for
			// from 6.0.
			if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
			{
				arrLstPer = new ArrayList<String>();
				
				if(READ_PHONE_STATE == PackageManager.PERMISSION_DENIED)
				{
					arrLstPer.add(Manifest.permission.READ_PHONE_STATE);
				}
				
				if(READ_PHONE_NUMBERS == PackageManager.PERMISSION_DENIED)
				{
					arrLstPer.add(Manifest.permission.READ_PHONE_NUMBERS);
				}
				
				if(READ_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_DENIED)
				{
					arrLstPer.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				
				if(READ_CAMERA == PackageManager.PERMISSION_DENIED)
				{
					arrLstPer.add(Manifest.permission.CAMERA);
				}
			}
			else
			{
				arrLstPer = new ArrayList<String>();
				
				if(READ_PHONE_STATE == PackageManager.PERMISSION_DENIED)
				{
					arrLstPer.add(Manifest.permission.READ_PHONE_STATE);
				}
				
				if(READ_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_DENIED)
				{
					arrLstPer.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				
				if(READ_CAMERA == PackageManager.PERMISSION_DENIED)
				{
					arrLstPer.add(Manifest.permission.CAMERA);
				}
			}
			
			if(arrLstPer != null)
			{
				if(arrLstPer.size() > 0)
				{
					isPer = false;
					if(m_arrPer != null) m_arrPer = null;
					m_arrPer = new String[arrLstPer.size()];
					arrLstPer.toArray(m_arrPer);
					m_tAlert.AlertAccept(getString(R.string.permission_explain_before), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ActivityCompat.requestPermissions(AMain.this, m_arrPer, REQUEST_PERMISSION);
						}
					});
				}
			}
		}
		
		return isPer;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Three permissions are checked again in place of grantResults. READ_PHONE_NUMBERS is not
		// among them, so refusing only that still leads to makeAppDir.
		if(requestCode == REQUEST_PERMISSION)
		{
			int READ_PHONE_STATE = ContextCompat.checkSelfPermission(AMain.this, Manifest.permission.READ_PHONE_STATE);
			int READ_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(AMain.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int READ_CAMERA = ContextCompat.checkSelfPermission(AMain.this, Manifest.permission.CAMERA);
			
			boolean isOk = true;
			
			if(READ_PHONE_STATE == PackageManager.PERMISSION_DENIED)    isOk = false;
			if(READ_WRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_DENIED)    isOk = false;
			if(READ_CAMERA == PackageManager.PERMISSION_DENIED)    isOk = false;
			
			if(isOk)
			{
				makeAppDir();
			}
			else
			{
				m_tAlert.AlertGoSetting(getString(R.string.permission_explain_after), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					}
				});
			}
		}
	}
}
