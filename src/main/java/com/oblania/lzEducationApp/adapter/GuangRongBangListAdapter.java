/*
 * Lists honor roll entries with avatar, formatted creation time, content as the title, nickname
 * and a score followed by the minute suffix. Each row's details text opens
 * GuangRongBangDetailsActivity and passes the whole bean as an Intent extra. Rows are recycled
 * through a Holder stored as the view tag, and the host must redraw after addList.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.GuangRongBangDetailsActivity;
import com.oblania.lzEducationApp.bean.HonorRollListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 光荣榜列表
 */

public class GuangRongBangListAdapter extends BaseAdapter {

    private List<HonorRollListBean> list = new ArrayList<HonorRollListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public GuangRongBangListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends when isLoad is true, otherwise adopts the caller's list object as the backing list;
     * nothing is redrawn here.
     */
    public void addList(List<HonorRollListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<HonorRollListBean> getAll() {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final Holder holder;
        // Inflates and looks up child views only for a new row; a recycled row reuses the Holder
        // stored in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.guang_rong_bang_list_item, null);
            holder.createTimeText = (TextView) convertView.findViewById(R.id.guang_rong_bang_list_item_time1);
            holder.titleText = (TextView) convertView.findViewById(R.id.guang_rong_bang_list_item_title);
            holder.headImg = (ImageView) convertView.findViewById(R.id.guang_rong_bang_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.guang_rong_bang_list_item_name);
            holder.desText = (TextView) convertView.findViewById(R.id.guang_rong_bang_list_item_des);
            holder.fsText = (TextView) convertView.findViewById(R.id.guang_rong_bang_list_item_fs);
            holder.detailsText = (TextView) convertView.findViewById(R.id.guang_rong_bang_list_item_details);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Binding is skipped when the list is empty; otherwise the position indexes the list
        // directly.
        if (list != null && list.size() > 0) {

            final HonorRollListBean bean = list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            // create_time goes through TimeRender.getStrTime before display rather than being
            // shown raw.
            holder.createTimeText.setText(TimeRender.getStrTime(bean.create_time)); // 已转换
            holder.titleText.setText(bean.content);
            holder.nameText.setText(bean.nickname);
            holder.fsText.setText(bean.score + context.getResources().getString(R.string.minute)); //分钟
            // The listener is set on every bind so a recycled row opens the details of the bean it
            // now shows; the bean travels under the key "HonorRollListBean", so its type must be
            // storable in an Intent extra.
            holder.detailsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GuangRongBangDetailsActivity.class);
                    intent.putExtra("HonorRollListBean", bean);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches a row's child views so each is looked up once per inflated row.
     */
    class Holder {

        public TextView createTimeText;
        public TextView titleText;
        public ImageView headImg;
        public TextView nameText;
        public TextView desText;
        public TextView fsText;
        public TextView detailsText; // 查看详情
    }
}
