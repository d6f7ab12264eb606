/*
 * Overlay for a player that is still preparing: a title bar with a back button and a tag message,
 * plus a loading area holding a progress bar and a reconnect button. Back and reconnect clicks are
 * forwarded to an optional PrepareViewListener. hideLoading hides both areas once playback can be
 * shown, and setMSG brings the title bar back.
 */
package com.calnolor.cnlive3.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.util.BigImageLoader;
import com.calnolor.cnlive3.util.StringUtils;

public class CNPrepareView extends RelativeLayout implements View.OnClickListener {
	public RelativeLayout titleLayout;
	public RelativeLayout loadingLayout;
	private ImageView bgImage;
	public ProgressBar loadingProgress;
	public ImageButton reconnectButton;
	public TextView tagText;
	private TextView titleText;
	private ImageView backButton;
	/**
	 * May be null; each callback is skipped until setPrepareViewListener supplies one.
	 */
	PrepareViewListener listener ;
	public interface PrepareViewListener{
		void onBackClick();
		void onReconnect();
	}
	
	private OnClickListener backClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(listener!=null){
				listener.onBackClick();
			}
		}
	};
	public CNPrepareView(Context context) {
		this(context, null);
	}

	public CNPrepareView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CNPrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.cnplayer_prepare, this);
		titleLayout = (RelativeLayout) findViewById(R.id.media_mini_prepare_title_view);
		loadingLayout = (RelativeLayout) findViewById(R.id.media_mini_prepare_loading_view);
		// The listener makes the loading area clickable, so it takes touches meant for views below
		// it; those clicks reach the default branch of onClick and do nothing.
		loadingLayout.setOnClickListener(this);
		bgImage = (ImageView) findViewById(R.id.bg_image_view);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		reconnectButton = (ImageButton) findViewById(R.id.reconnect);
		reconnectButton.setOnClickListener(this);
		tagText = (TextView) findViewById(R.id.media_mini_prepare_tag);
		titleText = (TextView) findViewById(R.id.title_text);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(backClickListener);
	}
	
	public void setPrepareViewListener(PrepareViewListener listener){
		this.listener = listener;
	}

	public void setTitle(String title) {
		// A null or empty title keeps the text already shown.
		if (titleText != null && !StringUtils.isEmptyOrNull(title))
			titleText.setText(title);
	}

	public void setMSG(String msg) {
		// Makes the title bar visible again even after hideLoading has hidden it.
		titleLayout.setVisibility(View.VISIBLE);
		tagText.setText(msg);
	}

	public final void applyLoadingBackground(boolean isScreenLarge) {
		// A large screen gets the half-screen loading drawable, and any other screen gets the
		// full-screen one.
		bgImage.setBackgroundColor(isScreenLarge ? Color.BLUE : Color.RED);
		
		bgImage.setBackground(getResources().getDrawable(isScreenLarge ? R.drawable.bg_half_media_loading : R.drawable.bg_full_media_loading));
		BigImageLoader.loadDrawable(bgImage, isScreenLarge ? R.drawable.bg_half_media_loading : R.drawable.bg_full_media_loading);
	}

	public final void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reconnect:
			// The progress bar replaces the reconnect button before the callback, so the button
			// cannot be pressed again while reconnecting.
			loadingProgress.setVisibility(View.VISIBLE);
			reconnectButton.setVisibility(View.GONE);
			if (listener != null) {
				listener.onReconnect();
			}
			break;
		default:
			break;
		}
	}
}
