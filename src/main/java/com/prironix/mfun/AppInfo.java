/*
 * Holds the app's identity for the server in a TAppInfo and its local storage paths for the
 * client, all set in the constructor.
 */
package com.prironix.mfun;

import android.content.Context;
import android.os.Environment;

import com.prironix.lib.TAppInfo;

public class AppInfo
{
  private TAppInfo m_tServer = null;
  private AppInfoForClient m_tClient = null;
  public AppInfo(Context context, String APP_NAME, String APP_VER, String APP_MARKET)
  {
    m_tServer = new TAppInfo(context, APP_NAME, APP_VER, APP_MARKET);
    m_tClient = new AppInfoForClient();
    m_tClient.APP_DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/data/" + context.getPackageName() + "/files";
    m_tClient.APP_TEMP_DIR = m_tClient.APP_DATA_DIR + "/temp";
    // For APP_NAME "mFun" the camera folder is "mfun" at the external storage root; the data
    // folder is built under that same root.
    m_tClient.CAMERA_DIR = Environment.getExternalStorageDirectory().toString() + "/" + APP_NAME.toLowerCase();
  }
  
  public TAppInfo getForServer()
  {
    return m_tServer;
  }
  
  public AppInfoForClient getForClient()
  {
    return m_tClient;
  }
  
  class AppInfoForClient
  {	
    public String APP_DATA_DIR = "";
    public String APP_TEMP_DIR = "";
    public String CAMERA_DIR = "";
  }
}
