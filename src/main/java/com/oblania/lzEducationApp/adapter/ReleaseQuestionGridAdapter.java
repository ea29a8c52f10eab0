/*
 * Shows the members chosen as recipients of a question as a grid of avatar and nickname cells. The
 * chosen set lives in one list: addList appends to it or replaces it, and getAll returns that list
 * itself rather than a copy.
 */
package com.oblania.lzEducationApp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布提问：已选的提问对象
 */
public class ReleaseQuestionGridAdapter extends BaseAdapter {

    private List<GroupMemberListBean> list = new ArrayList<>();
    private Context context = null;
    private LayoutInflater inflater = null;

    public ReleaseQuestionGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * isLoad false makes the passed list the backing list, so later edits by the caller show up
     * here, and a null list becomes an empty one. No notifyDataSetChanged is made here.
     */
    public void addList(List<GroupMemberListBean> list, boolean isLoad) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    /**
     * 调用方把结果当 Serializable 传给选择成员页面
     */
    public List<GroupMemberListBean> getAll() {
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.release_question_grid_item, null);
            holder.headImg = (ImageView) convertView.findViewById(R.id.release_question_grid_item_head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.release_question_grid_item_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Cells are reused through the Holder kept in the view's tag, and both the avatar and the
        // name are set on each bind.
        GroupMemberListBean bean = list.get(position);
        GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
        holder.nameText.setText(bean.nickname);
        return convertView;
    }

    class Holder {
        public ImageView headImg;
        public TextView nameText;
    }
}
