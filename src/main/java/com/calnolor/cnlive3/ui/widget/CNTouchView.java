/*
 * Transparent gesture layer over a video. A tap calls onSingleTap, and a vertical swipe started in
 * the left or right quarter of the width adjusts brightness or volume through VideoTouchListener,
 * drawing a bar scaled to the level the listener returns. ACTION_DOWN records the start point and
 * side, and ACTION_MOVE locks the gesture to one direction and reports changes in whole percent.
 * ACTION_UP or ACTION_CANCEL hides the indicators and resets the state.
 */
package com.calnolor.cnlive3.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.util.BigImageLoader;
import com.calnolor.cnlive3.util.StringUtils;

public class CNTouchView extends RelativeLayout {

	private TextView progressText;
	private ImageView bg;
	private FrameLayout mOperationVolumeLayout;
	private ImageView mOperationPercent;
	private int touchStartX;
	private int touchStartY;
	private boolean touchOnLeft;
	private boolean touchOnRight;
	private boolean verticalSwipe;
	private boolean horizontalSwipe;
	private boolean isTap;
	/**
	 * Last percent reported in the current gesture; only the change from it is sent, and it goes
	 * back to 0 at the end of each gesture.
	 */
	private int progress;
	private VideoTouchListener listener;

	public CNTouchView(Context context) {
		this(context, null);
	}

	public CNTouchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CNTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.cnplayer_touchview, this);
		progressText = (TextView) findViewById(R.id.touch_progress);
		bg = (ImageView) findViewById(R.id.operation_bg);
		mOperationVolumeLayout = (FrameLayout) findViewById(R.id.operation_volume_brightness);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
	}

	public void setListener(VideoTouchListener listener) {
		this.listener = listener;
	}

	public interface VideoTouchListener {
		void onSingleTap();

		/**
		 * Both adjust methods take a change in percent of the view height and return the new
		 * level, which sets the bar width as a percent of the full bar.
		 */
		int adjustVolume(int swipeLen);

		int adjustBrightness(int swipeLen);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The outer quarters of the width control brightness (left) and volume (right)
				int leftBorderX = getWidth() / 4;
				touchStartX = (int) event.getX();
				touchStartY = (int) event.getY();
				touchOnLeft = touchStartX < leftBorderX;
				touchOnRight = touchStartX > getWidth() - leftBorderX;
				isTap = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A parent took the gesture: it ends like an UP, but is never a tap.
				isTap = false;
			case MotionEvent.ACTION_UP:
				if (isTap) {
					if (listener != null) {
						listener.onSingleTap();
					}
				} else {
					mOperationVolumeLayout.setVisibility(View.INVISIBLE);
					progressText.setVisibility(View.GONE);
				}
				horizontalSwipe = false;
				verticalSwipe = false;
				progress = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				int diffX = touchStartX - touchX;
				int diffY = touchStartY - touchY;
				// Moving more than 30 px on either axis turns the gesture from a tap into a swipe.
				if (Math.abs(diffY) > 30 || Math.abs(diffX) > 30) {
					isTap = false;
				}

				// The direction is chosen once per gesture, vertical first, when either axis
				// passes 50 px.
				if (!verticalSwipe && !horizontalSwipe) {
					if (Math.abs(diffY) > 50) {
						verticalSwipe = true;
					} else if (Math.abs(diffX) > 50) {
						horizontalSwipe = true;
					}
				}

				if (horizontalSwipe) {
					int percent = (int) ((0.0f + diffX) / getWidth() * 100);
					if (progress != percent) {
						if (listener != null && progressText != null && !StringUtils.isEmptyOrNull(null)) {
							progressText.setVisibility(View.VISIBLE);
							progressText.setText(null);
						}
						progress = percent;
					}
				} else if (verticalSwipe) {
					if (touchOnLeft) {
						// Upward motion gives a positive value; e.g. moving 200 px up on an 800 px
						// tall view gives 25, and if 20 was reported before, adjustBrightness
						// receives 5.
						int percent = (int) ((0.0f + diffY) / getHeight() * 100);
						if (progress != percent) {
							if (listener != null && mOperationVolumeLayout != null) {
								int b = listener.adjustBrightness(percent - progress);
								BigImageLoader.loadDrawable(bg, R.drawable.video_brightness_bg);
								mOperationVolumeLayout.setVisibility(View.VISIBLE);
								ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
								// The level bar is that percent of the full bar width; e.g. a 200
								// px full bar and a returned 40 give 80 px.
								lp.width = ((ViewGroup.LayoutParams) findViewById(R.id.operation_full).getLayoutParams()).width * b / 100;
								mOperationPercent.setLayoutParams(lp);
							}
							progress = percent;
						}
					} else if (touchOnRight) {
						int percent = (int) ((0.0f + diffY) / getHeight() * 100);
						if (progress != percent) {
							if (listener != null && mOperationVolumeLayout != null) {
								int v = listener.adjustVolume(percent - progress);
								BigImageLoader.loadDrawable(bg, R.drawable.video_volumn_bg);
								mOperationVolumeLayout.setVisibility(View.VISIBLE);
								ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
								lp.width = ((ViewGroup.LayoutParams) findViewById(R.id.operation_full).getLayoutParams()).width * v / 100;
								mOperationPercent.setLayoutParams(lp);
							}
							progress = percent;
						}
					} else {
						// A vertical swipe in the middle half adjusts nothing, but it turns
						// horizontal once it has moved more than 100 px sideways.
						if (Math.abs(diffX) > 100)
							horizontalSwipe = true;
					}
				}
				break;
		}
		// Always claiming the event keeps the MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}
}
