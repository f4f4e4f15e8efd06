/*
 * Shows the user's personal center: a header that shows either the stored name and phone or a
 * one-key login prompt, depending on the saved "islogin" flag, plus entry rows that open other
 * screens. initAllControlls binds the views and listeners, and initData draws the login state.
 * initData runs again from onResume and after logout. onClick routes each tapped row by view id
 * and passes most of them through Util.isLogin, so the target screen is started only from its
 * OnLogin callback. Logging out blanks the stored credentials and redraws the page in place.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.controlls.CircleImageView;
import com.framework.util.ILoginCallBack;
import com.framework.util.Util;

/**
 * 个人中心页面
 */
public class PersonalCenterActivity extends LBFActivity implements
		View.OnClickListener {
	private CircleImageView userIcon;
	/**
	 * Entry rows of the page; each is found in initAllControlls and routed by its view id in
	 * onClick.
	 */
	private RelativeLayout healthecenter,appointmentManage, commonManage,personal_user,Rights, bangka, bankCard, aboutAPP,
			expertConsultant;
	private LinearLayout userlogined;
	private TextView username;
	private TextView userTel;
	/**
	 * Read once in onCreate; only the value "0" makes the card-binding row visible.
	 */
	private String isEnclosed;
	private Button exitLogin;
	private TextView onekeylogin;

	private ScrollView personal_scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personalcenter);
		setback();
		super.onCreate(savedInstanceState);
		Util.setTitle(mthis, "个人中心", null);

		// bangka is assigned only in initAllControlls, so that binding must already have run by
		// this line; for any value other than "0" the row keeps the visibility given by the
		// layout.
		isEnclosed = Util.getisEnclosed(mthis);
		if(isEnclosed.equals("0"))
		{
			bangka.setVisibility(View.VISIBLE);
		}
	}



	@Override
	public void initAllControlls() {
		userIcon = (CircleImageView) findViewById(R.id.personal_userIcon);
		onekeylogin=(TextView) findViewById(R.id.onekeylogin);
		personal_user=(RelativeLayout)findViewById(R.id.personal_user);
		Rights=(RelativeLayout)findViewById(R.id.personal_Rights);
		bangka = (RelativeLayout) findViewById(R.id.personal_bangka);
		appointmentManage=(RelativeLayout)findViewById(R.id.appointmentManage);
		commonManage = (RelativeLayout) findViewById(R.id.commonManage);
		healthecenter=(RelativeLayout)findViewById(R.id.healthecenter);
		bankCard = (RelativeLayout) findViewById(R.id.personal_bankcard);
		aboutAPP = (RelativeLayout) findViewById(R.id.aboutAPP);
		userlogined = (LinearLayout) findViewById(R.id.personal_userlogined);
		username = (TextView) findViewById(R.id.personal_userName);
		userTel = (TextView) findViewById(R.id.personal_userTel);
		expertConsultant = (RelativeLayout) findViewById(R.id.personal_expertConsultant);
		exitLogin = (Button) findViewById(R.id.exitLogin);
		personal_scroll = (ScrollView) findViewById(R.id.personal_scroll);
		// initData uses userlogined, onekeylogin, username and userTel, so it is called only after
		// all the lookups above.
		initData();
		//绑定监听器 
		personal_user.setOnClickListener(this);
		bangka.setOnClickListener(this);	
		//个人权益
		Rights.setOnClickListener(this);
		appointmentManage.setOnClickListener(this);
		commonManage.setOnClickListener(this);
		healthecenter.setOnClickListener(this);
		bankCard.setOnClickListener(this);
		aboutAPP.setOnClickListener(this);
		expertConsultant.setOnClickListener(this);
		exitLogin.setOnClickListener(this);
	}

	/**
	 * Reads "islogin" (false when absent) and shows either the name and phone block or the one-key
	 * login text while hiding the other, so exactly one of the two is visible after each call.
	 */
	private void initData() {
		boolean isLoggedIn = Util.readPreferencesBoolean(mthis, "islogin", false);
		if (isLoggedIn) {
			userlogined.setVisibility(View.VISIBLE);
			onekeylogin.setVisibility(View.GONE);
			username.setText(Util.getUserName(mthis));
			userTel.setText(Util.getUserPhone(mthis));
		} else {
			userlogined.setVisibility(View.GONE);
			onekeylogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Running initData again here redraws the header when the user comes back, for example
		// after logging in from another screen.
		initData();
		super.onResume();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_user:
			boolean isLoggedIn = Util.readPreferencesBoolean(mthis, "islogin", false);
			if (isLoggedIn) {
				Intent info = new Intent(this, PersonInfoActivity.class);
				this.startActivity(info);
			} else {
				// 到登录页面
				// Logged-out users go to login with isneedback set, and this page finishes instead
				// of staying on the back stack; the login opens it again.
				Util.isLogin(mthis, new ILoginCallBack() {
					@Override
					public void OnLogin() {
						PersonalCenterActivity.this.startActivity(new Intent(PersonalCenterActivity.this, PersonalCenterActivity.class));
					}
				});
				finish();
			}
			
			break;
			//个人权益
		case R.id.personal_Rights:
		// As in the cases below, the screen is started only inside OnLogin, so Util.isLogin
		// decides whether and when it opens.
		Util.isLogin(mthis, new ILoginCallBack() {
			@Override
			public void OnLogin() {
				Intent Rights = new Intent(PersonalCenterActivity.this, PersonalRightsActivity.class);
				PersonalCenterActivity.this.startActivity(Rights);
			}
		});
			break;
		case R.id.personal_bangka:
			Util.isLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					Intent bangka = new Intent(PersonalCenterActivity.this, Online_bangka.class);
					PersonalCenterActivity.this.startActivity(bangka);
				}
			});
			break;
			
		case R.id.personal_expertConsultant:
			Util.isLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					Intent consultant = new Intent(PersonalCenterActivity.this, ConsultExpertActivity.class);
					PersonalCenterActivity.this.startActivity(consultant);
				}
			});
			break;
		case R.id.appointmentManage:
			Util.isLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					Intent appoint = new Intent(PersonalCenterActivity.this, AppointmentManageActivity.class);
					PersonalCenterActivity.this.startActivity(appoint);
				}
			});
			break;
		case R.id.commonManage:
			Util.isLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					Intent it = new Intent(PersonalCenterActivity.this, CommonUserManageActivity.class);
					PersonalCenterActivity.this.startActivity(it);
				}
			});
			break;
		case R.id.healthecenter:
			Util.isLogin(mthis, new ILoginCallBack() {
				@Override
				public void OnLogin() {
					Intent it = new Intent(PersonalCenterActivity.this, HealtheCenter.class);
					PersonalCenterActivity.this.startActivity(it);
				}
			});
			break;
		case R.id.aboutAPP:
			// The about page opens without any login check.
			Intent about = new Intent(this, AboutApp.class);
			startActivity(about);
			break;
		case R.id.exitLogin:
			// Credentials are overwritten with empty strings rather than removed; islogin is
			// written as false before initData, so that call reads the logged-out state and hides
			// the name and phone block.
			Util.writePreferences(mthis, "username", "");
			Util.writePreferences(mthis, "userphone", "");
			Util.writePreferences(mthis, "userheader", "");
			Util.writePreferences(mthis, "password", "");
			Util.writePreferences(mthis, "token", "");
			Util.writePreferences(mthis, "islogin", false);
			initData();
			if (personal_scroll != null) {
				// Returns the scroll view to its top after the header layout has changed.
				personal_scroll.scrollTo(0, 0);
			}
			
			break;
		}
	}

}
