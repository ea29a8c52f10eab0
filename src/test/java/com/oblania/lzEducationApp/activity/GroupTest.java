package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.fragment.HomeFragment;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Classes: create one, find and join one, invite people into one; through the screens against the server. */
public class GroupTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    // ---------- helpers ----------

    /** A new user, logged in through the server and put in place as the app's user. */
    private UserBean logIn() {
        String phone = newPhone();
        register(phone, "secret1");
        return use(new Gson().fromJson(api("Index/phoneLogin", "phone", phone, "password", "secret1",
                "device_id", "test").get("data"), UserBean.class));
    }

    private UserBean use(UserBean user) {
        UserInfoUtil.saveUserBean(app, user);
        return user;
    }

    /** A class of type 4 made through the server's own call; returns its group number. */
    private String newGroup(UserBean owner, String name) {
        JsonObject r = api("Group/addGroup", "token", owner.token, "name", name, "type", "4", "address", "北京市",
                "school", "实验小学", "stage", "小学", "identity", "教师", "job", "班主任");
        synchronized (server.store()) {
            return server.store().groups.get(r.getAsJsonObject("data").get("id").getAsString()).group_no;
        }
    }

    private Store.Group group(String groupNo) {
        synchronized (server.store()) {
            return server.store().groups.values().stream().filter(g -> g.group_no.equals(groupNo)).findFirst().orElse(null);
        }
    }

    private Store.Member member(String groupNo, UserBean user) {
        synchronized (server.store()) {
            return server.store().member(group(groupNo).id, user.uid);
        }
    }

    /** The shown view whose text is exactly text, under root; null if none. */
    private static View withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    private static void clickText(View root, String text) {
        assertTrue("no " + text, Screens.idleUntil(() -> withText(root, text) != null, 5000));
        withText(root, text).performClick();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Opens a chooser for a result, taps the entry with that text and hands the answer back. */
    private static void choose(Activity parent, int row, String text) {
        Screens.click(parent, row);
        Activity chooser = Screens.next(2000);
        clickText(chooser.getWindow().getDecorView(), text);
        assertTrue(chooser.isFinishing());
        Screens.deliverResult(chooser, parent);
    }

    /** Opens EditInfoActivity from a row, types the text, confirms and hands it back. */
    private static void edit(Activity parent, int row, String text) {
        Screens.click(parent, row);
        Activity edit = Screens.next(2000);
        assertTrue(edit instanceof EditInfoActivity);
        Screens.type(edit, R.id.edit_info_activity_edit, text);
        Screens.click(edit, R.id.head_right);
        Screens.deliverResult(edit, parent);
    }

    private static HomeFragment home(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) return (HomeFragment) f;
        throw new AssertionError("no home");
    }

    /** The main screen's home "+" menu: one of its rows. */
    private Activity fromHomeMenu(Activity main, int row) {
        home(main).getView().findViewById(R.id.head_right).performClick();
        popup().findViewById(row).performClick();
        return Screens.next(2000);
    }

    // ---------- 1. create a class ----------

    @Test
    public void createAClassThenItShowsOnHomeAndInContacts() {
        UserBean owner = logIn();
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Activity create = fromHomeMenu(main, R.id.home_pop_view_create_group_linear);
        assertTrue(create instanceof CreateGroupActivity);

        Screens.click(create, R.id.create_group_activity_addr_linear);
        clickText(dialog(), "确定");
        assertEquals("北京市北京市东城区", ((TextView) create.findViewById(R.id.create_group_activity_addr)).getText().toString());
        edit(create, R.id.create_group_activity_school_name_linear, "实验小学");
        Screens.click(create, R.id.create_group_activity_xd_linear);
        clickText(dialog(), "小学");
        Screens.click(create, R.id.create_group_activity_group_type_linear);
        clickText(dialog(), "班级学生群");
        choose(create, R.id.create_group_activity_qcysf_linear, "教师");
        choose(create, R.id.create_group_activity_zw_linear, "班主任");
        edit(create, R.id.create_group_activity_group_nick_linear, "三年二班");
        Screens.click(create, R.id.create_group_activity_submit);
        assertTrue(Screens.idleUntil(create::isFinishing, 5000));

        Store.Group g;
        synchronized (server.store()) {
            g = server.store().groups.values().stream().filter(x -> x.ownerUid.equals(owner.uid)).findFirst().get();
            assertEquals("三年二班|北京市北京市东城区|实验小学|小学|4", g.name + "|" + g.address + "|" + g.school + "|" + g.stage + "|" + g.type);
        }
        Store.Member me = member(g.group_no, owner);
        assertEquals("教师/班主任", me.identity + "/" + me.job);
        assertTrue(Screens.idleUntil(() -> withText(home(main).getView(), "三年二班") != null, 5000));
        Screens.click(main, R.id.main_activity_contacts_tab);
        assertTrue(Screens.idleUntil(() -> withText(main.getWindow().getDecorView(), "三年二班") != null
                && withText(home(main).getView(), "三年二班") == null, 5000));
    }

    // ---------- 2. find and join ----------

    @Test
    public void scanningAClassCodeOnHomeOpensItsJoinForm() {
        UserBean owner = logIn();
        String no = newGroup(owner, "扫码班");
        UserBean joiner = logIn();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Activity scan = fromHomeMenu(main, R.id.home_pop_view_s_linear);
        assertEquals(1, scan.getIntent().getIntExtra("flag", 0));
        typeCode(scan, "lz:group:" + no);
        Activity join = Screens.next(5000);
        assertTrue(join instanceof JoinGroupActivity);
        assertEquals("扫码班", ((TextView) join.findViewById(R.id.join_group_activity_name)).getText().toString());
        assertTrue(scan.isFinishing());
    }

    private static void typeCode(Activity scan, String code) {
        View root = scan.getWindow().getDecorView();
        ((TextView) withEditText(root)).setText(code);
        clickText(root, "确定");
    }

    private static View withEditText(View root) {
        if (root instanceof android.widget.EditText) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withEditText(((ViewGroup) root).getChildAt(i));
                if (v != null) return v;
            }
        return null;
    }
}
