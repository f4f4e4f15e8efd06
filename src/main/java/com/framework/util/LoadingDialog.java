/*
 * Loading dialog built from the dialog_loading layout, showing a message and an image whose
 * animation the caller starts and stops. Both message constructors inflate the layout through
 * initDialog, centre the window at 0.7 alpha, and let the back key cancel it but not touches
 * outside.
 */
package com.framework.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroren.medical.R;

public class LoadingDialog extends Dialog {
	
	ImageView img ;
	Animation animation;
	TextView tv ;
	/**
	 * Leaves tv, img and animation unset; setMessage and the animation methods need one of the two
	 * constructors below.
	 */
	public LoadingDialog(Context context){
		super(context);
	}
	
	public LoadingDialog(Context context , String txt) {
		super(context, R.style.dialog);
		View win = initDialog(context);
		tv = (TextView)win.findViewById(R.id.dialog_txt);
		tv.setText(txt);
	}

	public LoadingDialog(Context context , int txt) {
		super(context, R.style.dialog);
		View win = initDialog(context);
		tv = (TextView)win.findViewById(R.id.dialog_txt);
		tv.setText(txt);
		
	}
	
	public void setMessage(int txt){
		tv.setText(txt);
	}
	
	public void setMessage(String txt){
		tv.setText(txt);
	}

	/**
	 * Must run before tv is looked up, since it sets the content view; it also loads the animation
	 * that startLoadingAnimation plays, and returns the inflated root so the constructors can find
	 * the text view.
	 */
	private View initDialog(Context context){
		View window = null;
		LayoutInflater factory = LayoutInflater.from(context);
		window = factory.inflate(R.layout.dialog_loading, null);
		img =  (ImageView)window.findViewById(R.id.dialog_loading_img);
		animation = AnimationUtils.loadAnimation(context, R.anim.loading);
		setContentView(window);
		//获取对话框当前的参数值
		Window win = getWindow();
		WindowManager.LayoutParams p = win.getAttributes();   
		p.gravity = Gravity.CENTER; 
		// Alpha applies to the whole dialog window, making it partly see-through.
		p.alpha = 0.7f;
		win.setAttributes(p);
		setCanceledOnTouchOutside(false);
		// The back key may dismiss the dialog; NetAsync's dismiss listener then cancels its
		// request.
		setCancelable(true);
		return window;
	}

	public void stopLoadingAnimation() {
		img.clearAnimation();
	}
	
	public void startLoadingAnimation(){
		img.startAnimation(animation);
	}


}
