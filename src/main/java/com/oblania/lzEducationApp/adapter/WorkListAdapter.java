/*
 * Shows homework entries as rows with the poster's avatar and name, post time, subject, and read
 * and unread counts. addList swaps in or extends the backing list. getView fills recycled rows
 * through a Holder. Tapping a row opens WorkDetailsActivity for that entry's id.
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
import com.oblania.lzEducationApp.activity.WorkDetailsActivity;
import com.oblania.lzEducationApp.bean.WorkListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TimeRender;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表适配器
 */
public class WorkListAdapter extends BaseAdapter {
    //信息集合
    private List<WorkListBean> list = new ArrayList<>();
    //上下文对象
    private Context context = null;
    //布局填充器
    private LayoutInflater inflater = null;

    /**
     * 构造函数
     *
     * @param context
     */
    public WorkListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 加载更多数据处理
     *
     * @param list
     * @param isLoad 是否是加载更多进来的数据
     */
    public void addList(List<WorkListBean> list, boolean isLoad) {
        //处理是否加载更多逻辑
        if (isLoad) {
            // Load-more appends to the current list; the caller must still call
            // notifyDataSetChanged for the rows to redraw.
            this.list.addAll(list);
        } else {
            // A refresh keeps the caller's list object itself instead of copying it.
            this.list = list;
        }
    }

    /**
     * 返回所有数据
     *
     * @return list
     */
    public List<WorkListBean> getAll() {
        return list;
    }

    /**
     * 总数
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 根据下标取数据实体类
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 根据下标取对应的Id
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not identify a homework entry once the list is refreshed.
        return position;
    }

    /**
     * item使用的view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //持有者模式
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            //填充布局
            convertView = inflater.inflate(R.layout.work_list_item, null);
            //初始化控件
            holder.linear = (LinearLayout) convertView.findViewById(R.id.work_list_item_linear);
            holder.headImg = (ImageView) convertView.findViewById(R.id.work_list_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.work_list_item_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.work_list_item_time);
            holder.disText = (TextView) convertView.findViewById(R.id.work_list_item_content);
            holder.yyText = (TextView) convertView.findViewById(R.id.work_list_item_yy);
            holder.wyText = (TextView) convertView.findViewById(R.id.work_list_item_wy);
            //设置持有者
            convertView.setTag(holder);
        } else {
            // Recycled rows carry their Holder in the view tag, which avoids repeating
            // findViewById for every row.
            holder = (Holder) convertView.getTag();
        }
        //设置数据
        if (list != null && list.size() > 0) {
            // The bean is captured as final so the click listener below opens the entry that this
            // row currently shows.
            final WorkListBean bean = list.get(position);
            //加载头像
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            //姓名
            holder.nameText.setText(bean.nickname);
            //时间
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));
            //内容
            holder.disText.setText(bean.subject);
            //已阅
            holder.yyText.setText(bean.read_count + "人");
            //未阅
            holder.wyText.setText(bean.unread_count + "人");
            // A listener is set on every bind, replacing the one from the row's earlier use, so a
            // recycled row never opens an older entry.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WorkDetailsActivity.class);
                    // WorkDetailsActivity receives the entry under the "id" extra key; the two
                    // screens must agree on that key.
                    intent.putExtra("id", bean.id);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * 持有者，防止用findId寻找控件浪费资源Holder
     */
    class Holder {
        public LinearLayout linear;
        public ImageView headImg;
        public TextView nameText;
        public TextView timeText;
        public TextView disText;
        public TextView yyText;
        public TextView wyText;

    }
}
