/*
 * A two-step tap-through guide overlay. showGuideView reveals the inner root with the menu image.
 * The first tap swaps the menu image for the bottom-buttons image, and the next tap clears that
 * image and tells the listener the guide is over. Both images are loaded only when needed and
 * dropped once passed.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentera.comi.reader.R;

public class ReaderGuideView extends RelativeLayout implements View.OnClickListener {

	ImageView mMenus;
	ImageView mBottomBtns;
	View mLayoutRoot;
	
	private ReaderGuideViewListener mListener;
	
	public ReaderGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ReaderGuideView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.reader_guide_view, this);
		
		mMenus = (ImageView) findViewById(R.id.iv_read_guide_menus);
		mBottomBtns = (ImageView) findViewById(R.id.iv_read_bottom_btns);
		mLayoutRoot = findViewById(R.id.layout_read_guide_root);
		
		mLayoutRoot.setOnClickListener(this);
		
		// Both the outer view and the inner root start hidden. The show and hide methods only
		// toggle the inner root, so the outer view must also be made visible by its user.
		setVisibility(View.GONE);
		mLayoutRoot.setVisibility(View.GONE);
	}
	
	public void hideGuideVew() {
		mLayoutRoot.setVisibility(View.GONE);
	}
	
	public void showGuideView() {
		mLayoutRoot.setVisibility(View.VISIBLE);
		
		// A failure while loading the image is caught and logged, and the overlay still shows.
		try {
			mMenus.setImageResource(R.drawable.read_guide_menu);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(ReaderGuideViewListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.layout_read_guide_root) {
			// The menu's visibility marks the step: while it is visible, this is the first tap.
			if (mMenus.getVisibility() == View.VISIBLE) {
				mMenus.setVisibility(View.GONE);
				mMenus.setImageBitmap(null);
				try {
					mBottomBtns.setImageResource(R.drawable.read_guide_bottom_btns);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
	            mBottomBtns.setVisibility(View.VISIBLE);
			}
			else if (mListener != null) {
                mBottomBtns.setImageBitmap(null);
				mListener.onGuideEnd();
			}
		}
		
	}

	public interface ReaderGuideViewListener {
		public void onGuideEnd();
	}
}
