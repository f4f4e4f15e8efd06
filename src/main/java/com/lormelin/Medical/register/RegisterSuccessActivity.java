/*
 * Shows the screen that follows registration, with the card count taken from the launching intent,
 * and offers four ways to leave. onCreate reads the "isEnclosed" and "cardCount" string extras and
 * styles the buttons to match. initAllControlls binds the views and gives each exit its own target
 * activity. Every exit starts its target and then finishes this activity, so Back does not return
 * here.
 */
package com.lormelin.Medical.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;
import com.talroren.medical.MainActivity;
import com.talroren.medical.Online_bangka;
import com.talroren.medical.PersonInfoActivity;
import com.talroren.medical.PersonalRightsActivity;
import com.talroren.medical.R;

public class RegisterSuccessActivity extends LBFActivity {

	TextView tv, tv1, tvfix;
	Button btnCard, btnFix, btnOk;
	LinearLayout llout;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the fields used below are read after it, so
		// initAllControlls must have bound them by then.
		setContentView(R.layout.register_success);
		super.onCreate(savedInstanceState);
		setback(0);
		Util.setTitle(mthis, "注册", null);
		String isEnclosed = this.getIntent().getStringExtra("isEnclosed");
		String cardCount = this.getIntent().getStringExtra("cardCount");
		// For a cardCount of "3" the label reads "3张贵宾健康卡"; tapping the label opens
		// PersonalRightsActivity.
		tv1.setText("" + cardCount + "张贵宾健康卡");
		// When isEnclosed is "-1" the card button is removed from the layout, and btnFix takes the
		// filled background with white text, so it stands as a main action beside btnOk. Any other
		// value leaves both buttons as the layout defines them.
		if (isEnclosed.equals("-1")) {
			btnCard.setVisibility(View.GONE);
			btnFix.setBackground(getResources().getDrawable(R.drawable.layout_btn));
			btnFix.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void initAllControlls() {

		tv = (TextView) findViewById(R.id.tv);
		tv1 = (TextView) findViewById(R.id.tv1);
		tvfix = (TextView) findViewById(R.id.tvfix);
		// btnCard is bound to the view whose id is btnCode.
		btnCard = (Button) findViewById(R.id.btnCode);
		btnFix = (Button) findViewById(R.id.btnFix);
		btnOk = (Button) findViewById(R.id.btnOk);
		llout = (LinearLayout) findViewById(R.id.llout);
		btnFix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mthis, PersonInfoActivity.class);
				startActivity(i);
				finish();
			}
		});
		btnCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mthis, Online_bangka.class);
				startActivity(i);
				finish();
			}
		});
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterSuccessActivity.this, PersonalRightsActivity.class);
				startActivity(i);
				finish();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mthis, MainActivity.class);
				startActivity(i);
				finish();
			}
		});
	}
}
