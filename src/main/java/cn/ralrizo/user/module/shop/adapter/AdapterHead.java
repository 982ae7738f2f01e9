/*
 * Shows one row per User, with an avatar, a name, an isFangzhu badge and a gougou check box.
 * Changes to the box are written into the bound User's select flag. Null entries are allowed and
 * render as a blank row. The badge follows isFanZhu. The box appears only for users who are
 * isGouGou and not also isFanZhu.
 */
package cn.ralrizo.user.module.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.user.entity.User;
import cn.ralrizo.user.util.AppUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AdapterHead extends RecyclerView.Adapter<AdapterHead.Holder> {
    LayoutInflater inflater;
    Context context;
    List<User> list;

    public AdapterHead(Context context, List<User> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_head, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Captured as final so the check listener below writes to the User bound now, not to
        // whatever the row shows later.
        final User user = list.get(position);
        if (user == null) {
            // A null entry clears the image and name and hides both the badge and the box, so a
            // recycled row shows nothing left over from its previous user.
            holder.head.setImageURI("");
            holder.userName.setText("");
            holder.isFangzhu.setVisibility(View.GONE);
            holder.gougou.setVisibility(View.GONE);
        } else {
            AppUtil.setImage(holder.head,list.get(position).getImagePath(),400);
            holder.userName.setText(list.get(position).getUserName());
            if (user.isFanZhu()) {
                holder.isFangzhu.setVisibility(View.VISIBLE);
            } else {
                holder.isFangzhu.setVisibility(View.GONE);
            }
            // Example: isGouGou true with isFanZhu true shows the badge and hides the box;
            // isGouGou true with isFanZhu false shows the box; isGouGou false always hides it.
            if (user.isGouGou()) {
                if (user.isFanZhu()) {
                    holder.gougou.setVisibility(View.GONE);
                } else {
                    holder.gougou.setVisibility(View.VISIBLE);
                }
            }else {
                holder.gougou.setVisibility(View.GONE);
            }
            // The checkbox shows and writes the bound User's select flag; it is set once this
            // row's listener is on, so a recycled row's old listener is not called.
            holder.gougou.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    user.setSelect(isChecked);
                }
            });
            holder.gougou.setChecked(user.isSelect());
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no bind is attempted.
        return list == null ? 0 : list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView head;
        TextView userName;
        ImageView isFangzhu;
        CheckBox gougou;

        public Holder(View itemView) {
            super(itemView);
            head = (SimpleDraweeView) itemView.findViewById(R.id.head);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            isFangzhu = (ImageView) itemView.findViewById(R.id.is_fangzhu);
            gougou = (CheckBox) itemView.findViewById(R.id.gougou);
        }
    }
}
