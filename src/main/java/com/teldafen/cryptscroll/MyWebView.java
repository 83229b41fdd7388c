/*
 * Adds nothing to WebView but a context-only constructor; tests find preview HTML through this
 * type.
 */
package com.teldafen.cryptscroll;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that MediaLayout shows text and image previews in.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}
}
