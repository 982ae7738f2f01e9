/*
 * Lists the user's orders as RecyclerView rows and turns each order's numeric state into a label,
 * colours, an action button and a delete icon. onBindViewHolder reads one Order from mList, fills
 * in the text and image, shows the wc and window icons only when the order flags them, and
 * switches on getState for the look of each state. The same state decides where a row tap and a
 * button tap lead: ActivityOrderInfo, ActivityYiqilaiWan or ActivityShopEvaluate. Deleting asks
 * for confirmation; deleteOrder then posts the order and user ids and, on code 0, clears mList and
 * calls onRefresh on the hosting ActivityScheduleRecord.
 */
package cn.ralrizo.user.module.user.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.shop.ActivityYiqilaiWan;
import cn.ralrizo.user.module.user.ActivityOrderInfo;
import cn.ralrizo.user.module.user.ActivityScheduleRecord;
import cn.ralrizo.user.module.user.ActivityShopEvaluate;
import cn.ralrizo.user.module.user.entity.Order;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.UserData;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterScheduleRecord extends RecyclerView.Adapter<AdapterScheduleRecord.Hodler> {
    LayoutInflater inflater;
    /**
     * Must be an ActivityScheduleRecord, because deleteOrder casts it to that type to reload the
     * list.
     */
    Context context;
    /**
     * Owned by the caller and cleared in place by deleteOrder.
     */
    List<Order> mList;
    /**
     * Read from the context once and used for the state colours; the state 3 branch reads its
     * button colours from the context directly.
     */
    Resources resources;

    public AdapterScheduleRecord(Context context, List<Order> mList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = mList;
        this.resources = context.getResources();
    }

    @Override
    public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_schedule_record, parent, false);
        return new Hodler(view);
    }

    @Override
    public void onBindViewHolder(Hodler holder, final int position) {
        // order is final so the three listeners below capture this row's Order; they are set again
        // on every bind, so recycled holders act on their current order.
        final Order order = mList.get(position);
        AppUtil.setImage(holder.icon, order.getImagePath(), 400);
        holder.time.setText(order.getTime());
        holder.name.setText(order.getName());
        holder.shopName.setText(order.getShopName());
        // Both icon visibilities are set on every bind, because holders are recycled and would
        // otherwise keep the icons of the previous order.
        if (order.isWc()) {
            holder.isWc.setVisibility(View.VISIBLE);
        } else {
            holder.isWc.setVisibility(View.GONE);
        }
        if (order.isWindow()) {
            holder.isWindow.setVisibility(View.VISIBLE);
        } else {
            holder.isWindow.setVisibility(View.GONE);
        }
        // States 1 (waiting for acceptance) and 2 (in progress) hide delete and show an orange
        // "view order" button. State 3 (succeeded) shows delete and either an evaluate or an
        // evaluated button. States 4, 5 and 6 (failed) show delete and hide the button. Any other
        // value matches no case, so these views keep what the holder showed for its previous
        // order.
        switch (order.getState()) {
            case 1:
                holder.delete.setVisibility(View.GONE);
                holder.button.setBackgroundResource(R.drawable.orange_button);
                holder.button.setText("查看订单");
                holder.button.setTextColor(resources.getColor(R.color.white));
                holder.state.setText("等待接单");
                holder.state.setTextColor(resources.getColor(R.color.text_main_2));
                holder.button.setVisibility(View.VISIBLE);
                break;
            case 2: {
                holder.delete.setVisibility(View.GONE);
                holder.button.setBackgroundResource(R.drawable.orange_button);
                holder.button.setText("查看订单");
                holder.button.setTextColor(resources.getColor(R.color.white));
                holder.state.setText("进行中");
                holder.state.setTextColor(resources.getColor(R.color.text_main_2));
                holder.button.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                holder.delete.setVisibility(View.VISIBLE);
                holder.state.setText("订单成功");
                holder.state.setTextColor(resources.getColor(R.color.text_2));
                holder.button.setVisibility(View.VISIBLE);
                // An order that is already evaluated gets a transparent button with the
                // "evaluated" label in main text colour; otherwise it gets a filled button with
                // white "evaluate" text. Only the look differs, and the click handling is the
                // same.
                if (order.isEvaluate()) {
                    holder.button.setBackgroundResource(android.R.color.transparent);
                    holder.button.setText("已评价");
                    holder.button.setTextColor(context.getResources().getColor(R.color.text_main));
                } else {
                    holder.button.setTextColor(context.getResources().getColor(R.color.white));
                    holder.button.setBackgroundResource(R.drawable.button_true);
                    holder.button.setText("评价");
                }
                break;
            }
            // 5, 4 and 6 share one body; with the button hidden, a row tap is the only way into
            // these orders.
            case 5:
            case 4:
            case 6: {
                holder.delete.setVisibility(View.VISIBLE);
                holder.state.setText("订单失败");
                holder.state.setTextColor(resources.getColor(R.color.text_2));
                holder.button.setVisibility(View.GONE);
                break;
            }
        }
        // In state 2 a row tap opens ActivityYiqilaiWan with the id and baoJianType; every other
        // state, failed ones included, opens ActivityOrderInfo with the id and state.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order.getState() == 2) {
                    Intent intent = new Intent(context, ActivityYiqilaiWan.class);
                    intent.putExtra("baoJianType", order.getBaoJianType());
                    intent.putExtra("id", order.getId());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ActivityOrderInfo.class);
                    intent.putExtra("id", order.getId());
                    intent.putExtra("state", order.getState());
                    context.startActivity(intent);
                }

            }
        });
        // The button's target follows the state. State 1 opens the order details with id and
        // state. State 2 opens ActivityYiqilaiWan with only the id, without baoJianType. State 3
        // opens ActivityShopEvaluate with orderId and mId whether or not isEvaluate is set. Other
        // values do nothing.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (order.getState()) {
                    case 1: {
                        Intent intent = new Intent(context, ActivityOrderInfo.class);
                        intent.putExtra("id", order.getId());
                        intent.putExtra("state", order.getState());
                        context.startActivity(intent);
                        break;
                    }
                    case 2: {
                        Intent intent = new Intent(context, ActivityYiqilaiWan.class);
                        intent.putExtra("id", order.getId());
                        context.startActivity(intent);
                        break;
                    }
                    case 3: { //已成功
                        Intent intent = new Intent(context, ActivityShopEvaluate.class);
                        intent.putExtra("orderId", order.getId());
                        intent.putExtra("mId", order.getmId());
                        context.startActivity(intent);
                        break;
                    }
                }
            }
        });
        // Delete is made visible only for states 3 to 6. The dialog asks "delete this order?", and
        // only its positive button leads to deleteOrder.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context, R.style.SetDialog);
                dialog.setContentView(R.layout.dialog);
                ((TextView) dialog.findViewById(R.id.text)).setText("是否删除订单?");
                Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the request is sent.
                        dialog.dismiss();
                        deleteOrder(order.getId());
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    class Hodler extends RecyclerView.ViewHolder {
        TextView state;
        SimpleDraweeView icon;
        TextView time;
        TextView name;
        TextView shopName;
        ImageView isWc;
        ImageView isWindow;
        Button button;
        ImageView delete;

        /**
         * Each view is found once per holder, so onBindViewHolder only sets values and listeners.
         */
        public Hodler(View itemView) {
            super(itemView);
            state = (TextView) itemView.findViewById(R.id.state);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.name);
            shopName = (TextView) itemView.findViewById(R.id.shop_name);
            isWc = (ImageView) itemView.findViewById(R.id.is_wc);
            isWindow = (ImageView) itemView.findViewById(R.id.is_window);
            button = (Button) itemView.findViewById(R.id.button);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Sends oid and uid, the latter from stored user data, to the delete-order address; the
     * TreeMap hands the keys to Model in key order, oid before uid.
     */
    private void deleteOrder(String id) {
        Map<String, Object> params = new TreeMap<>();
        params.put("oid", id);
        params.put("uid", new UserData(context).getUserId());
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optInt yields 0 for a missing code, so such a reply also clears the list and
                    // reloads.
                    if (json.optInt("code") == 0) {
                        // Reloaded from page 1, so that the next pull-up asks for the right page.
                        mList.clear();
                        // Notifying right after the clear leaves the RecyclerView with zero rows
                        // until onRefresh refills mList.
                        notifyDataSetChanged();
                        ((ActivityScheduleRecord) context).onRefresh();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged, and the rows stay as shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_DELETE_ORDER);
    }
}
