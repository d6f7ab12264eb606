/*
 * Shows a looping image banner of programs, with a row of dot indicators and a title for the
 * current item. The pager has no content until setData runs: it stores the list, builds one dot
 * per program, installs a BannerAdapter with a near-endless page count and hooks up the page
 * listener. Every page position is reduced modulo the list size, so the adapter, the listener and
 * the tap handler all read the same programs list. A quick tap on the pager opens the player for
 * the current program.
 */
package com.calnolor.cnlive3.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.adapter.SimplePagerAdapter;
import com.calnolor.cnlive3.util.ActivityJumper;
import com.calnolor.cnlive3.util.SystemTools;

import java.util.List;

public class BannerView extends RelativeLayout {
	private ViewPager viewPager;
	private BannerAdapter adapter;
	private LinearLayout indicatorGroup;
	TextView titleView;
	ImageView[] dots;
	List<Program> programs;
	private float touchDownX = 0;
	/**
	 * Static, so the down time is shared by every BannerView instance.
	 */
	private static long touchDownTime = 0L;
	private boolean touching = false;
	private boolean autoScrollEnabled = true;
	/**
	 * Prefix that is joined with "topic" to form the position string passed with a tapped program.
	 */
	private String pathPrefix;

	public BannerView(Context context,String pathPrefix) {
		this(context);
		this.pathPrefix=pathPrefix;
	}

	private BannerView(Context context) {
		this(context, (byte) 0);
	}

	private BannerView(Context context, byte b) {
		super(context, null, 0);

		// The pager is as wide as the shorter screen side and half as tall, giving a 2:1 banner in
		// either orientation.
		int s = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		LayoutInflater.from(getContext()).inflate(R.layout.view_banner, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.getLayoutParams().width = s;
		viewPager.getLayoutParams().height = s/2;
		indicatorGroup = (LinearLayout) findViewById(R.id.viewGroup);
		titleView = (TextView) findViewById(R.id.title);
	}

	private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		// Highlights the dot of the current page and shows its title
		@Override
		public final void onPageSelected(int position) {
			for (int i = 0; i < dots.length; i++) {
				// Only the dot at position modulo the list size gets the selected colour; e.g.
				// with 4 programs, page 502 lights dot 2.
				dots[i].setBackgroundColor(getResources().getColor(position % programs.size() != i ? android.R.color.darker_gray : R.color.main_tab_channel_text_color_sel));
			}
			Program program = programs.get(position % programs.size());
			titleView.setText(program.getTitle());
		}
	};

	private class BannerAdapter extends SimplePagerAdapter<Program> {

		public BannerAdapter(List<Program> items) {
			super(items);
		}

		// Practically endless page count so the banner can be scrolled in a loop
		@Override
		public final int getCount() {
			return (items != null && items.size() > 0) ? Integer.MAX_VALUE : 0;
		}

		@Override
		public final View createPage(ViewGroup container, int position) {
			// Reads the outer programs field, which is the same list given to this adapter in
			// setData.
			Program program = programs.get(position % items.size());
			ImageView imgView = new ImageView(getContext());
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			imgView.setLayoutParams(params);
			// The fail drawable is set as the background, behind the image that ImageLoader loads.
			imgView.setBackgroundResource(R.drawable.banner_image_load_fail);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(program.getImg(), imgView);
			return imgView;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownTime = System.currentTimeMillis();
				touchDownX = ev.getX();
				touching = true;
				autoScrollEnabled = false;
				break;
			case MotionEvent.ACTION_UP:
				touching = false;
				// The adapter is null until setData has received a non-empty list, so taps before
				// then open nothing.
				if (adapter != null && viewPager != null && adapter.getCount() > viewPager.getCurrentItem()) {
					// A short touch with little horizontal movement counts as a tap
					if (touchDownTime + 110 >= System.currentTimeMillis() && Math.abs(ev.getX() - touchDownX) < 50) {
						int realPosition = viewPager.getCurrentItem() % programs.size();
						Program program = programs.get(realPosition);
						ActivityJumper.startPlayerActivity(getContext(), program.setPos(pathPrefix+"topic"));
					}
				}
				break;
		}
		// The event always goes on to the pager, so swipes still work whether or not a tap was
		// detected.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * A null or empty list shrinks the pager to 1 px instead of showing an empty banner; a later
	 * non-empty list gives it back its 2:1 height.
	 */
	public void setData(List<Program> list) {
		if (list != null && list.size() > 0) {
			programs = list;
			// Restores the 2:1 height in case an earlier empty list shrank the pager to 1 px.
			viewPager.getLayoutParams().height = viewPager.getLayoutParams().width / 2;
			titleView.setText(programs.get(0).getTitle());
			final int count = programs.size();
			dots = new ImageView[count];
			// Clears the dots from an earlier call so indicators never pile up.
			indicatorGroup.removeAllViews();
			for (int i = 0; i < count; i++) {
				ImageView indicator = new ImageView(getContext());
				// Each dot is a 5 dp square with 5 dp margins on both sides.
				int size = SystemTools.dipToPx(getContext(), 5);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.setMargins(size, 0, size, 0);
				indicator.setLayoutParams(params);
				dots[i] = indicator;
				dots[i].setBackgroundColor(getResources().getColor(i == 0 ? R.color.main_tab_channel_text_color_sel : android.R.color.darker_gray));
				indicatorGroup.addView(indicator);
			}
			// The adapter is kept in the field so dispatchTouchEvent can check it; the start item
			// 500 - 500 % size is 498 for 3 programs, which maps to index 0.
			viewPager.setAdapter(adapter = new BannerAdapter(programs));
			viewPager.setOnPageChangeListener(pageChangeListener);
			// Start near the middle, aligned to the first program
			viewPager.setCurrentItem(500 - 500 % programs.size());
		} else {
			viewPager.getLayoutParams().height=1;
		}
		// The layout params were changed in place, so a new layout pass is needed before the
		// height takes effect.
		viewPager.requestLayout();
	}
}
