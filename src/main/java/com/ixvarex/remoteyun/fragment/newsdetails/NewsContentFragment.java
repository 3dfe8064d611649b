/*
 * Loads the page named by the informationUrl argument into a WebView; with no arguments or an
 * empty URL, the view stays blank.
 */
package com.ixvarex.remoteyun.fragment.newsdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

/**
 * 资讯正文：在 WebView 中打开参数 informationUrl 给出的资讯页面。
 */
public class NewsContentFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_details_content, null, false);
		WebView webView = (WebView) view.findViewById(R.id.webview_news_content);
		// JavaScript is enabled for the loaded page. The plain WebViewClient keeps link navigation
		// inside this WebView instead of passing it to a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String informationUrl = getArguments() == null ? null : getArguments().getString("informationUrl");
		if (!StringHelper.isNullOrEmpty(informationUrl)) {
			webView.loadUrl(informationUrl);
		}
		return view;
	}

}
