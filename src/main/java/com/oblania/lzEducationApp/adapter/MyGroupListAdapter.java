/*
 * Backs a list of groups, each row showing an avatar and a name, with a type label shown only
 * where a row's type differs from the row above. Rows are read from a single list that addList
 * either extends or replaces. Tapping a row opens LeadRemarkActivity with that row's bean plus the
 * pos and gid given to the constructor. The type label only marks the start of each run of equal
 * types, so a list sorted by type gets one label per type, and interleaved types get a label at
 * every change.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.LeadRemarkActivity;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGroupListAdapter extends BaseAdapter {
    private List<HomeGroupListBean> list = new ArrayList<HomeGroupListBean>();
    private Context context = null;
    /**
     * Not read by the adapter itself; it is copied unchanged into every click Intent under the key
     * "pos", as gid is under "gid".
     */
    private int pos = 0;
    private String gid = "";

    private LayoutInflater inflater = null;

    public MyGroupListAdapter(Context context, int pos, String gid) {
        this.context = context;
        this.pos = pos;
        this.gid = gid;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the new rows are appended to the current list, as when a further page
     * loads. With isLoad false the field takes the caller's list reference, so later changes to
     * that list show in the adapter. Neither path calls notifyDataSetChanged, so the caller has to
     * call it for the ListView to redraw.
     */
    public void addList(List<HomeGroupListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * Returns the backing list itself, so edits to it change what the adapter shows.
     */
    public List<HomeGroupListBean> getAll() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows are inserted or removed above.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Views are found once per inflated row and cached in a Holder tag, so recycled rows skip
        // the findViewById calls.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.my_group_list_item, null);
            holder.typeText = (TextView) convertView.findViewById(R.id.my_group_list_item_type);
            holder.headImg = (ImageView) convertView.findViewById(R.id.my_group_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.my_group_list_item_name);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.my_group_list_item_linear);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        if (list != null && list.size() > 0) {
            // Rows after the first compare their type with the row above. For types "1","1","2",
            // row 0 shows the group_type1 label, row 1 hides its label, and row 2 shows
            // group_type2.
            if (position >= 1) {
                if(list.get(position).type.equals(list.get(position - 1).type)){
                    holder.typeText.setVisibility(View.GONE);
                }else{
                    holder.typeText.setVisibility(View.VISIBLE);
                    // "1" and "2" are tested with else-if and "3" separately, but a type equals at
                    // most one of them, so at most one setText runs.
                    if (list.get(position).type.equals("1")) {
                        holder.typeText.setText(context.getResources().getString(R.string.group_type1));
                    } else if (list.get(position).type.equals("2")) {
                        holder.typeText.setText(context.getResources().getString(R.string.group_type2));
                    }
                    if(list.get(position).type.equals("3")){
                        holder.typeText.setText(context.getResources().getString(R.string.group_type3));
                    }
                }
            } else {
                // The first row has no row above it, so its label is always shown.
                holder.typeText.setVisibility(View.VISIBLE);
                if (list.get(position).type.equals("1")) {
                    holder.typeText.setText(context.getResources().getString(R.string.group_type1));
                } else if (list.get(position).type.equals("2")) {
                    holder.typeText.setText(context.getResources().getString(R.string.group_type2));
                }
                if(list.get(position).type.equals("3")){
                    holder.typeText.setText(context.getResources().getString(R.string.group_type3));
                }
            }
            // Kept final so the click listener captures this row's own bean. The listener is set
            // again on every bind, so a recycled view opens the row it now shows.
            final HomeGroupListBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar,holder.headImg);
            holder.nameText.setText(bean.name);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LeadRemarkActivity.class);
                    // Passing the bean as an extra requires HomeGroupListBean to be Serializable
                    // or Parcelable.
                    intent.putExtra("HomeGroupListBean", bean);
                    intent.putExtra("pos", pos);
                    intent.putExtra("gid", gid);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }


    /**
     * Holds the four views of one inflated row and is stored as that row's tag.
     */
    class Holder {
        public TextView typeText;
        public ImageView headImg;
        public TextView nameText;
        public LinearLayout linear;
    }
}
