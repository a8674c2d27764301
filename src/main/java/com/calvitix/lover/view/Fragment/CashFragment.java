/*
 * Shows the couple's shared fund: total balance, daily amount per person, a calendar, a target
 * list, and buttons that open the withdraw, agree, target and treaty screens. The inflated root
 * view is cached across onCreateView calls, and onResume reloads the balances and targets each
 * time the page appears. A deposit runs in stages. doCreateCashIn asks for an amount and creates a
 * server record in cashin. goPay then starts a WeChat or Alipay charge through BCPay. bcCallback
 * confirms a paid deposit with the server, logs in again to reload user info, and redraws the
 * balances.
 */
package com.calvitix.lover.view.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.calvitix.lover.R;
import com.calvitix.lover.common.ChildListView;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CustomDialog;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.common.util.MessageUtil;
import com.calvitix.lover.common.util.calendar.ExtendedCalendarView;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.AgreeActivity;
import com.calvitix.lover.view.activity.BreakActivity;
import com.calvitix.lover.view.activity.MainTabActivity;
import com.calvitix.lover.view.activity.TargetActivity;
import com.calvitix.lover.view.activity.TreatyDetailActivity;
import com.calvitix.lover.view.activity.WithdrawalsActivity;
import com.calvitix.lover.view.adapter.TargetAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in view fields filled once in onCreateView. The cashin field carries the
 * deposit record from doCreateCashIn through goPay to bcCallback.
 */
public class CashFragment extends Fragment {

    /**
     * Root layout, inflated on the first onCreateView and returned again on later calls so the
     * screen is not rebuilt each time the fragment is shown.
     */
    private View view;
    TextView tvBadgeView;
    TextView price;
    TextView day_price;
    ChildListView listView;
    PopupWindow popup;
    Button cashoutBtn;
    Button targetBtn;
    Button agreeBtn;
    Button treatyBtn;
    TargetAdapter adapter;
    /**
     * Last target list applied to the adapter. refreshTarget compares each new response against it
     * before touching the adapter.
     */
    public List<JSONObject> list = new ArrayList<JSONObject>();
    ExtendedCalendarView calendar;
    CustomDialog dialog;
    EditText priceEditText;
    /**
     * Optional link to the hosting tab activity. It is checked for null before showYouWin is
     * called after a paid deposit.
     */
    public MainTabActivity tabActivity;
    private PopupWindow photoPopupWindow = null;
    private LinearLayout btnPickPhoto, btnTakePhoto, popBtnCancle;
    private LinearLayout llPopupWindow;
    private ScrollView scrollView;

