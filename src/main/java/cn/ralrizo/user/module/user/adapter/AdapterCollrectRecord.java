/*
 * Shows the shops the user follows as RecyclerView rows, each with an image, name, address and
 * star rating, and lets the user open a shop or stop following it. onBindViewHolder fills a Hodler
 * from the shared mList and sets two clicks: the row opens ActivityShopInfo with the shop id, and
 * the delete icon goes through collectShop. collectShop asks for confirmation, posts the unfollow
 * through Model and, on code 0, empties mList and has the hosting ActivityCollectRecord reload.
 * The list is cleared in place, so rows only come back once that same list object is refilled.
 */
package cn.ralrizo.user.module.user.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.user.ActivityCollectRecord;
import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.module.shop.entity.Shop;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCollrectRecord extends RecyclerView.Adapter<AdapterCollrectRecord.Hodler> {
    LayoutInflater inflater;
    /**
     * Held by reference, not copied: collectShop clears this very list, so the caller's list
     * empties too.
     */
    List<Shop> mList;
    /**
     * Must be the hosting ActivityCollectRecord, because collectShop casts it to that type to
     * reload after an unfollow; it is also used to start ActivityShopInfo.
     */
    Context context;

    public AdapterCollrectRecord(Context context, List<Shop> mList) {
        this.inflater = LayoutInflater.from(context);
        this.mList = mList;
        this.context = context;
    }

    @Override
    public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_collrect_record, parent, false);
        return new Hodler(v);
    }

    @Override
    public void onBindViewHolder(Hodler holder, final int position) {
        // shop is final so the listeners below capture this row's Shop; both listeners are set
        // again on every bind, so a recycled holder acts on its new shop.
        final Shop shop = mList.get(position);
        AppUtil.setImage(holder.icon, shop.getImage(), 600);
        holder.name.setText(shop.getShopName());
        holder.address.setText(shop.getAddress());
        // The float cast comes before the division, so halves are kept: an evaluate of 7 gives 3.5
        // stars and 10 gives 5.0.
        holder.rating.setRating((float) shop.getEvaluate() / 2);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collectShop(shop.getId());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityShopInfo.class);
                // The shop id travels under the "id" extra key.
                intent.putExtra("id", shop.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return mList == null ? 0 : mList.size();
    }

    class Hodler extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView address;
        RatingBar rating;
        ImageView delete;

        public Hodler(View itemView) {
            super(itemView);
            // Each view is looked up once per holder, so binding only sets values.
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            address = (TextView) itemView.findViewById(R.id.address);
            rating = (RatingBar) itemView.findViewById(R.id.rating);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Shows a dialog built from R.layout.dialog asking whether to stop following the shop; only
     * the positive button sends a request, and the negative one just closes the dialog.
     */
    private void collectShop(final String id) {
        final Dialog dialog = new Dialog(context, R.style.SetDialog);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.text)).setText("不再关注该商家?");
        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The uid comes from the stored user data, and iscollect 0 is the value sent for
                // an unfollow; the TreeMap passes the keys to Model sorted by name: iscollect,
                // mid, uid.
                Map<String, Object> params = new TreeMap<>();
                params.put("mid", id);
                params.put("uid", new UserData(context).getUserId());
                params.put("iscollect", 0);
                new Model().send(params, new OnRequestCallBack() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // optInt returns 0 when code is missing or not a number, so a reply
                            // without a code also counts as success.
                            if (json.optInt("code") == 0) {
                                // Reloaded from page 1, so that the next pull-up asks for the right page.
                                mList.clear();
                                // Calling notifyDataSetChanged right after the clear removes every
                                // row at once, before onRefresh refills the list.
                                notifyDataSetChanged();
                                ((ActivityCollectRecord) context).onRefresh();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, and the list stays as it
                            // was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On a network failure the user sees a toast ("network error"), and the
                        // list is left unchanged.
                        ToastUtil.show(context, "网络异常");
                    }
                }, HttpAddress.ADDRESS_COLLECT_SHOP);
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
}
