/*
 * Confirms that cards were bound online and offers three ways on: bind more cards, go home, or
 * view personal rights. The card name and count come from intent extras and are shown together in
 * tv1.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;

public class bangka_success extends LBFActivity {
	private Button btn1,btn2;
	private TextView tv1;
	private String cardname,cardcount;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_bangka_success);
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "在线绑卡", null);
		setback();
	}

	@Override
	public void initAllControlls() {
		btn1 = (Button) this.findViewById(R.id.btnCode);
		btn2 = (Button) this.findViewById(R.id.btnMain);
		tv1 = (TextView) this.findViewById(R.id.tv1);
		cardname= this.getIntent().getStringExtra("cardName");
		cardcount = this.getIntent().getStringExtra("cardCount");
		// A count "2" and name "A" read as "2张A"; a missing extra shows as "null".
		tv1.setText(cardcount+"张"+cardname);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going on to bind more cards or going home closes this screen, while opening
				// rights from tv1 keeps it on the back stack.
				Intent i = new Intent(bangka_success.this, Online_bangka.class);
				startActivity(i);
				finish();
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(bangka_success.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent rights = new Intent(bangka_success.this,PersonalRightsActivity.class);
				startActivity(rights);
			}
		});
	}

}
