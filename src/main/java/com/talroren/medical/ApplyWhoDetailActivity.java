/*
 * Holds a "为谁预约" detail form with relation and ID-type pickers and text fields for name, phone, ID
 * number and insurance number. initText sets default labels and copies values from userInfo when
 * that map is present. Confirming requires only a phone number and then closes the screen.
 */
package com.talroren.medical;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.baseactivity.LBFActivity;
import com.framework.util.Util;
import com.talroren.medical.tip.Tip_Shuang;

import java.util.HashMap;

/**
 * 为谁预约
 */
public class ApplyWhoDetailActivity extends LBFActivity {
    Button btnOk;
    TextView et1, et3;
    RelativeLayout rlguanxi, rltype;
    EditText etName, et2, et4, et5;
    HashMap userInfo;
    /**
     * guxi and gu are the picker choices for relation and ID type; guxiType keeps the id of the
     * chosen relation and defaults to "1".
     */
    String[] guxi = {"本人", "家人", "亲戚", "朋友"};
    String[] gu = {"身份证", "护照号"};
    String guxiType = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.who_detail);
        super.onCreate(savedInstanceState);
        Util.setTitle(mthis, "为谁预约", null);
        Util.hideInput(mthis);
        setback();
        // initText dereferences views that are assigned only in initAllControlls, so it must run
        // after that binding.
        initText();
    }

    private void initText() {
        et1.setText("本人");
        et3.setText("身份证");
        // Null entries become "". Card type "1" shows 身份证, and every other value, including a
        // missing one, shows 护照号.
        if (userInfo != null) {
            etName.setText(userInfo.get("userName") == null ? "" : userInfo.get("userName").toString());
            et2.setText(userInfo.get("phoneNumber") == null ? "" : userInfo.get("phoneNumber").toString());
            et4.setText(userInfo.get("cardNo") == null ? "" : userInfo.get("cardNo").toString());
            et5.setText(userInfo.get("medicarecardNo") == null ? "" : userInfo.get("medicarecardNo").toString());
            String cardType = userInfo.get("cardType") == null ? "" : userInfo.get("cardType").toString();
            if ("1".equals(cardType)) {
                et3.setText("身份证");
            } else {
                et3.setText("护照号");
            }
        }
    }

    @Override
    public void initAllControlls() {
        rlguanxi = (RelativeLayout) findViewById(R.id.rlguanxi);
        rltype = (RelativeLayout) findViewById(R.id.rltype);

        et1 = (TextView) findViewById(R.id.et1);
        etName = (EditText) findViewById(R.id.etName);
        et3 = (TextView) findViewById(R.id.et3);
        et2 = (EditText) findViewById(R.id.et2);
        et4 = (EditText) findViewById(R.id.et4);
        et5 = (EditText) findViewById(R.id.et5);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is the only field checked; empty name or ID fields do not block
                // confirmation.
                String s2 = et2.getText().toString();
                if ("".equals(s2)) {
                    et2.startAnimation(getAnim());
                    Util.showTip(mthis, "请输入电话");
                } else {
                    // Closes without setting a result or passing the entered values on.
                    finish();
                }

            }
        });

        rlguanxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Tip_Shuang(mthis, Util.initWho(guxi), new Tip_Shuang.OnResult() {
                    @Override
                    public void getResult(String value, String id, int m) {
                        et1.setText(value);
                        guxiType = id;
                    }
                }
                ).show();
            }
        });
        rltype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Tip_Shuang(mthis, Util.initWho(gu), new Tip_Shuang.OnResult() {

                    @Override
                    public void getResult(String value, String id, int m) {
                        // Only the label changes here; unlike the relation picker, no type id is
                        // stored.
                        et3.setText(value);
                    }
                }
                ).show();
            }
        });
    }

}
