/*
 * Collects the cardholder details for a bank card number passed in the "cardNumber" extra: real
 * name, ID type, ID number and phone. It then creates the card on the server with createCard.
 * getList() builds the ID-type entries, each with a "posterContent" label and a "tag" flag, and
 * showDialogUserType() lets the user pick one. The pick updates the label and moves tag 1 to that
 * entry. next() validates the fields in order and stops at the first failure. Only a reply whose
 * code is "200" closes the screen.
 */
package com.calvitix.lover.view.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.adapter.UserTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//完善银行卡信息
public class WriteCardMessageActivity extends MyActivity{

    private TextView textTitle;
    private TextView textHide;

    private EditText editName;//真实姓名
    private EditText editPhoneNumber;//与银行卡绑定的电话号码
    private EditText editUserNumber;//证件号码

    /**
     * Taken from the "cardNumber" extra; it stays null when the intent carries none, and it is
     * sent as is.
     */
    private String bankNumber;//银行卡号
    /**
     * createCard receives this view's text, not a code, as the ID type.
     */
    private TextView textUserType;//证件类型

    /**
     * The five ID-type entries from getList(), shared by every dialog's adapter; "tag" 1 marks the
     * current choice.
     */
    private List<JSONObject> list;//证件类型

    private JSONObject bankCard;