    /**
     * Deposit record returned by createCashIn. goPay reads its "orderno" as the bill number, and
     * bcCallback sends its "id" back to the server once payment succeeds.
     */
    JSONObject cashin;
    /**
     * Current user id sent with the target request. It keeps its previous value (null at first)
     * when user info has no "id" entry.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set in both branches below, so the method returns either the new layout or the cached
        // one detached from its old parent.
        View returnView = null;
        // Without an inflater nothing can be built, and the fragment gets no view.
        if (inflater == null) {
            return null;
        }

        if (view == null) {
            view = inflater.inflate(R.layout.activity_cash, null);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            listView = (ChildListView) view.findViewById(R.id.listview);
            // The adapter starts empty and refreshTarget fills it when the server answers.
            // backgroundWhite must be set before the list is shown.
            adapter = new TargetAdapter(new ArrayList<JSONObject>(), getActivity());
            adapter.backgroundWhite = true;
            listView.setAdapter(adapter);

            // Started as soon as the list has its adapter, so targets can load while the rest of
            // the layout is set up.
            refreshTarget();

            calendar = (ExtendedCalendarView) view.findViewById(R.id.calendar);

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) calendar.getLayoutParams();
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            // Screen width in pixels. The calendar and the four icon buttons are sized as
            // fractions of it.
            int width = wm.getDefaultDisplay().getWidth();
            // The calendar takes four fifths of the screen width, e.g. 1080 px gives 864 px.
            linearParams.width = width * 4 / 5;
            calendar.setLayoutParams(linearParams);
            // Back reference so the calendar view can reach this fragment.
            calendar.cashFragment = this;

            price = (TextView) view.findViewById(R.id.price);
            day_price = (TextView) view.findViewById(R.id.day_price);
            tvBadgeView = (TextView) view.findViewById(R.id.tvBadgeView);

            // Each icon button is made square at one fifth of the screen width, e.g. 1080 px gives
            // 216 x 216 px.
            Button cashoutBtn = (Button) view.findViewById(R.id.cashouticon);
            Button targetBtn = (Button) view.findViewById(R.id.targeticon);
            Button agreeBtn = (Button) view.findViewById(R.id.agreeicon);
            Button treatyBtn = (Button) view.findViewById(R.id.treatyicon);
            LinearLayout.LayoutParams cashoutLinearParams = (LinearLayout.LayoutParams) cashoutBtn.getLayoutParams();
            cashoutLinearParams.height = width / 5;
            cashoutLinearParams.width = width / 5;
            cashoutBtn.setLayoutParams(cashoutLinearParams);

            LinearLayout.LayoutParams targetLinearParams = (LinearLayout.LayoutParams) targetBtn.getLayoutParams();
            targetLinearParams.height = width / 5;
            targetLinearParams.width = width / 5;
            targetBtn.setLayoutParams(targetLinearParams);

            // Cast to RelativeLayout params because this button's parent is a RelativeLayout,
            // unlike the other three.
            RelativeLayout.LayoutParams agreeLinearParams = (RelativeLayout.LayoutParams) agreeBtn.getLayoutParams();
            agreeLinearParams.height = width / 5;
            agreeLinearParams.width = width / 5;
            agreeBtn.setLayoutParams(agreeLinearParams);

            LinearLayout.LayoutParams treatyLinearParams = (LinearLayout.LayoutParams) treatyBtn.getLayoutParams();
            treatyLinearParams.height = width / 5;
            treatyLinearParams.width = width / 5;
            treatyBtn.setLayoutParams(treatyLinearParams);

            // Each icon only starts its activity. Nothing is passed in the Intent, so the target
            // screen must load its own data.
            cashoutBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intentGet = new Intent(getActivity(), WithdrawalsActivity.class);
                    startActivity(intentGet);
                }
            });

            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intentAgree = new Intent(getActivity(), AgreeActivity.class);
                    startActivity(intentAgree);
                }
            });

            targetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intentTarget = new Intent(getActivity(), TargetActivity.class);
                    startActivity(intentTarget);
                }
            });

            treatyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intentTreaty = new Intent(getActivity(), TreatyDetailActivity.class);
                    startActivity(intentTreaty);

                }
            });


            returnView = view;

        } else {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            returnView = view;
        }

        // 返回得到的view，进行显示
        return returnView;
    }

    private void refresh() {
        // User-info values are stored as objects whose text may be "null". That text counts as a
        // zero balance; any other value is parsed as a float.
        Float onePrice = LoginInfoManage.getInstance().getUserInfo().get("balance").equals("null") ? 0F : Float.valueOf(LoginInfoManage.getInstance().getUserInfo().get("balance").toString());
        Float otherPrice = LoginInfoManage.getInstance().getUserInfo().get("partnerBalance").equals("null") ? 0F : Float.valueOf(LoginInfoManage.getInstance().getUserInfo().get("partnerBalance").toString());
        // Each balance is cut to three decimals by the int cast before adding, so float noise is
        // dropped. Example: 1.2345 and 2.0009 give 1234 + 2000 = 3234, shown as ¥3.234.
        Float intPrice = Float.valueOf((int) (onePrice * 1000) + (int) (otherPrice * 1000)) / 1000;
        // Daily amount per person, falling back to 0 when the stored value is "null".
        Float intDayPrice = (!LoginInfoManage.getInstance().getUserInfo().get("lastprice").equals("null")) ? Float.valueOf(LoginInfoManage.getInstance().getUserInfo().get("lastprice").toString()) : 0F;
        String priceString = "当前基金：" + "¥" + intPrice;
        String day_priceString = "每人每日：" + "¥" + intDayPrice;

        price.setText(priceString);
        day_price.setText(day_priceString);

        // The calendar is redrawn together with the totals, so both reflect the same user info.
        calendar.refreshCalendar();
    }

    /**
     * Builds a centred pop-up menu over parent, with an unread badge and links to withdraw, agree,
     * break and treaty screens. Every menu entry dismisses the pop-up before starting its
     * activity.
     */
    private void showWindow(View parent) {

        View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tool_menu, null);
        TextView unRead = (TextView) view.findViewById(R.id.poptvBadgeView);
        MessageUtil messageUtil = new MessageUtil(getActivity());
        int messageCount = messageUtil.getAllMessageCount();
        // A zero count hides the badge with INVISIBLE, so it still keeps its space in the layout.
        if (messageCount == 0) {
            unRead.setVisibility(View.INVISIBLE);
        } else {
            unRead.setVisibility(View.VISIBLE);
            unRead.setText(messageCount + "");
        }
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // Height is 160 dp turned into pixels; the extra 0.5 rounds to the nearest pixel, e.g.
        // density 2.0 gives 320 px.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * scale + 0.5f));

        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
            }
        });

        // A background drawable lets the window receive outside touches, which the interceptor
        // below uses to close it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                // A touch outside the window closes it and is consumed. Other touches return false
                // so the menu items still get their clicks.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });

        LinearLayout get = (LinearLayout) view.findViewById(R.id.get);
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
                Intent intentGet = new Intent(getActivity(), WithdrawalsActivity.class);
                startActivity(intentGet);
            }
        });

        LinearLayout agree = (LinearLayout) view.findViewById(R.id.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
                Intent intentAgree = new Intent(getActivity(), AgreeActivity.class);
                startActivity(intentAgree);
            }
        });

        LinearLayout breakout = (LinearLayout) view.findViewById(R.id.breakout);
        breakout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
                Intent intentBreakout = new Intent(getActivity(), BreakActivity.class);
                startActivity(intentBreakout);
            }
        });

        LinearLayout treaty = (LinearLayout) view.findViewById(R.id.treaty);
        treaty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popup.dismiss();
                Intent intentTreaty = new Intent(getActivity(), TreatyDetailActivity.class);
                startActivity(intentTreaty);

            }
        });

        // Guards against showing the same pop-up a second time while it is open.
        if (!popup.isShowing()) {
            popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onResume() {

        // The badge is recounted on every resume, so messages read on other screens are reflected
        // when the user returns.
        MessageUtil messageUtil = new MessageUtil(getActivity());
        int messageCount = messageUtil.getAllMessageCount();
        if (messageCount == 0) {
            tvBadgeView.setVisibility(View.INVISIBLE);
        } else {
            tvBadgeView.setVisibility(View.VISIBLE);
            tvBadgeView.setText(messageCount + "");
        }

        // Balances are read from cached user info and targets from the server. Both run on each
        // resume so changes made in other activities show up.
        refresh();
        refreshTarget();
        super.onResume();
    }

    private void refreshTarget() {
        // Reads the id from cached user info before each request, so a later login changes which
        // targets are fetched.
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null && map.containsKey("id"))
            userId = "" + map.get("id");
        LoveModel.getInstance().getTargetService().getTargetList(userId, new CallbackListener() {

            @Override
            public void onError(String error) {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(getActivity(), error, 0).show();
            }

            @Override
            public void onCallback(Object result) {
                JSONObject object = (JSONObject) result;
                try {
                    JSONArray jsonArray = object.getJSONArray("result");
                    // The JSON array is copied into a list so it can be compared with the list
                    // currently shown and handed to the adapter.
                    List<JSONObject> listArr = new ArrayList<JSONObject>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        listArr.add(jsonArray.getJSONObject(i));
                    }
                    if (list == null)
                        list = new ArrayList<JSONObject>();
                    // JSONObject does not override equals, so elements compare by identity. Only
                    // two empty lists count as equal here; any other response replaces the adapter
                    // data.
                    if (!list.equals(listArr)) {
                        list = listArr;
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after each parsed response, whether or not the data changed, and brings
                    // the page back to the top.
                    scrollView.smoothScrollTo(0, 0);

                } catch (JSONException e) {
                    // A response without a "result" array leaves the shown list as it was.
                    e.printStackTrace();

                }

            }
        });

    }

    // 支付结果回调函数

    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(final BCResult bcResult) {
            // The cast assumes BCPay always passes a BCPayResult to this callback.
            final BCPayResult bcPayResult = (BCPayResult) bcResult;

            // done may be called off the main thread, and toasts and view updates need the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result = bcPayResult.getResult();
                    // Only SUCCESS starts the server chain: confirm the deposit using cashin's id,
                    // then log in again with the saved credentials, then redraw balances and show
                    // the win screen.
                    if (result.equals("SUCCESS")) {
                        CustomToast.makeText(getActivity(), "存入成功", 3000).show();

                        try {
                            // 告诉服务器这笔存款已支付，再刷新基金
                            LoveModel.getInstance().getCashService().cashinPayComplete("" + LoginInfoManage.getInstance().getUserInfo().get("id"),
                                    cashin.getString("id"), new CallbackListener() {

                            @Override
                            public void onError(String error) {
                                CustomToast.makeText(getActivity(), "服务器开小差了", 3000).show();
                            }

                            @Override
                            public void onCallback(Object paid) {
                        // 用保存的账号重新登录以刷新用户信息
                        SharedPreferences prefs = getActivity().getSharedPreferences("user",
                                Context.MODE_PRIVATE);
                        // Saved name and password default to empty strings when absent; the login
                        // call is made with them either way.
                        String name = prefs.getString("name", "");
                        String password = prefs.getString("password", "");
                        LoveModel.getInstance().getUserService().login(name, password, new CallbackListener() {

                            @Override
                            public void onError(String error) {
                                CustomToast.makeText(getActivity(), "服务器开小差了", 3000).show();
                            }

                            @Override
                            public void onCallback(Object results) {
                                // refresh reads user info updated by this login, so it runs only
                                // after the login answers.
                                refresh();
                                if(tabActivity != null) tabActivity.showYouWin();
                            }

                        });
                        // Called right after the login request is sent, without waiting for its
                        // reply, so targets reload alongside it.
                        refreshTarget();
                            }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (result.equals("CANCEL")) {
                        CustomToast.makeText(getActivity(), "用户取消支付", 3000).show();
                    } else if (result.equals("FAIL")) {
                        // The failure toast joins error code, message and detail with " # "
                        // separators.
                        String toastMsg = "支付失败, 原因: " + bcPayResult.getErrCode() + " # "
                                + bcPayResult.getErrMsg() + " # " + bcPayResult.getDetailInfo();
                        // For this one known Alipay configuration error the raw detail is replaced
                        // with a fixed explanation.
                        if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET")
                                && bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
                            toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
                        }
                        CustomToast.makeText(getActivity(), toastMsg, 3000).show();
                    } else if (result.equals("UNKNOWN")) {
                        CustomToast.makeText(getActivity(), "订单状态未知", 3000).show();
                    } else {
                        CustomToast.makeText(getActivity(), "invalid return", 3000).show();
                    }

                    bcPayResult.getId();
                }
            });

        }
    };

    /**
     * Opens the amount dialog, prefilled with the last daily amount or "10.00" when none is
     * stored. Confirming creates a deposit record on the server and, if the reply code is "200",
     * opens the payment menu.
     */
    public void doCreateCashIn() {
        dialog = new CustomDialog(getActivity());
        String s = LoginInfoManage.getInstance().getUserInfo().get("lastprice").equals("null") ? "10.00"
                : "" + LoginInfoManage.getInstance().getUserInfo().get("lastprice");
        priceEditText = (EditText) dialog.getEditText();
        priceEditText.setText(s);
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank amount only shows a toast and closes the dialog; no record is created.
                if (priceEditText.getText().toString().trim().equals("")) {
                    CustomToast.makeText(getActivity(), "请输入金额", 3000).show();
                    dialog.dismiss();
                } else {
                    // The trimmed text is sent as the amount. The same field is read again in
                    // goPay to compute the charge, so both use the same value.
                    LoveModel.getInstance().getCashService().createCashIn("" + LoginInfoManage.getInstance().getUserInfo().get("id"), priceEditText.getText().toString()
                    .trim(), new CallbackListener() {

                        @Override
                        public void onError(String error) {
                            CustomToast.makeText(getActivity(), "服务器开小差了", 3000).show();
                        }

                        @Override
                        public void onCallback(Object results) {
                            JSONObject json = (JSONObject) results;
                            try {
                                // The code is compared as a string. Any value other than "200"
                                // shows the server's errMessage instead of paying.
                                if (json.getString("code").equals("200")) {
                                    // Stored before goPay runs, because the payment buttons read
                                    // its "orderno".
                                    cashin = json.getJSONObject("result");
                                    goPay();
                                } else {
                                    CustomToast.makeText(getActivity(), json.getString("errMessage"), 3000).show();
                                }
                            } catch (JSONException e) {
                                CustomToast.makeText(getActivity(), "服务器开小差了", 3000).show();
                            }

                        }
                    });

                    // The dialog closes right after the request is sent, before the server
                    // answers.
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 创建充值的弹出对话框，从底部弹出进行选择
     */
    public void goPay() {
        // A fresh window is built on every call, so its listeners always see the current cashin
        // and amount.
        photoPopupWindow = new PopupWindow(this.getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.pay_menu, null);
        llPopupWindow = (LinearLayout) view.findViewById(R.id.popLayout);
        // The window was just created, so this check only matters when the layout lacks popLayout;
        // then no size, background or listeners are set.
        if (photoPopupWindow != null && llPopupWindow != null) {
            photoPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            photoPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            photoPopupWindow.setFocusable(true);

            photoPopupWindow.setContentView(view);

            // Translucent dark background behind the menu, which slides in with the AnimBottom
            // style.
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            photoPopupWindow.setBackgroundDrawable(dw);
            photoPopupWindow.setAnimationStyle(R.style.AnimBottom);

            btnPickPhoto = (LinearLayout) view.findViewById(R.id.btnPickPhoto);
            btnTakePhoto = (LinearLayout) view.findViewById(R.id.btnTakePhoto);
            popBtnCancle = (LinearLayout) view.findViewById(R.id.popBtnCancle);

            popBtnCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });

            btnTakePhoto.setOnClickListener(new View.OnClickListener() {//微信支付

                @Override
                public void onClick(View v) {
                    // WeChat pay starts only when the app is installed and supports payment;
                    // otherwise the user gets a toast and the menu still closes.
                    if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
                        String n1 = "" + LoginInfoManage.getInstance().getUserInfo().get("username");
                        String n2 = "" + LoginInfoManage.getInstance().getUserInfo().get("partnerUserName");
                        // Only the first character of each username goes into the bill title, e.g.
                        // "abc" becomes "a", giving "存入a**与…".
                        if (n1.length() > 0) n1 = n1.substring(0, 1);
                        if (n2.length() > 0) n2 = n2.substring(0, 1);
                        String title = "存入" + n1 + "**与" + n2 + "**的恋爱基金";
                        // The amount in yuan is turned into whole fen for BCPay, e.g. "12.5" gives
                        // 1250. Math.round avoids float error such as 12.29 * 100 = 1228.99.
                        int price = Math.round(Float.valueOf(priceEditText.getText().toString().trim()) * 100);
                        String billNo = null;
                        try {
                            // If cashin has no "orderno", the bill number stays null and the
                            // request is still sent.
                            billNo = cashin.getString("orderno");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The result comes back asynchronously to bcCallback, which handles every
                        // outcome.
                        BCPay.getInstance(getActivity()).reqWXPaymentAsync(
                                title,
                                price,
                                billNo,
                                new HashMap<String, String>(),
                                bcCallback);
                    } else {
                        CustomToast.makeText(getActivity(), "您尚未安装微信或者安装的微信版本不支持", 3000).show();
                    }
                    // The menu closes as soon as the request is made, whatever its outcome.
                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });

            btnPickPhoto.setOnClickListener(new View.OnClickListener() {//支付宝

                @Override
                public void onClick(View v) {

                    // The Alipay branch builds the same title, amount and bill number as the
                    // WeChat one, with no check that a client is installed.
                    String n1 = "" + LoginInfoManage.getInstance().getUserInfo().get("username");
                    String n2 = "" + LoginInfoManage.getInstance().getUserInfo().get("partnerUserName");
                    if (n1.length() > 0) n1 = n1.substring(0, 1);
                    if (n2.length() > 0) n2 = n2.substring(0, 1);
                    String title = "存入" + n1 + "**与" + n2 + "**的恋爱基金";
                    int price = Math.round(Float.valueOf(priceEditText.getText().toString().trim()) * 100);
                    String billNo = null;
                    try {
                        billNo = cashin.getString("orderno");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The outcome arrives through the same bcCallback as WeChat payments.
                    BCPay.getInstance(getActivity()).reqAliPaymentAsync(
                            title,
                            price,
                            billNo,
                            new HashMap<String, String>(),
                            bcCallback);

                    photoPopupWindow.dismiss();
                    llPopupWindow.clearAnimation();
                }
            });
        }

        // Anchored to a view in the hosting activity, so that activity's layout must contain
        // main_showpublish.
        photoPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.main_showpublish),
                Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL, 0, 0);

    }

}
