package com.prironix.mfun;

import android.content.Intent;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.prironix.lib.IInAppBill;
import com.prironix.lib.TUtil;
import com.prironix.lib.webview.TWebView;

public class InAppBillGoogle implements IInAppBill {
	final String LC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	final String PID_1000 = "pid_1000";
	final String PID_3000 = "pid_3000";
	final String PID_5000 = "pid_5000";
	final String PID_10000 = "pid_10000";
	final String PID_30000 = "pid_30000";

	private String PID = "";
	private String PAY_LOAD = "";
	// (arbitrary) request code for the purchase flow
	public final int ACTIVITY_RESULT_IAB = 10001;

	private AMain m_tAMain = null;
	private TWebView m_tWebView = null;

	IabHelper m_Helper = null;
	boolean m_Helper_Init = false;

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				try {
					Purchase Pack_1000 = inventory.getPurchase(PID_1000);
					if (Pack_1000 != null && verifyDeveloperPayload(Pack_1000)) {
						m_Helper.consumeAsync(
								inventory.getPurchase(PID_1000),
								mConsumeFinishedListener);
					}
				} catch (Exception e) {
					TUtil.doLog("결제초기화 오류:[" + e.toString() + "]");
				}
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Google play에서 consumeItem으로 구매완료 해당 API 사용해 주어야 합니다.
			if (result.isSuccess()) {
				m_Helper.consumeAsync(purchase, mConsumeFinishedListener);
				m_tWebView.loadUrl("javascript:onResultBill('" + escapeJs(PID) + "', '"
						+ escapeJs(purchase.getOrderId()) + "', '0')");
			} else {
				String result_msg = result.getMessage();
				String msg = result.toString();
				m_tWebView.loadUrl("javascript:onResultBill('" + escapeJs(PID) + "', '"
						+ escapeJs(msg) + "', '-1')");
			}
			TUtil.doLog("구매결과: " + result + ", purchase: " + purchase);
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Sku정보 Log 출력
			if (result.isSuccess()) {
			}
			TUtil.doLog("구매소비완료[" + purchase.getSku() + "]");
		}
	};

	public InAppBillGoogle(AMain f_tAMain, boolean f_bDebug) {
		m_tAMain = f_tAMain;
		m_tWebView = f_tAMain.getWebView();

		// public key used to verify purchase signatures
		m_Helper = new IabHelper(m_tAMain, LC_KEY);
		m_Helper.enableDebugLogging(false); // 디버그 로그 끄기
	}

	public void doInAppBill(final String f_sPID, final String f_sPayload) {
		if (!m_Helper_Init) {
			m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						m_Helper_Init = false;
						TUtil.doLog("doInAppBill m_Helper_Init : Fail!");
						m_tAMain.getAlert().Alert(
								m_tAMain.getString(R.string.alert_msg_init_bill_err));
					} else {
						m_Helper_Init = true;
						TUtil.doLog("doInAppBill m_Helper_Init : OK!");
						doInAppBill(f_sPID, f_sPayload);
					}
				}
			});
		} else {
			PID = f_sPID;
			PAY_LOAD = f_sPayload;
			String one_ret_msg = "";
			int ret_code = 0;

			try {
				m_Helper.launchPurchaseFlow(m_tAMain, PID,
						ACTIVITY_RESULT_IAB, m_PurchaseFinishedListener,
						PAY_LOAD);
				one_ret_msg = "OK";
			} catch (NullPointerException e) {
				ret_code = -1;
				one_ret_msg = "Billing:[" + e.getMessage() + "]";
			} catch (IllegalStateException e) {
				ret_code = -2;
				one_ret_msg = "Billing:[" + e.getMessage() + "]";
			}
			if (ret_code != 0) {
				m_tAMain.getAlert().Alert(one_ret_msg);
			}
		}
	}

	public boolean onActivityResult(int f_eRequest, int f_eResult,
			Intent f_tData) {
		// Pass on the activity result to the helper for handling
		if (!m_Helper.handleActivityResult(f_eRequest, f_eResult, f_tData)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// in-app
			// billing...
			return false;
		} else {
			return true;
		}
	}

	public void free() {
		if (m_Helper != null) {
			try {
				m_Helper.dispose();
			} catch (Exception ex) {
			}
			m_Helper = null;
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 */
		TUtil.doLog("verifyDeveloperPayload:[" + payload + "]");

		return true;
	}

	// 자바스크립트 문자열 리터럴에 넣기 위해 이스케이프
	private static String escapeJs(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
