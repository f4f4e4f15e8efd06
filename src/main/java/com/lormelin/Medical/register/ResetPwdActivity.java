/*
 * Runs the first step of a password reset: the user enters a phone number, types the picture
 * captcha and then enters the SMS code. The captcha image loads from the verifyCode service URL,
 * which is kept in the url field and reloaded on tap. btnMa sends the phone and picture code to
 * queryCaptcha and, when the reply's mark is "0", starts a 60-second timer that locks the button.
 * btnNext sends the phone and SMS code to captchaChe and, on mark "0", opens NewPwdActivity with
 * the phone number. Both replies are read as a CommonBeanResult that wraps a map holding "mark"
 * and "message".
 */
package com.lormelin.Medical.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.application.ZApplication;
import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.R;
import com.talroren.medical.bean.CodeBean;
import com.talroren.medical.bean.YanBean;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class ResetPwdActivity extends LBFActivity {

    EditText et1, et2, et3;
    Button btnMa, btnNext;
    ImageView image;
    Bitmap btp;
    TextView tv;
    String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.register);
        super.onCreate(savedInstanceState);
        Util.setTitle(mthis, "重置登陆密码", null);
        setback();
        // The same URL is kept in the field so that each tap on the image reloads the captcha from
        // it.
        url = UrlUtil.getServiceUrl(mthis, R.string.verifyCode);
        ImageLoader.getInstance().displayImage(url, image, ZApplication.options1);
    }

    @Override
    public void initAllControlls() {
        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);
        et3 = (EditText) findViewById(R.id.et3);
        image = (ImageView) findViewById(R.id.image);
        tv = (TextView) findViewById(R.id.tv);
        // The hint asks for the login phone number; it changes once an SMS code has been sent.
        tv.setText("请输入您登录的手机号码，获取验证码");
        btnMa = (Button) findViewById(R.id.btn);
        btnNext = (Button) findViewById(R.id.btnNext);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoader.getInstance().displayImage(url, image, ZApplication.options1);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This is final because the success callback passes it on as the "phone" extra. It is
                // trimmed, as it is for the SMS request.
                final String p = et1.getText().toString().trim();
                String yan = et3.getText().toString();
                String code = et2.getText().toString();
                // Fields are checked in screen order: phone, picture code, SMS code. The first
                // empty one shakes and shows a tip, and no request is sent.
                if ("".equals(p)) {
                    et1.startAnimation(getAnim());
                    Util.showTip(mthis, "请输入电话");
                } else if ("".equals(code)) {
                    et2.startAnimation(getAnim());
                    Util.showTip(mthis, "请输入验证码");
                } else if ("".equals(yan)) {
                    et3.startAnimation(getAnim());
                    Util.showTip(mthis, "请输入验证码");
                } else {
                    // This local url shadows the field, so the captcha image address stays the
                    // same.
                    String url = UrlUtil.getServiceUrl(mthis, R.string.captchaChe);
                    CodeBean cb = new CodeBean();
                    // The captcha sent here is the SMS code from et3, together with the trimmed
                    // phone number.
                    cb.setCaptcha(yan);
                    cb.setPhoneNumber(p);
                    cb.setPlatformNo("100");
                    String json = Util.getObjectoJson(cb);
                    RequestParams params = new RequestParams();
                    // The bean's JSON goes as a single form parameter named data; the SMS request
                    // uses the same shape.
                    params.put("data", json);
                    new NetAsync(mthis, url, params, false, NetAsync.LoadingType.PAGELOADING, 0.0,
                            new OnCommentListener() {
                                @Override
                                public void onGetComment(HttpResult hr) {
                                    if (hr.getSuccess()) {
                                        CommonBeanResult<HashMap> mtr = Util.fromJson(hr.getContent(),
                                                new TypeReference<CommonBeanResult<HashMap>>() {
                                                });
                                        // An unsuccessful result, a null parse result or the
                                        // failure callback all end without a message, and the user
                                        // stays on this screen.
                                        if (mtr != null) {
                                            HashMap map = (HashMap) mtr.getResult();
                                            String mark = "";
                                            String message = "";
                                            // A missing mark counts as "1", so only a mark that
                                            // reads "0" passes. An Integer 0 matches because
                                            // toString gives "0", and " 0 " matches after
                                            // trimming.
                                            if (map.get("mark") == null) {
                                                mark = "1";
                                            } else {
                                                mark = map.get("mark").toString().trim();
                                            }
                                            // A missing message leaves the tip text empty.
                                            if (map.get("message") == null) {
                                                message = "";
                                            } else {
                                                message = map.get("message").toString().trim();
                                            }
                                            if ("0".equals(mark)) {
                                                // Success passes the trimmed phone as "phone" and
                                                // finishes this screen, so Back from the next step
                                                // skips it.
                                                Intent i = new Intent(mthis, NewPwdActivity.class);
                                                i.putExtra("phone", p);
                                                startActivity(i);
                                                finish();

                                            } else {
                                                // Any other mark shows the server's message as a
                                                // tip.
                                                Util.showTip(mthis, message);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onGetCommentFail(HttpResult result, int error) {

                                }
                            });
                }
            }
        });
        btnMa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String et = et1.getText().toString().trim();
                String code = et2.getText().toString().trim();
                // Sending an SMS code needs both the phone and the picture code. An empty one
                // shakes its field, but no tip is shown here.
                if ("".equals(et)) {
                    et1.startAnimation(getAnim());
                } else if ("".equals(code)) {
                    et2.startAnimation(getAnim());
                } else {
                    String url = UrlUtil.getServiceUrl(mthis, R.string.queryCaptcha);
                    YanBean yb = new YanBean();
                    // The code type "2" and platform "100" are sent as fixed strings; the platform
                    // value is the same one the check request uses.
                    yb.setBizVerifyCodeType("2");
                    yb.setPlatformNo("100");
                    yb.setPhoneNumber(et);
                    yb.setCode(code);
                    String json = Util.getObjectoJson(yb);
                    RequestParams params = new RequestParams();
                    params.put("data", json);
                    new NetAsync(mthis, url, params, false, NetAsync.LoadingType.PAGELOADING, 0.0,
                            new OnCommentListener() {

                                @Override
                                public void onGetComment(HttpResult hr) {
                                    if (hr.getSuccess()) {
                                        CommonBeanResult<HashMap> mtr = Util.fromJson(
                                                hr.getContent(),
                                                new TypeReference<CommonBeanResult<HashMap>>() {
                                                });
                                        if (mtr != null) {
                                            // The reply is parsed the same way as in the check
                                            // request, so a missing mark counts as failure.
                                            HashMap map = (HashMap) mtr.getResult();
                                            String mark = "";
                                            String message = "";
                                            if (map.get("mark") == null) {
                                                mark = "1";
                                            } else {
                                                mark = map.get("mark").toString().trim();
                                            }
                                            if (map.get("message") == null) {
                                                message = "";
                                            } else {
                                                message = map.get("message").toString().trim();
                                            }
                                            // Only mark "0" updates the hint and starts the
                                            // countdown. Any other reply leaves the button active
                                            // and shows no message.
                                            if ("0".equals(mark)) {
                                                tv.setText("短信验证码已发送至您的手机，请注意查收");
                                                timer.start();

                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onGetCommentFail(HttpResult result, int error) {

                                }
                            });
                }
            }
        });
    }

    // Locks the resend button for 60 seconds and shows the remaining time
    @SuppressLint("NewApi")
    public CountDownTimer timer = new CountDownTimer(60 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Locking is reapplied on every tick and the label is rebuilt each time. For example,
            // 45300 ms left gives "重新发送(45)", because the division drops the fraction.
            btnMa.setClickable(false);
            btnMa.setBackground(getResources().getDrawable(R.drawable.btn_gray));
            btnMa.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            // The span colours the whole label red, from index 0 to its length, and is then set
            // back as the button text.
            Spannable span = new SpannableString(btnMa.getText().toString());
            span.setSpan(new ForegroundColorSpan(Color.RED), 0, span.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            btnMa.setText(span);
            btnMa.setTextSize(14);
        }

        @Override
        public void onFinish() {
            // Finishing restores the plain label, the normal size and background, and makes the
            // button clickable so a new code can be requested.
            btnMa.setText("重新发送");
            btnMa.setTextSize(16);
            btnMa.setBackground(getResources().getDrawable(R.drawable.btn_nomal));
            btnMa.setClickable(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, so the timer does not keep updating the button of a
        // destroyed activity.
        timer.cancel();
        super.onDestroy();
    }

}
