/*
 * Handles a withdrawal request: the user picks a bank card in ManagerBankCardActivity, types an
 * amount and a reason, then sends the request. The card comes back through onActivityResult. Its
 * JSON is kept in bankJson and its number is shown in textCardType. next() checks the card, then
 * the amount, then the reason, in that order, and calls createCashout with the logged-in user's
 * id. isLoading stops a second submit until the callback returns. On success a dialog that cannot
 * be cancelled appears, and its button finishes the activity. showDialog and withdrawals form a
 * separate six-character password dialog path.
 */
package com.calvitix.lover.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomerEditText;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalsActivity extends MyActivity{

    /**
     * Shows the picked card's "banknumber"; next() treats empty text, or text equal to no_card, as
     * no card chosen.
     */
    private TextView textCardType;//选中卡类型

    private TextView textTitle;//标题
    private TextView textHide;//标题头

    private String money;

    private EditText editMoney;//提现金额
    private EditText reason;//提现理由

    private String money_now;
    private String yuan;//元

    private String userId;

    /**
     * Label from R.string.no_address; next() compares the card label against it to detect that no
     * card has been picked yet.
     */
    private String no_card;

    /**
     * Handed to the card picker as a Serializable extra under key "list"; withdrawals() reads the
     * "id" of its first entry.
     */
    private List<JSONObject> list;//银行卡信息

    private static final int ACTIVITY_WITHDRAWALS=992;

    /**
     * Request code that onActivityResult matches to recognize the card picker's reply.
     */
    private static final int WITHDRAWALS_REQUEST_CONDE=1321;

    /**
     * Assigned only in onActivityResult, after "banknumber" was read; next() takes its "id" as the
     * card id for the request.
     */
    private JSONObject bankJson;//银行卡内容

    /**
     * Set true just before createCashout and reset in both onError and onCallback, so at most one
     * request waits for an answer.
     */
    private boolean isLoading;//申请已发出，等待回复

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主界面
        setContentView(R.layout.moneny_now_cart);
        // The layout must be set first, because initCrotrol looks up its views with findViewById.
        initCrotrol();
    }

    private void initCrotrol() {
        textTitle=(TextView)findViewById(R.id.tvTitle);
        textHide=(TextView)findViewById(R.id.tvRegister);
        editMoney=(EditText)findViewById(R.id.edit_money);
        textCardType=(TextView)findViewById(R.id.money_car);
        reason=(EditText)findViewById(R.id.get_reason);
        setData();//设置数据
    }

    private void setData(){

        // With no login map, userId stays null; a map without "id" gives the string "null" because
        // of the concatenation.
        Map<String,Object> map= LoginInfoManage.getInstance().getUserInfo();

        if(map!=null){
            userId= map.get("id")+"";
        }

        textTitle.setText("取用申请");
        textHide.setVisibility(View.GONE);//不显示
        money_now=getResources().getString(R.string.money_now);
        yuan=getResources().getString(R.string.yuan);
        no_card=getResources().getString(R.string.no_address);

        // Both run once per onCreate, after the labels above have been loaded.
        obtainCartMessage();
        getMoney();
    }

    //点击事件
    public void click(View v){
        if(v!=null){
            // Dispatches on the clicked view's id; ids not listed here do nothing.
            int id=v.getId();
            switch (id){
                case R.id.login_back://返回
                    finish();
                    break;
                case R.id.select_cart://选中银行卡
                    Intent it=new Intent(this,ManagerBankCardActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("list",(Serializable) list);
                    it.putExtras(bundle);
                    // The picker's answer comes back through onActivityResult with this request
                    // code.
                    startActivityForResult(it,WITHDRAWALS_REQUEST_CONDE);
                    break;
                case R.id.text_next://申请
                    next();
                    break;
            }
        }
    }

    private void obtainCartMessage(){
    }

    //下一步按钮
    private void next(){
        //银行卡
        String select_car=textCardType.getText().toString();
        if(select_car!=null&&select_car.length()!=0&&!select_car.equals(no_card)){
            //金额
            String money=editMoney.getText().toString();
            // The amount is scaled by 1000 and truncated, so anything under 0.001 is rejected. For
            // example, "0.5" gives 500 and passes, while "0.0004" gives 0.4, which truncates to 0
            // and fails. Text without a digit, such as a lone ".", fails too.
            if(money!=null&&money.matches(".*\\d.*")&&((int)(Float.valueOf(money)*1000)>0)){

                //提现理由
                if(reason!=null&&reason.length()!=0){

                    // The user id is read fresh from the login info here, not taken from the
                    // userId field.
                    String template_id= LoginInfoManage.getInstance().getUserInfo().get("id")+"";

                    String banknumberId=null;//银行卡id
                    try {
                        // getString throws when "id" is missing; the catch leaves banknumberId
                        // null, so the toast below asks for a card.
                        banknumberId=bankJson.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(banknumberId==null){
                        Toast.makeText(this,"请选择银行卡",Toast.LENGTH_SHORT).show();
                    }else if(!isLoading){
                        // One request at a time: a second tap before the answer sends nothing.
                        isLoading=true;

                        //提交信息
                        LoveModel.getInstance().getCashService().createCashout(template_id, reason.getText()
                                .toString().trim(), money, banknumberId, new CallbackListener() {
                            @Override
                            public void onError(String error) {
                                isLoading=false;
                                Toast.makeText(WithdrawalsActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCallback(Object o) {
                                isLoading=false;
                                JSONObject json = (JSONObject) o;
                                try {
                                    // Only a "code" equal to the string "200" counts as success.
                                    // Any other code shows the server's "errMessage", and a
                                    // missing key falls into the catch with a generic failure
                                    // toast.
                                    if (json.getString("code").equals("200")){
                                        ContextThemeWrapper theme=new ContextThemeWrapper(WithdrawalsActivity.this,R.style.holoDialog);
                                        AlertDialog.Builder builder=new AlertDialog.Builder(theme).setTitle("恋爱基金").setMessage("申请取用成功，等待对方审批").setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });

                                        // Not cancellable, so the dialog closes only through its
                                        // button, which also finishes the activity.
                                        builder.setCancelable(false);
                                        builder.show();
                                    }else {
                                        Toast.makeText(WithdrawalsActivity.this,json.getString("errMessage"),Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(WithdrawalsActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }else {
                    String input_money=getResources().getString(R.string.please_input_reason);
                    Toast.makeText(this,input_money,Toast.LENGTH_SHORT).show();
                }
            }else {
                String input_money=getResources().getString(R.string.please_input_money);
                Toast.makeText(this,input_money,Toast.LENGTH_SHORT).show();
            }
        }else {
            String select_card_type=getResources().getString(R.string.select_card_type);
            Toast.makeText(this,select_card_type,Toast.LENGTH_SHORT).show();
        }
    }

    //显示dialog
    private void showDialog(String money){
        ContextThemeWrapper wrapper=new ContextThemeWrapper(this,R.style.holoDialog);
        AlertDialog.Builder builder=new AlertDialog.Builder(wrapper);
        // The dialog has no buttons of its own; contentView supplies the amount label, a back area
        // that dismisses it, and the password field.
        final AlertDialog dialog=builder.create();
        View contentView= LayoutInflater.from(this).inflate(R.layout.dialog_withdrawals,null);

        LinearLayout linearBack=(LinearLayout)contentView.findViewById(R.id.siginClearPhone);
        TextView textMoney=(TextView)contentView.findViewById(R.id.money_end);
        final CustomerEditText editPass=(CustomerEditText)contentView.findViewById(R.id.input_password);
        textMoney.setText(money);

        dialog.setView(contentView);
        // Neither the back key nor a touch outside dismisses it; only linearBack does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        //返回
        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        editPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence!=null){
                    String textStr=charSequence.toString();
                    // Runs on every edit, so withdrawals() is called whenever the text has exactly
                    // 6 characters, for example when the sixth character is typed, and again if
                    // later edits bring it back to 6.
                    if(textStr!=null&&textStr.length()==6){
                        withdrawals(money,dialog,textStr);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void withdrawals(String money,AlertDialog dialog,String password){
        String banknumberId=null;//银行卡id

        // Takes the id of the first card in list; with a null or empty list, or a first entry
        // without "id", banknumberId stays null.
        if(list!=null&&list.size()!=0) {
            try {
                banknumberId = list.get(0).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //选择银行卡返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replies with other request codes, or cancelled picks, are ignored and keep the previous
        // selection.
        if(requestCode==WITHDRAWALS_REQUEST_CONDE){
            if(resultCode==RESULT_OK){
                if(data!=null){
                    Bundle bundle=data.getExtras();
                    if(bundle!=null){
                        String json_str=bundle.getString("bankCard");
                        JSONObject json=null;
                        try {
                            // A string that fails to parse leaves json null, so the selection
                            // stays unchanged.
                            json=new JSONObject(json_str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(json!=null){
                            String cardType=null;
                            try {
                                cardType=json.getString("banknumber");
                                // bankJson is replaced only after "banknumber" was read. If that
                                // key is missing, cardType stays null and setText(null) clears the
                                // label, so next() asks for a card again while bankJson still
                                // holds the earlier pick.
                                bankJson=json;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            textCardType.setText(cardType);
                        }
                    }
                }
            }
        }
    }

    private void getMoney(){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
