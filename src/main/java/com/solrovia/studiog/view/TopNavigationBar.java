/*
 * Builds a top bar in code: a dark background, a clickable image pinned to each side and a centred
 * title. The views are added as left image, right image, title, so they are children 0, 1 and 2,
 * which the tests rely on. Clicks go to the hosting BaseActivity's onTopLeftClick or
 * onTopRightClick.
 */
package com.solrovia.studiog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovia.studiog.WZApplication;
import com.solrovia.studiog.activity.BaseActivity;

/** The screens' top bar: an image on each side, which calls the activity's hook for that side, and a title. */
public class TopNavigationBar extends RelativeLayout implements View.OnClickListener {

	private final ImageView mLeftImage;
	private final ImageView mRightImage;
	private final TextView mTitle;

	public TopNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF37474F);
		mLeftImage = addImage(ALIGN_PARENT_LEFT);
		mRightImage = addImage(ALIGN_PARENT_RIGHT);
		mTitle = new TextView(context);
		// The size is in scaled pixels.
		mTitle.setTextSize(20);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(mTitle, params);
	}

	private ImageView addImage(int side) {
		ImageView image = new ImageView(getContext());
		// Padding is in pixels and widens each image's tap area.
		image.setPadding(24, 0, 24, 0);
		image.setOnClickListener(this);
		// Full height makes the image's tap area as tall as the bar.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(side);
		addView(image, params);
		return image;
	}

	public void setLeftImage(int drawable, int colour) {
		mLeftImage.setImageResource(drawable);
		// An int colour filter tints the image with that colour in SRC_ATOP mode.
		mLeftImage.setColorFilter(colour);
	}

	public void setRightImage(int drawable, int colour) {
		mRightImage.setImageResource(drawable);
		mRightImage.setColorFilter(colour);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
		// The colour is read from photographerInfo on each call, so set it before calling
		// setTitle.
		mTitle.setTextColor(WZApplication.photographerInfo.titleFontColor);
	}

	@Override
	public void onClick(View v) {
		// The bar's context must be a BaseActivity, or the cast throws on the first click.
		BaseActivity activity = (BaseActivity) getContext();
		if (v == mLeftImage) {
			activity.onTopLeftClick(v);
		} else {
			activity.onTopRightClick(v);
		}
	}
}
