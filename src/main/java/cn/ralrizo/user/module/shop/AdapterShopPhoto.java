/*
 * Binds each Photo to a cell showing its title and, as a cover, the HttpsPath of the first JSON
 * string in its list. Tapping a cell opens ActivityTypeImage with the photo's whole list of
 * strings and its title, and that screen parses the strings again into its grid.
 */
package cn.ralrizo.user.module.shop;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.shop.entity.Photo;
import cn.ralrizo.user.util.AppUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterShopPhoto extends RecyclerView.Adapter<AdapterShopPhoto.Holder> {
    Context context;
    LayoutInflater inflater;
    List<Photo> mList;

    public AdapterShopPhoto(Context context,List<Photo> list){
        this.context=context;
        this.inflater= LayoutInflater.from(context);
        this.mList=list;
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=this.inflater.inflate(R.layout.adapter_shop_photo,parent,false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The click handler captures this position's photo, so a rebound holder opens the photo it
        // shows now.
        final Photo photo=this.mList.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,ActivityTypeImage.class);
                intent.putStringArrayListExtra("list",photo.getList());
                intent.putExtra("title",photo.getTitle());
                context.startActivity(intent);
            }
        });
        holder.title.setText(photo.getTitle());
        // A null or empty list leaves the image view untouched, and a cover string that fails to
        // parse is only logged.
        if (photo.getList()!=null&&photo.getList().size()>0){
            try {
                JSONObject im=new JSONObject(photo.getList().get(0));
                AppUtil.setImage(holder.image,im.optString("HttpsPath"),600);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports no items rather than throwing.
        return this.mList==null?0:this.mList.size();
    }

    class Holder extends RecyclerView.ViewHolder{
        SimpleDraweeView image;
        TextView title;
        public Holder(View itemView) {
            super(itemView);
            image=(SimpleDraweeView)itemView.findViewById(R.id.image);
            title=(TextView)itemView.findViewById(R.id.title);
        }
    }
}
