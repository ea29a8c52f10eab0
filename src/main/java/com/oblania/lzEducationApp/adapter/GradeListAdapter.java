/*
 * Backs a list of exam grade entries. Each row shows the poster's avatar, nickname and formatted
 * time, up to three top scorers with rank icons, and the average score. Its details link opens
 * WebActivity on a portal page for that exam. Callers fill the adapter through addList and must
 * then call notifyDataSetChanged themselves, because addList does not. getView reuses recycled
 * rows through the Holder stored in each view's tag, and the user bean read in the constructor
 * supplies the token for every details link.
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
import com.oblania.lzEducationApp.activity.WebActivity;
import com.oblania.lzEducationApp.bean.Configs;
import com.oblania.lzEducationApp.bean.ExamListBean;
import com.oblania.lzEducationApp.bean.TopBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.TimeRender;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查看列表
 */

public class GradeListAdapter extends BaseAdapter {

    private List<ExamListBean> list = new ArrayList<ExamListBean>();
    private Context context = null;
    private LayoutInflater inflater = null;
    private UserBean userBean;
    /**
     * Rank icons indexed by a scorer's position, so entry 0 of bean.top gets the first drawable;
     * the loops below never go past index 2.
     */
    private int[] imgs = {R.drawable.jp_img, R.drawable.yp_img, R.drawable.tp_img} ;
    public GradeListAdapter(Context context) {
        this.context = context;
        // The user bean read here is kept for the adapter's lifetime and supplies the token placed
        // in each details URL.
        userBean = UserInfoUtil.getUserBean(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * With isLoad true the page is appended to the current list; otherwise the adapter takes the
     * caller's list object itself, so later changes to it show up here and a later append also
     * writes into it. A null list with isLoad false makes getCount throw on the next layout pass.
     */
    public void addList(List<ExamListBean> list, boolean isLoad) {
        if (isLoad) {
            this.list.addAll(list);
        } else {
            this.list = list;
        }
    }

    public List<ExamListBean> getAll() {
        return this.list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int i) {
        return this.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if(view == null) {
            holder = new Holder();
            view = this.inflater.inflate(R.layout.grade_list_item, null);
            holder.headImg = (ImageView) view.findViewById(R.id.grade_list_item_head_img);
            holder.nameText = (TextView) view.findViewById(R.id.grade_list_item_name);
            holder.timeText = (TextView) view.findViewById(R.id.grade_list_item_time);
            holder.topLinear = (LinearLayout) view.findViewById(R.id.grade_list_item_top_linear);
            holder.cjText = (TextView) view.findViewById(R.id.grade_list_item_top_cj);
            holder.detailsText = view.findViewById(R.id.grade_list_item_details);
            view.setTag(holder);
        } else{
            holder = (Holder) view.getTag();
        }
        if (list != null && list.size() > 0) {
            final ExamListBean bean = this.list.get(position);
            GlideUtils.disPlayImgAvder(context, bean.avatar, holder.headImg);
            holder.nameText.setText(bean.nickname);
            holder.timeText.setText(TimeRender.getStrTime(bean.create_time));


            // Recycled rows still hold the previous item's scorer rows, so they are cleared before
            // re-adding; without this, rows would pile up as the user scrolls.
            holder.topLinear.removeAllViews();
            if(bean.top != null && bean.top.size() > 0){
                // Both branches add min(size, 3) scorer rows: a top list of 5 shows entries 0 to 2
                // with all three icons, a list of 2 shows entries 0 and 1 with the first two
                // icons.
                if(bean.top.size() >= 3){
                    for (int i = 0; i < 3; i++) {
                        TopBean bean1 = bean.top.get(i);
                        View views  = inflater.inflate(R.layout.group_top_item, null);
                        ImageView img = (ImageView) views.findViewById(R.id.group_top_item_img);
                        TextView nameText = (TextView) views.findViewById(R.id.group_top_item_name);
                        TextView gradeText = (TextView) views.findViewById(R.id.group_top_item_grade);
                        img.setImageResource(imgs[i]);
                        nameText.setText(bean1.nickname);
                        // Score text is the total with a 分 suffix, e.g. a total of 95 gives 95分.
                        gradeText.setText(bean1.total + "分");
                        holder.topLinear.addView(views);
                    }
                }else{
                    for (int i = 0; i < bean.top.size(); i++) {
                        TopBean bean1 = bean.top.get(i);
                        View views  = inflater.inflate(R.layout.group_top_item, null);
                        ImageView img = (ImageView) views.findViewById(R.id.group_top_item_img);
                        TextView nameText = (TextView) views.findViewById(R.id.group_top_item_name);
                        TextView gradeText = (TextView) views.findViewById(R.id.group_top_item_grade);
                        img.setImageResource(imgs[i]);
                        nameText.setText(bean1.nickname);
                        gradeText.setText(bean1.total + "分");
                        holder.topLinear.addView(views);
                    }
                }

            }
            holder.cjText.setText(bean.avg_score);
            // The listener is set again on each bind so a recycled row opens the item it now
            // shows; the URL carries the token, the exam id and an empty subject, and flag 3 is
            // passed to WebActivity.
            holder.detailsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", Configs.SCHOOL_PORTAL_HOST + "/subjDetails.html?token="+userBean.token+"&id="+bean.id+"&subject=");
                    intent.putExtra("flag", 3);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }


    class Holder{
        public ImageView headImg;
        public TextView nameText;
        public TextView timeText;
        public LinearLayout topLinear;
        public TextView cjText;
        public TextView detailsText;
    }
}
