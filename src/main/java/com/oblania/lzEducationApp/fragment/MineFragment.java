/*
 * Shows the signed-in user's avatar, nickname, sex and level, and opens one of seven screens when
 * the matching row is tapped. onCreateView inflates the layout, and initView binds the views,
 * registers with NoticeObserver and sends every row's clicks to onClick. The profile is read again
 * from UserInfoUtil on each onResume, so changes saved on other screens appear when the user
 * returns. The observer registration lasts from initView until onDestroyView.
 */
package com.oblania.lzEducationApp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.activity.GrowthHistoryActivity;
import com.oblania.lzEducationApp.activity.MyChildActivity;
import com.oblania.lzEducationApp.activity.MyGradeActivity;
import com.oblania.lzEducationApp.activity.MyRemarkActivity1;
import com.oblania.lzEducationApp.activity.PersonMsgActivity;
import com.oblania.lzEducationApp.activity.PersonInfoActivity;
import com.oblania.lzEducationApp.activity.SetActivity;
import com.oblania.lzEducationApp.util.GlideUtils;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.UserInfoUtil;

public class MineFragment extends BaseFragment implements NoticeObserver.Observer {
    private ImageView imgView;
    private TextView nameText, sexText, lvText;
    private LinearLayout perInfoLinear, myGradeLinear, myChildLinear, czxsLinear, dpLinear, tzdLinear, setLinear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_* attributes are not
        // applied; the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.mine_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Registers with the shared notice hub; onDestroyView removes the registration.
        NoticeObserver.getInstance().addObserver(this);
        imgView = (ImageView) view.findViewById(R.id.mine_fragment_head_img);
        nameText = (TextView) view.findViewById(R.id.mine_fragment_name);
        sexText = (TextView) view.findViewById(R.id.mine_fragment_sex);
        lvText = (TextView) view.findViewById(R.id.mine_fragment_lv);
        perInfoLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_linear);
        myGradeLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_grade_lienar);
        myChildLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_child_linear);
        czxsLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_czs_linear);
        dpLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_dp_linear);
        tzdLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_tzd_linear);
        setLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_set_linear);

        // All seven rows share this fragment as their listener, so onClick must tell them apart by
        // view id.
        perInfoLinear.setOnClickListener(this);
        myGradeLinear.setOnClickListener(this);
        myChildLinear.setOnClickListener(this);
        czxsLinear.setOnClickListener(this);
        dpLinear.setOnClickListener(this);
        tzdLinear.setOnClickListener(this);
        setLinear.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Ids not listed here are ignored. Each case builds an explicit intent against the
        // inherited context and starts it without expecting a result.
        switch (view.getId()) {
            case R.id.mine_fragment_linear:
                intent = new Intent(context, PersonInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_my_grade_lienar:
                intent = new Intent(context, MyGradeActivity.class);
                // The grade screen takes the user's uid as the "uid" extra; the other targets get
                // no extras.
                intent.putExtra("uid", userBean.uid);
                startActivity(intent);
                break;
            case R.id.mine_fragment_my_child_linear:
                intent = new Intent(context, MyChildActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_czs_linear:
                intent = new Intent(context, GrowthHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_dp_linear:
                intent = new Intent(context, MyRemarkActivity1.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_tzd_linear:
                intent = new Intent(context, PersonMsgActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_fragment_set_linear:
                intent = new Intent(context, SetActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the inherited userBean with a fresh read, which also keeps the uid sent by the
        // grade row current.
        userBean = UserInfoUtil.getUserBean(context);
        GlideUtils.disPlayImgAvder(context, userBean.avatar, imgView);
        nameText.setText(userBean.nickname);
        // Sex code "1" shows the man label and "2" the woman label; any other code leaves whatever
        // text the view already held.
        if (userBean.sex.equals("1")) {
            sexText.setText(getResources().getText(R.string.man));
        } else if (userBean.sex.equals("2")) {
            sexText.setText(getResources().getText(R.string.woman));
        }
        // The level is appended to the localized level label, so level 3 shows as that label
        // followed by "3".
        lvText.setText(getResources().getString(R.string.lv) + userBean.level);
    }

    @Override
    public void onDestroyView() {
        // Removes the registration made in initView before the views are torn down.
        NoticeObserver.getInstance().removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTICE_UPDATE_USER")) {
        }
    }
}
