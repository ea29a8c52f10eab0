/*
 * Shows a grid of six fixed family relations and highlights the one received in the "relation"
 * intent extra. Each relation becomes a TypeChooseBean whose isClick flag marks the match, and the
 * resulting list is handed to ChildRelationGridAdapter; the activity itself only handles the back
 * button.
 */
package com.oblania.lzEducationApp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.adapter.ChildRelationGridAdapter;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class ChildRelationActivity extends BaseActivity  implements View.OnClickListener{
    private String[] relations={"爸爸","妈妈","爷爷","奶奶","外公","外婆"};
    private GridView gridView;
    /**
     * Starts empty and is replaced by the intent's "relation" extra, which is null when that extra
     * is absent.
     */
    private String relation="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_relation_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if(getIntent()!=null){
            relation= getIntent().getStringExtra("relation");
        }
        headTitle.setText(getResources().getString(R.string.child_relation));
        gridView= (GridView) findViewById(R.id.child_relation_activity_grid);
        ChildRelationGridAdapter gridAdapter;
        List<TypeChooseBean> list=new ArrayList<TypeChooseBean>();
        // mark the relation passed in as the selected one
        for(int i=0;i<relations.length;i++){
            TypeChooseBean typeChooseBean=new TypeChooseBean();
            typeChooseBean.name=relations[i];
            // A relation must pass TextUtil.isValidate and match a label exactly; passing the
            // second label, for example, marks only the second bean.
            if(TextUtil.isValidate(relation) && relations[i].equals(relation))
                typeChooseBean.isClick=true;
            else
                typeChooseBean.isClick=false;
            list.add(typeChooseBean);
        }
        gridAdapter=new ChildRelationGridAdapter(context,list);
        gridView.setAdapter(gridAdapter);

        // Only the back button is wired here; no item click listener is set on the grid.
        headLeft.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
        }
    }
}
