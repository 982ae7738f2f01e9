/*
 * Shows the user's messages as RecyclerView rows with a title, time and content, and lets the user
 * open or delete each one. onBindViewHolder binds a Holder from the shared mList: a row tap calls
 * readMsg with the message id, and the delete icon calls delete. delete confirms in a dialog and
 * posts through Model. When the reply carries code 0, the adapter empties mList and the hosting
 * ActivityMsgCenter reloads through its onRefresh.
 */
package cn.ralrizo.user.module.user.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.user.ActivityMsgCenter;
import cn.ralrizo.user.module.user.entity.Msg;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.UserData;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterMsgCentre extends RecyclerView.Adapter<AdapterMsgCentre.Holder> {
    LayoutInflater inflater;
    /**
     * Must be the hosting ActivityMsgCenter, because the delete callback casts it to that type to
     * reload the list.
     */
    Context context;
    /**
     * Shared with the caller, not copied; it is cleared in place after a successful delete.
     */
    List<Msg> mList;

    public AdapterMsgCentre(Context context, List<Msg> mList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mList = mList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.adapter_msg_centre, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // msg is final so the anonymous listeners can capture this row's message; both listeners
        // are set again on every bind, so a recycled holder acts on the message now at its
        // position.
        final Msg msg = mList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readMsg(msg.getId());
            }
        });
        holder.title.setText(msg.getTitle());
        holder.time.setText(msg.getTime());
        holder.content.setText(msg.getContent());
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete(msg.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows.
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView time;
        TextView title;
        TextView content;
        ImageView delete;

        public Holder(View itemView) {
            super(itemView);
            // Views are looked up once when the holder is created, so binding only sets text and
            // listeners.
            time = (TextView) itemView.findViewById(R.id.time);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            delete = (ImageView) itemView.findViewById(R.id.delete);
        }
    }

    private void readMsg(String id) {
        // Only the message id is sent with this request.
        Map<String, Object> params = new TreeMap<>();
        params.put("id", id);
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {

            }

            @Override
            public void onFailure() {

            }
        }, "https://api.shopapp.example/");
    }

    /**
     * Asks "delete this message?" in a dialog built from R.layout.dialog; the negative button only
     * dismisses it, and nothing is sent.
     */
    private void delete(final String id) {
        final Dialog dialog = new Dialog(context, R.style.SetDialog);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.text)).setText("是否删除消息?");
        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The request fields go into a TreeMap, so Model receives them ordered by key:
                // iscollect, mid, uid.
                Map<String, Object> params = new TreeMap<>();
                params.put("mid", id);
                params.put("uid", new UserData(context).getUserId());
                params.put("iscollect", 0);
                new Model().send(params, new OnRequestCallBack() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // optInt gives 0 when code is absent, so a reply without a code is
                            // also treated as success.
                            if (json.optInt("code") == 0) {
                                // Reloaded from page 1, so that the next pull-up asks for the right page.
                                mList.clear();
                                // Clearing before notifyDataSetChanged drops every row at once;
                                // onRefresh on the activity then loads the list again.
                                notifyDataSetChanged();
                                ((ActivityMsgCenter) context).onRefresh();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and the list stays as
                            // it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                }, HttpAddress.ADDRESS_COLLECT_SHOP);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only after both buttons have their listeners.
        dialog.show();
    }
}
