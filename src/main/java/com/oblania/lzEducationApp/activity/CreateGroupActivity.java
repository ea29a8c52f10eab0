/*
 * Collects the settings for a new group and submits them. The area comes from a three-level
 * province/city/area picker fed by the newcity.json asset. Stage and group type come from a bottom
 * dialog of fixed choices. School name, group nickname, member identity and post come back from
 * child screens through onActivityResult. The choices form a chain: picking a group type clears
 * identity and post, and picking an identity clears post, because IdentityChooseActivity is
 * launched with the type and JobChooseActivity with both. On submit, each value is checked in
 * turn, then JsonUtils.addGroup is called with the handler; its listener closes the loading dialog
 * and, on code "200", announces NOTICE_ADDGROUP and finishes.
 */
package com.oblania.lzEducationApp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.ChooseAreaBean;
import com.oblania.lzEducationApp.bean.ChooseCityBean;
import com.oblania.lzEducationApp.bean.ChooseProvinceBean;
import com.oblania.lzEducationApp.bean.TypeChooseBean;
import com.oblania.lzEducationApp.util.JsonUtils;
import com.oblania.lzEducationApp.util.MyHandler;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.TextUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.oblania.lzEducationApp.view.LoadDialog;
import com.oblania.lzEducationApp.view.ScoreDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 创建组
 */
