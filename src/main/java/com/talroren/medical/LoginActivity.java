/*
 * Signs a user in: the two fields are pre-filled from stored values, and the login button checks
 * them, posts them as JSON to the login service, and on a success mark stores the returned profile
 * and token in preferences before closing. The screen also hands off to the reset-password and
 * registration screens, closing itself in both cases. When opened with the isneedback extra, a
 * successful login runs the shared Util.iLoginCallBack before finishing.
 */
package com.talroren.medical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.CommonBeanResult;
import com.framework.util.HttpResult;
import com.framework.util.NetAsync;
import com.framework.util.OnCommentListener;
import com.framework.util.UrlUtil;
import com.framework.util.Util;
import com.talroren.medical.bean.LoginBean;
import com.loopj.android.http.RequestParams;
import com.lormelin.Medical.register.RegisterActivity;
import com.lormelin.Medical.register.ResetPwdActivity;

import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

public class LoginActivity extends LBFActivity {

    EditText et1, et2;
    TextView tvForget;
    Button btn, btnRegister;
    ImageView image;

    /**
     * Read from the isneedback intent extra in onCreate and defaults to false, in which case a
     * successful login just finishes the screen.
     */
    boolean isneedback = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login);
        super.onCreate(savedInstanceState);
        Util.setTitle(mthis, "登录", null);

        isneedback = getIntent().getBooleanExtra("isneedback", false);

    }

    @Override
    public void initAllControlls() {
        setback();

        et1 = (EditText) findViewById(R.id.et1);
        et2 = (EditText) findViewById(R.id.et2);

        // Pre-fills phone and password from the values Util returns, so a returning user can
        // submit without typing.
        et1.setText(Util.getUserPhone(mthis));
        et2.setText(Util.getPassWord(mthis));

        tvForget = (TextView) findViewById(R.id.tvForget);
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mthis, ResetPwdActivity.class);
                startActivity(i);

                // Finishing removes the login screen from the back stack, so backing out of the
                // reset screen does not return here.
                finish();
            }
        });

        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mthis, RegisterActivity.class);
                startActivity(i);

                // Same hand-off as the reset link: registration replaces this screen rather than
                // stacking on top of it.
                finish();
            }
        });

        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty.
                String name = et1.getText().toString().trim();
                String pass = et2.getText().toString().trim();

                // The phone is checked first, so when both fields are empty only et1 plays the
                // getAnim animation, and no request is sent in either case.
                if ("".equals(name)) {
                    et1.startAnimation(getAnim());
                } else if ("".equals(pass)) {
                    et2.startAnimation(getAnim());
                } else {
                    LoginBean lb = new LoginBean();
                    lb.setPhoneNumber(name);
                    lb.setPassword(pass);
                    lb.setPlatformNo("100");

                    // The bean is serialized to JSON and sent as the single form parameter "data"
                    // to the URL built from the R.string.login resource.
                    String json = Util.getObjectoJson(lb);
                    final String url = UrlUtil.getServiceUrl(mthis, R.string.login);
                    RequestParams params = new RequestParams();
                    params.put("data", json);
                    new NetAsync(mthis, url, params, false, NetAsync.LoadingType.SYSTEMLOADING,
                            0, new OnCommentListener() {
                        @Override
                        public void onGetComment(HttpResult hr) {
                            // Only a successful HTTP result is examined; a non-success result or a
                            // body that parses to null ends here without any tip.
                            if (hr.getSuccess()) {
                                CommonBeanResult mtr = Util.fromJson(hr.getContent(),
                                        new TypeReference<CommonBeanResult<HashMap>>() {
                                        });
                                if (mtr != null) {
                                    HashMap map = (HashMap) mtr.getResult();
                                    // A missing mark defaults to "1", so only an explicit "0"
                                    // counts as success; for example, a mark of " 0 " trims to "0"
                                    // and succeeds.
                                    String mark = map.get("mark") == null ? "1" : map
                                            .get("mark").toString().trim();
                                    String message = map.get("message") == null ? "" : map
                                            .get("message").toString().trim();
                                    if ("0".equals(mark)) {
                                        // On success the profile comes from the single-data map,
                                        // not the result map; each missing field becomes an empty
                                        // string.
                                        map = (HashMap) mtr.getSingleData();
                                        String userName = map.get("name") == null ? "" : map
                                                .get("name").toString();
                                        String phoneNumber = map.get("phoneNumber") == null ? ""
                                                : map.get("phoneNumber").toString();
                                        String platformId = map.get("platformId") == null ? "" : map
                                                .get("platformId").toString();
                                        String pictureUrl = map.get("pictureUrl") == null ? "" : map
                                                .get("pictureUrl").toString();
                                        String token = map.get("token") == null ? "" : map
                                                .get("token").toString();

                                        // isEnclosed alone defaults to "-1" rather than an empty
                                        // string when absent.
                                        String isEnclosed = map.get("isEnclosed") == null ? "-1"
                                                : map.get("isEnclosed").toString();

                                        Util.writePreferences(mthis, "isEnclosed", isEnclosed);

                                        // The saved password is the trimmed text the user typed,
                                        // while name, phone, picture, platform and token come from
                                        // the server response, and islogin is set to true.
                                        Util.writePreferences(mthis, "password", pass);
                                        Util.writePreferences(mthis, "username", userName);
                                        Util.writePreferences(mthis, "userphone", phoneNumber);
                                        Util.writePreferences(mthis, "userheader", pictureUrl);
                                        Util.writePreferences(mthis, "platformId", platformId);
                                        Util.writePreferences(mthis, "islogin", true);
                                        Util.writePreferences(mthis, "token", token);

                                        Util.showTip(mthis, message);
                                        // With isneedback set, the screen finishes only after
                                        // running Util.iLoginCallBack; if that callback is null,
                                        // the login screen stays open.
                                        if (isneedback) {
                                            if (Util.iLoginCallBack != null) {
                                                Util.iLoginCallBack.OnLogin();
                                                finish();
                                            }
                                        } else {
                                            finish();
                                        }

                                    } else {
                                        // A non-zero mark shows the server's message, which may be
                                        // empty, and keeps the screen open for another attempt.
                                        Util.showTip(mthis, message);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onGetCommentFail(HttpResult hr, int type) {

                        }
                    });

                }
            }
        });
    }
}
