/*
 * Singleton entry point that checks the SIM before it opens KBKWebWiew. Init must come first: it
 * stores a weak reference to the activity and builds the instance and its Intent once. Show starts
 * the page only when the IMSI is at least five characters long and the provider type is 1, and
 * otherwise it shows a toast.
 */
package com.daltelix.kbk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class LeyoKBK {
	private static LeyoKBK mLeyoKBK;
	private static Intent inten;
	private static Activity mActivity;
	private static WeakReference<Activity> mActivityRef;
	
	/**
	 * The constructor reads the static mActivity, so it must be set just before construction, as
	 * Init does.
	 */
	private LeyoKBK(){
		Phone.getImsi(mActivity);
		Phone.getProvidersType(mActivity);
		inten = new Intent(mActivity,KBKWebWiew.class);
	}
	
	
	/**
	 * Every call refreshes the weak reference, but the singleton and its Intent are built only on
	 * the first call. Afterwards mActivity is cleared so no strong activity reference stays
	 * behind.
	 */
	public static void Init(Activity mActivity){
		mActivityRef = new WeakReference<Activity>(mActivity);
		if(mLeyoKBK!=null){
			
		}else{
			LeyoKBK.mActivity = mActivity;
			mLeyoKBK = new LeyoKBK();
			LeyoKBK.mActivity = null;
		} 
	}
	
	public static void Show(){
		Activity mActivity = mActivityRef == null ? null : mActivityRef.get();
		if(mActivity==null){
			Log.e("LeyoKBK", "------请先初始化SDK-----");
		}else if(Phone.getImsi(mActivity)==null||"".equals(Phone.getImsi(mActivity))||Phone.getImsi(mActivity).length()<5){
			Toast.makeText(mActivity, "请插入手机卡", Toast.LENGTH_LONG).show();
		}else if(Phone.getProvidersType(mActivity)==1){
			mActivity.startActivity(inten);
		}else{
			Toast.makeText(mActivity, "仅支持移动手机卡", Toast.LENGTH_LONG).show();
		}
		
	}
	
}
