/*
 * Shows an expert-consultation form in which the user must pick a service package, then the person
 * being consulted, then type a question before posting it to the server. The two pickers are
 * separate activities started for a result, and onActivityResult copies their returned maps into
 * the screen's fields and views. sendCommitRequest checks the fields in order, builds an
 * ExpertConsultReqBean, serializes it to JSON and posts it asynchronously. On a success mark it
 * shows a dialog that closes the screen, and otherwise it shows the server's message.
 */
package com.talroren.medical;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.ExpertConsultReqBean;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 专家咨询
 */
public class ConsultExpertActivity extends LBFActivity implements View.OnClickListener
{
	/**
	 * Set from the chosen consultant's relation label ("本人"→"1", "家人"→"2", "亲戚"→"3", "朋友"→"4").
	 * Starts at "1", and any other label leaves the previous value in place.
	 */
	private String RelationId = "1";
	// 我要咨询
	private RelativeLayout name_layout;
	// 被咨询人姓名
	private TextView consultantName;
	// 被咨询人电话号码
	private TextView consultantPhone;
	// 咨询内容
	private EditText consultContent;
	// 提交
	private Button commit;
	/**
	 * Taken from the chosen package's "partnerId", or "" if it is missing. It is null until a
	 * package is chosen, but submitting is blocked until then.
	 */
	private String partnerId;
	/**
	 * Filled only from the consultant picker's result, as "" when the key is missing; it stays
	 * null if no consultant was ever picked.
	 */
	private String accountRelationId;
	private LinearLayout consult_orderInfo;
	private TextView consultContent_num;
	private RelativeLayout prod_layout;
	private TextView consultant_prodName;
	/**
	 * Stays null until the package picker returns a map; while null, both choosing a consultant
	 * and submitting only show the "choose a package" tip.
	 */
	private HashMap prodMap = null;
	private RelativeLayout topidsd;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		setContentView(R.layout.activity_expertconsultation);
		setback();
		Util.setTitle(mthis, "专家咨询", null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAllControlls()
	{
		name_layout = (RelativeLayout) findViewById(R.id.consult_name_layout);
		consultantName = (TextView) findViewById(R.id.consultant_name);
		consultantPhone = (TextView) findViewById(R.id.consultant_phone);
		consultContent = (EditText) findViewById(R.id.consult_content);
		commit = (Button) findViewById(R.id.consult_commit);
		consult_orderInfo = (LinearLayout) findViewById(R.id.consult_orderInfo);
		consultContent_num = (TextView) findViewById(R.id.consult_content_textNum);
		prod_layout = (RelativeLayout) findViewById(R.id.consult_prod_layout);
		consultant_prodName = (TextView) findViewById(R.id.consultant_prodName);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// Scrolls to the top so the form opens at its first field.
		scrollview.smoothScrollTo(0, 0);

		consult_orderInfo.setVisibility(View.GONE);

		// Pre-filled with the logged-in user's phone; a consultant picked later overwrites it with
		// that person's phone.
		consultantPhone.setText(Util.getUserPhone(mthis));

		consultContent.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
				// Runs after every edit and passes a 200-character limit to Util.checkWordNum; the
				// counter view shows the text it returns.
				consultContent_num.setText(Util.checkWordNum(mthis, consultContent, s, 200, consultContent_num));
			}
		});

		commit.setOnClickListener(this);
		name_layout.setOnClickListener(this);
		prod_layout.setOnClickListener(this);
	}

	/**
	 * Checks package, then name, then phone, then content; the first check that fails stops the
	 * submit, and a failing view plays getAnim() instead of a tip.
	 */
	public void sendCommitRequest()
	{
		if (prodMap == null)
			Util.showTip(mthis, "请选择咨询套餐");
		else
		{
			String nameStr = consultantName.getText().toString().trim();
			// Phone and content are not trimmed, so text made only of spaces passes the empty
			// checks, while the name is trimmed before it is compared with the prompt text.
			String phoneStr = consultantPhone.getText().toString();
			String contentStr = consultContent.getText().toString();
			// Blocks submitting while the name still equals the prompt; choosing a consultant
			// replaces it with "name(relation)".
			if ("选择为谁预约".equals(nameStr))
				consultantName.startAnimation(getAnim());
			else if ("".equals(phoneStr))
				consultantPhone.startAnimation(getAnim());
			else if ("".equals(contentStr))
				consultContent.startAnimation(getAnim());
			else
			{
				String cardProdId = "";
				String serviceProdIdStr = "";
				// A package map missing either id sends "" for it instead of failing.
				if (prodMap.get("cardProdId") == null)
					cardProdId = "";
				else
					cardProdId = prodMap.get("cardProdId").toString();
				if (prodMap.get("serviceProdId") == null)
					serviceProdIdStr = "";
				else
					serviceProdIdStr = prodMap.get("serviceProdId").toString();

				// 发送预约请求
				ExpertConsultReqBean ec = new ExpertConsultReqBean();
				ec.setToken(Util.getLoginToken(mthis));
				ec.setPartnerId(partnerId);
				// Always sends the login phone, not the phone shown in the form; the form field
				// only takes part in validation.
				ec.setPhoneNumber(Util.getUserPhone(mthis)); // 登录手机
				ec.setAccountRelationId(accountRelationId);
				ec.setCardProdId(cardProdId);
				ec.setServiceProdId(serviceProdIdStr);
				ec.setContent(contentStr);
				// The whole bean travels as one JSON string in the form parameter "data".
				String json = Util.getObjectoJson(ec);
				String url = UrlUtil.getServiceUrl(mthis, R.string.expertConsultation);
				RequestParams params = new RequestParams();
				params.put("data", json);
				// Network failures reach an empty callback, so the user gets no message in that
				// case.
				new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING, 0.0, new OnCommentListener()
				{
					public void onGetCommentFail(HttpResult result, int requestId)
					{

					}

					public void onGetComment(HttpResult hr)
					{
						if (hr.getSuccess())
						{
							CommonBeanResult mtr = Util.fromJson(hr.getContent(), new TypeReference<CommonBeanResult<HashMap>>() {});
							if (mtr != null)
							{
								HashMap map = (HashMap) mtr.getResult();
								String mark = "";
								// A missing "mark" becomes "1" and so falls into the error branch;
								// only a trimmed value of exactly "0" (for example " 0 ") counts
								// as success.
								if (map.get("mark") == null)
									mark = "1";
								else
									mark = map.get("mark").toString().trim();
								if ("0".equals(mark))
								{
									String message = "提交成功，我们将尽快回复您的咨询！";
									Util.systemDialog(mthis, message, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// Closes the screen only after the user dismisses the
											// success dialog.
											finish();
										}
									});
								} else
								{
									String tip = "";
									if (map.get("message") == null)
										tip = "";
									else
										tip = map.get("message").toString().trim();
									// A reply without "message" shows an empty tip.
									Util.showTip(mthis, tip);
								}
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Request code 12 is matched by the second branch of onActivityResult.
			case R.id.consult_prod_layout:
				// 选择套餐
				Intent prod = new Intent(this, ChooseServiceProdActivity.class);
				// 启动Activity同时等待数据返回
				startActivityForResult(prod, 12);

				break;
			// Request code 11 is matched by the first branch of onActivityResult; the picker opens
			// only after a package is chosen.
			case R.id.consult_name_layout:
				// 为谁预约
				if (prodMap == null)
					Util.showTip(mthis, "请选择咨询套餐");
				else
				{
					Intent it = new Intent(this, ChooseConsultantActivity.class);
					startActivityForResult(it, 11);
				}
				break;
			case R.id.consult_commit:
				sendCommitRequest();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		// A result is used only when the response code equals the request code and data is
		// present; anything else is ignored apart from the call to super.
		if (requestCode == 11 && responseCode == 11 && data != null)
		{
			HashMap map = (HashMap) data.getExtras().get("selectMap");
			if (map != null)
			{
				String name = "";
				String phone = "";
				String relationStr = "";
				if (map.get("userName") == null)
					name = "";
				else
					name = map.get("userName").toString();
				if (map.get("phone") == null)
					phone = "";
				else
					phone = map.get("phone").toString();
				if (map.get("relationId") == null)
					relationStr = "";
				else
					relationStr = map.get("relationId").toString();
				if ("本人".equals(relationStr))
					RelationId = "1";
				else if ("家人".equals(relationStr))
					RelationId = "2";
				else if ("亲戚".equals(relationStr))
					RelationId = "3";
				else if ("朋友".equals(relationStr))
					RelationId = "4";

				accountRelationId = map.get("accountRelationId") == null ? "" : map.get("accountRelationId").toString();
				// Shown as name plus relation in brackets, for example "name(本人)"; a missing name
				// or relation leaves that part empty, as in "(本人)".
				consultantName.setText(name + "(" + relationStr + ")");
				consultantPhone.setText(phone);
			}
		} else if (requestCode == 12 && responseCode == 12 && data != null)
		{
			HashMap map = (HashMap) data.getExtras().get("prodMap");
			if (map != null)
			{
				// Choosing a different package replaces the map but keeps any consultant already
				// picked.
				prodMap = map;
				String prodName = "";
				if (map.get("serviceProdName") == null)
					prodName = "";
				else
					prodName = map.get("serviceProdName").toString();
				partnerId = (map.get("partnerId") == null) ? "" : map.get("partnerId").toString();
				consultant_prodName.setText(prodName);
			}
		}

		super.onActivityResult(requestCode, responseCode, data);
	}
}