    private static final int ACTIVITY_CARD_MESSAGE=949;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_car_message);
        // setContentView must come first, so that the findViewById calls in initCrotrol find the
        // inflated views.
        initCrotrol();
    }

    private void initCrotrol(){
        textTitle=(TextView)findViewById(R.id.tvTitle);
        textHide=(TextView)findViewById(R.id.tvRegister);
        editName=(EditText)findViewById(R.id.text_car_name);
        textUserType=(TextView)findViewById(R.id.text_car_paper_numbers);
        editUserNumber=(EditText)findViewById(R.id.text_car_paper_number);
        editPhoneNumber=(EditText)findViewById(R.id.text_car_phone_number);

        setData();//设置数据
    }

    private void setData(){
        textTitle.setText(R.string.write_card_messsage);
        textHide.setVisibility(View.GONE);//不显示
        try {
            list=getList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bankCard=new JSONObject();

        Intent intent=getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                // Only the card number is read from the extras; other keys are ignored.
                String cardNumber=bundle.getString("cardNumber");
                bankNumber=cardNumber;
            }
        }

    }

    //点击事件
    public void click(View v){
        if(v!=null){
            int id=v.getId();
            switch (id){
                case R.id.login_back://返回
                    finish();
                    break;
                case R.id.user_type://证件类型
                    showDialogUserType();
                    break;
                case R.id.button_next:
                    next();
                    break;
            }
        }
    }

    //显示证件类型选择框
    private void showDialogUserType(){
        ContextThemeWrapper theme=new ContextThemeWrapper(this,R.style.holoDialog);
        AlertDialog.Builder builder=new AlertDialog.Builder(theme);
        final AlertDialog dialog=builder.create();
        View content= LayoutInflater.from(this).inflate(R.layout.dialot_user_type,null);

        ListView listView=(ListView)content.findViewById(R.id.dialog_listView);

        // A new adapter is built over the same list objects each time, so tags set by an earlier
        // pick carry into the next opening.
        UserTypeAdapter adapter=new UserTypeAdapter(list,this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is ignored: tapping it neither changes the label nor closes the
                // dialog.
                if(i!=0){
                    String text="";
                    try {
                        // If "posterContent" is missing, the catch leaves text empty and the label
                        // is cleared.
                        text=list.get(i).getString("posterContent");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    textUserType.setText(text);

                    // Afterwards exactly one entry has tag 1. For example, clicking position 3
                    // sets tag 1 there and turns the default tag on position 1 to 0.
                    int size=list.size();
                    for(int j=0;j<size;j++){
                        if(j==i){
                            try {
                                list.get(j).put("tag",1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                list.get(j).put("tag",0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    dialog.dismiss();
                }
            }
        });

        dialog.setView(content);
        dialog.show();
    }

    //证件数据
    private List<JSONObject> getList() throws JSONException {
        // The order matters: position 0 (write_paper_type) can never be picked, and position 1
        // starts with tag 1 as the default choice.
        List<JSONObject> list=new ArrayList<>();

        JSONObject one=new JSONObject();

        String s_one=getResources().getString(R.string.write_paper_type);
        String s_two=getResources().getString(R.string.write_paper_types);
        String s_three=getResources().getString(R.string.write_paper_passport);
        String s_four=getResources().getString(R.string.write_paper_go_hone);
        String s_five=getResources().getString(R.string.write_paper_taiwan);

        one.put("posterContent",s_one);
        one.put("tag",0);

        JSONObject two=new JSONObject();
        two.put("posterContent",s_two);
        two.put("tag",1);

        JSONObject three=new JSONObject();
        three.put("posterContent",s_three);
        three.put("tag",0);

        JSONObject four=new JSONObject();
        four.put("posterContent",s_four);
        four.put("tag",0);

        JSONObject five=new JSONObject();
        five.put("posterContent",s_five);
        five.put("tag",0);

        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        list.add(five);

        return list;
    }

    //按钮确认
    private void next(){
        //查看真实姓名
        String stringName=editName.getText()+"";
        // Name, ID number and phone are checked in that order. The first empty one shows its toast
        // and returns, so no request is sent.
        if(stringName!=null&&stringName.length()!=0){
        }else {
            String input_user_name=getResources().getString(R.string.write_car_name);
            Toast.makeText(this,input_user_name,Toast.LENGTH_SHORT).show();
            return;
        }


        //查看证件号码
        String user_type_number=editUserNumber.getText()+"";
        if(user_type_number!=null&&user_type_number.length()!=0){
        }else {
            String input_user_number=getResources().getString(R.string.write_car_paper_number);
            Toast.makeText(this,input_user_number,Toast.LENGTH_SHORT).show();
            return;
        }

        //电话号码
        String phone_number=editPhoneNumber.getText()+"";
        if(phone_number!=null&&phone_number.length()!=0){

        }else {
            String input_phone_number=getResources().getString(R.string.write_car_phone_number);
            Toast.makeText(this,input_phone_number,Toast.LENGTH_SHORT).show();
            return;
        }

        // The phone must be 7 to 20 digits with nothing else: "1380013" passes, while "138-0013"
        // (dash) or a 21-digit number fails.
        if(!phone_number.matches("\\d{7,20}")){
            String input_phone_number=getResources().getString(R.string.phoneNumber_not_identify);
            Toast.makeText(this,input_phone_number,Toast.LENGTH_SHORT).show();
            return;
        }

        //写银行卡走请求新建接口
        String template_id=""+LoginInfoManage.getInstance().getUserInfo().get("id");

        // Sends the user id, the constant "01", the ID number, the card number, the phone, the
        // displayed type label and the name, all untrimmed.
        LoveModel.getInstance().getCashService().createCard(template_id, "01", user_type_number, bankNumber, phone_number, "" + textUserType.getText(), stringName, new CallbackListener() {
            @Override
            public void onError(String error) {
                CustomToast.makeText(WriteCardMessageActivity.this,"新建银行卡失败",3000).show();
            }

            @Override
            public void onCallback(Object o) {
                JSONObject jsonObject= (JSONObject) o;
                try {
                    // Success needs a "code" equal to the string "200". Only then does the
                    // activity finish; otherwise it stays open with the server's "errMessage"
                    // shown.
                    if(jsonObject!=null&&jsonObject.get("code").equals("200")){
                        CustomToast.makeText(WriteCardMessageActivity.this,"新建银行卡成功",3000).show();
                        finish();
                    }else {
                        CustomToast.makeText(WriteCardMessageActivity.this,jsonObject.getString("errMessage"),3000).show();
                    }
                } catch (JSONException e) {
                    // A missing "code" or "errMessage" ends up here and shows the generic failure
                    // message.
                    e.printStackTrace();
                    CustomToast.makeText(WriteCardMessageActivity.this,"新建银行卡失败",3000).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
