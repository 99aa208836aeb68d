/*
 * A floating reader button that shows a loading icon and a count. When the count rises, a "+n"
 * label slides in and the count text updates only after the slide ends. Counts of 1000 and more
 * are shortened to a "K" form.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.reader.R;
import com.fentera.comi.toolbox.ConvertTool;

public class ReaderFloatBtnView extends RelativeLayout {
	
	ImageView mIvBtn;
	ImageView mIvLoading;
	
	TextView mTvTxt;
	TextView mTvAni;
	
	private int mBetNumber;
	
	/**
	 * Forwards the enabled state to the inner image so its drawable state follows the outer view.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.mIvBtn.setEnabled(enabled);
	}
	
	public ReaderFloatBtnView(Context context) {
		super(context);
		initView(context);
	}
	
	public ReaderFloatBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setImageResource(int resId) {
		this.mIvBtn.setImageResource(resId);
	}
	
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			this.mIvLoading.setVisibility(View.VISIBLE);
		}
		else {
			this.mIvLoading.setVisibility(View.GONE);
		}
	}
	
	public boolean isTextViewVisible() {
		return this.mTvTxt.getVisibility() == View.VISIBLE;
	}
	
	public boolean isShowLoading() {
		return this.mIvLoading.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * A count of 0 hides the text; any other count switches the button image.
	 */
	public void updateBetNumber(int number) {
		
		if (number == 0) {
			this.mTvTxt.setVisibility(View.GONE);
		}
		else {
			this.mIvBtn.setImageResource(R.drawable.selector_reader_btn_float_bet_more);
			this.mTvTxt.setVisibility(View.VISIBLE);
		}
		
		// mBetNumber starts at 0, so the first nonzero call animates the whole count. A fall skips
		// the animation and updates the text at once.
		int ani = number - mBetNumber;
		this.mBetNumber = number;
		if (ani < 0) {
			setNumberText(number);
			return;
		}
		this.mTvAni.setText("+"+String.valueOf(ani));
		// The label slides from 25dp below its place to 5 pixels below it, over 500 ms.
		TranslateAnimation anim = new TranslateAnimation(0, 0, ConvertTool.convertDP2PX(25), 5);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ReaderFloatBtnView.this.mTvAni.setVisibility(View.GONE);
				// Reads the field rather than the argument, so a newer count set during the slide
				// is the one shown.
				setNumberText(mBetNumber);
			}
		});
		this.mTvAni.startAnimation(anim);
		
		this.mTvAni.setVisibility(View.VISIBLE);
	}
	
	private void setNumberText(int number) {
		String text = String.valueOf(number);
		// Shows tenths of thousands and truncates the rest; for example, 12345 gives k=12 and
		// k2=3, so the text is "12.3K".
		if (number >= 1000) {
			int k = number / 1000;
			int k1 = number % 1000;
			int k2 = k1 / 100;
			text = String.valueOf(k) + "." + String.valueOf(k2) + "K";
		}
		this.mTvTxt.setText(text);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.reader_float_btn_view, this);
		
		mIvBtn = (ImageView) findViewById(R.id.iv_reader_float_btn);
		mTvTxt = (TextView) findViewById(R.id.iv_reader_float_txt);
		mTvAni = (TextView) findViewById(R.id.iv_reader_float_txt_ani);
		mIvLoading = (ImageView) findViewById(R.id.iv_read_float_loading);
		
	}
	
}
