package com.prironix.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prironix.mfun.R;

public class TProgress {
    private Context m_Context = null;
    public Dialog m_loadingBar = null;
    public Dialog m_loadingDlg = null;
    private final Handler m_Handler = new Handler();

    public TProgress(Context context) {
        m_Context = context;
    }

    public void free() {
        hideProgress();
    }

    /**
     * Show a simple progress bar. Very handy to show progress for very simple tasks.
     *
     * @param context
     *            The context to use. A good one would be the parent activity, although sometimes you'll want to use the application context.
     * @param title
     *            The title to display in the progress bar. Leave null for none.
     * @param message
     *            Ignored.
     * @return The Dialog that was created.
     */
    public Dialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }

    /**
     * Show a simple progress bar. Very handy to show progress for very simple tasks.
     *
     * @param context
     *            The context to use. A good one would be the parent activity, although sometimes you'll want to use the application context.
     * @param title
     *            The title to display in the progress bar. Leave null for none.
     * @param message
     *            Ignored.
     * @param indeterminate
     *            Ignored.
     * @return The Dialog that was created.
     */
    public Dialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Show a simple progress bar. Very handy to show progress for very simple tasks.
     *
     * @param context
     *            The context to use. A good one would be the parent activity, although sometimes you'll want to use the application context.
     * @param title
     *            The title to display in the progress bar. Leave null for none.
     * @param message
     *            Ignored.
     * @param indeterminate
     *            Ignored.
     * @param cancelable
     *            Whether or not this progress bar can be cancelable.
     * @return The Dialog that was created.
     */
    public Dialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Show a simple progress bar. Very handy to show progress for very simple tasks.
     *
     * @param context
     *            The context to use. A good one would be the parent activity, although sometimes you'll want to use the application context.
     * @param title
     *            The title to display in the progress bar. Leave null for none.
     * @param message
     *            Ignored.
     * @param indeterminate
     *            Ignored.
     * @param cancelable
     *            Whether or not this progress bar can be cancelable.
     * @param cancelListener
     *            A listener to get notified if the progress bar was cancelled.
     * @return The Dialog that was created.
     */
    public Dialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        Dialog dialog = new Dialog(context, R.style.TransPrg);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        /* The next line will add the ProgressBar to the dialog. */
        dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();

        return dialog;
    }

    public boolean isProgress() {
        boolean bRet = false;
        if (m_loadingBar != null)
            if (m_loadingBar.isShowing()) bRet = true;

        if (m_loadingDlg != null)
            if (m_loadingDlg.isShowing()) bRet = true;

        return bRet;

    }

    public void showProgress() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_loadingBar == null || !m_loadingBar.isShowing()) {
                    m_loadingBar = show(m_Context, "", "", true);
                    m_loadingBar.setCancelable(true);
                    m_loadingBar.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
        });
    }


    public void showProgress(final String f_sMsg) {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_loadingDlg == null || !m_loadingDlg.isShowing()) {
                    m_loadingDlg = show(m_Context, "", "", true);
                    m_loadingDlg.setCancelable(true);
                    m_loadingDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    Toast.makeText(m_Context, f_sMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void hideProgress() {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                //Progress bar
                if (m_loadingBar != null && m_loadingBar.isShowing()) {
                    m_loadingBar.dismiss();
                    m_loadingBar = null;
                }

                //Progress dialog
                if (m_loadingDlg != null && m_loadingDlg.isShowing()) {
                    m_loadingDlg.dismiss();
                    m_loadingDlg = null;
                }
            }
        });
    }
}
