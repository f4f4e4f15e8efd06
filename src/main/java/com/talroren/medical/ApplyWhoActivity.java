/*
 * Shows the "为谁预约" screen; its confirm button opens AddConsultantActivity and closes this screen.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;

/**
 * 为谁预约
 */
public class ApplyWhoActivity extends LBFActivity {
	Button btnOk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.who);
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "为谁预约", null);
	}

	@Override
	public void initAllControlls() {

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() after starting the next screen removes this one, so Back from the form
				// skips it.
				Intent i = new Intent(mthis, AddConsultantActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

}
