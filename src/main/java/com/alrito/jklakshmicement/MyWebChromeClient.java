package com.alrito.jklakshmicement;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient implements Constants {

	private MainActivity activity;

	public MyWebChromeClient(Context context) {
		activity = (MainActivity) context;
	}

	// close the loading dialog once the page is fully loaded
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= PROGRESS_MAX)
			activity.hideLoading();
	}
}
