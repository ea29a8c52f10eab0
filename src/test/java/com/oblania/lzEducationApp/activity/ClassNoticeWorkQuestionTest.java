/*
 * Drives the app's class screens end to end under Robolectric: each test makes users and classes
 * through the server API helpers, picks the acting user with as(), starts screens with intents
 * that carry the class details, then clicks, types and waits with the Screens helpers until the
 * expected text shows. Each outcome is checked on screen and again in server.store(), and every
 * store read here happens inside a synchronized block on that store. Screens started one after
 * another are chained with Screens.next, and results go back to the screen that asked for them
 * through Screens.deliverResult. The helpers at the end build users, classes and intents, read the
 * three unread dots, find list rows by their text, and write image files for the picker.
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.CustomeChatMessage;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** A class's notices, homework and questions, and their unread dots, through the screens against the replacement server. */
public class ClassNoticeWorkQuestionTest extends AppTest {

    /**
     * Application context shared by every intent built here and by the saved-user calls in as().
     */
    private final Context app = RuntimeEnvironment.getApplication();

    // ---------- jobs ----------

    @Test
    public void noticePostedByTheTeacherIsReadByOneMemberFromTheChatAndCounted() {
        // The teacher owns the class; newClass joins s1 and s2 as students, and s2 never reads
        // anything, so later counts are one read and one unread.
        UserBean t = user(), s1 = user(), s2 = user();
        String gid = newClass(t, "三年二班", s1, s2);

        // The user saved here is the one the following screens act for, until the next as() call.
        as(t);
        Activity profile = Screens.start(withGroup(GroupInfoDetailsActivity.class, t, gid));
        Screens.click(profile, R.id.group_info_details_activity_linear1);
        Activity notices = Screens.next(2000);
        assertTrue(notices instanceof GroupNoticeActivity);
        // The post button shows for the class owner.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.head_right).getVisibility());
        assertTrue(Screens.loaded(notices.getWindow().getDecorView()));
        Screens.click(notices, R.id.head_right);
        Activity release = Screens.next(2000);
        Screens.type(release, R.id.release_group_notice_activity_title, "春游通知");
        Screens.type(release, R.id.release_group_notice_activity_content, "周五去植物园");
        Screens.click(release, R.id.release_group_notice_activity_submit);
        // Posting must close the release screen; its result is then handed to the notice list,
        // which is expected to show the new title.
        assertTrue(Screens.idleUntil(release::isFinishing, 5000));
        Screens.deliverResult(release, notices);
        assertTrue(Screens.idleUntil(() -> Screens.shows(notices, "春游通知"), 5000));
        String id;
        synchronized (server.store()) {
            // last() takes whatever the store iterates last, so this relies on the newest notice
            // coming last.
            Store.Notice n = last(server.store().notices.values());
            assertEquals(gid, n.gid);
            assertEquals(t.uid, n.uid);
            id = n.id;
        }
        List<Message> sent = RongIMClient.getInstance().getMessages(Conversation.ConversationType.GROUP, gid);
        // The chat message's extra joins the title, "/lz/" and the notice id, so a notice with id
        // 7 gives "春游通知/lz/7".
        assertEquals("春游通知/lz/" + id, ((CustomeChatMessage) last(sent).getContent()).getExtra());

        // a member taps the message in the class chat: the notice opens and counts as read
        as(s1);
        // Opened through a controller rather than Screens.start so the chat can be paused and
        // resumed later to refresh its badge.
        ActivityController<ConversationActivity> chat = open(ConversationActivity.class, classChatFromContacts(null, "三年二班"));
        View badge = chat.get().findViewById(R.id.head_right_img_msg_num);
        // While s1 has not read the notice the chat's message-count badge is visible.
        assertTrue(Screens.idleUntil(() -> badge.getVisibility() == View.VISIBLE, 5000));
        AdapterView<?> messages = Screens.find(chat.get().getWindow().getDecorView(), AdapterView.class);
        // The last row is the notice message just sent; no view and id 0 are passed, as only the
        // position is used.
        messages.performItemClick(null, messages.getCount() - 1, 0);
        Activity detail = Screens.next(2000);
        assertTrue(detail instanceof GroupNoticeDetailsActivity);
        assertTrue(Screens.idleUntil(() -> Screens.shows(detail, "周五去植物园"), 5000));
        synchronized (server.store()) {
            // Exactly one reader, s1, is recorded by opening the notice from the chat.
            assertEquals(List.of(s1.uid), new ArrayList<>(server.store().notices.get(id).readers));
        }
        // Pausing and resuming makes the chat reload, after which the badge must be gone.
        chat.pause().resume();
        assertTrue(Screens.idleUntil(() -> badge.getVisibility() == View.GONE, 5000));

        // the teacher sees 1 read and who has and hasn't read it
        as(t);
        // notices is still the teacher's list from the start of the test, so the first notice row
        // opens the teacher's own detail screen.
        notices.findViewById(R.id.group_notice_list_item_linear).performClick();
        Activity mine = Screens.next(2000);
        TextView read = mine.findViewById(R.id.group_notice_details_activity_read);
        assertTrue(Screens.idleUntil(() -> "1人已读".equals(read.getText().toString()), 5000));
        read.performClick();
        Activity stats = Screens.next(2000);
        // The statistics screen starts on the read tab: it lists s1 and not s2.
        assertTrue(Screens.shows(stats, "1人已阅") && Screens.shows(stats, "1人未阅"));
        assertTrue(Screens.idleUntil(() -> Screens.shows(stats, s1.nickname), 5000));
        assertFalse(Screens.shows(stats, s2.nickname));
        // Switching to the unread tab swaps the names: s2 is listed and s1 is not.
        Screens.click(stats, R.id.read_details_activity_no_read);
        assertTrue(Screens.idleUntil(() -> Screens.shows(stats, s2.nickname) && !Screens.shows(stats, s1.nickname), 5000));
    }

