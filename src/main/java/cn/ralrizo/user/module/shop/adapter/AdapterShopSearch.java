/*
 * Binds shop search results: name, distance, address, price, rating and a horizontal strip of
 * tags. Tapping a row opens ActivityShopInfo with the shop's id. The highlight term comes from
 * setShopName and is read on each bind, so rows change only when rebound. Each holder sets up its
 * horizontal layout manager once, while the tag adapter is replaced on every bind.
 */
package cn.ralrizo.user.module.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.adapter.AdapterTag;
import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.module.shop.entity.Shop;
import cn.ralrizo.user.util.AppUtil;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Search results. When a term is set, it is highlighted where it stands in each shop name.
 */
public class AdapterShopSearch extends RecyclerView.Adapter<AdapterShopSearch.Hodler> {
    LayoutInflater inflater;
    List<Shop> mList;
    Context context;
    /**
     * Null means no highlight; a set term is matched case-sensitively.
     */
    String shopName;
    public AdapterShopSearch(Context context,List<Shop> mList){
        inflater = LayoutInflater.from(context);
        this.mList = mList;
        this.context = context;
    }
    @Override
    public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_shop_search, parent, false);
        return new Hodler(v);
    }

    @Override
    public void onBindViewHolder(final Hodler holder, int position) {
        final Shop shop = mList.get(position);
        if (shopName == null) {
            holder.shopName.setText(shop.getShopName());
        }else {
            // Highlight the search term in place; the term is matched literally and the parts are escaped before HTML rendering
            String[] parts = shop.getShopName().split(Pattern.quote(shopName), -1);
            for (int i = 0; i < parts.length; i++) {
                parts[i] = TextUtils.htmlEncode(parts[i]);
            }
            // The term is escaped as well, so the joined string carries only the markup this code
            // adds.
            String name = TextUtils.join("<font color='#06c09f'><a style='text-decoration:none; color:'#06c09f'>"
                    + TextUtils.htmlEncode(shopName) + "</a></font>", parts);
            holder.shopName.setText(Html.fromHtml(name));
        }
        holder.distance.setText("距您"+ AppUtil.getDistanceForm(shop.getDistance()));
        holder.address.setText(shop.getAddress());
        holder.price.setText("￥"+shop.getPrice());
        // The cast comes before the division, so the score is halved as a float: 9 becomes 4.5
        // stars, not 4.
        holder.evaluate.setRating((float)shop.getEvaluate() / 2);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityShopInfo.class);
                // The shop is identified to the detail screen by the "id" extra.
                intent.putExtra("id", shop.getId());
                context.startActivity(intent);
            }
        });
        AdapterTag adapterTag = new AdapterTag(context,shop.getTag());
        holder.recy.setAdapter(adapterTag);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0: mList.size();
    }

    /**
     * This does not notify; call notifyDataSetChanged afterward so rows already bound pick up the
     * new term.
     */
    public void setShopName(String name){
        shopName = name;
    }

    class Hodler extends RecyclerView.ViewHolder {
        TextView shopName;
        TextView distance;
        TextView address;
        TextView price;
        RatingBar evaluate;
        RecyclerView recy;
        public Hodler(View itemView) {
            super(itemView);
            shopName = (TextView) itemView.findViewById(R.id.shop_name);
            distance = (TextView) itemView.findViewById(R.id.distance);
            address = (TextView) itemView.findViewById(R.id.address);
            price = (TextView) itemView.findViewById(R.id.price);
            evaluate = (RatingBar) itemView.findViewById(R.id.evaluate);
            recy = (RecyclerView) itemView.findViewById(R.id.recy);
            // The layout manager is built once per holder from the outer adapter's context, which
            // Hodler can reach because it is an inner class.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recy.setLayoutManager(linearLayoutManager);
        }
    }
}
