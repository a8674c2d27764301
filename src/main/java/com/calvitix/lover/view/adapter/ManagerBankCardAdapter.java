/*
 * Lists the user's bank cards in SlideView rows that slide open to show a delete area. The adapter
 * tracks the open row, so opening another row closes it, and each bind closes the row being
 * reused. Tapping the delete area asks the cash service to delete the card by its "id". On success
 * that card object is removed from the list and the list is redrawn.
 */
package com.calvitix.lover.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitix.lover.R;
import com.calvitix.lover.common.util.CallbackListener;
import com.calvitix.lover.common.util.LoginInfoManage;
import com.calvitix.lover.model.LoveModel;
import com.calvitix.lover.view.Fragment.SlideView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡管理
 */
public class ManagerBankCardAdapter extends BaseAdapter {

    private List<JSONObject> list;

    private Context context;

    private String userId;

    private LayoutInflater inflater;

    /**
     * The row now slid open, shared by the slide listeners of all rows and compared by reference
     * in onSlide.
     */
    private SlideView mLastSlideViewWithStatusOn;

    public ManagerBankCardAdapter(List<JSONObject> list, Context context) {
        this.list = list;
        this.context = context;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        Map<String, Object> map = LoginInfoManage.getInstance().getUserInfo();
        if (map != null) {
            userId = "" + map.get("id");
        }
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
        SlideView slideView = null;
        if (list != null && inflater != null) {
            ViewHolder viewHolder;
            // Recycled views are expected to be SlideViews built by this method, since convertView
            // is cast without a check.
            slideView = (SlideView) convertView;
            if (slideView == null) {
                viewHolder = new ViewHolder();
                final View itemView = inflater.inflate(R.layout.adapter_manager_bank_card, null);
                // The inflated layout becomes the content of a new SlideView, so the findViewById
                // calls below search through it.
                slideView = new SlideView(context);
                slideView.setContentView(itemView);

                viewHolder.textBankCardType = (TextView) slideView.findViewById(R.id.adapter_manager_bank_card_type);
                viewHolder.textBankCardNumber = (TextView) slideView.findViewById(R.id.adapter_manager_bank_card_number);
                viewHolder.textBankCardNumbers = (TextView) slideView.findViewById(R.id.adapter_manager_bank_card_types);
                viewHolder.delelteGroup = (RelativeLayout) slideView.findViewById(R.id.holder);
                slideView.setTag(viewHolder);
                slideView.setOnSlideListener(new SlideView.OnSlideListener() {
                    @Override
                    public void onSlide(View view, int status) {
                        // Closes the row that was open before when a different row reports a
                        // slide, so at most one row stays open.
                        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                            mLastSlideViewWithStatusOn.shrink();
                        }
                        // status 2: the row has been slid open
                        if (status == 2) {
                            mLastSlideViewWithStatusOn = (SlideView) view;
                        }
                    }
                });
            } else {
                viewHolder = (ViewHolder)slideView.getTag();
            }
            // Rebound on every bind so a recycled row deletes the card it shows now.
            viewHolder.delelteGroup.setOnClickListener(new OnClickCrotrol(position));

            String bankCardType = "";
            try {
                bankCardType = list.get(position).getString("cardtype");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String bankCardNumber = "";
            try {
                bankCardNumber = list.get(position).getString("banknumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each bound row starts closed, so a recycled view that was open does not come back
            // slid open.
            slideView.shrink();
            viewHolder.textBankCardType.setText(bankCardType);
            viewHolder.textBankCardNumber.setText(bankCardNumber);
            // The same number fills both number views.
            viewHolder.textBankCardNumbers.setText(bankCardNumber);
        }
        return slideView;
    }

    private static final class ViewHolder {
        private RelativeLayout delelteGroup;
        private TextView textBankCardType;
        private TextView textBankCardNumber;
        private TextView textBankCardNumbers;
    }

    /**
     * Handles taps on the delete area, identified by R.id.holder; the card id is read at tap time
     * from the current list at the stored position.
     */
    private final class OnClickCrotrol implements View.OnClickListener {
        private int position;

        public OnClickCrotrol(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (view != null) {
                int id = view.getId();
                switch (id){
                    case R.id.holder:
                    {
                        String bankCardId = "";
                        try {
                            bankCardId = list.get(position).getString("id");
                        } catch (JSONException e) {
                            // A card without an "id" is sent to deleteCard with an empty id.
                            e.printStackTrace();
                        }
                        removeBankCard(bankCardId, position);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Captures the card object first so the success callback can remove it by identity even if
     * rows have shifted in the meantime. Errors show the service's message in a short toast.
     */
    private void removeBankCard(String id, final int position){
        final JSONObject card = list.get(position);
        LoveModel.getInstance().getCashService().deleteCard(id, new CallbackListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCallback(Object object) {
                // This removes the card that was tapped, wherever it is now, from the same list
                // object the caller passed in; a card already removed stays removed.
                list.remove(card);
                setData(list);
                notifyDataSetChanged();
            }
        });
    }
}
