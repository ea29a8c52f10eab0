/*
 * Drives the screens for binding a child, for friends and for the message box under Robolectric
 * against the replacement server. A test plays both sides by switching the logged-in user with
 * as() before starting each screen, and sets up other users' actions straight through the server's
 * API. It then checks the screens' texts, the activities they start, the server's store read under
 * its lock, and the messages kept by RongIMClient and RongCloudStandIn. Rows are found by their
 * view id plus a text they show; the message box's and search's list adapters count two views
 * beyond their data, which the count checks allow for. Popups and dialogs are reached as the
 * latest one shown.
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.ChildListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import io.rong.imlib.RongCloudStandIn;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/** Children bound by their parents, friends, and the message box where requests are answered, through the screens. */
public class ChildrenFriendsMessagesTest extends AppTest {

    /**
     * The application context, used to build intents and save the logged-in user.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // ---------- children ----------

    @Test
    public void aParentBindsAChildWhoAgreesThenTheChildOpensItsAnalysisAndCanBeRemoved() throws Exception {
        // Both users are registered up front; the parent acts first and the child answers later.
        UserBean parent = user("李妈妈"), child = user("小明");
        // The picker needs a picture to find: one is written to the public pictures folder,
        // storage is reported mounted, and camera and storage permissions are granted.
        picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kid.png"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Mine → my child → "+" → find the child's account
        as(parent);
        // The header's right button opens a popup, whose third entry opens the user search.
        Activity children = Screens.start(new Intent(app, MyChildActivity.class));
        Screens.click(children, R.id.head_right);
        popup().getContentView().findViewById(R.id.child_pop_view_text3).performClick();
        Activity search = Screens.next(2000);
        assertTrue(search instanceof SearchUserActivity);
        // The child is searched by account number; the row holding their nickname opens the
        // add-child form.
        enter(search, child.user_no);
        assertTrue(Screens.idleUntil(() -> row(search, R.id.search_user_list_item_linear, child.nickname) != null, 5000));
        row(search, R.id.search_user_list_item_linear, child.nickname).performClick();
        Activity add = Screens.next(2000);
        assertTrue(add instanceof AddChildActivity);

        // photo from the picker
        ImageView photo = add.findViewById(R.id.add_child_activity_head_img);
        // The placeholder is kept so the wait below can tell when the picked photo replaced it.
        Drawable placeholder = photo.getDrawable();
        // The latest dialog before the tap is noted, so the wait ends only once the photo tap put
        // up a new one.
        Dialog loading = ShadowDialog.getLatestDialog();
        photo.performClick();
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != loading, 2000));
        // That dialog's text2 entry opens the image picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.text2).performClick();
        Activity picker = Screens.next(2000);
        AdapterView<?> grid = Screens.find(picker.getWindow().getDecorView(), AdapterView.class);
        assertTrue(Screens.idleUntil(() -> grid.getCount() > 0, 5000));
        // The first image is picked, after which the done button reads "完成(1/1)"; the picker's
        // result goes back to the form.
        grid.performItemClick(null, 0, 0);
        Screens.clickText(picker.getWindow().getDecorView(), "完成(1/1)");
        Screens.deliverResult(picker, add);
        assertTrue(Screens.idleUntil(() -> photo.getDrawable() != placeholder, 5000));

        // name, sex, birthday, relation
        Screens.type(add, R.id.add_child_activity_name, "李小明");
        Screens.click(add, R.id.add_child_activity_woman);
        Screens.click(add, R.id.add_child_activity_sr_linear);
        Dialog birthday = ShadowDialog.getLatestDialog();
        // The first number picker in the date dialog is set to 2015; the stored birthday is later
        // checked to start with "2015-".
        Screens.find(birthday.getWindow().getDecorView(), NumberPicker.class).setValue(2015);
        Screens.clickText(birthday.getWindow().getDecorView(), "确定");
        Screens.click(add, R.id.add_child_activity_gx_linear);
        Activity relation = Screens.next(2000);
        assertTrue(relation instanceof ChildRelationActivity);
        Screens.idle(100);
        Screens.clickText(relation.getWindow().getDecorView(), "妈妈");
        // Choosing a relation finishes that screen at once; its result fills the form's relation
        // field.
        assertTrue(relation.isFinishing());
        Screens.deliverResult(relation, add);
        assertEquals("妈妈", Screens.text(add, R.id.add_child_activity_gx));

        // Submits once with the credentials' request failing and once with uploads refused;
        // neither attempt may leave a child link on the server.
        failedUploadsEndTheWait(() -> Screens.click(add, R.id.add_child_activity_sure));
        assertNull(linkOf(parent));
        // The helper handed real credentials out again, so this submit uploads the photo and saves
        // the link; 20 s leaves room for compressing, uploading and the call.
        Screens.click(add, R.id.add_child_activity_sure);
        assertTrue(Screens.idleUntil(add::isFinishing, 20000));
        // The search screen closes along with the form.
        assertTrue(search.isFinishing());
        // The new row shows the pending state "待处理" until the child answers.
        assertTrue(Screens.idleUntil(() -> childRowShows(children, "李小明", "待处理"), 5000));
        Store.ChildLink link;
        synchronized (server.store()) {
            link = linkOf(parent);
            assertEquals(child.uid, link.childUid);
            // The woman button was chosen, which the server keeps as sex "2".
            assertEquals("2", link.sex);
            assertEquals("妈妈", link.relation);
            assertTrue(link.birthday, link.birthday.startsWith("2015-"));
            // The avatar is the uploaded photo's URL on this server, under a path segment named by
            // the parent's uid; the upload is looked up by that URL with the base URL cut off, so
            // base + "/a/5/p.jpg" gives the key "/a/5/p.jpg".
            assertTrue(link.avatar, link.avatar.startsWith(server.baseUrl() + "/") && link.avatar.contains("/" + parent.uid + "/"));
            Store.Upload photoFile = server.store().uploads.get(link.avatar.substring(server.baseUrl().length()));
            assertTrue(photoFile.bytes.length > 0);
        }

        // the child agrees in the message box
        as(child);
        // As the child, the message box must list the parent's request with the parent's nickname.
        Activity box = Screens.start(new Intent(app, PersonMsgActivity.class));
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "请求成为Ta的孩子 ") && Screens.shows(box, parent.nickname), 5000));
        // Tapping the agree button answers the request in place.
        Screens.click(box, R.id.person_msg_list_item_ty);
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "已同意"), 5000));
        synchronized (server.store()) {
            // link is the object the store holds, so after the child's answer its agree field
            // reads "1".
            assertEquals("1", link.agree);
        }

        // the parent sees the child bound; the row opens its analysis
        as(parent);
        // A newly started children screen loads the list again, now showing the bound state.
        Activity again = Screens.start(new Intent(app, MyChildActivity.class));
        assertTrue(Screens.idleUntil(() -> childRowShows(again, "李小明", "数据分析及建议"), 5000));
        row(again, R.id.my_child_list_item_linear, "李小明").performClick();
        Activity analysis = Screens.next(2000);
        assertTrue(analysis instanceof DataAnalysisAndRecommendationsActivity);
        // The row hands the analysis screen the child's list entry, whose child_id is the child's
        // uid.
        assertEquals(child.uid, ((ChildListBean) analysis.getIntent().getSerializableExtra("ChildListBean")).child_id);
        Screens.click(analysis, R.id.data_analysis_and_recommendations_activity_linear4);
        // That part of the analysis screen starts a screen given the child's uid.
        assertEquals(child.uid, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("uid"));

        // a long press removes the child
        row(again, R.id.my_child_list_item_linear, "李小明").performLongClick();
        popup().getContentView().findViewById(R.id.del_pop_view_sure).performClick();
        assertTrue(Screens.idleUntil(() -> !Screens.shows(again, "李小明") && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        synchronized (server.store()) {
            // After removal the parent has no link left on the server.
            assertNull(linkOf(parent));
        }
    }

    @Test
    public void aRefusedBindIsShownToTheParent() {
        UserBean parent = user("王爸爸"), child = user("小红");
        // The bind is made directly through the API, so the test starts at the child's answer.
        api("User/addChild", "token", parent.token, "child_id", child.uid, "name", "王小红", "sex", "2",
                "birthday", "2014-03-01", "relation", "爸爸");

        as(child);
        Activity box = Screens.start(new Intent(app, PersonMsgActivity.class));
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "请求成为Ta的孩子 "), 5000));
        // The refuse button answers the request; the row then shows "已拒绝" and its answer buttons
        // are hidden.
        Screens.click(box, R.id.person_msg_list_item_jj);
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "已拒绝"), 5000));
        assertFalse(box.findViewById(R.id.person_msg_list_item_linear).isShown());

        as(parent);
        Activity children = Screens.start(new Intent(app, MyChildActivity.class));
        // The parent's row shows the refusal and starts nothing when tapped; on the server the
        // link's agree reads "-1".
        assertTrue(Screens.idleUntil(() -> childRowShows(children, "王小红", "已拒绝"), 5000));
        row(children, R.id.my_child_list_item_linear, "王小红").performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        synchronized (server.store()) {
            assertEquals("-1", linkOf(parent).agree);
        }
    }

    // ---------- friends ----------

    @Test
    public void aFriendRequestAcceptedInTheMessageBoxMakesBothFriendsAndNotifiesTheAsker() {
        UserBean me = user("张老师"), other = user("赵老师");

        // contacts → 添加好友 → their number → their card → add with a remark
        as(me);
        // The add-friend screen's header button searches the typed number and opens that user's
        // card.
        Activity find = Screens.start(new Intent(app, AddFriendActivity.class));
        Screens.type(find, R.id.add_friend_activity_edit, other.user_no);
        Screens.click(find, R.id.head_right);
        Activity card = Screens.next(5000);
        assertTrue(card instanceof OtherUserInfoDetailsActivity);
        assertEquals(other.nickname, Screens.text(card, R.id.other_user_info_details_activity_name));
        assertEquals(other.user_no, Screens.text(card, R.id.other_user_info_details_activity_account));
        // For someone not yet a friend the card's button offers "添加好友".
        assertEquals("添加好友", Screens.text(card, R.id.other_user_info_details_activity_btn));
        Screens.click(card, R.id.other_user_info_details_activity_btn);
        // The button asks for a remark in a popup; confirming sends the request.
        PopupWindow ask = popup();
        ((EditText) ask.getContentView().findViewById(R.id.pop_input_view_edit)).setText("我是张老师");
        ask.getContentView().findViewById(R.id.pop_input_view_sure).performClick();
        TextView button = card.findViewById(R.id.other_user_info_details_activity_btn);
        // The button then reads "已申请" and is disabled.
        assertTrue(Screens.idleUntil(() -> "已申请".equals(button.getText().toString()), 5000));
        assertFalse(button.isEnabled());
        // The request is also signalled through the cloud: the last message sent to the other user
        // is a command named "1".
        List<Message> sent = RongCloudStandIn.sentTo(other.uid);
        assertEquals("1", ((CommandMessage) sent.get(sent.size() - 1).getContent()).getName());

        // the other user, in contacts' friends tab, opens the message box and agrees
        Activity main = mainAs(other);
        friendsTab(main);
        contacts(main).findViewById(R.id.head_right).performClick();
        Activity box = Screens.next(2000);
        assertTrue(box instanceof PersonMsgActivity);
        // The request row shows its kind, the remark and my nickname.
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "请求添加好友") && Screens.shows(box, "我是张老师") && Screens.shows(box, me.nickname), 5000));
        Screens.click(box, R.id.person_msg_list_item_ty);
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "已同意"), 5000));
        // After agreeing, the other user's main screen lists me, and the last private message
        // stored toward me is the greeting notification.
        assertTrue(Screens.idleUntil(() -> Screens.shows(main, me.nickname), 5000));
        List<Message> toMe = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, me.uid);
        assertEquals("我们已经是好友啦，一起来聊天吧！", ((InformationNotificationMessage) toMe.get(toMe.size() - 1).getContent()).getMessage());

        // both list each other
        synchronized (server.store()) {
            // Each side has a friend entry for the other on the server.
            assertNotNull(server.store().friend(me.uid, other.uid));
            assertNotNull(server.store().friend(other.uid, me.uid));
        }
        // My friend list's first entry is the other user.
        assertEquals(other.uid, friends(me).get(0).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void aRefusedFriendRequestLeavesBothUnchangedAndTheMessageCanBeDeleted() {
        UserBean me = user("孙老师"), other = user("周老师");
        // The request comes straight from the API with the remark "加个好友", which the box row shows.
        api("Msg/applyAddFriend", "token", me.token, "fid", other.uid, "remark", "加个好友");

        as(other);
        Activity box = Screens.start(new Intent(app, PersonMsgActivity.class));
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "加个好友"), 5000));
        Screens.click(box, R.id.person_msg_list_item_jj);
        assertTrue(Screens.idleUntil(() -> Screens.shows(box, "已拒绝"), 5000));
        // After the refusal neither side lists a friend, my view of the other user says not a
        // friend, and no private message toward me was stored.
        assertEquals(0, friends(me).size());
        assertEquals(0, friends(other).size());
        assertFalse(api("Msg/getUserInfo", "token", me.token, "uid", other.uid).getAsJsonObject("data").get("isFriend").getAsBoolean());
        assertTrue(RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, me.uid).isEmpty());

        // deleted from the box with a long press
        row(box, R.id.person_msg_list_item_group, me.nickname).performLongClick();
        // A long press on the row puts up a dialog whose text2 entry deletes the message; both the
        // box and the server's first page are then empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.text2).performClick();
        assertTrue(Screens.idleUntil(() -> !Screens.shows(box, me.nickname), 5000));
        assertEquals(0, api("Msg/getMsgList", "token", other.token, "p", "1", "perpage", "10").getAsJsonArray("data").size());
    }

    @Test
    public void aRemarkSetOnTheFriendsCardShowsInTheContactsList() {
        UserBean me = user("吴老师"), other = user("郑老师");
        // befriend makes the friendship through the API before any screen opens.
        befriend(me, other);
        Activity main = mainAs(me);
        friendsTab(main);
        assertTrue(Screens.idleUntil(() -> Screens.shows(main, other.nickname), 5000));

        Activity card = cardOf(other);
        // For a friend the card's button reads "发送消息".
        assertEquals("发送消息", Screens.text(card, R.id.other_user_info_details_activity_btn));
        Screens.click(card, R.id.other_user_info_details_activity_remark_linear);
        Activity edit = Screens.next(2000);
        assertTrue(edit instanceof EditInfoActivity);
        // The remark screen returns the typed text as its result, which is delivered to the card.
        Screens.type(edit, R.id.edit_info_activity_edit, "郑主任");
        Screens.click(edit, R.id.head_right);
        Screens.deliverResult(edit, card);
        // The contacts list then shows the remark in place of the nickname.
        assertTrue(Screens.idleUntil(() -> Screens.shows(main, "郑主任"), 5000));
        assertFalse(Screens.shows(main, other.nickname));
        synchronized (server.store()) {
            // The remark is kept only on my side of the friendship; the other side's stays empty.
            assertEquals("郑主任", server.store().friend(me.uid, other.uid).remark);
            assertEquals("", server.store().friend(other.uid, me.uid).remark);
        }
    }

    @Test
    public void aDeletedFriendIsGoneForBothWithTheConversation() {
        UserBean me = user("钱老师"), other = user("冯老师");
        befriend(me, other);
        Activity main = mainAs(me);
        friendsTab(main);
        assertTrue(Screens.idleUntil(() -> Screens.shows(main, other.nickname), 5000));
        // A text sent before deleting gives the deletion a conversation to clear; the cast picks
        // the overload taking a result callback, and every callback is null.
        RongIMClient.getInstance().sendMessage(Message.obtain(other.uid, Conversation.ConversationType.PRIVATE,
                TextMessage.obtain("在吗")), null, null, (RongIMClient.ResultCallback<Message>) null);
        Screens.idle(100);
        assertFalse(RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, other.uid).isEmpty());

        // the card's button opens the chat
        Activity card = cardOf(other);
        // For a friend the card's button starts the private chat with their uid as targetId.
        Screens.click(card, R.id.other_user_info_details_activity_btn);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.uid, chat.getData().getQueryParameter("targetId"));

        // Deleting is confirmed in a popup; the card then closes, the contacts list drops the
        // friend, the conversation's messages are gone and neither side lists the other.
        Screens.click(card, R.id.other_user_info_details_activity_del);
        popup().getContentView().findViewById(R.id.del_pop_view_sure).performClick();
        assertTrue(Screens.idleUntil(card::isFinishing, 5000));
        assertTrue(Screens.idleUntil(() -> !Screens.shows(main, other.nickname), 5000));
        assertTrue(RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, other.uid).isEmpty());
        assertEquals(0, friends(me).size());
        assertEquals(0, friends(other).size());
    }

    @Test
    public void aSearchForANumberNoOneHasFindsNothing() {
        as(user("陈老师"));
        Activity find = Screens.start(new Intent(app, AddFriendActivity.class));
        // No user has account 99999999, so the lookup shows "没有找到该用户" and opens no card.
        Screens.type(find, R.id.add_friend_activity_edit, "99999999");
        Screens.click(find, R.id.head_right);
        assertTrue(Screens.idleUntil(() -> "没有找到该用户".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(Screens.next(300));

        // The search screen answers the same number with "暂无数据".
        Activity search = Screens.start(new Intent(app, SearchUserActivity.class));
        enter(search, "99999999");
        assertTrue(Screens.idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The adapter counts two views beyond its data, so a count minus 2 of 0 means no user
        // rows.
        assertEquals(0, ((AdapterView<?>) search.findViewById(R.id.search_user_activity_listView)).getAdapter().getCount() - 2);
    }

    // ---------- the message box ----------

    @Test
    public void theMessageBoxPagesByTenAndAnswersAJoinRequestInPlace() {
        UserBean owner = user("班主任");
        // Eleven friend requests plus the join request below make twelve messages for the owner.
        for (int i = 0; i < 11; i++) {
            api("Msg/applyAddFriend", "token", user("家长" + i).token, "fid", owner.uid, "remark", "你好" + i);
        }
        String gid = api("Group/addGroup", "token", owner.token, "type", "4", "name", "五年一班", "identity", "班主任")
                .getAsJsonObject("data").get("id").getAsString();
        // check_type 4 is set on the class before the student applies.
        api("Group/editGroup", "token", owner.token, "gid", gid, "check_type", "4");
        UserBean student = user("小刚");
        // The join request carries identity, job and remark; the row shows all three and the job
        // is stored once the owner agrees.
        api("Group/applyJoinGroup", "token", student.token, "gid", gid, "identity", "学生", "job", "班长", "remark", "我是小刚");

        as(owner);
        Activity box = Screens.start(new Intent(app, PersonMsgActivity.class));
        ListView list = box.findViewById(R.id.person_msg_activity_listView);
        // The first page holds ten messages, and the adapter counts two views beyond them.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 10 + 2, 5000));
        // The view at position 11, the last one, holds the load-more text as its first child.
        TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(11, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page brings all twelve (count 14), and with nothing left the load-more text
        // is hidden.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 12 + 2, 5000));
        assertEquals(View.GONE, more.getVisibility());

        // The join row is found by its "申请加入 五年一班" text and shows identity and job as
        // "身份/职位：学生/班长".
        View join = row(box, R.id.person_msg_list_item_group, "申请加入 五年一班");
        assertEquals("身份/职位：学生/班长", ((TextView) join.findViewById(R.id.person_msg_list_item_sf)).getText().toString());
        assertTrue(Screens.shown(join, "我是小刚") != null);
        // Agreeing in place turns the row's state to "已同意" and makes the student a member whose
        // job is 班长.
        join.findViewById(R.id.person_msg_list_item_ty).performClick();
        assertTrue(Screens.idleUntil(() -> "已同意".equals(((TextView) join.findViewById(R.id.person_msg_list_item_stat)).getText().toString()), 5000));
        synchronized (server.store()) {
            assertEquals("班长", server.store().member(gid, student.uid).job);
        }
    }

    // ---------- helpers ----------

    /** A new user with that nickname, as the bean the server gives at sign-up. */
    private static UserBean user(String nickname) {
        // The server's nickname is changed through the API and the bean is given the same one, so
        // the checks on screen text can use it.
        UserBean bean = new Gson().fromJson(register(newPhone(), "secret1"), UserBean.class);
        api("Msg/updateUserInfo", "token", bean.token, "nickname", nickname);
        bean.nickname = nickname;
        return bean;
    }

