package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A WebView with JavaScript on that opens links in itself. */
public class HemaWebView extends WebView {

	public HemaWebView(Context context) {
		this(context, null);
	}

	public HemaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}
}
