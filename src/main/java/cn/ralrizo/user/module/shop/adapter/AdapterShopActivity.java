/*
 * Lists shop activities. Each row has a time, an optional getManJiuSong text, an optional nested
 * list of getXiangZheKou strings, a tag image and a fold toggle over a detail section. Bind hides
 * each optional part together with its title when the data is absent, and otherwise fills it in
 * and shows it. Tag images load through one xUtils BitmapUtils made per adapter. Whether a row is
 * open is held only in the detail view's visibility, so each bind folds the row again.
 */
package cn.ralrizo.user.module.shop.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.shop.entity.ShopActivity;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class AdapterShopActivity extends RecyclerView.Adapter<AdapterShopActivity.Holder> {
    LayoutInflater inflater;
    List<ShopActivity> list;
    Context context;
    /**
     * One loader shared by all rows, created with the adapter's context in the constructor.
     */
    BitmapUtils bitmapUtils;
    public AdapterShopActivity(Context context,List<ShopActivity> list){
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_activity, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ShopActivity shopActivity = list.get(position);
        holder.time.setText(shopActivity.getTime());
        // Null and the empty string both hide the text and its title; any other value, even
        // spaces, is shown.
        if (shopActivity.getManJiuSong() == null || "".equals(shopActivity.getManJiuSong())){
            holder.manjiusong.setVisibility(View.GONE);
            holder.manJiuSongTitle.setVisibility(View.GONE);
        }else {
            holder.manjiusong.setText(shopActivity.getManJiuSong());
            holder.manjiusong.setVisibility(View.VISIBLE);
            holder.manJiuSongTitle.setVisibility(View.VISIBLE);
        }
        // Only null hides this part; a non-null empty list still shows the title above an empty
        // nested list.
        if (shopActivity.getXiangZheKou() == null){
            holder.xiangZheKou.setVisibility(View.GONE);
            holder.xiangzheKouTitle.setVisibility(View.GONE);
        }else {
            holder.xiangzheKouTitle.setVisibility(View.VISIBLE);
            // A new nested adapter and layout manager are set on every bind, so a recycled row
            // never keeps the previous activity's entries.
            AdapterActivityText adapterActivityText = new AdapterActivityText(context,shopActivity.getXiangZheKou());
            holder.xiangZheKou.setLayoutManager(new LinearLayoutManager(context));
            holder.xiangZheKou.setAdapter(adapterActivityText);
            holder.xiangZheKou.setVisibility(View.VISIBLE);
        }
        // A recycled row starts folded, as the layout does.
        holder.data.setVisibility(View.GONE);
        holder.openText.setText("活动详情");
        holder.openImage.setBackgroundResource(R.mipmap.btn_unfold);
        // The handler reads data's current visibility rather than stored state. If visible, it
        // folds the section back with the first label and the unfold icon. Otherwise it opens the
        // section and switches to the second label and the fold icon.
        holder.openData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.data.getVisibility() == View.VISIBLE){
                    holder.data.setVisibility(View.GONE);
                   holder.openText.setText("活动详情");
                    holder.openImage.setBackgroundResource(R.mipmap.btn_unfold);
                }else {
                    holder.data.setVisibility(View.VISIBLE);
                    holder.openText.setText("收起");
                    holder.openImage.setBackgroundResource(R.mipmap.btn_fold);
                }
            }
        });
        // getTag is handed to the shared loader as the image source for this row's tag view.
        bitmapUtils.display(holder.tag,shopActivity.getTag());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0: list.size();
    }

    class Holder extends  RecyclerView.ViewHolder{
        LinearLayout data;
        LinearLayout openData;
        TextView openText;
        ImageView openImage;
        TextView time;
        TextView manjiusong;
        RecyclerView xiangZheKou;
        TextView xiangzheKouTitle;
        TextView manJiuSongTitle;
        ImageView tag;
        public Holder(View itemView) {
            super(itemView);
            openData = (LinearLayout) itemView.findViewById(R.id.open_data);
            openText = (TextView) itemView.findViewById(R.id.open_text);
            openImage = (ImageView) itemView.findViewById(R.id.open_image);
            data = (LinearLayout) itemView.findViewById(R.id.data);
            time = (TextView) itemView.findViewById(R.id.time);
            manjiusong = (TextView) itemView.findViewById(R.id.manjiusong);
            xiangZheKou = (RecyclerView) itemView.findViewById(R.id.xiang_zhe_kou);
            xiangzheKouTitle = (TextView) itemView.findViewById(R.id.xiangzhekou_title);
            manJiuSongTitle = (TextView) itemView.findViewById(R.id.manjiusong_title);
            tag = (ImageView) itemView.findViewById(R.id.tag);
        }
    }
}
