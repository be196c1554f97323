/*
 * Starts AMain under Robolectric as a launcher would and prints the URL and body the WebView
 * posted, whether the progress spinner shows and any open dialog's text, asserting nothing.
 */
package com.prironix.mfun;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** README's start: opens AMain as a launcher would and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostShadowWebView.class)
public class Start {
    @Test
    public void start() throws Exception {
        AMain a = App.start();
        PostShadowWebView web = Shadow.extract(a.getWebView());
        Dialog d = App.dialog();
        // Prints "none" when no dialog is open.
        TextView msg = d == null ? null : d.findViewById(android.R.id.message);
        System.out.println("POST " + web.postedUrl);
        System.out.println("body " + web.postedBody);
        System.out.println("spinner showing: " + a.getProgress().isProgress());
        System.out.println("dialog: " + (msg == null ? "none" : msg.getText()));
    }
}
