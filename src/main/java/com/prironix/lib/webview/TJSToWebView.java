/*
 * Declares an empty public class in the webview package, with no members.
 */
package com.prironix.lib.webview;

public class TJSToWebView
{
}
