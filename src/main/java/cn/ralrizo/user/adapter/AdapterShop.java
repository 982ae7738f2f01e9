/*
 * Binds a list of Shop records to RecyclerView rows. onCreateViewHolder inflates the row, Holder
 * finds its child views once and gives the nested tag list a horizontal layout, and
 * onBindViewHolder fills those views from the shop at that position. Each bound row also gets its
 * own AdapterTag and a click listener that opens ActivityShopInfo with the shop's id.
 */
package cn.ralrizo.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.module.shop.entity.Shop;
import cn.ralrizo.user.util.AppUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 茶馆列表适配器
 * Adapter for the shop list. Each row opens that shop's detail page and shows its tag icons in
 * a horizontal strip.
 */
public class AdapterShop extends RecyclerView.Adapter<AdapterShop.Holder> {
    LayoutInflater inflater;
    Context context;
    List<Shop> mList;

    public AdapterShop(Context context, List<Shop> list) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_shop, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final Shop shop = mList.get(position);
        // Only a stored value equal to the text "null" clears the picture with an empty URI, so a
        // recycled row drops the previous shop's image; a Java null and every other value go to
        // AppUtil.setImage.
        if ("null".equals(shop.getImage())) {
            holder.icon.setImageURI("");
        } else {
            AppUtil.setImage(holder.icon, shop.getImage(), 600);
        }
        holder.evaluate.setRating((float) shop.getEvaluate());
        // The int sum is computed before concatenation, so position 0 with name Tea shows "1.Tea",
        // not "01.Tea".
        holder.name.setText(position + 1 + "." + shop.getShopName());
        holder.price.setText("￥" + shop.getPrice());
        holder.address.setText(shop.getAddress());
        holder.distance.setText("距您" + AppUtil.getDistanceForm(shop.getDistance()));
        // The listener is set again on every bind and captures the final shop, so a recycled row
        // opens the shop it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityShopInfo.class);
                intent.putExtra("id", shop.getId());
                context.startActivity(intent);
            }
        });
        // A fresh AdapterTag replaces whatever adapter the recycled row held, keeping the strip in
        // step with this shop's tags.
        AdapterTag adapterTag = new AdapterTag(context, shop.getTag());
        holder.recy.setAdapter(adapterTag);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called and mList.get is not
        // reached.
        return null == mList ? 0 :mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView price;
        TextView distance;
        TextView address;
        RatingBar evaluate;
        RecyclerView recy;

        public Holder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            distance = (TextView) itemView.findViewById(R.id.distance);
            address = (TextView) itemView.findViewById(R.id.address);
            evaluate = (RatingBar) itemView.findViewById(R.id.evaluate);
            recy = (RecyclerView) itemView.findViewById(R.id.recy);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recy.setLayoutManager(linearLayoutManager);
        }
    }
}
