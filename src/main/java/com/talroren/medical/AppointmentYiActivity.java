/*
 * Runs a medical appointment form in three ordered steps (service item, doctor and time slot,
 * patient), whose choices sit in the public static YiBean rather than in this activity. onResume
 * calls initAll, which re-reads the bean after each child screen returns. It treats an empty
 * string as "not chosen" and sets the flags one, two and thr. isShowView then colours the first
 * unfinished step orange. payit sends the bean as JSON only when all three flags are set, and
 * hintDialog asks before discarding a partly filled form.
 */
package com.talroren.medical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.SerializableMap;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.UserBean;
import com.talroren.medical.bean.YiBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 就医预约确认单
 * 
 */
public class AppointmentYiActivity extends LBFActivity {

	TextView tvName, tvName1, tvName_, tvName_1, tvPrice, tv1, tvLocation,
			tvUnit, tvTime, tvWho, tv2, tv3, tv_yishi, tvYishi, tvkeshi, tv4,
			tv5, tv6, tv7, tv8, tv9, tv_Time, desc;
	ImageView imgRight1, imgRight2, imgRight3;
	EditText et1;
	Button btnOk;
	ScrollView scrollview;

	public static YiBean yiBean;

	RelativeLayout rltwo, rlthr, rlone;
	/**
	 * one, two and thr mean the item, the doctor slot and the patient are chosen; four means the
	 * description box had text at the last initAll. Each is recomputed from the bean in initAll.
	 */
	boolean one = false, two = false, thr = false, four = false;
	/**
	 * Card product id seen on the previous initAll, kept so a changed service item can be detected
	 * and the doctor choice made for the old item discarded.
	 */
	String CardProdId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.yiliao);
		super.onCreate(savedInstanceState);
		// A new bean is made and cleared on every create, so the emptiness checks in initAll start
		// from a reset state.
		yiBean = new YiBean();
		yiBean.clearUp();
		setback();
		Util.setTitle(mthis, "新的就诊预约", null);
		Util.hideInput(mthis);

	}

	@Override
	public void initAllControlls() {
		tvYishi = (TextView) findViewById(R.id.tvYishi);
		tvkeshi = (TextView) findViewById(R.id.tvKeshi);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvUnit = (TextView) findViewById(R.id.tvUnit);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvWho = (TextView) findViewById(R.id.tvWho);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName1 = (TextView) findViewById(R.id.tvName1);
		tvName_ = (TextView) findViewById(R.id.tvName_);
		tvName_1 = (TextView) findViewById(R.id.tvName_1);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payit();
			}
		});
		rlthr = (RelativeLayout) findViewById(R.id.rlthr);
		// Choosing the patient is refused until a service item is chosen (one); initWho decides
		// which screen to open.
		rlthr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (one) {
					initWho();
				} else {
					Util.alertDialog(mthis, "", "请先选择服务的项目", "确定", null,
							null, null);
				}
			}
		});
		rlone = (RelativeLayout) findViewById(R.id.rlone);
		rlone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing the service item has no precondition; its result is picked up from
				// yiBean in onResume.
				Intent i = new Intent(mthis, JiuYiSetActivity.class);
				startActivity(i);
			}
		});
		rltwo = (RelativeLayout) findViewById(R.id.rltwo);
		rltwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (one) {
					// The doctor screen receives the chosen item's service product id under the
					// key "setid".
					Intent i = new Intent(mthis, YiShiActivity.class);
					i.putExtra("setid", yiBean.getServiceProdId());
					startActivityForResult(i, 1000);
				} else {
					Util.alertDialog(mthis, "", "请先选择服务的项目", "确定", null,
							null, null);
				}
			}
		});

		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);

		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		tv8 = (TextView) findViewById(R.id.tv8);
		tv9 = (TextView) findViewById(R.id.tv9);
		tv_yishi = (TextView) findViewById(R.id.tv_yishi);
		imgRight1 = (ImageView) findViewById(R.id.imgRight1);
		imgRight2 = (ImageView) findViewById(R.id.imgRight2);
		imgRight3 = (ImageView) findViewById(R.id.imgRight3);
		tv_Time = (TextView) findViewById(R.id.tv_Time);
		desc = (TextView) findViewById(R.id.desc);

		et1 = (EditText) findViewById(R.id.et1);
	}

	/**
	 * Submission needs all three steps; the description text is optional. Token and phone come
	 * from the logged-in user and are written into the bean before serialising, so the bean is
	 * changed even if the request fails.
	 */
	protected void payit() {
		if (one && two && thr) {
			yiBean.setDesc(et1.getText().toString());
			yiBean.setToken(Util.getLoginToken(mthis));
			yiBean.setPhoneNumber(Util.getUserPhone(mthis));
			String js = Util.getObjectoJson(yiBean);

			String url = UrlUtil.getServiceUrl(mthis,
					R.string.makeAppointmentCure);
			RequestParams params = new RequestParams();
			// The whole bean travels as one JSON string under the form field "data", the same
			// shape initWho uses.
			params.put("data", js);

			new NetAsync(mthis, url, params, true, NetAsync.LoadingType.SYSTEMLOADING,
					0, new OnCommentListener() {

						// A failed request is ignored here: no tip is shown and the form stays as
						// filled.
						@Override
						public void onGetCommentFail(HttpResult result,
								int errorCode) {
						}

						@Override
						public void onGetComment(HttpResult hr) {
							if (hr.getSuccess()) {
								String json = hr.getContent();
								CommonBeanResult br = Util
										.fromJson(
												json,
												new TypeReference<CommonBeanResult<HashMap>>() {
												});
								if (br != null) {
									HashMap map = (HashMap) br.getResult();
									if (map != null) {
										String mark = map.get("mark") == null ? ""
												: map.get("mark").toString()
														.trim();
										String message = map.get("message") == null ? ""
												: map.get("message").toString()
														.trim();
										// Only mark "0" counts as success; any other mark leaves
										// the user on this screen with the server message.
										if ("0".equals(mark)) {
											// On success the order details are read from the
											// single-data map, not the result map used for mark
											// and message.
											map = (HashMap) br.getSingleData();
											String createDate = map
													.get("createDate") == null ? ""
													: map.get("createDate")
															.toString();
											String s = map.get("serviceOrderNo") == null ? ""
													: map.get("serviceOrderNo")
															.toString();
											yiBean.setorderTime(createDate);
											Intent it = new Intent(mthis,
													YifinishActivity.class);
											it.putExtra("serviceOrderNo", s);
											it.putExtra("yiBean", yiBean);
											// The finish screen gets the order number and the
											// whole bean, and this screen closes so back does not
											// return to a submitted form.
											startActivity(it);
											mthis.finish();
										}
										// Runs for success and failure alike, so the server
										// message is shown even after the finish screen has been
										// opened.
										Util.showTip(mthis, message);
									}
								}
							}
						}
					});
		} else {
			Util.alertDialog(mthis, "", "请填写完全后再确认", "确定", null, null, null);
		}
	}

	/**
	 * Asks the server for the user's saved people, built from a UserBean with a fixed partner
	 * number plus the login phone and token.
	 */
	protected void initWho() {
		String whoUrl = UrlUtil
				.getServiceUrl(mthis, R.string.queryUserInfo);
		UserBean ub=new UserBean();
		ub.setPartnerNo("100");
		ub.setPhoneNumber(Util.getUserPhone(mthis));
		ub.setToken(Util.getLoginToken(mthis));
		String json = Util.getObjectoJson(ub);
		RequestParams params = new RequestParams();
		params.put("data", json);

		new NetAsync(mthis, whoUrl, params, false,
				NetAsync.LoadingType.SYSTEMLOADING, 0, new OnCommentListener() {

					@Override
					public void onGetCommentFail(HttpResult result,
							int errorCode) {

					}

					@Override
					public void onGetComment(HttpResult hr) {
						if (hr.getSuccess()) {
							String json = hr.getContent();
							CommonBeanResult br = Util
									.fromJson(
											json,
											new TypeReference<CommonBeanResult<HashMap>>() {
											});
							if (br != null) {
								HashMap map = (HashMap) br.getResult();
								if (map != null) {
									String mark = map.get("mark") == null ? ""
											: map.get("mark").toString().trim();
									if ("0".equals(mark)) {
										map = (HashMap) br.getSingleData();
										// An empty single-data map means nobody is on record yet,
										// so the user goes to the screen for adding a person.
										if (map.isEmpty()) {
											Intent i = new Intent(mthis,
													ApplyWhoActivity.class);
											startActivity(i);
										} else {
											// The HashMap is wrapped in SerializableMap so it can
											// travel in a Bundle; the flag extra is set to true on
											// this path.
											SerializableMap myMap = new SerializableMap();
											myMap.setMap(map);
											Bundle bundle = new Bundle();
											bundle.putSerializable("map", myMap);
											Intent i = new Intent(mthis,
													FamilyActivity.class);
											i.putExtras(bundle);
											i.putExtra("flag", true);
											startActivity(i);
										}
									} else {
										// A non-zero mark also opens the add-person screen, and
										// the server message is shown as a tip.
										Intent i = new Intent(mthis,
												ApplyWhoActivity.class);
										startActivity(i);
										String s = map.get("message") == null ? ""
												: map.get("message").toString()
														.trim();
										Util.showTip(mthis, s);
									}
								}
							}
						}
					}
				});
	}

	@Override
	public void onResume() {
		// Form state is rebuilt on every resume because choices arrive through the shared bean,
		// not through result intents.
		initAll();
		super.onResume();
	}

	/**
	 * Turns bean fields into flags and label text, then recolours the steps. Example: on first
	 * resume CardProdId is "" and the bean holds card "A", so the reset runs with nothing to lose.
	 * After a doctor is chosen, card is still "A" and nothing is cleared. If the user then picks
	 * card "B", the doctor fields are wiped, two becomes false, and the doctor check below also
	 * finds an empty id.
	 */
	private void initAll() {

		if (!"".equals(yiBean.getCardProdId())) {
			one = true;
			if (yiBean.getPriceToC() != null) {
				tvPrice.setText("个人支付: " + yiBean.getPriceToC() + "元");
			}
			tvName.setText(yiBean.getCardName());
			tvName1.setText(yiBean.getPoint());
			tvName_.setText(yiBean.getServiceSetName());
			tvName_1.setText(yiBean.getMod());
			tv2.setVisibility(View.GONE);
			// A different service item invalidates the doctor, hospital and slot, so both the
			// labels and the bean fields are blanked before the doctor check below runs.
			if (!CardProdId.equals(yiBean.getCardProdId())) {
				tvLocation.setText("");
				tvUnit.setText("");
				tvTime.setText("");
				tvYishi.setText("");
				tvkeshi.setText("");
				tv6.setVisibility(View.VISIBLE);
				yiBean.setCountryName("");
				yiBean.setCityName("");
				yiBean.setHospitalName("");
				yiBean.setWorkDate("");
				yiBean.setAmPm("");
				yiBean.setDoctorName("");
				yiBean.setTitle("");
				yiBean.setclinicName("");
				yiBean.setHospitalOfficeName("");
				yiBean.setDoctorSchemeId("");
				yiBean.setDoctorId("");
				two = false;
			}
			CardProdId = yiBean.getCardProdId();
		} else {
			tv2.setVisibility(View.VISIBLE);
		}

		// A non-empty doctor id marks step two as done; only then is the title shown in brackets
		// after the doctor's name.
		if (!"".equals(yiBean.getDoctorId())) {
			two = true;

			tvLocation.setText(yiBean.getCountryName() + " "
					+ yiBean.getCityName());
			tvUnit.setText(yiBean.getHospitalName());
			tvTime.setText(yiBean.getWorkDate() + " " + yiBean.getAmPm());
			tvYishi.setText(yiBean.getDoctorName() + "(" + yiBean.getTitle()
					+ ")");
			tvkeshi.setText(yiBean.getclinicName() + "  "
					+ yiBean.getHospitalOfficeName());
			tv6.setVisibility(View.GONE);
		} else {
			// Without a doctor, whatever partial location, hospital and time values exist are
			// still shown, and the hint tv6 stays visible.
			two = false;
			tv6.setVisibility(View.VISIBLE);
			tvLocation.setText(yiBean.getCountryName() + " "
					+ yiBean.getCityName());
			tvUnit.setText(yiBean.getHospitalName());
			tvTime.setText(yiBean.getWorkDate() + " " + yiBean.getAmPm());
			tvYishi.setText(yiBean.getDoctorName());
			tvkeshi.setText(yiBean.getclinicName() + "  "
					+ yiBean.getHospitalOfficeName());
		}

		// The patient counts as chosen by a non-empty relation phone, not by the name.
		if (!"".equals(yiBean.getRelationphone())) {
			thr = true;
			tvWho.setText(yiBean.getRelationName() + "("
					+ yiBean.getRelationphone() + ")");
			tv8.setVisibility(View.GONE);
		} else {
			thr = false;
			tvWho.setText("");
			tv8.setVisibility(View.VISIBLE);
		}

		// four is set here only when the box has text; it is not set back to false in this method.
		if (!"".equals(et1.getText().toString())) {
			four = true;
		}

		isShowView();
	}

	/**
	 * Highlights the first unfinished step in orange with an orange arrow and greys the steps
	 * before it. When step one is unfinished, only its own labels are touched, so the later rows
	 * keep their previous colours.
	 */
	public void isShowView() {
		if (!one) {
			tv1.setTextColor(getResources().getColor(R.color.orange_1));
			tv2.setTextColor(getResources().getColor(R.color.orange_1));
			imgRight1.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow_orange));
		} else {
			tv1.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			tv2.setTextColor(getResources().getColor(
					R.color.default_word_color_assist));
			imgRight1.setImageDrawable(getResources().getDrawable(
					R.drawable.arrow));
			// Step one done, step two not: the doctor row turns orange, and the patient row and
			// description are greyed.
			if (!two) {
				tv7.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv8.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				imgRight3.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow));

				desc.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv9.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv3.setTextColor(getResources().getColor(R.color.orange_1));
				tv4.setTextColor(getResources().getColor(R.color.orange_1));
				tv5.setTextColor(getResources().getColor(R.color.orange_1));
				tv6.setTextColor(getResources().getColor(R.color.orange_1));
				tv_yishi.setTextColor(getResources()
						.getColor(R.color.orange_1));
				tv_Time.setTextColor(getResources().getColor(R.color.orange_1));
				imgRight2.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_orange));

			} else {
				tv3.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv4.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv5.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv6.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv_yishi.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				tv_Time.setTextColor(getResources().getColor(
						R.color.default_word_color_assist));
				imgRight2.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow));
				// Steps one and two done: the patient row is orange until a patient is chosen.
				// After that, the description turns orange only while four is false.
				if (!thr) {
					tv7.setTextColor(getResources().getColor(R.color.orange_1));
					tv8.setTextColor(getResources().getColor(R.color.orange_1));
					imgRight3.setImageDrawable(getResources().getDrawable(
							R.drawable.arrow_orange));

					desc.setTextColor(getResources().getColor(
							R.color.default_word_color_assist));
					tv9.setTextColor(getResources().getColor(
							R.color.default_word_color_assist));

				} else {
					tv7.setTextColor(getResources().getColor(
							R.color.default_word_color_assist));
					tv8.setTextColor(getResources().getColor(
							R.color.default_word_color_assist));
					imgRight3.setImageDrawable(getResources().getDrawable(
							R.drawable.arrow));
					if (!four) {
						desc.setTextColor(getResources().getColor(
								R.color.orange_1));
						tv9.setTextColor(getResources().getColor(
								R.color.orange_1));
					} else {
						desc.setTextColor(getResources().getColor(
								R.color.default_word_color_assist));
						tv9.setTextColor(getResources().getColor(
								R.color.default_word_color_assist));
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The shared static bean is cleared when this screen goes away.
		yiBean.clearUp();
		super.onDestroy();
	}

	@Override
	public void setback() {
		toback = findViewById(R.id.back);
		toback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hintDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same confirmation as the title-bar back button;
		// returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hintDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void hintDialog() {
		// Leaving is confirmed only if any step is done. The positive button is labelled "否" and
		// just dismisses; the negative button "是" finishes the activity. An untouched form closes
		// at once.
		if (one || two || thr) {
			AlertDialog alertDialog = new AlertDialog.Builder(mthis)
					.setMessage("是否放弃当前的预约输入？")
					.setPositiveButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mthis.finish();
								}
							}).create();
			alertDialog.show();
		} else {
			mthis.finish();
		}
	}
}
