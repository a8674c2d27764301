/*
 * Lists the logged-in user's bank cards from the cash service and hands the tapped card back to
 * the caller as a result. The list is reloaded by refresh, which runs from setData inside
 * initCrotrol, again right after it in onCreate, and on each onResume, so cards added in
 * AddBankCardActivity appear on return. A tap returns the card's JSON text under "bankCard" with
 * RESULT_OK and closes the screen.
 */
package com.calvitix.lover.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.Fragment.MesssageListView;
import com.calvitix.lover.view.adapter.ManagerBankCardAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerBankCardActivity extends MyActivity {
    private ManagerBankCardAdapter adapter;
    private MesssageListView listView;
    /**
     * Replaced on each refresh response and null until the first one arrives, which the item click
     * checks.
     */
    private List<JSONObject> list;
    private static final int ACTIVITY_MANAGER_BANK_CARD = 908;
    //抬头
    private TextView textHide, textTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_bank_card);
        // Must run first: it creates the adapter that refresh's callback fills.
        initCrotrol();
        refresh();
    }

    public void refresh() {
        Map<String, Object> userInfo = LoginInfoManage.getInstance().getUserInfo();
        // getUserInfo must return a map here; a missing "id" becomes the text "null".
        String userId = userInfo.get("id")+"";
        LoveModel.getInstance().getCashService().getAllCardByUserId(userId, new CallbackListener() {
            @Override
            public void onError(String result) {
                Toast.makeText(ManagerBankCardActivity.this, result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object result) {
                JSONObject json = (JSONObject) result;
                JSONArray array = new JSONArray();
                try {
                    // A missing "result" key throws and is caught, leaving the array empty so the
                    // list shows no cards.
                    if(json.getJSONArray("result") != null) {
                        array = json.getJSONArray("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list = new ArrayList<>();
                for(int i = 0; i < array.length(); i++) {
                    try {
                        // An entry that is not a JSON object is skipped with a stack trace instead
                        // of dropping the whole list.
                        list.add(array.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.setData(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //初始化控件
    private void initCrotrol() {
        textHide = (TextView) findViewById(R.id.tvRegister);
        textTitle = (TextView) findViewById(R.id.tvTitle);
        listView = (com.calvitix.lover.view.Fragment.MesssageListView) findViewById(R.id.manager_bank_listview);
        // Starts with no data until the first refresh response.
        adapter = new ManagerBankCardAdapter(null, this);
        listView.setAdapter(adapter);
        setData();
        listView.setOnItemClickListener(new OnItemClickListView());
    }

    private void setData() {
        textHide.setVisibility(View.GONE);
        textTitle.setText(R.string.banking_cart);
        refresh();
    }

    public void click(View v) {
        if (v != null) {
            int key = v.getId();
            switch (key) {
                case R.id.login_back:
                    finish();
                    break;
                case R.id.manager_add_bank_card:
                    //添加银行卡
                    Intent intent = new Intent(ManagerBankCardActivity.this, AddBankCardActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private final class OnItemClickListView implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position equal to list.size() is ignored, e.g. with 3 cards a tap at position 3
            // does nothing.
            if(list != null && list.size() != position) {
                Intent intent=new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("bankCard", list.get(position).toString());
                intent.putExtras(bundle);
                // The caller receives the selected card's full JSON text and has to parse it back.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
}