    /** The parent's one link to a child on the server, or null. */
    private static Store.ChildLink linkOf(UserBean parent) {
        // reduce combines links only when there are two or more, and then it throws; so a single
        // link is returned, none gives null, and more fail the test.
        return server.store().children.values().stream().filter(l -> l.parentUid.equals(parent.uid)).reduce((a, b) -> {
            throw new AssertionError("more than one child");
        }).orElse(null);
    }

    private void as(UserBean u) {
        // Saving the bean makes it the logged-in user for screens started afterwards.
        UserInfoUtil.saveUserBean(app, u);
    }

    /** a asks, b agrees. */
    private static void befriend(UserBean a, UserBean b) {
        // b's first message must be a's request, which holds for a fresh b with no other messages.
        api("Msg/applyAddFriend", "token", a.token, "fid", b.uid, "remark", "你好");
        api("Msg/agreeAddFriend", "token", b.token, "msg_id", firstMsg(b).get("id").getAsString(), "agree", "1");
    }

    private static JsonObject firstMsg(UserBean u) {
        // The first entry of page 1, at most ten messages per page.
        return api("Msg/getMsgList", "token", u.token, "p", "1", "perpage", "10").getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private static com.google.gson.JsonArray friends(UserBean u) {
        // Only the first page of ten friends is returned; the tests here stay well under that.
        return api("Msg/friendList", "token", u.token, "p", "1", "perpage", "10").getAsJsonArray("data");
    }

    private Activity mainAs(UserBean u) {
        as(u);
        // Switches the user first, then starts the main screen as them.
        return Screens.start(new Intent(app, MainActivity.class));
    }

    /** Opens contacts' friends tab on the main screen and waits for its list's first answer. */
    private static void friendsTab(Activity main) {
        Screens.click(main, R.id.main_activity_contacts_tab);
        // Gives the contacts page time to appear before the friends tab is tapped; the tab's list
        // must then exist and be loaded.
        Screens.idle(300);
        Screens.click(main, R.id.contacts_fragment_friend_tab);
        assertTrue(Screens.idleUntil(() -> main.findViewById(R.id.friend_list_fragment_listView) != null, 5000));
        assertTrue(Screens.loaded((View) main.findViewById(R.id.friend_list_fragment_listView).getParent()));
    }

    private static View contacts(Activity main) {
        // The contacts page is the fragment tagged "contacts" in the main screen.
        return ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("contacts").getView();
    }

    /** A user's card as contacts' 添加好友 opens it: their number searched. */
    private Activity cardOf(UserBean other) {
        Activity find = Screens.start(new Intent(app, AddFriendActivity.class));
        Screens.type(find, R.id.add_friend_activity_edit, other.user_no);
        Screens.click(find, R.id.head_right);
        Activity card = Screens.next(5000);
        assertTrue(card instanceof OtherUserInfoDetailsActivity);
        return card;
    }

    /** Types into the search screen's box and presses Enter. */
    private static void enter(Activity search, String text) {
        EditText edit = search.findViewById(R.id.head_title_edit);
        // The Enter key-down goes to the box given focus, after the text is set.
        shadowOf(search).setCurrentFocus(edit);
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static PopupWindow popup() {
        // The latest popup must exist and be showing, else the test fails here.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        return p;
    }

    private static boolean childRowShows(Activity children, String name, String state) {
        // False while no such row is shown; otherwise compares the row's state text.
        View row = row(children, R.id.my_child_list_item_linear, name);
        return row != null && state.equals(((TextView) row.findViewById(R.id.my_child_list_item_stat)).getText().toString());
    }

    /** The shown view with that id (a list row) holding that text. */
    private static View row(Activity a, int rowId, String text) {
        // Searches the whole window for a shown view with that id that shows the text anywhere
        // inside it.
        return Screens.find(a.getWindow().getDecorView(), r -> r.getId() == rowId && r.isShown() && Screens.shown(r, text) != null);
    }

    private static void picture(File file) throws IOException {
        // Creates the folder first, then writes a 64×64 solid green PNG.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
