/*
 * Wraps one Context to show short and long toasts and AlertDialogs built with R.style.AlertDialog,
 * taking button labels from string resources. The single-message and title-plus-message alerts
 * keep the default cancelable behaviour and have an OK button that only closes the dialog. Every
 * other variant calls setCancelable(false), so the user must press a button, and the caller
 * supplies the listeners that run on those presses. The context has to be one that can host a
 * dialog window.
 */
package com.prironix.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.prironix.mfun.R;

public class TAlert {
    private Context m_Context = null;

    public TAlert(Context context) {
        m_Context = context;
    }

    public void Toast(String sMsg) {
        Toast.makeText(m_Context, sMsg, Toast.LENGTH_SHORT).show();
    }

    public void ToastL(String sMsg) {
        Toast.makeText(m_Context, sMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the alert_title resource as the title, and the OK listener is empty, so pressing the
     * button just dismisses the dialog.
     */
    public void Alert(String sMsg) {
        AlertDialog alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog).create();
        alertDlg.setTitle(m_Context.getString(R.string.alert_title));
        alertDlg.setMessage(sMsg);
        alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, m_Context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDlg.show();
    }

    /**
     * Same as the single-message form, but the caller supplies the title in place of the
     * alert_title resource.
     */
    public void Alert(String sTitle, String sMsg) {
        AlertDialog alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog).create();
        alertDlg.setTitle(sTitle);
        alertDlg.setMessage(sMsg);
        alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, m_Context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDlg.show();
    }

    /**
     * The dialog cannot be closed with back or an outside tap, so the OK button and its listener
     * are the only way out.
     */
    public void Alert(String sMsg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog);

        alertDlg.setTitle(m_Context.getString(R.string.alert_title));
        alertDlg.setMessage(sMsg);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(m_Context.getString(R.string.btn_ok), listener);
        alertDlg.show();
    }

    /**
     * Yes and No buttons each call their own caller-supplied listener, and neither can be skipped
     * by cancelling.
     */
    public void Alert(String sMsg, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerNo) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog);

        alertDlg.setTitle(m_Context.getString(R.string.alert_title));
        alertDlg.setMessage(sMsg);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(m_Context.getString(R.string.btn_yes), listener);
        alertDlg.setNegativeButton(m_Context.getString(R.string.btn_no), listenerNo);
        alertDlg.show();
    }

    /**
     * Only Accept reaches the caller; Decline has an empty listener and simply dismisses the
     * dialog.
     */
    public void AlertAccept(String sMsg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog);

        alertDlg.setTitle(m_Context.getString(R.string.alert_title));
        alertDlg.setMessage(sMsg);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(m_Context.getString(R.string.btn_Accept), listener);
        alertDlg.setNegativeButton(m_Context.getString(R.string.btn_Decline), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDlg.show();
    }

    /**
     * The settings button runs the caller's listener, and Cancel only closes the dialog.
     */
    public void AlertGoSetting(String sMsg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog);
        alertDlg.setTitle(m_Context.getString(R.string.alert_title));
        alertDlg.setMessage(sMsg);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(m_Context.getString(R.string.btn_setting), listener);
        alertDlg.setNegativeButton(m_Context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDlg.show();
    }

    /**
     * Takes both title and message from the caller, unlike the alert_title-based overloads.
     */
    public void AlertJS(String strTitle, String strMsg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog);
        alertDlg.setTitle(strTitle);
        alertDlg.setMessage(strMsg);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(m_Context.getString(R.string.btn_ok), listener);
        alertDlg.show();
    }

    /**
     * OK and Cancel call separate caller listeners, and the dialog cannot be dismissed any other
     * way.
     */
    public void AlertJS(String strTitle, String strMsg, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerNo) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(m_Context, R.style.AlertDialog);
        alertDlg.setTitle(strTitle);
        alertDlg.setMessage(strMsg);
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton(m_Context.getString(R.string.btn_ok), listener);
        alertDlg.setNegativeButton(m_Context.getString(R.string.btn_cancel), listenerNo);
        alertDlg.show();
    }

    /**
     * Holds no resources to release; the body is empty.
     */
    public void free() {
    }
}
