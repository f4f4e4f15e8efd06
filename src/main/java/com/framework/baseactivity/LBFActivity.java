/*
 * Runs the subclass's initAllControlls during onCreate, after BaseActivity's setup and before the
 * shake animation loads, so getAnim returns null until initAllControlls has finished.
 */
package com.framework.baseactivity;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talroren.medical.R;

public abstract class LBFActivity extends BaseActivity{
	private Animation anim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initAllControlls();
		
		anim = AnimationUtils.loadAnimation(mthis, R.anim.shake);
	}
	public Animation getAnim() {
		return anim;
	}
	public abstract void initAllControlls();	
}
