/*
 * Checks the main screen's three tabs against the server. Home lists my classes, joined ones
 * before created ones, ten to a page with a load-more footer and pull-to-refresh. The contacts
 * tab's class and friend lists are both filtered by one search box, and Mine's rows each open
 * their screen. Each test first builds its users, classes and friendships through the api helper,
 * then saves the user with UserInfoUtil or logs in through LoginActivity before MainActivity
 * starts, so the screens load that user's data. Lists are read from their adapters' items, so rows
 * that are not on screen still count.
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.FriendListBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: my classes on Home (paged, pull to refresh), contacts with its search box, Mine. */
public class MainScreenTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A new user with that nickname, as the bean the server gives at sign-up (token, uid ...). */
    private static UserBean user(String phone, String nickname) {
        // register's answer is parsed straight into the bean; the nickname is set on the bean and
        // on the server alike, so both agree.
        UserBean bean = new Gson().fromJson(register(phone, "secret1"), UserBean.class);
        bean.nickname = nickname;
        api("Msg/updateUserInfo", "token", bean.token, "nickname", nickname);
        return bean;
    }

    private static String addClass(String token, String name) {
        // Creates a type "1" class with the caller as "老师"/"班主任" and returns the new class's id.
        return api("Group/addGroup", "token", token, "name", name, "type", "1", "identity", "老师", "job", "班主任")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** a and b become friends as the app makes them: a asks, b agrees to the message. */
    private static void befriend(UserBean a, UserBean b) {
        api("Msg/applyAddFriend", "token", a.token, "fid", b.uid, "remark", "你好");
        // Takes the first message on b's first page of ten as this request; each b here is a fresh
        // user.
        String msgId = api("Msg/getMsgList", "token", b.token, "p", "1", "perpage", "10").getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsString();
        api("Msg/agreeAddFriend", "token", b.token, "msg_id", msgId, "agree", "1");
    }

    /** The main screen as the app opens it for that user (the bean the server gave), already logged in. */
    private Activity mainAs(UserBean user) {
        // Saved before the start so that MainActivity loads this user's data.
        UserInfoUtil.saveUserBean(app, user);
        return Screens.start(new Intent(app, MainActivity.class));
    }

    /** The rows a list shows, by name. */
    private static List<String> rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        List<String> names = new ArrayList<>();
        // Adapter items that are neither a class nor a friend bean are skipped, so the result
        // holds only names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof HomeGroupListBean) names.add(((HomeGroupListBean) row).name);
            if (row instanceof FriendListBean) names.add(((FriendListBean) row).nickname);
        }
        return names;
    }

    private static boolean shows(Activity a, int listId, String... names) {
        // The comparison is exact and ordered: an extra row or a different order fails.
        return rows(a, listId).equals(Arrays.asList(names));
    }

    /** The list's "加载更多" footer text. */
    private static TextView loadMore(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // The adapter's last position is taken as the footer; the tests check the visibility of
        // its first child, a text view.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) footer.getChildAt(0);
    }

    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x stays at 100 and meta state is 0; the event is
        // recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(now, now, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void logInOpensHomeWithMyClassesByMyRoleAndARowOpensThatClass() {
        String phone = newPhone();
        String me = user(phone, "王老师").token;
        addClass(me, "一年级一班");
        // A second teacher creates this class, and the main user joins it as "数学老师" on the next
        // line.
        String joined = addClass(user(newPhone(), "李老师").token, "二年级二班");
        api("Group/applyJoinGroup", "token", me, "gid", joined, "identity", "老师", "job", "数学老师");

        Activity login = Screens.start(new Intent(app, LoginActivity.class));
        Screens.type(login, R.id.login_activity_phone, phone);
        Screens.type(login, R.id.login_activity_pwd, "secret1");
        Screens.click(login, R.id.login_activity_submit);
        Activity main = Screens.next(5000);
        assertTrue(main instanceof MainActivity);
        // Joined classes come before created ones, whatever order they were made in.
        assertTrue(Screens.idleUntil(() -> shows(main, R.id.home_fragment_listView, "二年级二班", "一年级一班"), 5000));
        Screens.idle(100);
        String shown = Screens.describe(main);
        // (?s) lets .* cross lines; the joined class counts two teachers (its creator and me), the
        // created one counts one.
        assertTrue(shown, shown.matches("(?s).*我加入的群\\s+二年级二班\\s+2名老师.*我创建的群\\s+一年级一班\\s+1名老师.*"));
        assertFalse(shown, shown.contains("下拉刷新"));

        ListView list = main.findViewById(R.id.home_fragment_listView);
        // Child 1 is the first class row, the joined class, as the gid check below confirms.
        list.getChildAt(1).findViewById(R.id.home_list_item_linear).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(joined, ((HomeGroupListBean) opened.getSerializableExtra("HomeGroupListBean")).gid);
    }

    @Test
    public void contactsListClassesAndFriendsTheSearchBoxFiltersBothAndAClassOpensItsChat() {
        UserBean me = user(newPhone(), "王老师");
        String star = addClass(me.token, "星光一班");
        addClass(me.token, "晨曦二班");
        // One friendship is asked for by the friend and the other by me; both must show.
        befriend(user(newPhone(), "星星"), me);
        befriend(me, user(newPhone(), "月亮"));

        Activity main = mainAs(me);
        Screens.click(main, R.id.main_activity_contacts_tab);
        // Classes are listed newest first, as on Home.
        assertTrue(Screens.idleUntil(() -> shows(main, R.id.group_list_fragment_listView, "晨曦二班", "星光一班"), 5000));
        Screens.click(main, R.id.contacts_fragment_friend_tab);
        assertTrue(Screens.idleUntil(() -> shows(main, R.id.friend_list_fragment_listView, "星星", "月亮"), 5000));

        // One box filters classes and friends at once; clearing it brings both full lists back.
        Screens.type(main, R.id.contacts_fragment_search, "星");
        assertTrue(Screens.idleUntil(() -> shows(main, R.id.group_list_fragment_listView, "星光一班")
                && shows(main, R.id.friend_list_fragment_listView, "星星"), 5000));
        Screens.type(main, R.id.contacts_fragment_search, "");
        assertTrue(Screens.idleUntil(() -> shows(main, R.id.group_list_fragment_listView, "晨曦二班", "星光一班")
                && shows(main, R.id.friend_list_fragment_listView, "星星", "月亮"), 5000));

        // The contacts fragment is found by its "contacts" tag; its header's left button opens
        // AddFriendActivity and its right one PersonMsgActivity.
        View contacts = ((MainActivity) main).getSupportFragmentManager().findFragmentByTag("contacts").getView();
        contacts.findViewById(R.id.head_left).performClick();
        assertEquals(AddFriendActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        contacts.findViewById(R.id.head_right).performClick();
        assertEquals(PersonMsgActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // a class's row opens the class's chat, as a friend's row opens the friend's
        Intent chat = classChatFromContacts(main, "星光一班");
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened through a URI whose last segment is "group", with the class id as
        // targetId and its name as title.
        assertEquals("group", chat.getData().getLastPathSegment());
        assertEquals(star, chat.getData().getQueryParameter("targetId"));
        assertEquals("星光一班", chat.getData().getQueryParameter("title"));
    }

    @Test
    public void homePagesByTenAShortPageEndsLoadMoreAndPullingDownRefreshes() {
        UserBean me = user(newPhone(), "王老师");
        // Twelve classes: one full page of ten and a short second page of two.
        for (int i = 1; i <= 12; i++) addClass(me.token, "班" + i);
        Activity main = mainAs(me);
        int id = R.id.home_fragment_listView;
        assertTrue(Screens.idleUntil(() -> rows(main, id).size() == 10, 5000));
        // Page one is newest first, so it starts at the last class created.
        assertEquals("班12", rows(main, id).get(0));
        TextView more = loadMore(main, id);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertTrue(Screens.idleUntil(() -> rows(main, id).size() == 12, 5000));
        assertEquals(Arrays.asList("班2", "班1"), rows(main, id).subList(10, 12));
        // The two-row page is shorter than ten, which hides the load-more footer.
        assertEquals(View.GONE, more.getVisibility());

        // the refresh header has no height until pulled; pulled far enough, it asks to be let go and refreshes
        addClass(me.token, "新班");
        ListView list = main.findViewById(id);
        assertFalse(Screens.describe(main).contains("下拉刷新"));
        touch(list, MotionEvent.ACTION_DOWN, 20);
        // Down at y 20, then moves in 40-pixel steps to y 320: a 300-pixel pull, far enough to
        // show the release prompt.
        for (int y = 40; y <= 320; y += 40) touch(list, MotionEvent.ACTION_MOVE, y);
        assertTrue(Screens.describe(main).contains("松开刷新"));
        touch(list, MotionEvent.ACTION_UP, 320);
        // The refresh reloads page one: ten rows with the new class first, out of the thirteen now
        // stored.
        assertTrue(Screens.idleUntil(() -> rows(main, id).size() == 10 && rows(main, id).get(0).equals("新班"), 5000));
        // Page one is full again, so the footer shows once more.
        assertEquals(View.VISIBLE, more.getVisibility());
        String shown = Screens.describe(main);
        assertFalse(shown, shown.contains("刷新"));
    }

    @Test
    public void aSearchAfterLoadMoreStartsAgainFromPageOne() {
        UserBean me = user(newPhone(), "王老师");
        // Only the third class is named "星光3班"; the other eleven are named "晨曦" plus their number.
        for (int i = 1; i <= 12; i++) addClass(me.token, (i == 3 ? "星光" : "晨曦") + i + "班");
        Activity main = mainAs(me);
        Screens.click(main, R.id.main_activity_contacts_tab);
        int id = R.id.group_list_fragment_listView;
        assertTrue(Screens.idleUntil(() -> rows(main, id).size() == 10, 5000));
        loadMore(main, id).performClick();
        assertTrue(Screens.idleUntil(() -> rows(main, id).size() == 12, 5000));
        // The search must show exactly one row, so it neither keeps the twelve loaded rows nor
        // adds to them.
        Screens.type(main, R.id.contacts_fragment_search, "星光");
        assertTrue(Screens.idleUntil(() -> shows(main, id, "星光3班"), 5000));
    }

    @Test
    public void mineShowsMyNameAndAvatarAndItsRowsOpenTheirScreens() {
        Activity main = mainAs(user(newPhone(), "王老师"));
        Screens.click(main, R.id.main_activity_mine_tab);
        assertEquals("王老师", ((TextView) main.findViewById(R.id.mine_fragment_name)).getText().toString());
        ImageView avatar = main.findViewById(R.id.mine_fragment_head_img);
        // The avatar counts as loaded once Glide has set its bitmap drawable; up to 15000 ms is
        // allowed.
        assertTrue(Screens.idleUntil(() -> avatar.getDrawable() instanceof GlideBitmapDrawable, 15000));

        // ids and screens are index-matched: the row at position i must open the screen at
        // position i.
        int[] ids = {R.id.mine_fragment_linear, R.id.mine_fragment_my_grade_lienar, R.id.mine_fragment_my_child_linear,
                R.id.mine_fragment_czs_linear, R.id.mine_fragment_dp_linear, R.id.mine_fragment_tzd_linear, R.id.mine_fragment_set_linear};
        Class<?>[] screens = {PersonInfoActivity.class, MyGradeActivity.class, MyChildActivity.class, GrowthHistoryActivity.class,
                MyRemarkActivity1.class, PersonMsgActivity.class, SetActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Screens.click(main, ids[i]);
            // Each click's started activity is taken off the queue, so the checks stay in step
            // with the clicks.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }
}
