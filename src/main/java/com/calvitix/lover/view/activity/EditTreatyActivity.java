/*
 * Lets the user edit two amounts and a free-text list of terms, then sends them to the treaty
 * service. onCreate fills the fields in two steps: an "isRegister" extra preloads default terms
 * and marks the screen as part of sign-up, then a "json" extra, if present, overwrites the amounts
 * and text with its manprice, womanprice and content values. click checks both amounts and calls
 * setTreaty with the current user id. On success it opens MainTabActivity during sign-up and
 * otherwise closes the screen.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>title:修改恋爱条约</p>
 */
public class EditTreatyActivity extends MyActivity {

    TextView manprice, womanprice;
    EditText content;
    String userId;
    /**
     * Set once in onCreate when an "isRegister" extra string exists; read in the save callback to
     * choose between opening the main tabs and finishing.
     */
    boolean isRegister = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_treaty);

        content = (EditText)findViewById(R.id.content);
        manprice = (TextView)findViewById(R.id.manprice);
        womanprice = (TextView)findViewById(R.id.womanprice);
        ImageView red_head =(ImageView)this.findViewById(R.id.red_head);
        red_head.setAlpha(0.8f);
        // String concatenation turns the map value into text, so an absent "id" key yields the
        // text "null".
        userId =  ""+LoginInfoManage.getInstance().getUserInfo().get("id");
        // Only the presence of the extra matters and its value is ignored, so any non-null string
        // turns on sign-up mode.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("isRegister") != null) {
            isRegister = true;
            content.setText("二.周末一起打扫房间、一起布置家居，放一块小黑板，每一次开心、幸福、心有灵犀之后画正字，把所有好的都数下来。" +
                    "\n\n" +
                    "三.男方有义务每月至少一次为女方准备惊喜，女方满意后可发放［我是大爷券］，" +
                    "男方使用时女方要无条件满足男方一个愿望。");
        }
        try {
            // Runs after the register branch, so a json extra replaces the preloaded default text.
            // A parse failure or missing key is caught and logged, and fields set before the
            // failing key keep their new values.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("json") != null) {
                JSONObject json = new JSONObject(getIntent().getExtras().getString("json"));
                manprice.setText(json.getString("manprice"));
                womanprice.setText(json.getString("womanprice"));
                content.setText(json.getString("content"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void click(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.login_back:
                    finish();
                    break;
                case R.id.edit_treaty:
                    // An amount counts as missing when, after trimming, it is empty or exactly
                    // "0"; "00" or "0.0" pass this check. The break leaves the switch, so no
                    // request is sent.
                    if (manprice.getText().toString().trim().equals("") || manprice.getText().toString().trim().equals("0")) {
                        CustomToast.makeText(this, "请输入金额", 3000).show();
                        break;
                    }
                    if (womanprice.getText().toString().trim().equals("") || womanprice.getText().toString().trim().equals("0")) {
                        CustomToast.makeText(this, "请输入金额", 3000).show();
                        break;
                    }
                    // All three values are sent trimmed; the content may be empty.
                    LoveModel.getInstance().getTreatyService().setTreaty(userId, manprice.getText().toString().trim(), womanprice.getText().toString().trim(), content.getText().toString().trim(), new CallbackListener() {
                        @Override
                        public void onError(String errorMsg) {
                            CustomToast.makeText(EditTreatyActivity.this, "服务器开小差了", 3000).show();
                        }

                        @Override
                        public void onCallback(Object object) {
                            CustomToast.makeText(EditTreatyActivity.this, "恋爱条约修订成功", 3000).show();
                            // During sign-up this activity is not finished, so it stays beneath
                            // MainTabActivity in the back stack.
                            if (isRegister) {
                                Intent intentLogin = new Intent(EditTreatyActivity.this, MainTabActivity.class);
                                startActivity(intentLogin);
                            } else {
                                finish();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
