/*
 * Binds a list of strings to rows of the adapter_text layout, one TextView per string, and shows
 * no rows when the list is null. The list is held by reference, so later changes by the caller
 * appear after a notify call.
 */
package cn.ralrizo.user.module.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralrizo.user.R;

import java.util.List;

public class AdapterShopInfoText extends RecyclerView.Adapter<AdapterShopInfoText.Hodler> {
    LayoutInflater inflater;
    List<String> mList;

    public AdapterShopInfoText(Context context,List<String> mList){
        inflater = LayoutInflater.from(context);
        this.mList = mList;
    }
    @Override
    public Hodler onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_text,parent,false);
        return new Hodler(v);
    }

    @Override
    public void onBindViewHolder(Hodler holder, int position) {
        // Position indexes the list directly, with no filtering or reordering.
        holder.text.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0:mList.size();
    }

    class Hodler extends RecyclerView.ViewHolder{
        TextView text;
        public Hodler(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
