/*
 * Drives the class (group) screens end to end in Robolectric against the in-test server, then
 * checks both the widgets and the server's store. The helpers set everything up through HTTP
 * calls: they register users, create a class, join members, and save the logged-in user.
 * Activities are then opened either from the chat header or straight from an intent that carries
 * the server's GroupDetailsBean. Each test follows the same order: arrange state on the server,
 * log in with UserInfoUtil, drive the screens, then read the store back. Every store read goes
 * through group() or member(), which lock on server.store().
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.Configs;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import io.rong.imlib.RongCloudStandIn;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** A class's profile, running a class and its members, through the screens against the replacement server. */
public class ClassHubTest extends AppTest {

    /**
     * The Robolectric application context, shared by logIn, the intents built in open() and the
     * string lookups for expected toasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // ---------- helpers ----------

    /** A new registered user with that nickname. */
    private static UserBean user(String nickname) {
        // Registers a fresh phone number and parses the reply into a UserBean, which supplies the
        // token and uid the later calls use.
        UserBean u = new Gson().fromJson(register(newPhone(), "secret1"), UserBean.class);
        // The nickname is set on the server and also copied into the local bean, because the
        // parsed registration reply does not carry it.
        api("Msg/updateUserInfo", "token", u.token, "nickname", nickname);
        u.nickname = nickname;
        return u;
    }

    /** A type-4 class (班级) the owner made as 班主任; the others join it (it lets anyone in) with the identity given. */
    private static String newClass(UserBean owner, String name) {
        // Reads data.id from the addGroup reply; every later call and store lookup keys the class
        // by this gid.
        return api("Group/addGroup", "token", owner.token, "name", name, "type", "4", "identity", "班主任")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** The answer code of u's call about the class. */
    private static String code(UserBean u, String path, String gid, String... fields) {
        // Builds the argument list as token and gid followed by the extra pairs. For example,
        // fields ("identity", "学生") give a six-entry array: token, u.token, gid, gid, identity,
        // 学生.
        String[] f = new String[fields.length + 4];
        f[0] = "token"; f[1] = u.token; f[2] = "gid"; f[3] = gid;
        System.arraycopy(fields, 0, f, 4, fields.length);
        // Returns only the reply's code as a string, so callers compare it with "200" and not with
        // a number.
        return api(path, f).get("code").getAsString();
    }

    private static void join(UserBean u, String gid, String identity) {
        // Fails the test at once if joining is refused, so later steps never run against a class
        // the user is not in.
        assertEquals("200", code(u, "Group/applyJoinGroup", gid, "identity", identity));
    }

    private void logIn(UserBean u) {
        // Saving the bean is the whole login: the screens opened afterwards act as this user.
        UserInfoUtil.saveUserBean(app, u);
    }

    /** The class's details as the server gives them to u (what the chat header hands on). */
    private static GroupDetailsBean detail(UserBean u, String gid) {
        // Takes only the data object of the reply, which is the same shape the profile and member
        // screens read from their "GroupDetailsBean" or "gBean" extra.
        return new Gson().fromJson(api("Group/groupDetail", "token", u.token, "gid", gid).get("data"), GroupDetailsBean.class);
    }

    private Activity open(Class<? extends Activity> cls, Object... extras) {
        Intent i = new Intent(app, cls);
        // Reads extras as key/value pairs. The k + 1 bound drops a trailing key that has no value;
        // for example, four extras are read at k = 0 and k = 2.
        for (int k = 0; k + 1 < extras.length; k += 2) {
            // String values go in as strings and any other value is cast to Serializable, so a
            // value that is neither throws ClassCastException here.
            if (extras[k + 1] instanceof String) i.putExtra((String) extras[k], (String) extras[k + 1]);
            else i.putExtra((String) extras[k], (java.io.Serializable) extras[k + 1]);
        }
        return Screens.start(i);
    }

    /** The class chat's header: its profile button. */
    private Activity profileFromChat(Activity c) {
        // The header button does nothing useful until the chat has loaded its groupDetailsBean
        // field, so the test waits for that field before clicking.
        assertTrue(Screens.idleUntil(() -> Screens.field(c, "groupDetailsBean") != null, 5000));
        Screens.click(c, R.id.head_right);
        // Fails unless the next screen started within 3 seconds is the class profile.
        Activity p = Screens.next(3000);
        assertTrue(p instanceof GroupInfoDetailsActivity);
        return p;
    }

    /** Taps the row with that text in the profile's header menu. */
    private static void menu(Activity profile, String item) {
        Screens.click(profile, R.id.head_right);
        // The header menu is a Dialog, so it is taken as the latest dialog Robolectric has
        // recorded; the row is then found by its visible text.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View row = Screens.find(d.getWindow().getDecorView(), item);
        assertNotNull(item, row);
        row.performClick();
    }

    /** Taps a view of the popup the screen showed last. */
    private static void popup(int id) {
        // Only the most recent popup is reachable, so this must be called straight after the tap
        // that shows the popup.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        w.getContentView().findViewById(id).performClick();
    }

    /** The row of a list that shows the text (a fresh view from its adapter), or null. */
    private static View listed(Activity a, int listId, String text) {
        ListView l = a.findViewById(listId);
        // Adapter positions include header and footer views, so the loop skips them. getView with
        // a null convertView builds a fresh row each time, which lets the test click rows that
        // were never laid out. The first matching row wins.
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (Screens.find(v, text) != null) return v;
        }
        return null;
    }

