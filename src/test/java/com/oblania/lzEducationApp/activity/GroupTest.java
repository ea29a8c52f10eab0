/*
 * Drives the app's class flows end to end under Robolectric: creating a class through its form,
 * finding and joining one under each join rule, scanning codes on Home and in a class room,
 * inviting friends, and sharing the class QR code and invite link. Setup and checks go to the
 * server through the api helper and through direct reads of server.store(), each read taken under
 * the store's lock. The screens act as whichever user was saved last by UserInfoUtil, so the order
 * of logIn() and use() calls decides who is driving a screen. A child screen's answer only reaches
 * its parent once Screens.deliverResult hands it back, and that has to happen before the parent's
 * next click.
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.fragment.HomeFragment;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Classes: create one, find and join one, invite people into one; through the screens against the server. */
public class GroupTest extends AppTest {

    /**
     * The Robolectric application, used as the Context for intents and for shadowOf(app) lookups
     * of popups, started activities and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ---------- helpers ----------

    /** A new user, logged in through the server and put in place as the app's user. */
    private UserBean logIn() {
        // A fresh phone number per call keeps users from colliding within a run; every user gets
        // the same password.
        String phone = newPhone();
        register(phone, "secret1");
        // The login answer's "data" object becomes the UserBean, and use() saves it, so screens
        // started afterwards act as this user and no longer as the one saved before.
        return use(new Gson().fromJson(api("Index/phoneLogin", "phone", phone, "password", "secret1",
                "device_id", "test").get("data"), UserBean.class));
    }

    /**
     * Returns the same bean so it can wrap a call, as in use(logIn()).
     */
    private UserBean use(UserBean user) {
        UserInfoUtil.saveUserBean(app, user);
        return user;
    }

    /** A class of type 4 made through the server's own call; returns its group number. */
    private String newGroup(UserBean owner, String name) {
        // Sends the same fields the create form sends, with type "4". The answer carries only the
        // new id, so the group number is then looked up in the store by that id.
        JsonObject r = api("Group/addGroup", "token", owner.token, "name", name, "type", "4", "address", "北京市",
                "school", "实验小学", "stage", "小学", "identity", "教师", "job", "班主任");
        synchronized (server.store()) {
            return server.store().groups.get(r.getAsJsonObject("data").get("id").getAsString()).group_no;
        }
    }

    /**
     * Scans every group for a matching group_no and gives null when none matches. A group number
     * looks a class up without knowing its id.
     */
    private Store.Group group(String groupNo) {
        synchronized (server.store()) {
            return server.store().groups.values().stream().filter(g -> g.group_no.equals(groupNo)).findFirst().orElse(null);
        }
    }

    private Store.Member member(String groupNo, UserBean user) {
        synchronized (server.store()) {
            // The tests treat a null result as "not a member", for example before an application
            // has been approved.
            return server.store().member(group(groupNo).id, user.uid);
        }
    }

    /** Waits for the text to show under root, then clicks it. */
    private static void clickText(View root, String text) {
        // Polls for up to 5000 ms; the assertion message names the text that never appeared.
        assertTrue("no " + text, Screens.idleUntil(() -> Screens.shown(root, text) != null, 5000));
        Screens.clickText(root, text);
    }

