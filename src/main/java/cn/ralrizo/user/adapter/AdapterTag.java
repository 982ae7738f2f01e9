/*
 * Shows a list of strings as a row of images, one ImageView per string, by handing each string to
 * xUtils BitmapUtils as the image source. AdapterShop and AdapterShopActivity build one of these
 * for each bound row and show it in a horizontal RecyclerView.
 */
package cn.ralrizo.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralrizo.user.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 标签适配器
 * Adapter for a row of tag icons. Each string in the list is the image source for one icon.
 */
public class AdapterTag extends RecyclerView.Adapter<AdapterTag.Hodler> {
    LayoutInflater inflater;
    List<String> list;
    BitmapUtils bitmapUtils;

    public AdapterTag(Context context, List<String> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        // There is one BitmapUtils per adapter instance, created from the constructor's context
        // and reused for every icon this adapter binds.
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_tag, parent, false);

        return new Hodler(v);
    }

    @Override
    public void onBindViewHolder(AdapterTag.Hodler holder, int position) {
        // The string at this position is passed unchanged to display as the image source for this
        // row's icon.
        bitmapUtils.display(holder.icon, list.get(position));
    }
    @Override
    public int getItemCount() {
        // A null tag list yields zero icons.
        return list == null ? 0 : list.size();
    }

    class Hodler extends RecyclerView.ViewHolder {
        ImageView icon;

        public Hodler(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
        }
    }
}
