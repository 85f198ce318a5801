/*
 * Shows a pull-to-refresh WebView whose page stays hidden behind a loading animation until
 * showContent runs. onCreateView inflates the layout and turns on JavaScript, wide viewport,
 * database storage and plugins. It turns zoom off, sets UTF-8 and extends the user agent, then
 * attaches ExploreWebViewClient and PullRefreshListener. It also records whether the host is a
 * LycheeActivity on page 10001, and after 500 ms a DelayedLoadRunnable runs. These helper classes
 * are all given this fragment.
 */
package com.melrerex.topic;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melrerex.erciyuan.R;
import com.melrerex.erciyuan.base.BaseFragment;
import com.melrerex.erciyuan.base.LycheeActivity;
import com.melrerex.pulltorefresh.PullToRefreshBase;
import com.melrerex.pulltorefresh.PullToRefreshWebView;
import com.melrerex.view.RunningGirlGroupView;

public class WebviewExploreFragment extends BaseFragment{


	String currentUrl = "";
	String failUrlKey = "failUrl";
	WebView webView;
	PullToRefreshWebView refreshWebView;
	
	private View rootView;
	private RunningGirlGroupView loadingView;
	
	/**
	 * Becomes true only when checkFromTopic finds a LycheeActivity host on page index 10001; it
	 * stays false otherwise.
	 */
	boolean fromTopicPage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.webview_explore_view, null);
		initViews();
		return rootView;
	}

	@Override
	public void clearVisibleItems(boolean hasCurrent) {
		
	}
	
	
	private void initViews(){
		// setupWebView must run first, because hideContentInitially uses webView and
		// refreshWebView, which it assigns.
		setupWebView();
		checkFromTopic();
		hideContentInitially();
	}
	
	/** 检查是否是从次元页面打开的此网址 */
	private void checkFromTopic(){
		if (getActivity()!= null && getActivity() instanceof LycheeActivity) {
			if (((LycheeActivity)getActivity()).getPageIndex() == 10001) {
				fromTopicPage = true;
			}
		}
	}
	
	/** 暂时隐藏网页 */
	private void hideContentInitially(){
		webView.setVisibility(View.INVISIBLE);
		refreshWebView.setVisibility(View.INVISIBLE);
		// The runnable is posted on the view, so it runs on the UI thread no sooner than 500 ms
		// after the content is hidden.
		refreshWebView.postDelayed(new DelayedLoadRunnable(this), 500L);
	}
	
	private void setupWebView(){
		loadingView = (RunningGirlGroupView) rootView.findViewById(R.id.running_girl_group_view);
		refreshWebView = (PullToRefreshWebView) rootView.findViewById(R.id.webview_listview);
		refreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshWebView.setOnRefreshListener(new PullRefreshListener(this));
		// webView is the inner view of the pull-to-refresh wrapper, so the show and hide steps
		// change both.
		webView = refreshWebView.getRefreshableView();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); //启用js
		webSettings.setUseWideViewPort(true); //支持viewport
		webSettings.setDatabaseEnabled(true); //启用数据库
		webSettings.setPluginState(WebSettings.PluginState.ON);//启用插件
		webSettings.setBuiltInZoomControls(false); //先禁用放大缩小
		webSettings.setDisplayZoomControls(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(false); //禁用缩放
		// 动态设置User agent
		String userAgent = webSettings.getUserAgentString() +
				" ciyocon/" + getAppVersion();
		webSettings.setUserAgentString(userAgent);
		
		webView.setWebViewClient(new ExploreWebViewClient(this));
	}
	
	/** 呈现出网页内容 */
	final void showContent(){
		webView.setVisibility(View.VISIBLE);
		refreshWebView.setVisibility(View.VISIBLE);
		// Ends any pull-to-refresh indicator, then releases the loading animation and removes it
		// from the layout with GONE.
		refreshWebView.onRefreshComplete();
		loadingView.release();
		loadingView.setVisibility(View.GONE);
	}
	
	
	private String getAppVersion(){
		String packageName = "";
		String versionName = "";
		try {
			packageName = getActivity().getPackageName();
			versionName = getActivity().getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// When the package lookup fails, a fixed version string is used so the user agent
			// still gets a value.
			versionName = "1.0.6";
		}
		return versionName;
	}

	public void onLycheeShown(){
		if (getActivity() != null && getActivity() instanceof LycheeActivity) {
		}
	}


	public void onFragmentIdle() {
		
	}
}