    private static View dialog() {
        // The latest dialog only, so call this straight after the click that opens the dialog you
        // mean.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private View popup() {
        // Like dialog(), this reads the most recent popup window, so it must follow the click that
        // opened that popup.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Opens a chooser for a result, taps the entry with that text and hands the answer back. */
    private static void choose(Activity parent, int row, String text) {
        // The chooser has to finish itself when an entry is tapped (asserted) before its result is
        // delivered to the parent, which then fills in the row.
        Screens.click(parent, row);
        Activity chooser = Screens.next(2000);
        clickText(chooser.getWindow().getDecorView(), text);
        assertTrue(chooser.isFinishing());
        Screens.deliverResult(chooser, parent);
    }

    /** Opens EditInfoActivity from a row, types the text, confirms and hands it back. */
    private static void edit(Activity parent, int row, String text) {
        // Unlike choose(), this does not wait for the edit screen to finish; head_right is its
        // confirm button.
        Screens.click(parent, row);
        Activity edit = Screens.next(2000);
        assertTrue(edit instanceof EditInfoActivity);
        Screens.type(edit, R.id.edit_info_activity_edit, text);
        Screens.click(edit, R.id.head_right);
        Screens.deliverResult(edit, parent);
    }

    private static HomeFragment home(Activity main) {
        // Looks through the fragments of MainActivity, so main must be a FragmentActivity; throws
        // an AssertionError if Home is not attached.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) return (HomeFragment) f;
        throw new AssertionError("no home");
    }

    /** The main screen's home "+" menu: one of its rows. */
    private Activity fromHomeMenu(Activity main, int row) {
        // Home's header right button opens the "+" popup; the row id picks create, join or scan,
        // and the screen it opens must start within 2000 ms.
        home(main).getView().findViewById(R.id.head_right).performClick();
        popup().findViewById(row).performClick();
        return Screens.next(2000);
    }

    // ---------- 1. create a class ----------

    @Test
    public void createAClassThenItShowsOnHomeAndInContacts() {
        UserBean owner = logIn();
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        // Goes in through Home's menu, as a user would, rather than starting CreateGroupActivity
        // directly.
        Activity create = fromHomeMenu(main, R.id.home_pop_view_create_group_linear);
        assertTrue(create instanceof CreateGroupActivity);

        Screens.click(create, R.id.create_group_activity_addr_linear);
        // Confirms the address picker with its default choice, which the next line expects to read
        // "北京市北京市东城区".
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
        // Submitting finishes the form once the server answers; the wait allows up to 5000 ms.
        assertTrue(Screens.idleUntil(create::isFinishing, 5000));

        Store.Group g;
        synchronized (server.store()) {
            // The form gives back no id, so the class is found as the first one owned by this
            // fresh owner; get() fails the test if there is none.
            g = server.store().groups.values().stream().filter(x -> x.ownerUid.equals(owner.uid)).findFirst().get();
            // All five fields are compared in one string so that a failure shows them all. Type 4
            // is what picking "班级学生群" sent.
            assertEquals("三年二班|北京市北京市东城区|实验小学|小学|4", g.name + "|" + g.address + "|" + g.school + "|" + g.stage + "|" + g.type);
        }
        // Identity and job are stored on the owner's member record, not on the class.
        Store.Member me = member(g.group_no, owner);
        assertEquals("教师/班主任", me.identity + "/" + me.job);
        assertTrue(Screens.idleUntil(() -> Screens.shown(home(main).getView(), "三年二班") != null, 5000));
        Screens.click(main, R.id.main_activity_contacts_tab);
        // After the switch to contacts, the name must show in the window and no longer be found
        // under Home's view.
        assertTrue(Screens.idleUntil(() -> Screens.shown(main.getWindow().getDecorView(), "三年二班") != null
                && Screens.shown(home(main).getView(), "三年二班") == null, 5000));
    }

    // ---------- 2. find and join ----------

    /** Types into the search box (which has the focus) and presses enter. */
    private static void typeAndEnter(Activity search, String text) {
        TextView edit = search.findViewById(R.id.head_title_edit);
        edit.setText(text);
        // The box is made the activity's current focus before the enter key is sent; the test
        // relies on the enter key to start the search.
        shadowOf(search).setCurrentFocus(edit);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** On JoinGroupActivity: searches the number and picks the first class found. */
    private static void searchAndPick(Activity join, String groupNo) {
        Screens.click(join, R.id.join_group_activity_search);
        Activity search = Screens.next(2000);
        assertTrue(search instanceof SearchGroupActivity);
        typeAndEnter(search, groupNo);
        View list = search.findViewById(R.id.search_group_activity_listView);
        // Waits until a result row has been rendered, then clicks the first one; a number matching
        // nothing never yields a row, so this assertion fails.
        assertTrue(Screens.idleUntil(() -> list.findViewById(R.id.search_group_list_item_linear) != null, 5000));
        list.findViewById(R.id.search_group_list_item_linear).performClick();
        // Handing the search result back is what fills the join form with the picked class.
        Screens.deliverResult(search, join);
    }

    /** JoinGroupActivity as Home opens it, the class found by number, identity and job chosen. */
    private Activity joinForm(String groupNo) {
        // Started directly, without going through Home. Identity "家长" and job "妈妈" are fixed,
        // which is why the tests compare against "家长/妈妈".
        Activity join = Screens.start(new Intent(app, JoinGroupActivity.class));
        searchAndPick(join, groupNo);
        choose(join, R.id.join_group_activity_sf_linear, "家长");
        choose(join, R.id.join_group_activity_zw_linear, "妈妈");
        return join;
    }

    /** The owner's GroupManageActivity, opened with the class's details as GroupInfoDetailsActivity opens it. */
    private Activity manage(UserBean owner, String groupNo) {
        // Saves the owner as the current user again, because the join tests log a joiner in later
        // and the manage screen must act as the owner.
        use(owner);
        Intent intent = new Intent(app, GroupManageActivity.class);
        intent.putExtra("GroupDetailsBean", new Gson().fromJson(api("Group/groupDetail", "token", owner.token,
                "gid", group(groupNo).id).get("data"), GroupDetailsBean.class));
        Activity manage = Screens.start(intent);
        // Gives the screen 300 ms to settle before it is clicked.
        Screens.idle(300);
        return manage;
    }

    /** The owner sets the join rule on GroupManageActivity → JoinGroupWayActivity (and the question screen). */
    private void setJoinRule(UserBean owner, String groupNo, int row, String question, String answer) {
        Activity manage = manage(owner, groupNo);
        Screens.click(manage, R.id.group_manage_activity_jq_fs_rela);
        Activity way = Screens.next(2000);
        assertTrue(way instanceof JoinGroupWayActivity);
        // The row picks the rule; the tests map linear3, linear4 and linear5 to check types 3
        // (closed), 4 (approval) and 5 (question).
        Screens.click(way, row);
        // Only the question rule opens a further screen, whose question and answer are handed back
        // to the rule screen before it is saved.
        if (question != null) {
            Activity set = Screens.next(2000);
            Screens.type(set, R.id.join_question_set_activity_edit1, question);
            Screens.type(set, R.id.join_question_set_activity_edit2, answer);
            Screens.click(set, R.id.head_right);
            Screens.deliverResult(set, way);
        }
        // Saving the rule screen is what sends the rule to the server; the wait on finishing makes
        // the next store read see it.
        Screens.click(way, R.id.head_right);
        assertTrue(Screens.idleUntil(way::isFinishing, 5000));
    }

    @Test
    public void findAClassByNumberFromHomeAndJoinIt() {
        UserBean owner = logIn();
        String no = newGroup(owner, "自由班");
        // The joiner is logged in last, so the Home screen started next acts as the joiner, not
        // the owner.
        UserBean joiner = logIn();
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Activity join = fromHomeMenu(main, R.id.home_pop_view_join_group_linear);
        assertTrue(join instanceof JoinGroupActivity);
        // The apply button's label is checked before any class is picked.
        assertEquals("申请入群", Screens.text(join, R.id.join_group_activity_apply));
        searchAndPick(join, no);
        assertEquals("自由班", ((TextView) join.findViewById(R.id.join_group_activity_name)).getText().toString());
        choose(join, R.id.join_group_activity_sf_linear, "家长");
        choose(join, R.id.join_group_activity_zw_linear, "妈妈");
        Screens.click(join, R.id.join_group_activity_apply);
        assertTrue(Screens.idleUntil(join::isFinishing, 5000));
        assertTrue(toasted(app.getString(R.string.join_group_success)));
        // With no join rule set, applying makes the joiner a member at once, with the identity and
        // job picked on the form.
        assertEquals("家长/妈妈", member(no, joiner).identity + "/" + member(no, joiner).job);
        assertTrue(Screens.idleUntil(() -> Screens.shown(home(main).getView(), "自由班") != null, 5000));
    }

    @Test
    public void aQuestionRuleRefusesAWrongAnswerAndLetsTheRightOneIn() {
        UserBean owner = logIn();
        String no = newGroup(owner, "问答班");
        // linear5 is the question rule; the question and answer typed here must land on the class
        // as check_type 5.
        setJoinRule(owner, no, R.id.join_group_way_activity_linear5, "班主任姓什么", "王");
        assertEquals("5|班主任姓什么|王", group(no).check_type + "|" + group(no).question + "|" + group(no).answer);

        UserBean joiner = use(logIn());
        Activity join = joinForm(no);
        // The join form shows the class's question as the hint of the answer box, after the "提示："
        // prefix.
        assertEquals("提示：班主任姓什么", ((TextView) join.findViewById(R.id.join_group_activity_quest_edit)).getHint().toString());
        Screens.type(join, R.id.join_group_activity_jj, "王小明的妈妈");
        // A wrong answer must leave the form open with a toast and make no member, so the same
        // form is answered again below.
        Screens.type(join, R.id.join_group_activity_quest_edit, "李");
        Screens.click(join, R.id.join_group_activity_apply);
        assertTrue(Screens.idleUntil(() -> toasted("答案不正确"), 5000));
        assertNull(member(no, joiner));

        Screens.type(join, R.id.join_group_activity_quest_edit, "王");
        Screens.click(join, R.id.join_group_activity_apply);
        assertTrue(Screens.idleUntil(join::isFinishing, 5000));
        assertNotNull(member(no, joiner));
    }

    @Test
    public void anApprovalRuleAsksTheOwnerWhoseYesLetsTheApplicantIn() {
        UserBean owner = logIn();
        String no = newGroup(owner, "审核班");
        // linear4 is the approval rule, stored as check_type "4".
        setJoinRule(owner, no, R.id.join_group_way_activity_linear4, null, null);
        assertEquals("4", group(no).check_type);

        UserBean joiner = use(logIn());
        Activity join = joinForm(no);
        Screens.click(join, R.id.join_group_activity_apply);
        // Applying with an empty introduction is refused under this rule with the jj_null toast.
        assertTrue(toasted(app.getString(R.string.jj_null)));
        Screens.type(join, R.id.join_group_activity_jj, "王小明的妈妈");
        Screens.click(join, R.id.join_group_activity_apply);
        assertTrue(Screens.idleUntil(join::isFinishing, 5000));
        assertTrue(toasted(app.getString(R.string.apply_join_group_success)));
        // The application alone makes no member; the owner still has to agree.
        assertNull(member(no, joiner));

        // The owner's type 2 messages hold join applications; entry 0 is this joiner's, since it
        // is the only one for this fresh owner, and its remark is the introduction typed on the
        // form.
        JsonObject box = api("Msg/getMsgList", "token", owner.token, "type", "2", "p", "1", "perpage", "10");
        JsonObject msg = box.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("王小明的妈妈", msg.get("remark").getAsString());
        // agree "1" accepts, and the new member gets the identity and job from the application.
        api("Group/agreeJoinGroup", "token", owner.token, "msg_id", msg.get("id").getAsString(), "agree", "1");
        assertEquals("家长/妈妈", member(no, joiner).identity + "/" + member(no, joiner).job);
    }

    @Test
    public void theFormRefusesANumberThatDoesNotExistAndAClassClosedToAll() {
        UserBean owner = logIn();
        String no = newGroup(owner, "封闭班");
        // linear3 closes the class to everyone, without a question.
        setJoinRule(owner, no, R.id.join_group_way_activity_linear3, null, null);
        UserBean joiner = use(logIn());
        Activity join = Screens.start(new Intent(app, JoinGroupActivity.class));
        Screens.click(join, R.id.join_group_activity_search);
        Activity search = Screens.next(2000);
        typeAndEnter(search, "999999999");
        // A number that matches no class gives the no_data toast and renders no row.
        assertTrue(Screens.idleUntil(() -> toasted(app.getString(R.string.no_data)), 5000));
        assertNull(search.findViewById(R.id.search_group_list_item_linear));
        // The search screen is closed without handing any result back, so the join form is still
        // empty.
        search.finish();

        searchAndPick(join, no);
        // Picking a closed class already toasts join_group_error2; applying then gives
        // join_group_null and makes no member.
        assertTrue(toasted(app.getString(R.string.join_group_error2)));
        Screens.click(join, R.id.join_group_activity_apply);
        assertTrue(toasted(app.getString(R.string.join_group_null)));
        assertNull(member(no, joiner));
    }

    @Test
    public void scanningOnHomeOpensAClassJoinFormAUsersCardOrAWebLogIn() {
        UserBean owner = logIn();
        String no = newGroup(owner, "扫码班");
        String userCode;
        synchronized (server.store()) {
            // A user's code is "lz:user:" followed by that user's user_no, read from the store.
            userCode = "lz:user:" + server.store().users.get(owner.uid).user_no;
        }
        // A second user becomes the scanner; the owner is only needed for the codes.
        logIn();
        // Camera permission is granted before the scanner opens.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Activity scan = fromHomeMenu(main, R.id.home_pop_view_s_linear);
        // flag 1 marks a scanner opened from Home; the class room's scanner carries 2.
        assertEquals(1, scan.getIntent().getIntExtra("flag", 0));
        // A "lz:group:" code opens the join form filled with that class and closes the scanner.
        typeCode(scan, "lz:group:" + no);
        Activity join = Screens.next(5000);
        assertTrue(join instanceof JoinGroupActivity);
        assertEquals("扫码班", ((TextView) join.findViewById(R.id.join_group_activity_name)).getText().toString());
        assertTrue(scan.isFinishing());

        // Each code is scanned on a fresh scanner opened again from Home's menu.
        typeCode(fromHomeMenu(main, R.id.home_pop_view_s_linear), userCode);
        Activity card = Screens.next(5000);
        assertTrue(card instanceof OtherUserInfoDetailsActivity);
        assertEquals(owner.uid, ((OtherUserBean) card.getIntent().getSerializableExtra("OtherUserBean")).uid);
        typeCode(fromHomeMenu(main, R.id.home_pop_view_s_linear), "lz:login:abc123");
        Activity sure = Screens.next(2000);
        assertTrue(sure instanceof SureLoginActivity);
        // For "lz:login:abc123", the sid passed on is the part after the prefix, here "abc123".
        assertEquals("abc123", sure.getIntent().getStringExtra("sid"));
        typeCode(fromHomeMenu(main, R.id.home_pop_view_s_linear), "lz:user:000");
        // "lz:user:000" matches no user_no, so a toast is shown instead of a card.
        assertTrue(Screens.idleUntil(() -> toasted("未找到该用户"), 5000));
    }

    @Test
    public void scanningAMemberInTheClassRoomOpensHisCommentAndAClassCodeIsRefused() {
        UserBean owner = logIn();
        String no = newGroup(owner, "点评班");
        UserBean student = logIn();
        // The student joins directly through the api; with no rule set on the class, this makes
        // the student a member at once.
        api("Group/applyJoinGroup", "token", student.token, "gid", group(no).id, "identity", "学生", "job", "学生");
        String userCode;
        synchronized (server.store()) {
            userCode = "lz:user:" + server.store().users.get(student.uid).user_no;
        }
        use(owner);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        Intent intent = new Intent(app, GroupMemberActivity.class);
        // With type "" the owner's list holds only this class, so entry 0 is the class room to
        // open.
        intent.putExtra("HomeGroupListBean", new Gson().fromJson(api("Group/groupList", "token", owner.token, "type", "",
                "p", "1", "perpage", "10").getAsJsonArray("data").get(0), HomeGroupListBean.class));
        Activity room = Screens.start(intent);
        Screens.click(room, R.id.head_right);
        popup().findViewById(R.id.group_member_pop_view_s).performClick();
        Activity scan = Screens.next(2000);
        // flag 2 marks the scanner as opened from a class room.
        assertEquals(2, scan.getIntent().getIntExtra("flag", 0));
        typeCode(scan, "lz:group:" + no);
        // In the class room a class code is refused with a toast, and the scanner stays open for
        // the next code.
        assertTrue(toasted("请扫描成员的二维码"));
        typeCode(scan, userCode);
        assertTrue(Screens.idleUntil(scan::isFinishing, 5000));
        // The member's code finishes the scanner; handing its result to the room opens
        // GroupCommentActivity for that student.
        Screens.deliverResult(scan, room);
        Activity comment = Screens.next(2000);
        assertTrue(comment instanceof GroupCommentActivity);
        assertEquals(student.uid, ((java.util.List<GroupStudentListBean>) comment.getIntent()
                .getSerializableExtra("tempStudentList")).get(0).uid);
    }

    /** Types the code into the scanner (its only input) and confirms. */
    private static void typeCode(Activity scan, String code) {
        // The scanner's focused view is taken as its text box; the cast fails if anything else has
        // the focus.
        View root = scan.getWindow().getDecorView();
        ((TextView) root.findFocus()).setText(code);
        clickText(root, "确定");
    }

    // ---------- 3. invite people ----------

    private static void befriend(UserBean a, UserBean b) {
        api("Msg/applyAddFriend", "token", a.token, "fid", b.uid);
        // Entry 0 of b's type 1 messages is taken as this request; each b in these tests is fresh
        // and has no other request.
        JsonObject msg = api("Msg/getMsgList", "token", b.token, "type", "1").getAsJsonArray("data").get(0).getAsJsonObject();
        api("Msg/agreeAddFriend", "token", b.token, "msg_id", msg.get("id").getAsString(), "agree", "1");
    }

    private static String nickname(UserBean u) {
        synchronized (server.store()) {
            // The nickname the server holds for the user, which is what friendRow matches the rows
            // against.
            return server.store().users.get(u.uid).nickname;
        }
    }

    /** The row of the friend list that shows that name. */
    private static View friendRow(Activity pick, String name) {
        ViewGroup list = pick.findViewById(R.id.group_for_friend_list_activity_listView);
        // A one-slot array carries the found row out of the lambda, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        assertTrue(Screens.idleUntil(() -> {
            // Only the rendered children of the list are searched, so the friend's row must be on
            // screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i).findViewById(R.id.group_for_friend_list_item_linear);
                // The assignment stores the row, and the comparison is then always true, which
                // ends the wait.
                if (r != null && Screens.shown(r, name) != null) return (row[0] = r) != null;
            }
            return false;
        }, 5000));
        return row[0];
    }

    @Test
    public void inviteFriendsWithAnIdentityAndJobThenTheyAreMembersOnceTheyAccept() {
        UserBean owner = logIn();
        String no = newGroup(owner, "邀请班");
        UserBean a = logIn(), b = logIn(), already = logIn();
        for (UserBean f : new UserBean[]{a, b, already}) befriend(owner, f);
        // "already" joins before the invite, to check that existing members are left out.
        api("Group/applyJoinGroup", "token", already.token, "gid", group(no).id, "identity", "学生", "job", "学生");

        Activity manage = manage(owner, no);
        Screens.click(manage, R.id.group_manage_activity_invite_rela);
        Activity pick = Screens.next(2000);
        assertTrue(pick instanceof GroupForFriendListActivity);
        friendRow(pick, nickname(already)).performClick();
        friendRow(pick, nickname(a)).performClick();
        friendRow(pick, nickname(b)).performClick();
        Screens.click(pick, R.id.head_right);
        Activity set = Screens.next(2000);
        assertTrue(set instanceof SetGroupIdentityActivity);
        // Three friends were tapped but only a and b reach the identity screen; comparing sets
        // ignores their order.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(a.uid, b.uid)),
                new java.util.HashSet<>(java.util.Arrays.asList(set.getIntent().getStringExtra("uids").split(","))));
        choose(set, R.id.group_member_details_info_activity_sf_linear, "学生");
        choose(set, R.id.group_member_details_info_activity_zc_linear, "课代表");
        Screens.click(set, R.id.group_member_details_info_activity_btn);
        assertTrue(Screens.idleUntil(set::isFinishing, 5000));
        Screens.deliverResult(set, pick);
        // Handing the identity screen's result back to the friend list closes it too.
        assertTrue(pick.isFinishing());

        for (UserBean f : new UserBean[]{a, b}) {
            // An invite does not make a member until it is accepted through the invitee's type 3
            // message, which names the class.
            assertNull(member(no, f));
            JsonObject msg = api("Msg/getMsgList", "token", f.token, "type", "3").getAsJsonArray("data").get(0).getAsJsonObject();
            assertEquals("邀请班", msg.get("group_name").getAsString());
            api("Group/agreeJoinGroup", "token", f.token, "msg_id", msg.get("id").getAsString(), "agree", "1");
            assertEquals("学生/课代表", member(no, f).identity + "/" + member(no, f).job);
        }
    }

    /** The one share the app handed to Android's chooser: the intent inside it. */
    private Intent sharedIntent() {
        Intent[] chooser = new Intent[1];
        // Polls for the next started activity, because the share starts only after the popup click
        // is handled; it must be Android's chooser.
        assertTrue(Screens.idleUntil(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void grantSharing() {
        // Granted before the share click, so the share is not held up by a permission request.
        shadowOf(app).grantPermissions(android.Manifest.permission.SEND_SMS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theClassQrCodeIsShownSavedAsTheClassCodeAndShared() throws Exception {
        UserBean owner = logIn();
        String no = newGroup(owner, "二维码班");
        Intent intent = new Intent(app, GroupQrCodeActivity.class);
        // flag 1 and the class's own qrcode url from groupDetail are what the screen is given
        // here.
        intent.putExtra("flag", 1);
        intent.putExtra("url", api("Group/groupDetail", "token", owner.token, "gid", group(no).id)
                .getAsJsonObject("data").get("qrcode").getAsString());
        Activity qr = Screens.start(intent);
        ImageView img = qr.findViewById(R.id.group_qr_code_activity_qr_img);
        assertTrue(Screens.idleUntil(() -> img.getDrawable() != null, 5000));

        Screens.click(qr, R.id.group_qr_code_activity_save);
        assertTrue(Screens.idleUntil(() -> toasted(app.getString(R.string.down_load_see)), 5000));
        // The save lands as DCIM/Camera/<group number>.png under external storage.
        BufferedImage saved = ImageIO.read(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + no + ".png"));
        // Reads every pixel as packed ARGB ints, row by row, with a scan width equal to the image
        // width.
        int[] px = saved.getRGB(0, 0, saved.getWidth(), saved.getHeight(), null, 0, saved.getWidth());
        // ZXing must decode the saved image to "lz:group:" plus the number, the same code format
        // the scan test feeds the scanner.
        assertEquals("lz:group:" + no, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(saved.getWidth(), saved.getHeight(), px)))).getText());

        grantSharing();
        Screens.click(qr, R.id.group_qr_code_activity_share);
        popup().findViewById(R.id.share_pop_view_wx).performClick();
        Intent send = sharedIntent();
        assertEquals("image/png", send.getType());
        // The image share carries a png type and a stream extra.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(Screens.idleUntil(() -> toasted("分享成功"), 2000));
    }

    @Test
    public void theInviteScreenSharesTheInviteLink() {
        logIn();
        grantSharing();
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        home(main).getView().findViewById(R.id.home_fragment_invite).performClick();
        Activity invite = Screens.next(2000);
        assertTrue(invite instanceof InviteActivity);
        Screens.click(invite, R.id.invite_activity_invite);
        popup().findViewById(R.id.share_pop_view_qq).performClick();
        String text = sharedIntent().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is printed as the failure message; it must hold the invite phrase and a
        // "/share.html" link.
        assertTrue(text, text.contains("知行邀请你加入") && text.contains("/share.html"));
        assertTrue(toasted("分享成功"));
    }
}
