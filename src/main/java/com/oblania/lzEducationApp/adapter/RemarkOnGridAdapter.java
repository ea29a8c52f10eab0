/*
 * Shows a grid of remark templates (TplListBean), each with its icon, name and score, followed by
 * one extra trailing cell. Tapping a template opens AddRemarkActivity with the bean, its type and
 * gid. Tapping the trailing cell opens the same activity with gid and a type derived from flag.
 * The list arrives only through addList, which appends or replaces without redrawing. setRefresh
 * stores isList and redraws.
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
import com.oblania.lzEducationApp.activity.AddRemarkActivity;
import com.oblania.lzEducationApp.bean.ScreenSize;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.ScreenSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class RemarkOnGridAdapter extends BaseAdapter{
    /**
     * Every cell passes this as the "gid" extra, whichever kind of cell it is.
     */
    private String gid="";
    private List<TplListBean> list = new ArrayList<TplListBean>();
    private Context context=null;
    /**
     * Only the trailing cell uses this. It sends flag + 1 as a string "type" extra, so flag 0
     * sends "1".
     */
    private int flag=0;
    private boolean isList=false;
    private ScreenSize screenSize;
    private LayoutInflater inflater=null;

    public RemarkOnGridAdapter(Context context,int flag,String gid) {
        this.context=context;
        this.gid=gid;
        this.flag=flag;
        this.screenSize= ScreenSizeUtil.getScreenSize(context);
        inflater = LayoutInflater.from(context);

    }
    public void addList(List<TplListBean> list, boolean isLoad){
        if (isLoad){
            this.list.addAll(list);
        }else{
            this.list=list;
        }
    }


    /**
     * Stores the flag and redraws straight away. getView does not read isList.
     */
    public void setRefresh(boolean isList) {
        this.isList=isList;
        notifyDataSetChanged();
    }

    public List<TplListBean> getAll(){
        return  list;
    }
    @Override
    public int getCount() {
        // The +1 is the trailing cell. An empty list still yields one cell, and list.size() is its
        // position.
        return list.size()+1;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // holder is null just before the check, so every call takes the first branch and inflates
        // a new view. The else branch is not reached.
        Holder holder=null;
        if (holder==null){
            holder =new Holder();
            convertView = inflater.inflate(R.layout.remark_on_grid_item , null);
            holder.linear=(LinearLayout)convertView.findViewById(R.id.remark_on_grid_item_linear);
            holder.img= (ImageView) convertView.findViewById(R.id.remark_on_grid_item_img);
            holder.numText=(TextView)convertView.findViewById(R.id.remark_on_grid_item_num);
            holder.nameText=(TextView)convertView.findViewById(R.id.remark_on_grid_item_name);

            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }
        if (position<list.size()){
            final TplListBean bean=list.get(position);
            // The default head image sits as the background behind whatever Glide loads into the
            // foreground.
            holder.img.setBackgroundResource(R.drawable.default_head_img);
            GlideUtils.disPlayImage(context,bean.icon, holder.img);
            holder.nameText.setText(bean.name);
            // The score view is made visible again here because the trailing cell hides it.
            holder.numText.setVisibility(View.VISIBLE);
            holder.numText.setText(bean.score+"");
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddRemarkActivity.class);
                    // Sending the bean as an extra requires TplListBean to be Serializable or
                    // Parcelable.
                    intent.putExtra("TplListBean",bean);
                    intent.putExtra("type",bean.type);
                    intent.putExtra("gid",gid);
                    context.startActivity(intent);
                }
            });
        }else if (position==list.size()){
            // trailing "add" cell
            holder.img.setBackgroundResource(R.drawable.c_com_img);
            // The trailing cell has no score, so its number view is removed from the layout.
            holder.numText.setVisibility(View.GONE);
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddRemarkActivity.class);
                    // No TplListBean extra is sent from this cell, only the type and gid.
                    intent.putExtra("type",(flag+1)+"");
                    intent.putExtra("gid",gid);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }
    class Holder {
        public LinearLayout linear;
        public ImageView img;
        public TextView nameText;
        public TextView numText;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density
     * 2.75 gives 28.
     */
    public int dp2px(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