public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created at the end of initView and passed to JsonUtils.addGroup on submit; replies are
     * routed to handlerListener.
     */
    private MyHandler handler;

    private LinearLayout addrLinear, schoolNameLinear, xdLinear, groupTypeLinear, groupMemIdentityLinear, postLinear, groupNickLinear;
    private TextView addrText, schoolNameText, xdText, groupTypeText, groupMemIdentityText, postText, groupNickText,
            submitText;

    /**
     * Province tree parsed from the asset; initJsonData later assigns this same list object to
     * options1Items, so the two fields refer to one list.
     */
    private ArrayList<ChooseProvinceBean> chooseProvinceBeen = new ArrayList<>();
    /**
     * Picker data with matching indices: options2Items.get(i) holds the city names of province i,
     * and options3Items.get(i).get(c) holds the area names of city c in province i.
     */
    private ArrayList<ChooseProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Ids picked in the dialog, taken from stageList and typeList; they stay empty until a row is
     * tapped, and type gates the identity row.
     */
    private String type = "", stage = "";

    /**
     * Row labels for the dialog; position p gets id p + 1, so stages[2] becomes id "3".
     */
    private String[] stages = {"幼儿园", "小学", "初中", "高中", "大学", "社团", "夏令营", "培训班", "职业学校"};
    private String[] types = {"班级管理群", "教师管理群", "社团管理群", "班级学生群"};

    private List<TypeChooseBean> stageList = new ArrayList<>();
    private List<TypeChooseBean> typeList = new ArrayList<>();

    /**
     * Values returned by the child screens; empty until set, and identity and job are cleared
     * again when an earlier choice changes.
     */
    private String identity = "", job = "", school = "", name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so its findViewById lookups resolve; initView
        // runs after the base-class init() and initStat().
        setContentView(R.layout.create_group_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.create_group));

        addrLinear = (LinearLayout) findViewById(R.id.create_group_activity_addr_linear);
        addrText = (TextView) findViewById(R.id.create_group_activity_addr);

        schoolNameLinear = (LinearLayout) findViewById(R.id.create_group_activity_school_name_linear);
        schoolNameText = (TextView) findViewById(R.id.create_group_activity_school_name_text);

        xdLinear = (LinearLayout) findViewById(R.id.create_group_activity_xd_linear);
        xdText = (TextView) findViewById(R.id.create_group_activity_xd);

        groupTypeLinear = (LinearLayout) findViewById(R.id.create_group_activity_group_type_linear);
        groupTypeText = (TextView) findViewById(R.id.create_group_activity_group_type);

        groupMemIdentityLinear = (LinearLayout) findViewById(R.id.create_group_activity_qcysf_linear);
        groupMemIdentityText = (TextView) findViewById(R.id.create_group_activity_qcysf);

        postLinear = (LinearLayout) findViewById(R.id.create_group_activity_zw_linear);
        postText = (TextView) findViewById(R.id.create_group_activity_zw);

        groupNickLinear = (LinearLayout) findViewById(R.id.create_group_activity_group_nick_linear);
        groupNickText = (TextView) findViewById(R.id.create_group_activity_group_nick_text);

        submitText = (TextView) findViewById(R.id.create_group_activity_submit);

        headLeft.setOnClickListener(this);
        schoolNameLinear.setOnClickListener(this);
        xdLinear.setOnClickListener(this);
        groupTypeLinear.setOnClickListener(this);
        groupMemIdentityLinear.setOnClickListener(this);
        postLinear.setOnClickListener(this);
        groupNickLinear.setOnClickListener(this);
        addrLinear.setOnClickListener(this);
        submitText.setOnClickListener(this);

        // Loads the area tree once per creation, so the picker has data before the address row is
        // tapped; if the asset read fails, the lists stay empty.
        initJsonData();

        // Ids are 1-based position strings, e.g. index 0 gets "1" and the last of the four types
        // gets "4".
        for (int i = 0; i < stages.length; i++) {
            TypeChooseBean typeBean = new TypeChooseBean();
            typeBean.id = (i + 1) + "";
            typeBean.name = stages[i];
            stageList.add(typeBean);
        }

        for (int i = 0; i < types.length; i++) {
            TypeChooseBean typeBean = new TypeChooseBean();
            typeBean.id = (i + 1) + "";
            typeBean.name = types[i];
            typeList.add(typeBean);
        }

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.create_group_activity_addr_linear:
                showPickerView();
                break;
            case R.id.create_group_activity_school_name_linear:
                // Flag 1 with request 101 here, against flag 2 with request 102 for the nickname,
                // lets onActivityResult tell the two edits apart; the current value goes along as
                // "s".
                intent = new Intent(context, EditInfoActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("s", school);
                startActivityForResult(intent, 101);
                break;
            case R.id.create_group_activity_xd_linear:
                showDataDialogs(stageList, 1);
                break;
            case R.id.create_group_activity_group_type_linear:
                showDataDialogs(typeList, 2);
                break;
            case R.id.create_group_activity_qcysf_linear:
                // Identity choices are launched with the group type as gType, so this row shows a
                // toast instead until a type is picked.
                if (TextUtil.isValidate(type)) {
                    intent = new Intent(context, IdentityChooseActivity.class);
                    intent.putExtra("gType", type);
                    intent.putExtra("identity", identity);
                    startActivityForResult(intent, 103);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_group_type), Toast
                            .LENGTH_SHORT);
                }
                break;
            case R.id.create_group_activity_zw_linear:
                // The post screen receives the identity and type, so it is blocked until an
                // identity has been returned.
                if (TextUtil.isValidate(identity)) {
                    intent = new Intent(context, JobChooseActivity.class);
                    intent.putExtra("job", job);
                    intent.putExtra("identity", identity);
                    intent.putExtra("gType", type);
                    startActivityForResult(intent, 104);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_identity), Toast
                            .LENGTH_SHORT);
                }
                break;
            case R.id.create_group_activity_group_nick_linear:
                intent = new Intent(context, EditInfoActivity.class);
                intent.putExtra("flag", 2);
                intent.putExtra("s", name);
                startActivityForResult(intent, 102);
                break;
            case R.id.create_group_activity_submit:
                // The local stage and identity shadow the fields of the same name and take the
                // text shown in those rows, while school, type and name are read from the fields.
                String address = addrText.getText().toString().trim();
                String stage = xdText.getText().toString().trim();
                String identity = groupMemIdentityText.getText().toString().trim();
                // job is refreshed from the post row before the checks, so it matches what is
                // displayed.
                job = postText.getText().toString().trim();
                // The checks run in screen order and stop at the first empty value with its own
                // toast; only when all seven pass is the request sent.
                if (TextUtil.isEmpty(address)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.city_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(school)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.school_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(stage)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.stage_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(type)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.type_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(identity)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.identity_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(job)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.job_null), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(name)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.group_nick_null), Toast
                            .LENGTH_SHORT);
                    return;
                }
                // The loading dialog stays up until handlerListener dismisses it on a reply.
                LoadDialog.show(context, getResources().getString(R.string.updata));
                // The trailing 17 is the value the reply handler switches on.
                JsonUtils.addGroup(context, userBean.token, name, address, school, type, stage, identity,
                        job, 17, handler);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies that carry data and the result code 200 are applied; any other result
        // leaves the current values unchanged.
        if (null != data && resultCode == (200)) {
            if (requestCode == 101) {
                school = data.getStringExtra("s");
                schoolNameText.setText(school);
            } else if (requestCode == 102) {
                name = data.getStringExtra("s");
                groupNickText.setText(name);
            } else if (requestCode == 103) {
                // A new identity clears the post first, since JobChooseActivity is launched with
                // the identity.
                job = "";
                postText.setText("");
                identity = data.getStringExtra("s");
                groupMemIdentityText.setText(identity);
            } else if (requestCode == 104) {
                job = data.getStringExtra("s");
                postText.setText(job);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Shows a bottom dialog listing the given choices and writes the tapped one back: flag 1 sets
     * the stage row and id, and flag 2 sets the group type and clears the identity and post chosen
     * for the old type. The dialog is built anew on each call.
     */
    public void showDataDialogs(final List<TypeChooseBean> list, final int flag) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_data_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.select_data_dialog_linear);
        // Empties the container before one row per entry is added.
        linearLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final TypeChooseBean bean = list.get(i);
                View view = mInflater.inflate(R.layout.data_choose_view_item, null);
                TextView textView = (TextView) view.findViewById(R.id.data_choose_view_item_text);
                textView.setText(bean.name);
                // The row position is stored as the tag; the click code reads it back to fetch the
                // matching bean from list.
                textView.setTag(i);
                View lineView = view.findViewById(R.id.data_choose_view_item_line);
                // Only the last row hides its divider, e.g. for the four group types only index 3
                // has it gone.
                if (i == list.size() - 1) {
                    lineView.setVisibility(View.GONE);
                } else {
                    lineView.setVisibility(View.VISIBLE);
                }
                linearLayout.addView(view);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The tag was set to the Integer i above, so the cast back to int gives
                        // the row index.
                        int pos = (int) view.getTag();
                        TypeChooseBean bean = list.get(pos);
                        if (flag == 1) {
                            xdText.setText(bean.name);
                            stage = bean.id;
                        } else if (flag == 2) {
                            groupTypeText.setText(bean.name);
                            type = bean.id;
                            identity = "";
                            groupMemIdentityText.setText("");
                            job = "";
                            postText.setText("");
                        }
                    }
                });
            }
        }
        // The back control closes the dialog without changing any value.
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * Handles addGroup replies: msg.obj is an Object[] whose index 1 is a status code string and
     * whose index 2 is the message shown for other codes.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed before the code check, so the loading dialog closes on success, network
            // error and server error alike.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    // Matches the 17 given to JsonUtils.addGroup on submit.
                    case 17://创建组
                        // Listeners registered for NOTICE_ADDGROUP are told before this screen
                        // finishes.
                        NoticeObserver.getInstance().notifyObservers("NOTICE_ADDGROUP", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.create_success), Toast
                                .LENGTH_SHORT);
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // "-1" is passed to the base netError(); any other code shows objs[2].
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Builds a new three-column picker on each tap. The callback joins province text, city and
     * area with no separator, e.g. positions (0, 1, 2) give
     * options1Items.get(0).getPickerViewText() + options2Items.get(0).get(1) +
     * options3Items.get(0).get(1).get(2).
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                addrText.setText(tx);
                // After a pick, the address row's text is set to the filled color.
                addrText.setTextColor(Color.parseColor("#333333"));
            }
        })
                .setTitleText("")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        // The three lists must keep the indexing built in initJsonData, or the callback's nested
        // get calls will not line up.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Reads the asset as UTF-8, joining lines without newlines, and parses it into
     * ChooseProvinceBean objects. It then flattens the tree into the string lists the picker uses.
     * Any read or parse exception is printed and skipped, leaving chooseProvinceBeen empty, so no
     * picker rows are built.
     */
    private void initJsonData() {//解析数据
        try {
            InputStreamReader isr = new InputStreamReader(getAssets().open("newcity.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            String msResult = builder.toString();
            // getJsonList returns an array whose first element is the parsed list; the cast is
            // unchecked.
            List<ChooseProvinceBean> resultList = (List<ChooseProvinceBean>) JsonUtils.getJsonList(msResult, ChooseProvinceBean.class)[0];
            chooseProvinceBeen.addAll(resultList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * 添加省份数据
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = chooseProvinceBeen;
        // For each province i, one city-name list and one list of area-name lists are built and
        // then appended at index i of options2Items and options3Items.
        for (int i = 0; i < chooseProvinceBeen.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < chooseProvinceBeen.get(i).getList().size(); c++) {//遍历该省份的所有城市
                String CityName = chooseProvinceBeen.get(i).getList().get(c).getAreaName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                for (int x = 0; x < chooseProvinceBeen.get(i).getList().get(c).getList().size(); x++) {
                    String AreaName = chooseProvinceBeen.get(i).getList().get(c).getList().get(x).getAreaName();
                    City_AreaList.add(AreaName);
                }
                // Adding each city's area list right after its name keeps index c the same in
                // CityList and Province_AreaList.
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }
}
