/*
 * Looks up another user by mobile number and then sends them a pairing request, with an SMS invite
 * as a separate path. The search button works in two stages that share userJson: while it is null
 * a press queries getUserInfo, and a "200" reply stores the found user and the searched number,
 * shows name and avatar, and relabels the button. Once userJson is set, a press calls askRelation
 * with the stored number and the current user's id. A successful request triggers a fresh login
 * with the saved name and password before the confirmation toast and finish.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>title:寻找另一半</p>
 */
public class FindPartnerActivity extends MyActivity {

    private EditText mobileEditText;
    private ImageView userIcon;
    private TextView userName;
    private Button searchBtn, smsBtn;
    /**
     * Null until a search succeeds; a non-null value switches the search button into request mode,
     * and nothing in this class resets it, so later presses never search again.
     */
    private JSONObject userJson;
    /**
     * Captured together with userJson so later edits to the text field don't change who receives
     * the request.
     */
    private String foundMobile; // 查到的用户的手机号
    private TextView sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpartner);
        TextView title = (TextView)findViewById(R.id.tvTitle);
        mobileEditText = (EditText)findViewById(R.id.mobileEdit);
        userIcon = (ImageView)findViewById(R.id.userIcon);
        userName = (TextView)findViewById(R.id.userName);
        searchBtn = (Button)findViewById(R.id.search);
        smsBtn = (Button)findViewById(R.id.sms);
        sure = (TextView)findViewById(R.id.tvRegister);
        // The title bar's right-hand action view is hidden on this screen.
        sure.setVisibility(View.GONE);
        title.setText("另一半");
    }

    public void click(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.login_back:
                    finish();
                    break;
                case R.id.search:
                    if (userJson == null) {
                        // Copied into a final local so the callback records the number that was
                        // actually searched, even if the field changes before the reply arrives.
                        final String searchedMobile = mobileEditText.getText().toString().trim();
                        LoveModel.getInstance().getUserService().getUserInfo(searchedMobile, new CallbackListener() {
                            @Override
                            public void onError(String errorMsg) {
                            }

                            @Override
                            public void onCallback(Object object) {
                                try {
                                    JSONObject resultJson = (JSONObject) object;
                                    // Any code other than "200" shows the server's errMessage and
                                    // leaves userJson null, so the next press searches again.
                                    if (resultJson.getString("code").equals("200")) {
                                        userJson = resultJson.getJSONObject("result");
                                        foundMobile = searchedMobile;
                                        // JSONObject.get throws JSONException for an absent key,
                                        // so a missing username or headpath ends the callback in
                                        // the catch before the button label is set, though
                                        // userJson and foundMobile are already stored.
                                        if (userJson.get("username") != null) {
                                            userName.setText(userJson.getString("username"));
                                        }
                                        if (userJson.get("headpath") != null) {
                                            ImageLoaderHelper.setImageWithBigDataId(userJson.getString("headpath"), userIcon, FindPartnerActivity.this);
                                        }
                                        // The new label only signals the second stage; the click
                                        // handler itself branches on userJson, not on the label.
                                        searchBtn.setText("联接");

                                    } else {
                                        CustomToast.makeText(FindPartnerActivity.this, resultJson.getString("errMessage"), 3000).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    } else {
                        // The request goes to the user that was found, whatever the field holds now.
                        LoveModel.getInstance().getUserService().askRelation(foundMobile,  "" + LoginInfoManage.getInstance().getUserInfo().get("id"), new CallbackListener() {
                            @Override
                            public void onError(String errorMsg) {
                            }

                            @Override
                            public void onCallback(Object object) {
                                try {
                                    JSONObject resultJson = (JSONObject) object;
                                    if (resultJson.getString("code").equals("200")) {
                                        // Reads the credentials saved under the "user"
                                        // preferences; empty strings are passed when none were
                                        // stored.
                                        SharedPreferences userAccount = getSharedPreferences("user", MODE_PRIVATE);
                                        String name = userAccount.getString("name", "");
                                        String password = userAccount.getString("password", "");
                                        // The login reply's content is not checked: any onCallback
                                        // shows the sent toast and closes the screen, while
                                        // onError leaves the screen open with no message.
                                        LoveModel.getInstance().getUserService().login(name, password, new CallbackListener() {
                                            @Override
                                            public void onError(String errorMsg) {

                                            }

                                            @Override
                                            public void onCallback(Object object) {
                                                CustomToast.makeText(FindPartnerActivity.this, "请求联接已发送", 3000).show();
                                                finish();
                                            }
                                        });

                                    } else {
                                        CustomToast.makeText(FindPartnerActivity.this, resultJson.getString("errMessage"), 3000).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Both branches of the if end in break, so control never falls through to
                        // the sms case.
                        break;
                    }
                case R.id.sms:
                    // Uses the number currently typed rather than foundMobile, so an invite can be
                    // sent without a search.
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.putExtra("address", mobileEditText.getText().toString().trim());
                    mIntent.putExtra("sms_body", "我在用恋爱基金，你快去下载一个和我一起存钱，下载地址：http://download.example");
                    mIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(mIntent);
                    break;
                default:
                    break;
            }
        }
    }
}
