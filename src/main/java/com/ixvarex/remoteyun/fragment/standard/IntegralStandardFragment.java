/*
 * Returns a WebView showing the server's points rule page. The address is built from
 * Constants.BRE_BASE_URL, with the customerID query taken from the versionIdentifiers string
 * resource.
 */
package com.ixvarex.remoteyun.fragment.standard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.widget.utils.Constants;

/**
 * 积分标准：服务器上的积分规则页面
 */
public class IntegralStandardFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// Without a client, tapped links would open outside the app; this keeps them in the view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Constants.BRE_BASE_URL + "sys/about_pointsRule.action?customerID="
				+ getResources().getString(R.string.versionIdentifiers));
		return webView;
	}
}
