/*
 * Shows shop images, one row each, with an optional check box per row. The constructor copies
 * every image path into imagePath. Tapping any picture opens ActivityImageBrowse with that copy
 * and the tapped position. Each check change is written back to the bound Image's select flag. A
 * newly checked box goes through addView, which unchecks the other boxes it has tracked.
 * setIsVisibility shows or hides the boxes on all rows by rebinding them.
 */
package cn.ralrizo.user.module.shop;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.ralrizo.user.ActivityImageBrowse;
import cn.ralrizo.user.R;
import cn.ralrizo.user.module.shop.entity.Image;
import cn.ralrizo.user.util.AppUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class AdapterTypeImage extends RecyclerView.Adapter<AdapterTypeImage.Holder> {
    /**
     * Paths are copied once from list in list order, and this copy is what the browser receives;
     * later changes to list do not reach it.
     */
    ArrayList<String> imagePath = new ArrayList<>();
    /**
     * Every box that has been checked at least once, with the most recently checked last; addView
     * unchecks all the others.
     */
    List<CheckBox> checkBoxes = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    ArrayList<Image> list;
    /**
     * When false, every bound row's check box is GONE; it starts false until setIsVisibility is
     * called.
     */
    boolean isVisibility;

    public AdapterTypeImage(Context context, ArrayList<Image> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // list must be non-null at construction, because the path copy iterates it.
        getImagePath();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_type_image, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        AppUtil.setImage(holder.image, list.get(position).getPath(), 600);
        if (isVisibility) {
            holder.isCheck.setVisibility(View.VISIBLE);
        } else {
            holder.isCheck.setVisibility(View.GONE);
        }
        // The listener is attached before setChecked, so restoring a checked row passes through
        // it: addView unchecks the other tracked boxes, and their own listeners then clear their
        // Images' select flags.
        holder.isCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    addView(holder.isCheck);
                }
                list.get(position).setSelect(isChecked);
            }
        });
        holder.isCheck.setChecked(list.get(position).isSelect());
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityImageBrowse.class);
                // The position indexes imagePath directly, which matches list order because the
                // copy appends in order.
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("list", imagePath);
                context.startActivity(intent);
            }
        });
    }

    public void setIsVisibility(boolean is) {
        isVisibility = is;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * This appends without clearing, so a second call adds every path again.
     */
    public void getImagePath() {
        for (int i = 0; i < list.size(); i++) {
            imagePath.add(list.get(i).getPath());
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        CheckBox isCheck;

        public Holder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
            isCheck = (CheckBox) itemView.findViewById(R.id.is_checkbox);
        }
    }

    /**
     * Removing the box first keeps it from being listed twice and from being unchecked by its own
     * loop. For example, with [A, B] tracked and B checked again, A is unchecked and the list ends
     * as [A, B].
     */
    private void addView(CheckBox view) {
        checkBoxes.remove(view);
        for (CheckBox box : checkBoxes) {
            box.setChecked(false);
        }
        checkBoxes.add(view);
    }
}
