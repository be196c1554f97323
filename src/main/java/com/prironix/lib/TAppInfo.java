/*
 * Collects app and device details into a string table and can emit that table as AES-encrypted,
 * URL-encoded JSON. The constructor reads the basic values and device identifiers, then fills the
 * table with only the non-identifier keys. getAESCryptoAgree re-reads everything and refills the
 * table with every key, including phone number, device IDs, UUID and serial. Both encrypted
 * outputs serialize whichever set the table currently holds. The context must be an Activity,
 * because getAppInfo casts it to one to measure the display.
 */
package com.prironix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class TAppInfo {
    private Context m_Context = null;
    /**
     * Each field starts empty, so any value a read fails to fill stays "" and is later stored as
     * "" by put.
     */
    private String APP_NAME = "";
    private String APP_VER = "";
    private String APP_MARKET = "";
    private String APP_VER_CODE = "";

    private String HW_OS = "android"; //운영체제
    private String HW_OS_VER = "";    //운영체제버전
    private String HW_OS_NAME = "";   //정적버전명 - Build.VERSION_CODES
    private String HW_API_VER = "";   //운영체제내부버전
    private String HW_LANG = "";      //설정 - ko:한국어, en:영어
    private String HW_LANG_DSP = "";  //설정 - 한국어, English
    private String HW_W = "";         //w
    private String HW_H = "";         //h
    private String HW_DPI = "";       //dpi
    private String PHONE_NUM = "";    //전화번호
    private String DEVICE_ID = "";    //디바이스ID
    private String IMEI = ""; //26
    private String MEID = ""; //26
    private String ANDROID_ID = "";   //안드로이드ID
    private String UUID = "";         //디바이스UUID
    private String SERIAL = "";       //시리얼 넘버
    private String MODEL = "";        //단말기 모델명
    private String DEVICE = "";       //단말기 S/W 명
    private String PRODUCT = "";      //단말기 H/W 명

    private Hashtable<String, String> m_htAppInfo = null;

    /**
     * The order matters: setAppInfo_init copies fields that the two preceding reads fill, so it
     * must run last.
     */
    public TAppInfo(Context context, String sAppName, String sAppVer, String sAppMarket) {
        m_Context = context;
        m_htAppInfo = new Hashtable<String, String>();

        APP_NAME = sAppName;
        APP_VER = sAppVer;
        APP_MARKET = sAppMarket;

        getAppInfo();
        getAppInfoPermission();
        setAppInfo_init();
    }

    private void getAppInfo() {
        try {
            PackageInfo info = m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0);
            APP_VER_CODE = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }

        Field[] fields = Build.VERSION_CODES.class.getFields();
        HW_OS_VER = Build.VERSION.RELEASE;
        try {
            // Takes the public VERSION_CODES field at index SDK_INT; an out-of-range index is
            // caught and leaves HW_OS_NAME empty.
            HW_OS_NAME = fields[Build.VERSION.SDK_INT].getName();
        } catch (Exception e) {
        }
        HW_API_VER = String.valueOf(Build.VERSION.SDK_INT);          //운영체제내부버전
        HW_LANG = Locale.getDefault().getLanguage();
        HW_LANG_DSP = Locale.getDefault().getDisplayLanguage();
        // A non-Activity context throws ClassCastException here, and nothing in this method
        // catches it.
        Activity activity = (Activity) m_Context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Reports the default display size in pixels, as a Point of width and height.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        HW_W = String.valueOf(width);  //w
        HW_H = String.valueOf(height);  //h
        try {
            DisplayMetrics dm = m_Context.getApplicationContext().getResources().getDisplayMetrics();
            HW_DPI = String.valueOf(dm.densityDpi);
        } catch (Exception e) {
        }
        MODEL = Build.MODEL;
        DEVICE = Build.DEVICE;
        PRODUCT = Build.PRODUCT;
    }

    /**
     * The telephony calls can throw SecurityException without phone permission; the first throw
     * skips the remaining reads, and finally then replaces a blank phone number, device ID or
     * Android ID with a fixed placeholder.
     */
    private void getAppInfoPermission() {
        TelephonyManager telephonyManager = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            PHONE_NUM = telephonyManager.getLine1Number();
            // From API 26 the separate IMEI and MEID getters are used; on older levels the single
            // getDeviceId value is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                IMEI = telephonyManager.getImei();
                MEID = telephonyManager.getMeid();
            } else {
                DEVICE_ID = telephonyManager.getDeviceId();      //디바이스ID
            }
            ANDROID_ID = Settings.Secure.getString(m_Context.getContentResolver(), Settings.Secure.ANDROID_ID);  //안드로이드ID
            // On API 26 and above DEVICE_ID is never set above, so it falls back to ANDROID_ID.
            if (DEVICE_ID == null || DEVICE_ID.trim().equals(""))
                DEVICE_ID = ANDROID_ID;

        } catch (SecurityException se) {
        } catch (Exception e) {
        } finally {
            if (PHONE_NUM == null || PHONE_NUM.trim().equals(""))
                PHONE_NUM = "00000000000";

            if (DEVICE_ID == null || DEVICE_ID.trim().equals(""))
                DEVICE_ID = "00000000000";

            if (ANDROID_ID == null || ANDROID_ID.trim().equals(""))
                ANDROID_ID = "00000000000";
        }
        // Builds a deterministic UUID: the high 64 bits are ANDROID_ID's hashCode sign-extended to
        // a long, and the low 64 bits hold DEVICE_ID's hashCode in their upper half with zeros
        // below. A hashCode of -1 therefore gives all-ones high bits.
        UUID = (new UUID(ANDROID_ID.hashCode(), (long) DEVICE_ID.hashCode() << 32)).toString();  //디바이스UUID

        try {
            // Read by reflection so that any lookup or access failure is caught and leaves SERIAL
            // empty.
            Field field_SERIAL = Build.class.getField("SERIAL");
            SERIAL = (String) field_SERIAL.get(null);
        } catch (Exception e) {
        }
    }

    /**
     * Hashtable rejects null values, so null or blank input is stored as an empty string.
     */
    private void put(String sKey, String sValue) {
        String sTmp = "";
        if (sValue != null && !sValue.trim().equals("")) sTmp = sValue;
        m_htAppInfo.put(sKey, sTmp);
    }

    /**
     * Fills only non-identifier keys; the phone number, device IDs, UUID and serial are left out
     * until setAppInfo runs.
     */
    private void setAppInfo_init() {
        m_htAppInfo.clear();
        put("APP_NAME", APP_NAME);
        put("APP_VER", APP_VER);
        put("APP_MARKET", APP_MARKET);
        put("APP_VER_CODE", APP_VER_CODE);
        put("HW_OS", HW_OS);
        put("HW_OS_VER", HW_OS_VER);
        put("HW_OS_NAME", HW_OS_NAME);
        put("HW_API_VER", HW_API_VER);
        put("HW_LANG", HW_LANG);
        put("HW_LANG_DSP", HW_LANG_DSP);
        put("HW_W", HW_W);
        put("HW_H", HW_H);
        put("HW_DPI", HW_DPI);
        put("MODEL", MODEL);
        put("DEVICE", DEVICE);
        put("PRODUCT", PRODUCT);
    }

    /**
     * Clears the table, then stores every collected value, identifier keys included.
     */
    private void setAppInfo() {
        m_htAppInfo.clear();
        put("APP_NAME", APP_NAME);
        put("APP_VER", APP_VER);
        put("APP_MARKET", APP_MARKET);
        put("APP_VER_CODE", APP_VER_CODE);
        put("HW_OS", HW_OS);
        put("HW_OS_VER", HW_OS_VER);
        put("HW_OS_NAME", HW_OS_NAME);
        put("HW_API_VER", HW_API_VER);
        put("HW_LANG", HW_LANG);
        put("HW_LANG_DSP", HW_LANG_DSP);
        put("HW_W", HW_W);
        put("HW_H", HW_H);
        put("HW_DPI", HW_DPI);
        put("PHONE_NUM", PHONE_NUM);
        put("DEVICE_ID", DEVICE_ID);
        put("IMEI", IMEI);
        put("MEID", MEID);
        put("ANDROID_ID", ANDROID_ID);
        put("UUID", UUID);
        put("SERIAL", SERIAL);
        put("MODEL", MODEL);
        put("DEVICE", DEVICE);
        put("PRODUCT", PRODUCT);
    }

    /**
     * A key that is absent, or whose value is blank, yields an empty string rather than null.
     */
    public String getAppInfo(String sKey) {
        String sValue = m_htAppInfo.get(sKey);
        if (sValue == null || sValue.trim().equals("")) sValue = "";
        return sValue;
    }

    /**
     * Hashtable enumeration order is unspecified, so the logged lines may appear in any order.
     */
    public void print() {
        Enumeration<String> e = m_htAppInfo.keys();
        while (e.hasMoreElements()) {
            String sKey = e.nextElement();
            String sValue = m_htAppInfo.get(sKey);
            TUtil.doLog("[" + sKey + "]:[" + sValue + "]");
        }
    }

    /**
     * Any exception from encryption or URL encoding is swallowed, and str is returned as it stood
     * at that point.
     */
    public String getAESCrypto() {
        JSONObject jsonObject = new JSONObject(m_htAppInfo);
        String str = jsonObject.toString();

        try {
            TAESCrypto aesCrypto = new TAESCrypto();
            str = aesCrypto.encrypt(str);                    //AES 암호화
            str = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Re-reads every value, so the output reflects current permissions. It also replaces the
     * table, so later getAppInfo(key) lookups see the identifier keys too.
     */
    public String getAESCryptoAgree() {
        getAppInfo();
        getAppInfoPermission();
        setAppInfo();

        return getAESCrypto();
    }
}
