/*
 * Shows one ad in a WebView centred in this layout, 320 dp wide and 50 dp (Banner) or 250 dp
 * (Center) high. setParameters is the entry point: it stores mode and space id, builds the WebView
 * once, and loads either the space's cached snapshot or a bundled default image. setCurrentAdInfo
 * stamps the display time and posts the load to the view's queue, preferring the cached image file
 * over the remote address. A touch down opens the ad's click address and marks the ad clicked.
 */
package com.dallario.wifi.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dallario.wifi.Utils;

public class AdView extends RelativeLayout {
	public enum AdDisplayMode {
		Center,
		Banner
	}
	
	/**
	 * Read by createWebView for the height, so it has to be set before the WebView exists, as
	 * setParameters does.
	 */
	private AdDisplayMode displayMode = AdDisplayMode.Banner;
	
	private WebView webView;
	
	/**
	 * When false and no snapshot exists, the WebView is left empty.
	 */
	private boolean isShowDefaultAd = true;
	
	private String spaceId;
	
	/**
	 * Ad now on screen; the touch listener reads it and sets its clicked flag.
	 */
	AdInfo currentAdInfo;
	
	public AdView(Context context) {
		super(context);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The load is posted so it runs on the UI thread after the current message; the WebView is
	 * created there if setParameters has not built it yet.
	 */
	public void setCurrentAdInfo(AdInfo adInfo) {
		this.currentAdInfo = adInfo;
		this.currentAdInfo.setDisplayTime(Utils.dateFormat());
		Runnable run=new Runnable() {
			public void run() {
				try {
					if (webView == null) {
						createWebView();
					}
					String adURL = currentAdInfo.getAdUrl();
					if (AdUtils.fileExist(getContext(), adURL)) {
						webView.loadUrl("file://" + AdUtils.getAdCachePath(getContext(), adURL));
					} else {
						webView.loadUrl(adURL);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		post(run);
	}
	
	/**
	 * Only the first call loads content: once the WebView exists, later calls just update mode and
	 * space id, and a new mode does not resize the existing view.
	 */
	public void setParameters(AdDisplayMode mode, String spaceId) {
		this.displayMode = mode;
		this.spaceId = spaceId;
		if (webView == null) {
			createWebView();
			AdInfo adInfo = AdCacheManager.getInstance().getSnapshot(getContext(), spaceId);
			if (adInfo == null) {
				if (isShowDefaultAd) {
					if (displayMode == AdDisplayMode.Center) {
						webView.loadUrl("file:///android_asset/chinanet_default250.jpg");
					} else {
						webView.loadUrl("file:///android_asset/chinanet_default50.jpg");
					}
				}
			} else {
				setCurrentAdInfo(adInfo);
				AdCacheManager.getInstance().putFailedAdInfo(adInfo);
			}
		}
	}
	
	private void createWebView() {
		Context context = getContext();
		webView = new WebView(context);
		// Example: at density 2.0 a Banner view is 640 x 100 pixels and a Center view 640 x 500.
		float scale = getResources().getDisplayMetrics().density;
		int w = (int) (320 * scale);
		int h = 0;
		if (displayMode == AdDisplayMode.Banner) {
			h = (int) (50 * scale);
		} else {
			h = (int) (250 * scale);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		// -1 is the value RelativeLayout uses for true, turning the rule on.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(webView, layoutParams);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (currentAdInfo != null) {
						if (!Utils.isEmpty(currentAdInfo.getClickUrl())) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(currentAdInfo.getClickUrl()));
							getContext().startActivity(intent);
						}
						
						// The flag is set on every touch down, even when there is no click address
						// to open.
						currentAdInfo.setClicked(true);
					}
				}
				// Returning false leaves the touch to the WebView's own handling.
				return false;
			}
		});
	}
	
	public AdDisplayMode getDisplayMode() {
		return displayMode;
	}
	
	public String getSpaceId() {
		return spaceId;
	}
	
	public boolean isShowDefaultAd() {
		return isShowDefaultAd;
	}
	
	public void setShowDefaultAd(boolean isShowDefaultAd) {
		this.isShowDefaultAd = isShowDefaultAd;
	}
}
