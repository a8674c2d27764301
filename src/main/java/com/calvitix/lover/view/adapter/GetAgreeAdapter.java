/*
 * Shows cash withdrawal requests as rows in the adapter_get_agree layout and lets the current user
 * approve requests made by the other party. Each bind compares the logged-in user's id with the
 * row's "userid" to choose whose avatar to show and whether the approve button appears. Approving
 * sends the row's id to the cash service's agreeCashout. On success the public activity field is
 * told to refresh and a confirmation dialog is shown. setData replaces the list without notifying,
 * which leaves that to the caller.
 */
package com.calvitix.lover.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.CircleImageView;
import com.calvitix.lover.common.util.CustomToast;
import com.calvitix.lover.common.util.ImageLoaderHelper;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.activity.GetAgreeActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAgreeAdapter extends BaseAdapter {

    private List<JSONObject> list;

    private Context context;

    private String userId;

    private LayoutInflater inflater;

    private boolean isLoading = false;

    float scale;
    int width;

    DisplayMetrics dm = null;
    public GetAgreeActivity activity;

    /**
     * The context must be an Activity, since the cast and the resources lookup below run outside
     * the null check.
     */
    public GetAgreeAdapter(List<JSONObject> list, Context context) {
        this.list = list;
        this.context = context;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            userId = "" + map.get("id");
        }
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        scale = context.getResources().getDisplayMetrics().density;
        width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * 设置数据
     */
    public void setData(List<JSONObject> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        if (list != null && inflater != null) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_get_agree, null);
                viewHolder.title = ((TextView) convertView.findViewById(R.id.get_title));
                viewHolder.content = ((TextView) convertView.findViewById(R.id.get_content));
                viewHolder.time = ((TextView) convertView.findViewById(R.id.get_time));
                viewHolder.imageView = ((CircleImageView) convertView.findViewById(R.id.get_head));
                viewHolder.status = (TextView) convertView.findViewById(R.id.get_status);
                viewHolder.button = (Button) convertView.findViewById(R.id.get_agree_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // Requests the current user made show the user's own headpath, and the rest show
                // the stored partnerHeadpath. getUserInfo must return a map here, because its
                // result is used directly.
                if(("" + LoginInfoManage.getInstance().getUserInfo().get("id")).equals(list.get(position).getString("userid"))){
                    ImageLoaderHelper.setImageWithBigDataId("" + LoginInfoManage.getInstance().getUserInfo().get("headpath"), viewHolder.imageView, context);
                }else {
                    ImageLoaderHelper.setImageWithBigDataId("" + LoginInfoManage.getInstance().getUserInfo().get("partnerHeadpath"), viewHolder.imageView, context);
                }

                viewHolder.time.setText(list.get(position).getString("timestamp").replace("T", " "));
                viewHolder.content.setText("申请用途：" + list.get(position).getString("content"));
                // The price goes through Double.valueOf, so "100" is shown as "申请提现¥100.0".
                viewHolder.title.setText("申请提现¥" + Double.valueOf(list.get(position).getString("price")));

                // Status "2" marks an approved request: the status text is shown and the button
                // becomes invisible while still keeping its space in the layout.
                if("2".equals(list.get(position).getString("status"))){
                    viewHolder.status.setText("已批准");
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.button.setVisibility(View.INVISIBLE);
                }else {
                    // The user's own pending request waits on the partner, so it shows a waiting
                    // note; only the other party's pending requests get the approve button.
                    if(("" + LoginInfoManage.getInstance().getUserInfo().get("id")).equals(list.get(position).getString("userid"))){
                        viewHolder.status.setText("等待对方批准");
                        viewHolder.status.setVisibility(View.VISIBLE);
                        viewHolder.button.setVisibility(View.INVISIBLE);
                    }else {
                        viewHolder.status.setVisibility(View.INVISIBLE);
                        viewHolder.button.setVisibility(View.VISIBLE);
                    }
                }

                // The listener is rebound with the current row's JSON object on every bind so that
                // a recycled row approves the request it shows; it is attached even while the
                // button is hidden.
                viewHolder.button.setOnClickListener(new OnClickCrotrol(position, list.get(position)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            view = convertView;

        }
        return view;
    }

    private final class ViewHolder {
        private TextView title;
        private TextView content;
        private TextView time;
        private CircleImageView imageView;
        private TextView date;
        private TextView status;
        private Button button;
    }

    /**
     * Holds the request bound to a button; the click uses its "id", not the position.
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        private int position;
        private JSONObject jsonObject;

        public OnClickCrotrol(int position, JSONObject jsonObject) {
            this.position = position;
            this.jsonObject = jsonObject;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                view.getId();
                try {
                    // The request id goes to agreeCashout, and the result comes back through the
                    // CallbackListener. Both a service error and a missing "id" show the same
                    // toast for 3000 ms.
                    LoveModel.getInstance().getCashService().agreeCashout(jsonObject.getString("id"), new CallbackListener() {
                        @Override
                        public void onError(String error) {
                            CustomToast.makeText(context, "服务器开小差了", 3000).show();
                        }

                        @Override
                        public void onCallback(Object obejct) {
                            // With no activity assigned, a success is silent: there is no refresh
                            // and no dialog.
                            if(activity != null){
                                activity.refresh();

                                ContextThemeWrapper themedContext =
                                        new ContextThemeWrapper(context, R.style.holoDialog);
                                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext).setTitle("恋爱基金").setMessage("您已同意本次取现，金额将在30分钟内转入对方银行卡中")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                                            }
                                        });
                                // Back presses and outside touches cannot dismiss the dialog, so
                                // it closes through its positive button, whose handler does
                                // nothing else.
                                builder.setCancelable(false);
                                builder.show();
                            }
                        }
                    });
                } catch (JSONException e) {
                    CustomToast.makeText(context, "服务器开小差了", 3000).show();
                }
            }
        }
    }
}
