/*
 * Binds a list of ShopActivity records to RecyclerView rows showing an icon, a numbered name, a
 * star rating and a horizontal strip of tag icons. Holder finds the views and sets the strip's
 * horizontal layout once; onBindViewHolder fills them and attaches a new AdapterTag on each bind.
 * Only the go_shop icon starts ActivityShopInfo, passing the record's id under the key "id".
 */
package cn.ralrizo.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.entity.ShopActivity;
import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.util.AppUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 茶馆活动列表
 * Adapter for the shop activity list. Only the go_shop icon opens the shop, not the whole row.
 */
public class AdapterShopActivity extends RecyclerView.Adapter<AdapterShopActivity.Holder> {
    LayoutInflater inflater;
    List<ShopActivity> mList;
    Context context;

    public AdapterShopActivity(Context context, List<ShopActivity> list) {
        this.inflater = LayoutInflater.from(context);
        this.mList = list;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_shop_activity, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ShopActivity shopActivity = mList.get(position);
        // A new adapter is built on every bind so the recycled row's strip shows this record's
        // tags rather than the previous record's.
        AdapterTag adapterTag = new AdapterTag(context,shopActivity.getTag());
        holder.recyclerView.setAdapter(adapterTag);
        AppUtil.setImage(holder.icon, shopActivity.getIcon(), 600);
        // The stored evaluate is halved before display, so 7 becomes 3.5 stars; dividing by 2.0
        // keeps the half instead of truncating it.
        holder.evaluate.setRating((float) (shopActivity.getEvaluate() / 2.0));
        holder.name.setText(position + 1 + "." + shopActivity.getName());
        // The listener is reattached on each bind and captures the final record, so a recycled
        // row's button opens the right shop.
        holder.goShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityShopInfo.class);
                intent.putExtra("id", shopActivity.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so get is never called on it.
        return null == mList ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        SimpleDraweeView icon;
        TextView name;
        RatingBar evaluate;
        ImageView goShop;

        public Holder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recy);
            // The layout manager does not depend on the bound record, so it is set once here
            // instead of on every bind.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            evaluate = (RatingBar) itemView.findViewById(R.id.evaluate);
            goShop = (ImageView) itemView.findViewById(R.id.go_shop);
        }
    }
}