    /**
     * Native graphics mode lets Bitmap.compress in picture() write a real PNG file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeworkWithTwoPickedImagesGoesToBothClassesAndOpensWithItsImages() throws Exception {
        UserBean t = user(), a = user(), b = user();
        // Same owner for both classes, each with one student, so the work can be sent to both.
        String ga = newClass(t, "一班", a), gb = newClass(t, "二班", b);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Both files go into the public pictures folder, which the picker grid is expected to list
        // as exactly two entries.
        picture(new File(pictures, "p1.png"), Color.RED);
        // one the phone can't read as an image: it goes as it is
        Files.write(new File(pictures, "p2.png").toPath(), "no picture".getBytes());

        as(t);
        Activity works = Screens.start(withGroup(WorkListActivity.class, t, ga));
        assertTrue(Screens.loaded(works.getWindow().getDecorView()));
        Screens.click(works, R.id.head_right);
        Activity release = Screens.next(2000);
        assertTrue(release instanceof ReleaseWorkActivity);
        Screens.click(release, R.id.release_work_activity_km_linear);
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "数学");
        Screens.type(release, R.id.release_work_activity_content, "练习册第5页");

        // two images from the picker
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picked-image row ends with an add tile; clicking that last child opens a dialog
        // whose text2 option starts the picker.
        ViewGroup row = release.findViewById(R.id.mylayout);
        row.getChildAt(row.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text2).performClick();
        Activity picker = Screens.next(2000);
        AdapterView<?> grid = Screens.find(picker.getWindow().getDecorView(), AdapterView.class);
        assertTrue(Screens.idleUntil(() -> grid.getCount() == 2, 5000));
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        // The picker's done button counts picks out of a limit of nine, so two picks read
        // "完成(2/9)".
        Screens.clickText(picker.getWindow().getDecorView(), "完成(2/9)");
        Screens.deliverResult(picker, release);
        // Two picked images plus the add tile.
        assertEquals(2 + 1, row.getChildCount());

        // also to the other class
        Screens.click(release, R.id.release_work_activity_group_linear);
        Activity select = Screens.next(2000);
        assertTrue(Screens.idleUntil(() -> Screens.shows(select, "二班"), 5000));
        // Picks the second class in the selection list; head_right confirms it and the choice is
        // sent back to the release screen.
        clickRow(select, R.id.group_select_list_item_linear, "二班");
        Screens.click(select, R.id.head_right);
        Screens.deliverResult(select, release);

        // The first submit runs inside failedUploadsEndTheWait; the second click must then post,
        // with a longer wait than the other screens.
        failedUploadsEndTheWait(() -> Screens.click(release, R.id.release_work_activity_submit));
        Screens.click(release, R.id.release_work_activity_submit);
        assertTrue(Screens.idleUntil(release::isFinishing, 20000));
        assertTrue(Screens.idleUntil(() -> Screens.shows(works, "数学"), 5000));
        List<String> imgs;
        synchronized (server.store()) {
            List<String> classes = new ArrayList<>();
            for (Store.Work w : server.store().works.values()) {
                classes.add(w.gid);
                assertEquals("练习册第5页", w.content);
                assertEquals(2, w.imgs.size());
            }
            // One work per class, stored for the other class first and then for the current one.
            assertEquals(List.of(gb, ga), classes);
            imgs = last(server.store().works.values()).imgs;
        }
        for (String url : imgs) {
            // Each image URL lies under the server's base URL in a path holding the teacher's uid
            // and "/work/", and must be fetchable with some bytes, the unreadable file included.
            assertTrue(url, url.startsWith(server.baseUrl() + "/") && url.contains("/" + t.uid + "/work/"));
            assertTrue(read(url).length > 0);
        }

        // a member of the other class sees it unread, opens it with both images
        as(b);
        Activity theirs = Screens.start(withGroup(WorkListActivity.class, b, gb));
        // A student member gets no post button.
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.head_right).getVisibility());
        assertTrue(Screens.idleUntil(() -> Screens.shows(theirs, "数学"), 5000));
        // The list row shows zero read and one unread, b being the only member of that class.
        assertEquals("0人", Screens.text(theirs, R.id.work_list_item_yy));
        assertEquals("1人", Screens.text(theirs, R.id.work_list_item_wy));
        theirs.findViewById(R.id.work_list_item_linear).performClick();
        Activity detail = Screens.next(2000);
        ViewGroup images = detail.findViewById(R.id.work_details_activity_img_linear);
        assertTrue(Screens.idleUntil(() -> images.getChildCount() == 2 && Screens.shows(detail, "练习册第5页"), 5000));
        synchronized (server.store()) {
            // Only the second class's work gets b as a reader; for the first class's work both
            // sides of the comparison are false.
            for (Store.Work w : server.store().works.values()) assertEquals(w.gid.equals(gb), w.readers.contains(b.uid));
        }
    }

    @Test
    public void questionAskedOfTheTeacherIsAnsweredAndListedWithItsAnswer() {
        UserBean t = user(), s1 = user(), s2 = user();
        String gid = newClass(t, "四年一班", s1, s2);

        as(s1);
        Activity asks = Screens.start(withGroup(AskQuestionActivity.class, s1, gid));
        assertTrue(Screens.loaded(asks.getWindow().getDecorView()));
        Screens.click(asks, R.id.head_right);
        Activity release = Screens.next(2000);
        // Opens the member picker for choosing whom the question is addressed to.
        Screens.click(release, R.id.release_question_activity_dx_linear);
        Activity members = Screens.next(2000);
        assertTrue(Screens.idleUntil(() -> Screens.shows(members, t.nickname), 5000));
        clickRow(members, R.id.select_group_member_list_item_linear, t.nickname);
        EditText search = members.findViewById(R.id.select_group_member_activity_search);
        // Typing a name and pressing Enter in the focused search box filters the member list, so
        // the teacher's row goes away; clearing it brings the row back, and the earlier pick must
        // survive that.
        shadowOf(members).setCurrentFocus(search);
        search.setText(s2.nickname);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Screens.idleUntil(() -> !Screens.shows(members, t.nickname), 5000));
        search.setText("");
        assertTrue(Screens.idleUntil(() -> Screens.shows(members, t.nickname), 5000));
        Screens.click(members, R.id.head_right);
        Screens.deliverResult(members, release);
        assertTrue(Screens.idleUntil(() -> Screens.shows(release, t.nickname), 2000));
        Screens.click(release, R.id.release_question_activity_time_linear);
        // The "3天" deadline option is stored as three days.
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3天");
        Screens.type(release, R.id.release_question_activity_title, "分数怎么约分");
        Screens.type(release, R.id.release_question_activity_content, "第三题不会");
        Screens.click(release, R.id.release_question_activity_submit);
        assertTrue(Screens.idleUntil(release::isFinishing, 5000));
        assertTrue(Screens.idleUntil(() -> Screens.shows(asks, "分数怎么约分"), 5000));
        synchronized (server.store()) {
            Store.Question q = last(server.store().questions.values());
            // Only the teacher is addressed.
            assertEquals(List.of(t.uid), q.objUids);
            assertEquals(3, q.deadlineDays);
        }

        // a member who wasn't asked doesn't see it
        as(s2);
        Activity others = Screens.start(withGroup(AskQuestionActivity.class, s2, gid));
        // A member who was not addressed gets the empty-list toast and no row for the question.
        assertTrue(Screens.idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(Screens.shows(others, "分数怎么约分"));

        // the teacher answers
        as(t);
        Activity teacher = Screens.start(withGroup(AskQuestionActivity.class, t, gid));
        assertTrue(Screens.idleUntil(() -> Screens.shows(teacher, "分数怎么约分"), 5000));
        teacher.findViewById(R.id.ask_question_list_item_linear).performClick();
        Activity detail = Screens.next(2000);
        assertTrue(Screens.idleUntil(() -> Screens.shows(detail, "第三题不会"), 5000));
        Screens.type(detail, R.id.question_details_activity_edit, "分子分母同除以最大公约数");
        // Sending the typed reply must show it on the same detail screen.
        Screens.click(detail, R.id.question_details_activity_send);
        assertTrue(Screens.idleUntil(() -> Screens.shows(detail, "分子分母同除以最大公约数"), 5000));

        // the asker finds it with its answer
        as(s1);
        // asks is s1's earlier list; its first row opens the question with the teacher's answer
        // and name.
        asks.findViewById(R.id.ask_question_list_item_linear).performClick();
        Activity mine = Screens.next(2000);
        assertTrue(Screens.idleUntil(() -> Screens.shows(mine, "分子分母同除以最大公约数") && Screens.shows(mine, t.nickname), 5000));
        synchronized (server.store()) {
            // The first stored answer belongs to the teacher.
            Store.Answer a = last(server.store().questions.values()).answers.get(0);
            assertEquals(t.uid, a.uid);
        }
    }

    @Test
    public void unreadDotsOfTheClassProfileGoOutOneByOneAsTheyAreRead() {
        UserBean t = user(), s = user();
        String gid = newClass(t, "五年三班", s);
        // The notice, work and question are posted straight through the API as the teacher, so
        // only the reading side goes through screens.
        String notice = api("Group/addGroupNotice", "token", t.token, "gid", gid, "title", "家长会", "content", "周六上午")
                .getAsJsonObject("data").get("id").getAsString();
        api("Group/addWork", "token", t.token, "gids", gid, "subject", "语文", "content", "背诵");
        // obj_ids addresses the question to the student only, with a two-day deadline.
        String question = api("Group/addQuestion", "token", t.token, "gid", gid, "obj_ids", s.uid, "title", "交表了吗",
                "content", "回执", "deadline", "2").getAsJsonObject("data").get("id").getAsString();

        as(s);
        ActivityController<GroupInfoDetailsActivity> profile = open(GroupInfoDetailsActivity.class,
                withGroup(GroupInfoDetailsActivity.class, s, gid));
        // Dots are read in the order notice, work, question; all three are lit at first.
        assertTrue(Screens.idleUntil(() -> Arrays.equals(dots(profile.get()), new int[]{1, 1, 1}), 5000));

        // Opening the notice detail directly by id marks it read; the profile only updates after
        // it is paused and resumed.
        Activity detail = Screens.start(new Intent(app, GroupNoticeDetailsActivity.class).putExtra("id", notice));
        assertTrue(Screens.idleUntil(() -> Screens.shows(detail, "周六上午"), 5000));
        profile.pause().resume();
        assertTrue(Screens.idleUntil(() -> Arrays.equals(dots(profile.get()), new int[]{0, 1, 1}), 5000));

        // Reaches the work through the profile's second entry, then opens its row.
        Screens.click(profile.get(), R.id.group_info_details_activity_linear2);
        Activity works = Screens.next(2000);
        assertTrue(Screens.idleUntil(() -> Screens.shows(works, "语文"), 5000));
        works.findViewById(R.id.work_list_item_linear).performClick();
        Activity work = Screens.next(2000);
        assertTrue(Screens.idleUntil(() -> Screens.shows(work, "背诵"), 5000));
        profile.pause().resume();
        assertTrue(Screens.idleUntil(() -> Arrays.equals(dots(profile.get()), new int[]{0, 0, 1}), 5000));

        Activity answer = Screens.start(new Intent(app, QuestionDetailsActivity.class).putExtra("id", question));
        assertTrue(Screens.idleUntil(() -> Screens.shows(answer, "回执"), 5000));
        // Opening the question is followed by an answer from the student; only after that is the
        // third dot expected to go out.
        Screens.type(answer, R.id.question_details_activity_edit, "交了");
        Screens.click(answer, R.id.question_details_activity_send);
        assertTrue(Screens.idleUntil(() -> Screens.shows(answer, "交了"), 5000));
        profile.pause().resume();
        assertTrue(Screens.idleUntil(() -> Arrays.equals(dots(profile.get()), new int[]{0, 0, 0}), 5000));
    }

    // ---------- rules and error paths ----------

    @Test
    public void onlyTheRolesTheAppLetsPostMayPost() {
        // The owner heads the class and the student joins through newClass; the subject teacher
        // joins separately below.
        UserBean owner = user(), teacher = user(), student = user();
        String gid = newClass(owner, "六年一班", student);
        // Joining with the subject-teacher identity is enough to get the post button.
        api("Group/applyJoinGroup", "token", teacher.token, "gid", gid, "identity", "科任教师");

        // a subject teacher of the class may post; a student sees no post button
        as(teacher);
        Activity notices = Screens.start(withGroup(GroupNoticeActivity.class, teacher, gid));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.head_right).getVisibility());
        as(student);
        Activity studentNotices = Screens.start(withGroup(GroupNoticeActivity.class, student, gid));
        Activity studentWorks = Screens.start(withGroup(WorkListActivity.class, student, gid));
        // The student sees no post button on either the notice list or the work list.
        assertEquals(View.INVISIBLE, studentNotices.findViewById(R.id.head_right).getVisibility());
        assertEquals(View.INVISIBLE, studentWorks.findViewById(R.id.head_right).getVisibility());
    }

    @Test
    public void anEmptyNoticeTitleIsRefusedByTheScreen() {
        UserBean t = user();
        String gid = newClass(t, "一年一班");
        as(t);
        // Started directly with only the class id as extra.
        Activity release = Screens.start(new Intent(app, ReleaseGroupNoticeActivity.class).putExtra("gid", gid));
        Screens.type(release, R.id.release_group_notice_activity_content, "没有标题");
        Screens.click(release, R.id.release_group_notice_activity_submit);
        // The screen refuses with a toast; after idling it must still be open and the store must
        // hold no notice for this class.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        Screens.idle(300);
        assertFalse(release.isFinishing());
        synchronized (server.store()) {
            for (Store.Notice n : server.store().notices.values()) assertFalse(n.gid.equals(gid));
        }
    }

    @Test
    public void theNoticeListLoadsItsNextPage() {
        UserBean t = user();
        String gid = newClass(t, "二年二班");
        // Twelve notices, more than the ten shown on a first page.
        for (int i = 1; i <= 12; i++) {
            api("Group/addGroupNotice", "token", t.token, "gid", gid, "title", "通知" + i, "content", "c");
        }
        as(t);
        GroupNoticeActivity notices = (GroupNoticeActivity) Screens.start(withGroup(GroupNoticeActivity.class, t, gid));
        AdapterView<?> list = notices.findViewById(R.id.group_notice_activity_listView);
        // The last notice posted is on the first page.
        assertTrue(Screens.idleUntil(() -> Screens.shows(notices, "通知12"), 5000));
        // The adapter reports two rows more than there are notices, so subtracting 2 leaves the
        // notice rows: 10 at first, 12 after loading more.
        assertEquals(10, list.getAdapter().getCount() - 2);
        // Calls the list's load-more handler directly instead of scrolling.
        notices.onLoadMore();
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() - 2 == 12, 5000));
    }

    // ---------- helpers ----------

    /** A new user, as the server's sign-up returns it. */
    private static UserBean user() {
        // Signs up a fresh phone number with a fixed password and maps the returned JSON onto
        // UserBean.
        return new Gson().fromJson(register(newPhone(), "secret1"), UserBean.class);
    }

