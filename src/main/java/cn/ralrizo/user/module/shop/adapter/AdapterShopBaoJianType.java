/*
 * Lists BaoJIanType entries, each with an image, a name, a count, wc and window icons, an activity
 * marker and a price. Tapping a row opens a schedule screen chosen by getType, passing the entry's
 * id as the "cid" extra. If the entry is not open, a toast is shown instead. With an activity, the
 * main price shows the activity price and the regular price appears beside it struck through.
 */
package cn.ralrizo.user.module.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.shop.ActivityBaoJianSchedule;
import cn.ralrizo.user.module.shop.ActivityKaZuoSchedule;
import cn.ralrizo.user.module.shop.entity.BaoJIanType;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.LogUtil;
import cn.ralrizo.user.util.ToastUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AdapterShopBaoJianType extends RecyclerView.Adapter<AdapterShopBaoJianType.Holder> {
    LayoutInflater inflater;
    Context context;
    List<BaoJIanType> mList;
    public AdapterShopBaoJianType(Context context, List<BaoJIanType> mList){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = mList;
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_baojian_type, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Logs every bound position under the "TAG" tag through LogUtil.
        LogUtil.d("TAG",position + "------");
        final BaoJIanType baoJIanType = mList.get(position);
        AppUtil.setImage(holder.icon,baoJIanType.getImage(),200);
        holder.name.setText(baoJIanType.getName());
        // The count is shown with a fixed unit suffix appended.
        holder.num.setText(baoJIanType.getNum() + "间");
        if (baoJIanType.isActivity()){
            holder.isActivity.setVisibility(View.VISIBLE);
        }else {
            holder.isActivity.setVisibility(View.GONE);
        }

        // The wc and window icons each follow their own flag independently of the other flags.
        if (baoJIanType.isWc()){
            holder.wc.setVisibility(View.VISIBLE);
        }else {
            holder.wc.setVisibility(View.GONE);
        }
        if (baoJIanType.isWindow()){
            holder.window.setVisibility(View.VISIBLE);
        }else {
            holder.window.setVisibility(View.GONE);
        }
        // The row is made clickable explicitly before its listener is attached.
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is gated only on isOpen. Otherwise a toast is shown and nothing opens.
                if (baoJIanType.isOpen()) {
                    Intent intent;
                    // Type 2 opens ActivityBaoJianSchedule; any other value, including 0, opens
                    // ActivityKaZuoSchedule.
                    if (baoJIanType.getType() == 2) {
                        intent = new Intent(context, ActivityBaoJianSchedule.class);
                    } else {
                        intent = new Intent(context, ActivityKaZuoSchedule.class);
                    }
                    intent.putExtra("cid", baoJIanType.getId());
                    context.startActivity(intent);
                }else {
                    ToastUtil.show(context,"该商家未营业");
                }
            }
        });
        // Example: price 100 and activity price 80 with isActivity true show "￥80" as the price
        // and "￥100" struck through; with isActivity false only "￥100" shows and the struck view
        // is hidden.
        if (baoJIanType.isActivity()){
            holder.price.setText("￥"+ baoJIanType.getActivityPrice());
            holder.activityPrice.setText("￥" + baoJIanType.getPrice());
            holder.activityPrice.setVisibility(View.VISIBLE);
        }else {
            holder.price.setText("￥"+baoJIanType.getPrice());
            holder.activityPrice.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mList == null ?0:mList.size();
    }

    class Holder extends RecyclerView.ViewHolder{
        SimpleDraweeView icon;
        TextView name;
        TextView price;
        TextView num;
        ImageView wc;
        ImageView window;
        TextView activityPrice;
        ImageView isActivity;
        public Holder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            num = (TextView) itemView.findViewById(R.id.num);
            wc = (ImageView) itemView.findViewById(R.id.wc);
            window = (ImageView) itemView.findViewById(R.id.window);
            activityPrice = (TextView) itemView.findViewById(R.id.activity_price);
            // The strike-through flag is ORed into the existing paint flags once per holder and
            // never cleared, so this view stays struck on every reuse.
            activityPrice.getPaint().setFlags(activityPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            isActivity = (ImageView) itemView.findViewById(R.id.is_activity);
        }
    }
}
