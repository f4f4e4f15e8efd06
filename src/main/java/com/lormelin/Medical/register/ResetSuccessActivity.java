/*
 * Shows the confirmation after a password reset. One button starts LoginActivity and finishes this
 * screen; the other only shows a "not yet available" tip.
 */
package com.lormelin.Medical.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;
import com.talroren.medical.LoginActivity;
import com.talroren.medical.R;

public class ResetSuccessActivity extends LBFActivity {

	private Button loginBtn;
	private Button strollBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout, back handling and title are all set before super.onCreate runs; the buttons are
		// bound in initAllControlls.
		setContentView(R.layout.merchant_activity_resetsuccess);
		setback();
		Util.setTitle(mthis, "重置登录密码", null);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initAllControlls() {
		loginBtn = (Button) findViewById(R.id.merchant_resetsuc_loginBtn);
		strollBtn = (Button) findViewById(R.id.merchant_resetsuc_stroll);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent it = new Intent(ResetSuccessActivity.this,LoginActivity.class);
                startActivity(it);
                // Finishing removes this screen, so Back from the login screen does not come back
                // here.
                finish();
			}
		});
		
		strollBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.showTip(mthis, "该功能还未实现，敬请期待");
				
			}
		});
		
	}

}