    /** A class (type 4) owned by a head teacher, joined by the members as students; returns its id. */
    private static String newClass(UserBean owner, String name, UserBean... members) {
        // The id comes from the response's data.id; members join one after another, and with no
        // members the owner is alone in the class.
        String gid = api("Group/addGroup", "token", owner.token, "type", "4", "name", name, "identity", "班主任")
                .getAsJsonObject("data").get("id").getAsString();
        for (UserBean m : members) {
            api("Group/applyJoinGroup", "token", m.token, "gid", gid, "identity", "学生");
        }
        return gid;
    }

    /**
     * Saves the user in the application context, replacing whoever was saved before.
     */
    private void as(UserBean u) {
        UserInfoUtil.saveUserBean(app, u);
    }

    /** The screen as the class profile opens it: with the class's details as that user gets them. */
    private Intent withGroup(Class<? extends Activity> screen, UserBean u, String gid) {
        // The details are fetched with that user's token, so each user's intent carries the class
        // as that user sees it.
        JsonObject data = api("Group/groupDetail", "token", u.token, "gid", gid).getAsJsonObject("data");
        return new Intent(app, screen).putExtra("GroupDetailsBean", new Gson().fromJson(data, GroupDetailsBean.class));
    }

    /**
     * Builds the activity and runs it through setup to resumed, returning the controller so
     * callers can pause and resume it.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Maps red_img1 to red_img3 to 1 if visible and 0 otherwise, so only the work dot lit gives
     * {0, 1, 0}.
     */
    private static int[] dots(Activity profile) {
        int[] ids = {R.id.red_img1, R.id.red_img2, R.id.red_img3};
        int[] on = new int[3];
        for (int i = 0; i < 3; i++) on[i] = profile.findViewById(ids[i]).getVisibility() == View.VISIBLE ? 1 : 0;
        return on;
    }

    /** Clicks the list row (the view with that id) that shows the text. */
    private static void clickRow(Activity activity, int rowId, String text) {
        // Searches the whole window for the first view with that id that contains the text; a
        // missing row fails the test with the text it looked for.
        View row = Screens.find(activity.getWindow().getDecorView(), r -> r.getId() == rowId && Screens.find(r, text) != null);
        if (row == null) throw new AssertionError("no row " + text);
        row.performClick();
    }

    /**
     * Walks the whole iterable and returns its final element, or null when it is empty.
     */
    private static <T> T last(Iterable<T> items) {
        T last = null;
        for (T t : items) last = t;
        return last;
    }

    /**
     * Makes the parent folders, fills a 64 by 48 ARGB bitmap with one colour and writes it as PNG;
     * PNG is lossless, so the quality of 100 does not change the output.
     */
    private static void picture(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Reads the whole response body of the URL; the stream is closed when done.
     */
    private static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
