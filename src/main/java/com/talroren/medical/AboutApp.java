/*
 * Shows a static about screen with a back control and the title "关于我们"; it binds no controls of
 * its own.
 */
package com.talroren.medical;

import android.os.Bundle;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;

public class AboutApp extends LBFActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_app);
		setback();
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "关于我们",null);
	}
	@Override
	public void initAllControlls() {
		
	}

}