    private static int rows(Activity a, int listId) {
        ListView l = a.findViewById(listId);
        // Counts data rows only. For example, an adapter count of 5 with one header and no footer
        // gives 4.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The class profile as the chat header opens it, with the details the server gives u. */
    private Activity profile(UserBean u, String gid) {
        // Opens the profile directly with server-fetched details, skipping the chat; because it is
        // a new screen, it shows state that was saved, not state held in an older screen.
        return open(GroupInfoDetailsActivity.class, "GroupDetailsBean", detail(u, gid));
    }

    /** The profile's management row (shown to the owner only). */
    private static Activity manage(Activity profile) {
        // Asserts the row is visible first, so a non-owner fails here rather than on a click that
        // opens nothing.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.group_info_details_activity_manage_group_linear).getVisibility());
        Activity m = row(profile, R.id.group_info_details_activity_manage_group_linear);
        assertTrue(m instanceof GroupManageActivity);
        return m;
    }

    /** Clicks a row, waits for the screen it opens. */
    private static Activity row(Activity a, int id) {
        Screens.click(a, id);
        // Waits up to 3 seconds for the screen the row starts; that may be null if nothing opens.
        return Screens.next(3000);
    }

    private static Store.Group group(String gid) {
        // Reads the store under its own monitor, the same lock every store read in this class
        // takes.
        synchronized (server.store()) {
            return server.store().groups.get(gid);
        }
    }

    private static byte[] png() throws IOException {
        // A 64×48 RGB image with one red pixel at (3,3), encoded as PNG in memory. The upload test
        // later expects the stored file to be served as image/jpeg.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** With only that file in Pictures, taps the screen's picture, its menu's album entry, and picks the file. */
    private static void pickPicture(Activity screen, int picture, String name, byte[] file) throws IOException {
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Empties Pictures so the picker's grid holds exactly the one file written next. listFiles
        // returns null if the directory could not be made, which would throw here.
        for (File old : pictures.listFiles()) old.delete();
        Files.write(new File(pictures, name).toPath(), file);
        // Marks storage as mounted and grants storage and camera permission, so the picture menu
        // can reach the album without a permission prompt.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        Screens.click(screen, picture);
        // A short idle lets the picture menu dialog show before it is read as the latest dialog.
        Screens.idle(100);
        Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Activity picker = Screens.next(2000);
        GridView grid = Screens.find(picker.getWindow().getDecorView(), GridView.class);
        // Waits until the picker's grid has scanned the single file; the item click at position 0
        // then selects that file.
        assertTrue(Screens.idleUntil(() -> grid.getAdapter().getCount() == 1, 5000));
        grid.performItemClick(null, 0, 0);
        // The done button's text includes the pick count, so it only matches once one of one file
        // is chosen.
        Screens.find(picker.getWindow().getDecorView(), "完成(1/1)").performClick();
        // Hands the picker's result back to the screen, as if the picker had returned to it.
        Screens.deliverResult(picker, screen);
    }

    /** A check box image shows ticked. */
    private static boolean pressed(Activity a, int id) {
        View v = a.findViewById(id);
        // A view with no background counts as unticked; otherwise the drawable must have been made
        // from check_img1_press.
        return v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.check_img1_press;
    }

    private static boolean toasted(String text) {
        // Only the latest toast counts, so an earlier toast with the same text does not satisfy a
        // later wait.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static Store.Member member(String gid, String uid) {
        synchronized (server.store()) {
            // Returns null once the user is no longer a member, which the quit, remove and
            // dissolve tests assert.
            return server.store().member(gid, uid);
        }
    }

    // ---------- 1. the class profile and my settings in it ----------

    @Test
    public void profileShowsDotsAndKeepsMyNicknameMuteAndPinAndSearchesTheChat() {
        // Two members make the profile's member strip hold two children. The owner's notice and
        // the two delivered messages feed the profile's dots and the chat search.
        UserBean owner = user("王老师"), me = user("小明");
        String gid = newClass(owner, "三年二班");
        join(me, gid, "学生");
        api("Group/addGroupNotice", "token", owner.token, "gid", gid, "title", "开会", "content", "周五开会");
        Message hello = Message.obtain(gid, Conversation.ConversationType.GROUP, TextMessage.obtain("明天带尺子"));
        // Only the first message gets a sender; the second is delivered without one.
        hello.setSenderUserId(owner.uid);
        RongCloudStandIn.deliver(hello);
        RongCloudStandIn.deliver(Message.obtain(gid, Conversation.ConversationType.GROUP, TextMessage.obtain("好的")));
        logIn(me);

        // Reaches the profile the way a user does, through the class chat header, and not with
        // profile().
        Activity p = profileFromChat(Screens.start(classChatFromContacts(null, "三年二班")));
        // The first dot must turn visible while the second stays gone; the management row stays
        // hidden for a non-owner.
        assertTrue(Screens.idleUntil(() -> p.findViewById(R.id.red_img1).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, p.findViewById(R.id.red_img2).getVisibility());
        assertEquals("三年二班", ((TextView) p.findViewById(R.id.group_info_details_activity_name)).getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.group_info_details_activity_manage_group_linear).getVisibility());
        assertTrue(Screens.idleUntil(() -> ((ViewGroup) p.findViewById(R.id.group_info_details_activity_mem_linear)).getChildCount() == 2, 5000));

        Screens.click(p, R.id.group_info_details_activity_mp_linear);
        Activity edit = Screens.next(2000);
        Screens.type(edit, R.id.edit_info_activity_edit, "明明");
        Screens.click(edit, R.id.head_right);
        // The nickname editor returns its text as an activity result; the test then waits until
        // the store's member row has it.
        Screens.deliverResult(edit, p);
        assertTrue(Screens.idleUntil(() -> "明明".equals(member(gid, me.uid).nickname), 5000));

        // Toggles the two switches on the first profile, then opens a new profile from fresh
        // server details, so the check proves both settings were saved and not just drawn.
        Screens.click(p, R.id.group_info_details_activity_mdr_linear);
        Screens.click(p, R.id.group_info_details_activity_top_linear);
        Activity again = profile(me, gid);
        assertTrue(Screens.idleUntil(() -> pressed(again, R.id.group_info_details_activity_mdr_check)
                && pressed(again, R.id.group_info_details_activity_top_check), 2000));

        Screens.click(p, R.id.group_info_details_activity_record_linear);
        Activity search = Screens.next(2000);
        assertTrue(search instanceof SealSearchChattingDetailActivity);
        // Only "明天带尺子" contains the search word and "好的" does not, so exactly one result is
        // expected.
        Screens.type(search, R.id.seal_search_chatting_detail_activity_search, "尺子");
        ListView results = search.findViewById(R.id.seal_search_chatting_detail_activity_listView);
        assertEquals(1, results.getAdapter().getCount());
    }

    @Test
    public void reportThenQuitLeavesTheClassClosesItsChatAndDropsItFromMyClasses() {
        UserBean owner = user("王老师"), me = user("小红");
        String gid = newClass(owner, "四年一班");
        join(me, gid, "学生");
        RongCloudStandIn.deliver(Message.obtain(gid, Conversation.ConversationType.GROUP, TextMessage.obtain("你好")));
        logIn(me);
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        // Waits for one home row first, so the later drop to zero shows that quitting removed it.
        assertTrue(Screens.idleUntil(() -> rows(main, R.id.home_fragment_listView) == 1, 5000));
        Activity chat = Screens.start(classChatFromContacts(main, "四年一班"));
        Activity p = profileFromChat(chat);

        menu(p, "举报");
        // The reason's text is read before its tap, so the stored report can be matched against
        // exactly what was shown.
        TextView reason = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.onther_info_pop_view2_text1);
        popup(R.id.onther_info_pop_view2_text1);
        assertTrue(Screens.idleUntil(() -> toasted(app.getString(R.string.jb_success)), 5000));
        synchronized (server.store()) {
            // Accepts any report for this class by this user whose content equals the tapped
            // reason.
            assertTrue(server.store().reports.stream().anyMatch(r -> r.gid.equals(gid) && r.uid.equals(me.uid)
                    && r.content.equals(reason.getText().toString())));
        }

        menu(p, "退出该群");
        popup(R.id.del_pop_view_sure);
        // Quitting must finish both the profile and the chat under it, and remove the member row
        // from the store.
        assertTrue(Screens.idleUntil(p::isFinishing, 5000));
        assertTrue(chat.isFinishing());
        assertNull(member(gid, me.uid));
        // A short idle lets the quit's follow-up work run before the local messages and the lists
        // are checked.
        Screens.idle(200);
        assertTrue(RongIMClient.getInstance().getMessages(Conversation.ConversationType.GROUP, gid).isEmpty());
        assertEquals(0, rows(main, R.id.group_list_fragment_listView));
        assertTrue(Screens.idleUntil(() -> rows(main, R.id.home_fragment_listView) == 0, 5000));
    }

    // ---------- 2. running a class ----------

    @Test
    public void ownerRenamesTheClassAndUploadsANewPictureThroughOss() throws Exception {
        UserBean owner = user("王老师");
        String gid = newClass(owner, "五年三班");
        logIn(owner);
        Activity p = profile(owner, gid);
        Activity m = manage(p);
        // The name row and the picture both live on the edit-info screen reached from management.
        Activity edit = row(m, R.id.group_manage_activity_edit_group_rela);
        assertTrue(edit instanceof EditGroupInfoActivity);

        Activity name = row(edit, R.id.edit_group_info_activity_linear);
        Screens.type(name, R.id.edit_info_activity_edit, "五年三班（新）");
        Screens.click(name, R.id.head_right);
        Screens.deliverResult(name, edit);
        assertTrue(Screens.idleUntil(() -> "五年三班（新）".equals(group(gid).name), 5000));
        // The profile that is still open must show the new name without being reopened.
        assertTrue(Screens.idleUntil(() -> "五年三班（新）".equals(((TextView) p.findViewById(R.id.group_info_details_activity_name)).getText().toString()), 2000));

        pickPicture(edit, R.id.edit_group_info_activity_head_img, "class.png", png());
        // The current avatar is taken from the server before the upload; the wait then ends as
        // soon as the store holds a different one.
        String before = detail(owner, gid).avatar;
        // Uploads get a longer 15-second wait than the other steps.
        assertTrue(Screens.idleUntil(() -> !before.equals(group(gid).avatar), 15000));
        String url = group(gid).avatar;
        // The new avatar must be a URL on the test server under /lz-edu/ followed by this class's
        // gid.
        assertTrue(url, url.startsWith(server.baseUrl() + "/lz-edu/" + gid + "/"));
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
        // Fetches the stored picture over HTTP; it must be served as a JPEG even though a PNG was
        // picked.
        assertEquals("image/jpeg", get.getContentType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aClassOrMemberPictureThatIsNoImageIsCancelledOrFailsToUploadEndsTheWaitAndChangesNothing() throws Exception {
        UserBean owner = user("王老师"), ming = user("小明");
        String gid = newClass(owner, "五年四班");
        join(ming, gid, "学生");
        logIn(owner);
        String avatar = group(gid).avatar;
        Activity edit = open(EditGroupInfoActivity.class, "gBean", detail(owner, gid));
        pickPicture(edit, R.id.edit_group_info_activity_head_img, "broken.jpg", "no picture".getBytes());
        // The broken pick must start the wait and then end it within 5 seconds on its own.
        assertTrue(waiting());
        assertTrue(Screens.idleUntil(() -> !waiting(), 5000));
        // Replays a valid pick through AppTest's failed-upload check; the class avatar must still
        // equal the value read at the start.
        failedUploadsEndTheWait(() -> pickPicture(edit, R.id.edit_group_info_activity_head_img, "class.png", png()));
        assertEquals(avatar, group(gid).avatar);

        Activity card = open(GroupMemberDetailsInfoActivity.class, "GroupDetailsBean", detail(owner, gid), "uid", ming.uid);
        assertTrue(Screens.idleUntil(() -> Screens.describe(card).contains(ming.user_no), 5000));
        pickPicture(card, R.id.group_member_details_info_activity_head_img, "kid.png", png());
        Activity crop = Screens.next(2000);
        // Cancelling the crop screen must leave the member's picture alone.
        Screens.clickText(crop.getWindow().getDecorView(), "取消");
        Screens.deliverResult(crop, card);
        // With uploads refused, the confirmed crop must end the wait with the data_error string,
        // and the member's avatar must keep its earlier value.
        refuseUploads();
        pickPicture(card, R.id.group_member_details_info_activity_head_img, "kid.png", png());
        crop = Screens.next(2000);
        Screens.clickText(crop.getWindow().getDecorView(), "确定");
        Screens.deliverResult(crop, card);
        waitEndsWith(app.getString(R.string.data_error));
        assertEquals("", member(gid, ming.uid).avatar);
    }

    @Test
    public void ownerMutesTheClassAndSetsAQuestionToJoin() {
        UserBean owner = user("王老师");
        String gid = newClass(owner, "六年一班");
        logIn(owner);
        Activity m = manage(profile(owner, gid));
        // Only checks that this row opens GroupMemberSetActivity; that screen is then left open.
        assertTrue(row(m, R.id.group_manage_activity_cy_set_linear) instanceof GroupMemberSetActivity);

        Activity mute = row(m, R.id.group_manage_activity_jy_rela);
        assertFalse(pressed(mute, R.id.group_disable_send_msg_activity_check));
        // The switch must show ticked after the tap, and the store's is_silent must read "1".
        Screens.click(mute, R.id.group_disable_send_msg_activity_rela);
        assertTrue(Screens.idleUntil(() -> pressed(mute, R.id.group_disable_send_msg_activity_check), 5000));
        assertEquals("1", group(gid).is_silent);
        // Closing the screen and reopening it checks that the ticked state is loaded again, not
        // left over from the last screen.
        mute.finish();
        Activity again = row(m, R.id.group_manage_activity_jy_rela);
        assertTrue(pressed(again, R.id.group_disable_send_msg_activity_check));

        Activity way = row(m, R.id.group_manage_activity_jq_fs_rela);
        assertTrue(way instanceof JoinGroupWayActivity);
        // The fifth way row opens the question editor; its question and answer come back as a
        // result before the way screen's own save.
        Activity q = row(way, R.id.join_group_way_activity_linear5);
        Screens.type(q, R.id.join_question_set_activity_edit1, "班主任姓什么");
        Screens.type(q, R.id.join_question_set_activity_edit2, "王");
        Screens.click(q, R.id.head_right);
        Screens.deliverResult(q, way);
        Screens.click(way, R.id.head_right);
        assertTrue(Screens.idleUntil(way::isFinishing, 5000));
        Store.Group g = group(gid);
        // Saving stores check_type "5" together with the question text.
        assertEquals("5", g.check_type);
        assertEquals("班主任姓什么", g.question);
    }

    @Test
    public void ownerGivesAMemberATitleFromTheListThenACustomOne() {
        UserBean owner = user("王老师"), kid = user("小刚");
        String gid = newClass(owner, "一年四班");
        join(kid, gid, "学生");
        logIn(owner);
        // Goes from the profile to management, to the title row, to the title setter.
        Activity titles = row(row(manage(profile(owner, gid)), R.id.group_manage_activity_tx_rela), R.id.group_title_activity_set_linear);
        assertTrue(titles instanceof SetGroupTitleActivity);
        // The owner and the one student make two rows before the search.
        assertTrue(Screens.idleUntil(() -> rows(titles, R.id.set_group_title_activity_listView) == 2, 5000));
        EditText search = titles.findViewById(R.id.set_group_title_activity_edit);
        // The search field must hold focus before the Enter key event, or the key would not reach
        // it.
        shadowOf(titles).setCurrentFocus(search);
        search.setText("小刚");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(waiting());
        // Searching must show the wait, then end it with only the matching row left.
        assertTrue(Screens.idleUntil(() -> rows(titles, R.id.set_group_title_activity_listView) == 1 && !waiting(), 5000));
        listed(titles, R.id.set_group_title_activity_listView, "小刚").findViewById(R.id.set_group_title_list_item_linear).performClick();
        Activity edit = Screens.next(2000);
        assertTrue(edit instanceof EditGroupTitleActivity);
        assertTrue(Screens.idleUntil(() -> rows(edit, R.id.edit_group_title_activity_listView) > 0, 5000));
        ListView honors = edit.findViewById(R.id.edit_group_title_activity_listView);
        // Takes the first honor offered and records its text so it can be compared with the store.
        View first = honors.getAdapter().getView(honors.getHeaderViewsCount(), null, honors);
        String honor = ((TextView) first.findViewById(R.id.group_identity_manage_list_item_name)).getText().toString();
        first.findViewById(R.id.group_identity_manage_list_item_linear).performClick();
        // Picking an honor closes the editor and saves it on the member; the setter list must then
        // show the honor.
        assertTrue(Screens.idleUntil(edit::isFinishing, 5000));
        assertEquals(honor, member(gid, kid.uid).honor);
        assertTrue(Screens.idleUntil(() -> listed(titles, R.id.set_group_title_activity_listView, honor) != null, 5000));

        listed(titles, R.id.set_group_title_activity_listView, "小刚").findViewById(R.id.set_group_title_list_item_linear).performClick();
        Activity edit2 = Screens.next(2000);
        // The header view of the honor list leads to free text, which is saved and then offered by
        // groupHonorList.
        Screens.click(edit2, R.id.group_identity_manage_head_view_linear);
        Activity custom = Screens.next(2000);
        Screens.type(custom, R.id.edit_info_activity_edit, "纪律委员");
        Screens.click(custom, R.id.head_right);
        Screens.deliverResult(custom, edit2);
        assertTrue(Screens.idleUntil(() -> "纪律委员".equals(member(gid, kid.uid).honor) && edit2.isFinishing(), 5000));
        // After the custom title is saved, no wait may be left showing.
        assertFalse(waiting());
        assertTrue(api("Group/groupHonorList", "token", owner.token, "gid", gid).toString().contains("纪律委员"));
    }

    @Test
    public void ownerHandsTheClassToAMemberAndIsThenRefusedByTheServer() {
        UserBean owner = user("王老师"), next = user("李老师");
        String gid = newClass(owner, "二年一班");
        join(next, gid, "科任教师");
        logIn(owner);
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        // Before the handover the home list has a "我创建的群" row; afterwards a "我管理的群" row must
        // appear.
        assertTrue(Screens.idleUntil(() -> listed(main, R.id.home_fragment_listView, "我创建的群") != null, 5000));
        Activity p = profile(owner, gid);
        menu(p, "退出该群");
        popup(R.id.del_pop_view_sure);
        // The owner may not quit; the server's refusal shows as this toast and the class is kept.
        assertTrue(Screens.idleUntil(() -> toasted("群主不能退出群，请先转让或解散该群"), 5000));
        Activity m = manage(p);
        Activity transfer = row(m, R.id.group_manage_activity_zr_rela);
        assertTrue(transfer instanceof TransferGroupActivity);
        // The owner is left out of the transfer list, so the only row is the other member.
        assertTrue(Screens.idleUntil(() -> rows(transfer, R.id.transfer_group_activity_listView) == 1, 5000));
        ListView list = transfer.findViewById(R.id.transfer_group_activity_listView);
        View r = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertNotNull(Screens.find(r, "李老师"));
        r.findViewById(R.id.transfer_group_list_item_linear).performClick();
        popup(R.id.del_pop_view_sure);
        assertTrue(Screens.idleUntil(transfer::isFinishing, 5000));
        assertEquals(next.uid, group(gid).ownerUid);
        // After the handover the two users' user_type values swap to "2" for the new owner and "3"
        // for the old one, and the store's ownerUid moves to the new owner.
        assertEquals("2", detail(next, gid).user_type);
        assertEquals("3", detail(owner, gid).user_type);
        assertTrue(Screens.idleUntil(() -> listed(main, R.id.home_fragment_listView, "我管理的群") != null, 5000));

        // The old owner can still open the mute screen, but the server refuses the change;
        // is_silent stays "-1".
        Activity mute = row(m, R.id.group_manage_activity_jy_rela);
        Screens.click(mute, R.id.group_disable_send_msg_activity_rela);
        assertTrue(Screens.idleUntil(() -> toasted("只有群主可以修改群设置"), 5000));
        assertEquals("-1", group(gid).is_silent);
    }

    @Test
    public void dissolvingRefusesAWrongSmsCodeThenDeletesTheClassAndClosesItsScreens() {
        UserBean owner = user("王老师"), kid = user("小丽");
        String gid = newClass(owner, "三年三班");
        join(kid, gid, "学生");
        logIn(owner);
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Activity chat = Screens.start(classChatFromContacts(main, "三年三班"));
        Activity p = profileFromChat(chat);
        Activity m = manage(p);
        Activity d = row(m, R.id.group_manage_activity_js_rela);
        assertTrue(d instanceof DissolveGroupActivity);
        Screens.type(d, R.id.dissolve_group_activity_phone, owner.phone);
        Screens.click(d, R.id.dissolve_group_activity_get_code);
        assertTrue(Screens.idleUntil(() -> toasted(app.getString(R.string.send_ver_success)), 5000));
        // The sms code is read back from the test server under the "dismiss_group" kind.
        String code = server.smsCode(owner.phone, "dismiss_group");
        // Types a code that is sure to differ from the real one: "111111" if the real code is
        // "000000", else "000000".
        Screens.type(d, R.id.dissolve_group_activity_code, code.equals("000000") ? "111111" : "000000");
        Screens.click(d, R.id.dissolve_group_activity_sure);
        assertTrue(Screens.idleUntil(() -> toasted("验证码错误"), 5000));
        // A wrong code must leave the class in the store.
        assertNotNull(group(gid));

        Screens.type(d, R.id.dissolve_group_activity_code, code);
        Screens.click(d, R.id.dissolve_group_activity_sure);
        assertTrue(Screens.idleUntil(d::isFinishing, 5000));
        assertNull(group(gid));
        assertNull(member(gid, kid.uid));
        // Dissolving must finish the dissolve, management, profile and chat screens and delete the
        // class and its members.
        assertTrue(p.isFinishing() && m.isFinishing() && chat.isFinishing());
        assertTrue(Screens.idleUntil(() -> rows(main, R.id.home_fragment_listView) == 0, 5000));
    }

    // ---------- 3. members ----------

    /** Taps the cell with that text in a chooser's grid (the cell returns it at once). */
    private static void choose(Activity chooser, int gridId, String text) {
        GridView g = chooser.findViewById(gridId);
        // Waits for the chooser's grid to fill before scanning it; a grid that stays empty fails
        // here.
        assertTrue(Screens.idleUntil(() -> g.getAdapter().getCount() > 0, 5000));
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter. The first one with the text is clicked,
            // and its click returns the choice at once.
            View cell = Screens.find(g.getAdapter().getView(i, null, g), text);
            if (cell != null) {
                cell.performClick();
                return;
            }
        }
        // No cell with the text fails the test and names the missing choice.
        throw new AssertionError(text + " not offered");
    }

    @Test
    public void ownerBrowsesMembersByIdentitySetsOnesIdentityAndJobAndRemovesHim() {
        UserBean owner = user("王老师"), ming = user("小明"), hua = user("小华"), dad = user("张爸爸");
        String gid = newClass(owner, "二年二班");
        join(ming, gid, "学生");
        join(hua, gid, "学生");
        join(dad, gid, "家长");
        logIn(owner);
        Activity list = row(profile(owner, gid), R.id.group_info_details_activity_mem_linear1);
        assertTrue(list instanceof GroupMemberListActivity);
        int listId = R.id.group_member_list_activity_listView;
        // Four members make four list rows.
        assertTrue(Screens.idleUntil(() -> rows(list, listId) == 4, 5000));
        String shown = Screens.describe(list);
        assertTrue(shown, shown.contains("学生（2人）") && shown.contains("家长（1人）") && shown.contains("班主任（1人）"));
        // Splitting with a limit of -1 gives one piece more than the number of matches, so the
        // count proves the "学生（2人）" heading appears once. For example, "a学生（2人）b" splits into 2
        // pieces, giving 1.
        assertEquals(1, shown.split("学生（2人）", -1).length - 1);

        EditText search = list.findViewById(R.id.group_member_list_activity_search);
        shadowOf(list).setCurrentFocus(search);
        search.setText("小华");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Screens.idleUntil(() -> rows(list, listId) == 1 && listed(list, listId, "小华") != null, 5000));
        // Clearing the search must restore all four rows.
        search.setText("");
        assertTrue(Screens.idleUntil(() -> rows(list, listId) == 4, 5000));

        listed(list, listId, "小明").findViewById(R.id.group_member_list_item1_linear).performClick();
        Activity card = Screens.next(2000);
        assertTrue(card instanceof GroupMemberDetailsInfoActivity);
        // The card is ready once it shows the member's user_no.
        assertTrue(Screens.idleUntil(() -> Screens.describe(card).contains(ming.user_no), 5000));

        Activity identity = row(card, R.id.group_member_details_info_activity_sf_linear);
        choose(identity, R.id.group_mem_identity_choose_activity_grid, "班干部");
        Screens.deliverResult(identity, card);
        assertTrue(Screens.idleUntil(() -> "班干部".equals(member(gid, ming.uid).identity), 5000));
        Activity job = row(card, R.id.group_member_details_info_activity_zc_linear);
        assertTrue(job instanceof JobChooseActivity);
        GridView jobs = job.findViewById(R.id.post_choose_activity_grid);
        assertTrue(Screens.idleUntil(() -> jobs.getAdapter().getCount() > 0, 5000));
        String jobName = ((TextView) jobs.getAdapter().getView(0, null, jobs).findViewById(R.id.group_mem_identity_choose_grid_item_text)).getText().toString();
        // A one-element array lets the anonymous observer set a flag the lambda below can read; |=
        // keeps it true once the key has been seen.
        boolean[] told = new boolean[1];
        NoticeObserver.getInstance().addObserver(new NoticeObserver.Observer() {
            @Override
            public <T> void update(String key, T t) {
                told[0] |= key.equals(Configs.NOTICE_EDITGROUPUSER_ZC);
            }
        });
        choose(job, R.id.post_choose_activity_grid, jobName);
        Screens.deliverResult(job, card);
        assertTrue(Screens.idleUntil(() -> told[0] && jobName.equals(member(gid, ming.uid).job), 5000));
        Activity typed = row(card, R.id.group_member_details_info_activity_sf_linear);
        // Typing free text makes the header's text button show; its click returns the typed
        // identity.
        Screens.type(typed, R.id.group_mem_identity_choose_activity_edit, "值日生");
        assertTrue(typed.findViewById(R.id.head_right_text).isShown());
        Screens.click(typed, R.id.head_right_text);
        Screens.deliverResult(typed, card);
        assertTrue(Screens.idleUntil(() -> "值日生".equals(member(gid, ming.uid).identity), 5000));

        Activity qr = row(card, R.id.group_member_details_info_activity_qr_linear);
        assertTrue(qr instanceof GroupQrCodeActivity);
        // The QR screen gets a URL ending in the member's user_no PNG.
        assertTrue(qr.getIntent().getStringExtra("url").endsWith("/qrcode/user/" + ming.user_no + ".png"));
        Activity talk = row(card, R.id.group_member_details_info_activity_btn);
        assertTrue(talk instanceof ConversationActivity);
        // The chat button opens a conversation whose targetId is the member's uid.
        assertEquals(ming.uid, talk.getIntent().getData().getQueryParameter("targetId"));

        Screens.click(card, R.id.group_member_details_info_activity_del);
        popup(R.id.del_pop_view_sure);
        assertTrue(Screens.idleUntil(card::isFinishing, 5000));
        assertNull(member(gid, ming.uid));
        // Removing the member must leave three rows in the still-open member list.
        assertEquals(3, rows(list, listId));
    }

    @Test
    public void aMemberChangesOnlyHisOwnNickname() {
        UserBean owner = user("王老师"), ming = user("小明"), hua = user("小华");
        String gid = newClass(owner, "二年三班");
        join(ming, gid, "学生");
        join(hua, gid, "学生");
        logIn(ming);
        GroupDetailsBean mine = detail(ming, gid);
        Activity other = open(GroupMemberDetailsInfoActivity.class, "GroupDetailsBean", mine, "uid", hua.uid);
        assertTrue(Screens.idleUntil(() -> Screens.describe(other).contains(hua.user_no), 5000));
        // On another member's card the remove button stays hidden.
        assertFalse(other.findViewById(R.id.group_member_details_info_activity_del).isShown());
        Screens.click(other, R.id.group_member_details_info_activity_sf_linear);
        Screens.click(other, R.id.group_member_details_info_activity_remark_linear);
        // Tapping the identity and nickname rows of another member's card must open no screen
        // within 300 ms.
        assertNull(Screens.next(300));

        // The same card for the user's own uid does open the nickname editor, and the new name
        // reaches the store.
        Activity self = open(GroupMemberDetailsInfoActivity.class, "GroupDetailsBean", mine, "uid", ming.uid);
        assertTrue(Screens.idleUntil(() -> Screens.describe(self).contains(ming.user_no), 5000));
        Activity nick = row(self, R.id.group_member_details_info_activity_remark_linear);
        Screens.type(nick, R.id.edit_info_activity_edit, "明明");
        Screens.click(nick, R.id.head_right);
        Screens.deliverResult(nick, self);
        assertTrue(Screens.idleUntil(() -> "明明".equals(member(gid, ming.uid).nickname), 5000));
    }
}
