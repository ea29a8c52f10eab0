/*
 * Drives the class-room screen end to end, with Robolectric and a local server reached through
 * `api(...)`. Each test registers its own users, builds a class and its teams, then opens
 * GroupMemberActivity as the Home class row would. It taps views and popups and follows the
 * activities they open. It checks both the texts on screen and the server's store, and it always
 * reads the store under the store's lock. Most view lookups go through `cell` and `texts`, which
 * flatten an item's visible labels to "|a|b|". They are paired with polling waits, because results
 * arrive after network callbacks.
 */
package com.oblania.lzEducationApp.activity;

import static com.oblania.lzEducationApp.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/** The class-room screen: praise and score students and teams, teams, comment templates. */
public class ClassRoomTest extends AppTest {

    @Before
    public void aPhoneWithCameraAndPictures() {
        // Grants these permissions up front so the camera, picker and storage paths run without a
        // runtime permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted so `pickPicture` can write into the public Pictures
        // directory and the image picker can list it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static UserBean user() {
        // Registers `newPhone()` with a fixed password and parses the returned JSON as the user,
        // whose `token`, `uid` and `nickname` the tests then use.
        return new Gson().fromJson(register(newPhone(), "secret1"), UserBean.class);
    }

    /** A class (type 4) whose owner is its head teacher, joined by the students. */
    private static String newClass(UserBean owner, String name, UserBean... students) {
        // The owner creates the class with identity "班主任", and the new group's id comes back as
        // `data.id`.
        String gid = api("Group/addGroup", "token", owner.token, "name", name, "type", "4", "identity", "班主任")
                .getAsJsonObject("data").get("id").getAsString();
        // Each student applies with identity "学生". The tests then expect every student on the
        // room's grid without any approval step.
        for (UserBean s : students) api("Group/applyJoinGroup", "token", s.token, "gid", gid, "identity", "学生");
        return gid;
    }

    /**
     * Finds a template by class and name in the server store, or returns null when there is none.
     * Its result is passed straight to the API as `tpl_id` or used as a key into `tpls`.
     */
    private static String tplId(String gid, String name) {
        // Locks the store, as every store read in this class does, so the read never interleaves
        // with the server's writes made under the same lock.
        synchronized (server.store()) {
            return server.store().tpls.values().stream().filter(t -> t.gid.equals(gid) && t.name.equals(name)).map(t -> t.id).findFirst().orElse(null);
        }
    }

    /**
     * Returns the member's score slots. The tests read slot 0 after "作业优秀" (+2), slot 1 after a
     * team's "上课走神" (-1), and slot 2 stays 0 after an image comment.
     */
    private static double[] score(String gid, UserBean u) {
        synchronized (server.store()) {
            return server.store().memberScore(server.store().member(gid, u.uid));
        }
    }

    /** GroupMemberActivity as Home's class row opens it, for me. */
    private static Activity room(UserBean me, String gid) {
        // Stores `me` as the signed-in user first, so the screen acts with that user's token and
        // rights.
        UserInfoUtil.saveUserBean(RuntimeEnvironment.getApplication(), me);
        // Looks through the first page of up to 100 groups for this class's row, so the activity
        // receives the same bean Home would pass.
        for (JsonElement e : api("Group/groupList", "token", me.token, "p", "1", "perpage", "100").getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("gid").getAsString().equals(gid)) {
                return Screens.start(new Intent(RuntimeEnvironment.getApplication(), GroupMemberActivity.class)
                        .putExtra("HomeGroupListBean", new Gson().fromJson(e, HomeGroupListBean.class)));
            }
        }
        // Reached only when `me` has no row for this class on that page.
        throw new AssertionError(gid);
    }

    /**
     * Polls `view` for up to 5000 ms and returns the first non-null result, failing the test on
     * timeout.
     */
    private static <V extends View> V await(Supplier<V> view) {
        // A one-slot array lets the lambda keep the found view, since a lambda can't assign a
        // local variable.
        Object[] found = new Object[1];
        assertTrue(Screens.idleUntil(() -> (found[0] = view.get()) != null, 5000));
        // Unchecked cast: the caller's type parameter decides what the view is taken to be.
        return (V) found[0];
    }

    /** The item of a list or grid with that id (any such under root) that shows text, or null. */
    private static View cell(View root, int listId, String text) {
        // Recurses through the view tree until it reaches a view with `listId`. It then checks
        // only that view's direct children and doesn't search inside them for nested lists.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View c = ((ViewGroup) root).getChildAt(i);
                // An item matches when its flattened texts contain "|text|". For an item showing
                // "Tom", "+2", "0", the flattened string is "|Tom|+2|0|", so "Tom" and "Tom|+2"
                // both match but "To" doesn't.
                View found = root.getId() == listId ? (texts(c).contains("|" + text + "|") ? c : null) : cell(c, listId, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View await(View root, int listId, String text) {
        return await(() -> cell(root, listId, text));
    }

    /** The visible texts under v as "|a|b|". */
    private static String texts(View v) {
        // The string starts with "|" and each label adds "label|", so every label is fenced on
        // both sides. An empty view yields just "|".
        StringBuilder sb = new StringBuilder("|");
        for (View t : Screens.views(v))
            if (t instanceof TextView && ((TextView) t).getText().length() > 0) sb.append(((TextView) t).getText()).append('|');
        return sb.toString();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The view with that id in the latest popup, once shown. */
    private static View popup(int id) {
        // Waits until a popup has been shown and contains the id. Before any popup exists the
        // lookup gives null and the wait keeps polling.
        return await(() -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return w == null ? null : w.getContentView().findViewById(id);
        });
    }

    private static void pop(int id) {
        popup(id).performClick();
    }

    /** Taps a student's avatar on the room's grid. */
    private static void avatar(Activity room, UserBean s) {
        // Clicks the item's inner layout, which carries the click handling, rather than the grid
        // cell itself.
        await(root(room), group_member_list_fragment_grid, s.nickname).findViewById(group_member_item_linear).performClick();
    }

    /** A finger's tap on the middle of v, dispatched to its window as the system does. */
    private static void tap(View v) {
        // Touches the view's centre in window coordinates: at (100, 200) with size 40×20 the touch
        // lands at (120, 210). This goes through real touch dispatch, unlike `performClick`, for
        // views that react to touches.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP are 50 ms apart, well under the platform's long-press timeout, so the
        // gesture counts as a tap.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the handlers 300 ms to run, for example to start the next activity.
        Screens.idle(300);
    }

    /**
     * The strip's first child holds one view per tab, and `i` picks the tab. The 100 ms idle lets
     * the pager switch pages.
     */
    private static void tab(Activity a, int stripId, int i) {
        ((ViewGroup) ((ViewGroup) a.findViewById(stripId)).getChildAt(0)).getChildAt(i).performClick();
        Screens.idle(100);
    }

    /** The view of the tab fragment made with that "flag" argument. */
    private static View page(Activity a, int flag) {
        // Matches a fragment by its "flag" argument. The default of -1 means fragments without the
        // argument never match a flag of 0 or more. A fragment whose view isn't created yet is
        // skipped, so `page` gives null until the page exists.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("flag", -1) == flag && f.getView() != null) return f.getView();
        return null;
    }

    /** Taps a template on a tab of the comment screen, which then closes. */
    private static void comment(Activity comment, int tab, String template) {
        // The tab index doubles as the page's flag, so these tabs must be made with flag equal to
        // their position.
        tab(comment, group_comment_activity_tabs, tab);
        await(() -> cell(page(comment, tab), praise_fragment_grid, template)).performClick();
        // Waits up to 5 s for the comment screen to finish, which happens after the chosen
        // template is sent.
        assertTrue(Screens.idleUntil(comment::isFinishing, 5000));
    }

    /** Puts a picture in the phone's Pictures folder, then ticks it in the image picker just opened. */
    private static void pickPicture(Activity parent, String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80×60 RGB image encoded as PNG in memory is enough for the picker and the upload.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        pickPicture(parent, name, png.toByteArray());
    }

    /** Leaves only that file in the phone's Pictures folder, then ticks it in the image picker just opened. */
    private static void pickPicture(Activity parent, String name, byte[] file) throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // Creates the folder if needed, then empties it, so the only file the picker lists is this
        // one and it sits at grid position 0.
        f.getParentFile().mkdirs();
        for (File old : f.getParentFile().listFiles()) old.delete();
        Files.write(f.toPath(), file);
        // The picker must already be starting: `Screens.next` waits up to 2 s for the next
        // activity.
        Activity picker = Screens.next(2000);
        // The picker's layout is walked by position: root child 1 holds the grid, and the third
        // child of root child 0 is clicked after the tick to hand the choice back.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        // Waits for the grid to lay out its first cell before ticking it.
        await(() -> grid.getChildAt(0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // Passes the picker's result back to `parent`, as the system would when the picker
        // finishes.
        Screens.deliverResult(picker, parent);
    }

    /** Types a text into EditInfoActivity just opened and hands it back. */
    private static void editInfo(Activity parent, String s) {
        // Types the text into the editor, clicks the top-right action, then returns the result to
        // `parent`.
        Activity edit = Screens.next(2000);
        Screens.type(edit, edit_info_activity_edit, s);
        Screens.click(edit, head_right);
        Screens.deliverResult(edit, parent);
    }

    // ---------- praise and score ----------

    @Test
    public void aStudentPraisedShowsHisNewScore() {
        // Two students, so the test can also check that the one not praised stays at +0.
        UserBean owner = user(), s1 = user(), s2 = user();
        String gid = newClass(owner, "三年二班", s1, s2);
        Activity room = room(owner, gid);
        avatar(room, s1);
        Activity comment = Screens.next(2000);
        // The title names the first chosen student and the count of chosen students.
        assertEquals("点评" + s1.nickname + "等1人", Screens.text(comment, group_comment_activity_title));
        comment(comment, 0, "作业优秀");

        View grid = room.findViewById(group_member_list_fragment_grid);
        // A grid cell reads name, praise total, improve total. "作业优秀" adds 2 to s1 while s2 stays
        // at +0 and 0.
        assertEquals("|" + s1.nickname + "|+2|0|", texts(cell(grid, group_member_list_fragment_grid, s1.nickname)));
        assertEquals("|" + s2.nickname + "|+0|0|", texts(cell(grid, group_member_list_fragment_grid, s2.nickname)));
        // The server's slot 0 agrees with the +2 shown.
        assertEquals(2.0, score(gid, s1)[0], 0);
    }

    @Test
    public void aTeamGivenToImproveShowsItsNewScore() {
        UserBean owner = user(), s1 = user(), s2 = user();
        String gid = newClass(owner, "三年二班", s1, s2);
        // The team is made through the API, so only the room's handling of teams is exercised on
        // screen.
        String id = api("Group/addTeam", "token", owner.token, "gid", gid, "name", "红队", "uids", s1.uid + "," + s2.uid)
                .getAsJsonObject("data").get("id").getAsString();
        Activity room = room(owner, gid);
        // Tab 1 of the room holds the teams.
        tab(room, group_member_activity_tabs, 1);
        // A team cell's label is the name, a newline, and the member count in brackets.
        await(root(room), group_team_head_view_grid, "红队\n(2)").performClick();
        // Tapping a team opens the result popup titled with the team's name. Its send row opens
        // the comment screen.
        assertEquals("|红队|", texts(popup(random_result_pop_view_title)));
        pop(random_result_pop_view_send_linear);
        Activity comment = Screens.next(2000);
        assertEquals("点评红队", Screens.text(comment, group_comment_activity_title));
        // Tab 1 of the comment screen holds the "待改进" templates. "上课走神" scores -1, which the team
        // cell shows in its second total.
        comment(comment, 1, "上课走神");

        assertEquals("|红队\n(2)|+0|-1|", texts(cell(root(room), group_team_head_view_grid, "红队\n(2)")));
        synchronized (server.store()) {
            assertEquals(-1.0, server.store().teamScore(server.store().teams.get(id))[1], 0);
        }
    }

    @Test
    public void selectAllInvertRandomAndScanCommentTheirStudentsAndAnEmptySelectionIsRefused() {
        UserBean owner = user(), s1 = user(), s2 = user(), s3 = user();
        String gid = newClass(owner, "三年二班", s1, s2, s3);
        Activity room = room(owner, gid);
        // Waits for the last student so the grid is loaded before selection starts.
        await(root(room), group_member_list_fragment_grid, s3.nickname);
        Screens.click(room, group_member_activity_text1);
        // In selection mode with nothing ticked, commenting is refused with a toast, and no
        // activity opens within 300 ms.
        Screens.click(room, group_member_activity_dp_text);
        assertEquals(room.getString(R.string.dp_data_null), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(300));
        Screens.click(room, group_member_list_fragment_all_check_rela);
        assertEquals("点评(3人)", Screens.text(room, group_member_activity_dp_text));
        // All three are ticked, tapping s2 unticks him, and inverting then leaves only s2, so the
        // count reads 1.
        avatar(room, s2);
        Screens.click(room, group_member_list_fragment_f_check_rela);
        assertEquals("点评(1人)", Screens.text(room, group_member_activity_dp_text));
        Screens.click(room, group_member_activity_dp_text);
        assertEquals("点评" + s2.nickname + "等1人", Screens.text(Screens.next(2000), group_comment_activity_title));
        Screens.click(room, head_left);

        // two drawn at random, one unticked: the comment is for the one still ticked
        Screens.click(room, group_member_activity_text2);
        // Raising the draw count once and starting gives two drawn students, as the grid's second
        // child shows.
        pop(num_random_pop_view_add);
        pop(num_random_pop_view_start);
        ViewGroup drawn = (ViewGroup) popup(random_result_pop_view_grid);
        await(() -> drawn.getChildAt(1));
        // Index 1 of the split, because `texts` begins with "|" and so index 0 is empty. This is
        // the drawn student's name.
        String kept = texts(drawn.getChildAt(1)).split("\\|")[1];
        // Unticking the first drawn student leaves the title at 2 drawn, while the send label
        // counts only the one still ticked.
        drawn.getChildAt(0).performClick();
        assertEquals("|2|", texts(popup(random_result_pop_view_title)));
        assertEquals("|点评他人(1)|", texts(popup(random_result_pop_view_send)));
        pop(random_result_pop_view_send_linear);
        assertEquals("点评" + kept + "等1人", Screens.text(Screens.next(2000), group_comment_activity_title));

        // the scanner (flag 2) hands back the scanned student
        Screens.click(room, head_right);
        pop(group_member_pop_view_s);
        // The menu's scan entry starts an activity with "flag" 2. The test takes that intent and
        // answers it itself.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(2, scan.getIntExtra("flag", 0));
        OtherUserBean scanned = new OtherUserBean();
        scanned.uid = s3.uid;
        scanned.nickname = s3.nickname;
        // Result code 200 with an OtherUserBean extra is what the room reads as a scanned student,
        // and it opens the comment screen for him.
        shadowOf(room).receiveResult(scan, 200, new Intent().putExtra("OtherUserBean", scanned));
        comment(Screens.next(2000), 0, "积极发言");
        // "积极发言" is worth 1, and the score lands on the scanned student s3.
        assertEquals(1.0, score(gid, s3)[0], 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageAndTextCommentUploadsItsPicture() throws Exception {
        UserBean owner = user(), s1 = user();
        String gid = newClass(owner, "三年二班", s1);
        avatar(room(owner, gid), s1);
        Screens.click(Screens.next(2000), group_comment_activity_img_com_linear);
        Activity it = Screens.next(2000);
        Screens.click(it, image_and_text_com_activity_img_rela);
        ViewGroup images = it.findViewById(image_and_text_com_activity_grid);
        // The first cell of the image grid is the one that opens the picker.
        await(() -> images.getChildAt(0)).findViewById(select_img_grid_item_img).performClick();
        pickPicture(it, "work.png");
        // One picture chosen out of a limit of nine, as the counter shows.
        assertEquals("1/9", Screens.text(it, image_and_text_com_activity_num));
        Screens.type(it, image_and_text_com_activity_edit, "课堂表现很好");
        Screens.click(it, image_and_text_com_activity_send);
        assertTrue(Screens.idleUntil(it::isFinishing, 8000));

        synchronized (server.store()) {
            Store.Comment c = server.store().comments.values().stream().filter(x -> x.gid.equals(gid)).findFirst().get();
            // A student comment is stored with type "4", the student's uid as its object, the
            // typed text, and one image.
            assertEquals(Arrays.asList("4", s1.uid, "课堂表现很好", 1), Arrays.asList(c.type, c.objId, c.content, c.imgs.size()));
            // The image URL is the server base plus the key of a file actually received by the
            // upload endpoint.
            assertTrue(server.store().uploads.keySet().stream().anyMatch(k -> c.imgs.get(0).equals(server.baseUrl() + k)));
        }
        // An image-and-text comment leaves slot 2 of the score at zero.
        assertEquals(0.0, score(gid, s1)[2], 0);

        // to a team, with a picture the phone can't read as an image: it goes as it is once the upload works
        String team = api("Group/addTeam", "token", owner.token, "gid", gid, "name", "红队", "uids", s1.uid)
                .getAsJsonObject("data").get("id").getAsString();
        Activity room = room(owner, gid);
        tab(room, group_member_activity_tabs, 1);
        await(root(room), group_team_head_view_grid, "红队\n(1)").performClick();
        pop(random_result_pop_view_send_linear);
        Screens.click(Screens.next(2000), group_comment_activity_img_com_linear);
        Activity toTeam = Screens.next(2000);
        Screens.click(toTeam, image_and_text_com_activity_img_rela);
        ViewGroup teamImages = toTeam.findViewById(image_and_text_com_activity_grid);
        await(() -> teamImages.getChildAt(0)).findViewById(select_img_grid_item_img).performClick();
        // The bytes aren't an image, and the send is still expected to go through with one image
        // once uploads succeed.
        pickPicture(toTeam, "broken.png", "no picture".getBytes());
        Screens.type(toTeam, image_and_text_com_activity_edit, "小组合作好");
        // With uploads refused, the send ends in the `data_error` message and the screen stays
        // open for a second try.
        refuseUploads();
        Screens.click(toTeam, image_and_text_com_activity_send);
        waitEndsWith(toTeam.getString(R.string.data_error));
        // After `handOutRealOssConfig`, the same send succeeds and closes the screen within 8 s.
        handOutRealOssConfig();
        Screens.click(toTeam, image_and_text_com_activity_send);
        assertTrue(Screens.idleUntil(toTeam::isFinishing, 8000));
        synchronized (server.store()) {
            Store.Comment c = server.store().comments.values().stream().filter(x -> x.content.equals("小组合作好")).findFirst().get();
            // The second comment targets the team's id and carries one image.
            assertEquals(Arrays.asList(team, 1), Arrays.asList(c.objId, c.imgs.size()));
        }
    }

    @Test
    public void aResetZeroesTheChosenStudentsAndTeams() {
        UserBean owner = user(), s1 = user(), s2 = user();
        String gid = newClass(owner, "三年二班", s1, s2);
        String id = api("Group/addTeam", "token", owner.token, "gid", gid, "name", "红队", "uids", s1.uid)
                .getAsJsonObject("data").get("id").getAsString();
        // Both students get "作业优秀" (+2), and the team gets "上课走神" (-1) through the API before the
        // room opens.
        api("Group/commentGroupUser", "token", owner.token, "gid", gid, "uids", s1.uid + "," + s2.uid, "tpl_id", tplId(gid, "作业优秀"));
        api("Group/commentTeam", "token", owner.token, "gid", gid, "team_ids", id, "tpl_id", tplId(gid, "上课走神"));
        Activity room = room(owner, gid);
        View grid = room.findViewById(group_member_list_fragment_grid);
        await(grid, group_member_list_fragment_grid, s2.nickname);
        // The menu's reset entry puts the room in a mode where ticked members are reset on
        // confirm.
        Screens.click(room, head_right);
        pop(group_member_pop_view_restart);
        avatar(room, s1);
        Screens.click(room, group_member_activity_dp_text);
        pop(ts_pop_view_sure);
        // Only the ticked s1 drops to +0 and 0, and s2 keeps his +2, on screen and on the server.
        assertTrue(Screens.idleUntil(() -> texts(cell(grid, group_member_list_fragment_grid, s1.nickname)).endsWith("|+0|0|"), 5000));
        assertEquals("|" + s2.nickname + "|+2|0|", texts(cell(grid, group_member_list_fragment_grid, s2.nickname)));
        assertEquals(0.0, score(gid, s1)[0], 0);
        assertEquals(2.0, score(gid, s2)[0], 0);

        tab(room, group_member_activity_tabs, 1);
        // Waits until the team shows its -1 so the later zero is a real change.
        await(root(room), group_team_head_view_grid, "-1");
        Screens.click(room, head_right);
        pop(group_member_pop_view_restart);
        await(root(room), group_team_head_view_grid, "红队\n(1)").performClick();
        Screens.click(room, group_member_activity_dp_text);
        pop(ts_pop_view_sure);
        // The search text spans three labels, so it matches only a team cell reading name, +0, 0
        // in a row.
        assertTrue(Screens.idleUntil(() -> cell(root(room), group_team_head_view_grid, "红队\n(1)|+0|0") != null, 5000));
        synchronized (server.store()) {
            assertEquals(0.0, server.store().teamScore(server.store().teams.get(id))[2], 0);
        }
    }

    @Test
    public void theCountdownRunsPausesResumesAndEnds() {
        UserBean owner = user();
        Screens.click(room(owner, newClass(owner, "三年二班")), group_member_activity_text3);
        View cd = popup(countdown_pop_view_cancel_rela).getRootView();
        // Five decrements on one digit and three increments on another, and the display then reads
        // 00:03.
        for (int i = 0; i < 5; i++) cd.findViewById(countdown_pop_view_del2).performClick();
        for (int i = 0; i < 3; i++) cd.findViewById(countdown_pop_view_add4).performClick();
        assertEquals("|取消|0|0|:|0|3|开始|", texts(cd));
        cd.findViewById(countdown_pop_view_start).performClick();
        // Once running, the last digit is 1 or 2 and the buttons read 暂停 and 重置.
        assertTrue(Screens.idleUntil(() -> texts(cd).matches("\\|取消\\|0\\|0\\|:\\|0\\|[12]\\|暂停\\|重置\\|"), 5000));
        String running = texts(cd);
        cd.findViewById(countdown_pop_view_stop).performClick();
        // While paused, 2.5 s pass with the digits unchanged, and the buttons revert to 开始.
        Screens.idle(2500);
        assertEquals(running.replace("|暂停|重置|", "|开始|"), texts(cd));
        cd.findViewById(countdown_pop_view_start).performClick();
        // Resuming runs the countdown down. The `add1` control becoming visible again marks the
        // end, at 00:00.
        assertTrue(Screens.idleUntil(() -> cd.findViewById(countdown_pop_view_add1).getVisibility() == View.VISIBLE, 4000));
        assertEquals("|取消|0|0|:|0|0|暂停|重置|", texts(cd));
    }

    @Test
    public void sortAvatarSizeAndGradingRuleAreKeptAndShown() {
        UserBean owner = user(), s1 = user(), s2 = user();
        String gid = newClass(owner, "三年二班", s1, s2);
        // Only s2 is praised (+2), so sorting by score moves him to the front and the reverse sort
        // moves him to the end.
        api("Group/commentGroupUser", "token", owner.token, "gid", gid, "uids", s2.uid, "tpl_id", tplId(gid, "作业优秀"));
        Activity room = room(owner, gid);
        View grid = room.findViewById(group_member_list_fragment_grid);
        await(grid, group_member_list_fragment_grid, s2.nickname);
        Screens.click(room, group_member_activity_sort_rela);
        pop(sort_pop_view_text3);
        assertTrue(Screens.idleUntil(() -> texts(grid).startsWith("|" + s2.nickname + "|"), 5000));
        Screens.click(room, group_member_activity_sort_rela);
        pop(sort_pop_view_text4);
        assertTrue(Screens.idleUntil(() -> texts(grid).endsWith("|" + s2.nickname + "|+2|0|"), 5000));

        Screens.click(room, head_right);
        pop(group_member_pop_view_head_img_size);
        pop(size_pop_view_rela5);
        pop(size_pop_view_sure);
        // The chosen size is saved on the local user bean as JSON keyed by the class id.
        assertEquals("[{\"gid\":\"" + gid + "\",\"zoomSize\":5}]", UserInfoUtil.getUserBean(room).zoomSizeJson);
        Screens.click(room, head_right);
        pop(group_member_pop_view_xs);
        Screens.click(Screens.next(2000), set_grade_rule_activity_linear2);
        // The grading rule is saved the same way. Under rule 2 the cells show a single total
        // without sign: 0 for s1 and 2 for s2.
        assertEquals("[{\"gid\":\"" + gid + "\",\"rule\":2}]", UserInfoUtil.getUserBean(room).ruleJson);
        assertTrue(Screens.idleUntil(() -> texts(grid).endsWith("|" + s1.nickname + "|0|" + s2.nickname + "|2|"), 2000));

        // Reopening from the saved bean shows that size 5 gives three columns and that the rule is
        // kept.
        Activity again = room(UserInfoUtil.getUserBean(room), gid);
        GridView grid2 = again.findViewById(group_member_list_fragment_grid);
        await(grid2, group_member_list_fragment_grid, s2.nickname);
        assertEquals(3, grid2.getNumColumns());
        assertEquals("|" + s2.nickname + "|2|", texts(cell(grid2, group_member_list_fragment_grid, s2.nickname)));
    }

    @Test
    public void aStudentsFileRenamesHimInClassAndRemovesHim() {
        UserBean owner = user(), s1 = user(), s2 = user();
        String gid = newClass(owner, "三年二班", s1, s2);
        Activity room = room(owner, gid);
        View grid = room.findViewById(group_member_list_fragment_grid);
        // A touch on the student's name opens his file screen, titled "<nickname>的表现".
        tap(await(grid, group_member_list_fragment_grid, s1.nickname).findViewById(group_member_item_name));
        Activity file = Screens.next(2000);
        assertEquals(s1.nickname + "的表现", Screens.text(file, head_title));
        Screens.click(file, head_right);
        Activity info = Screens.next(2000);
        assertEquals(s1.nickname, Screens.text(info, student_info_activity_remark));

        Screens.click(info, student_info_activity_remark_linear);
        // The new remark shows on the room's grid and becomes the member's nickname on the server.
        editInfo(info, "小明");
        await(grid, group_member_list_fragment_grid, "小明");
        synchronized (server.store()) {
            assertEquals("小明", server.store().member(gid, s1.uid).nickname);
        }
        Screens.click(info, student_info_activity_del);
        pop(del_pop_view_sure);
        // After the confirmed delete, the info screen closes, only s2 is left on the grid, and the
        // server no longer has s1 as a member.
        assertTrue(Screens.idleUntil(info::isFinishing, 5000));
        assertEquals("|" + s2.nickname + "|+0|0|", texts(grid));
        synchronized (server.store()) {
            assertNull(server.store().member(gid, s1.uid));
        }
    }

    // ---------- teams ----------

    @Test
    public void aTeamIsCreatedItsMembersChangedRenamedAndDeleted() {
        UserBean owner = user(), s1 = user(), s2 = user(), s3 = user();
        String gid = newClass(owner, "三年二班", s1, s2, s3);
        Activity room = room(owner, gid);
        tab(room, group_member_activity_tabs, 1);
        View teams = room.findViewById(group_team_head_view_grid);
        // The team page must finish loading before its first cell, the add entry, is clicked.
        assertTrue(Screens.loaded((View) teams.getParent()));
        await(() -> ((ViewGroup) teams).getChildAt(0)).performClick();
        Activity create = Screens.next(2000);
        Screens.type(create, create_group_team_activity_edit, "红队");
        Screens.click(create, head_right);
        Activity select = Screens.next(2000);
        View first = await(root(select), select_group_member_activity_listView, s1.nickname);
        Screens.click(select, head_right);
        // Confirming with no member ticked is refused with this toast.
        assertEquals("请选择小组成员", ShadowToast.getTextOfLatestToast());
        first.performClick();
        cell(root(select), select_group_member_activity_listView, s2.nickname).performClick();
        Screens.click(select, head_right);
        await(teams, group_team_head_view_grid, "红队\n(2)");
        Store.Team t;
        synchronized (server.store()) {
            t = server.store().teams.values().stream().filter(x -> x.gid.equals(gid)).findFirst().get();
            // The store's team holds exactly the two ticked uids, in any order.
            assertEquals(new HashSet<>(Arrays.asList(s1.uid, s2.uid)), new HashSet<>(t.memberUids));
        }

        // members: the class's students, the team's own ticked; s3 ticked, s1 unticked
        cell(teams, group_team_head_view_grid, "红队\n(2)").performClick();
        pop(random_result_pop_view_reset);
        Activity edit = Screens.next(2000);
        // The edit screen lists the team's two current members once loaded.
        assertTrue(Screens.idleUntil(() -> ((ViewGroup) edit.findViewById(edit_team_activity_edit_mem_linear2)).getChildCount() == 2, 5000));
        Screens.click(edit, edit_team_activity_edit_mem_linear1);
        Activity members = Screens.next(2000);
        await(root(members), select_group_member_activity_listView, s3.nickname).performClick();
        // Ticks s3 and unticks s1 in a list that shows the team's members already ticked.
        cell(root(members), select_group_member_activity_listView, s1.nickname).performClick();
        Screens.click(members, head_right);
        assertTrue(Screens.idleUntil(members::isFinishing, 5000));
        // `t` is the store's own object, so after the result is delivered its member list reflects
        // the server's change.
        Screens.deliverResult(members, edit);
        synchronized (server.store()) {
            assertEquals(new HashSet<>(Arrays.asList(s2.uid, s3.uid)), new HashSet<>(t.memberUids));
        }

        Screens.click(edit, edit_team_activity_edit_team_name_linear);
        editInfo(edit, "蓝队");
        await(teams, group_team_head_view_grid, "蓝队\n(2)");
        // The rename shows on the team grid, on the edit screen, and on the server.
        assertEquals("蓝队", Screens.text(edit, edit_team_activity_edit_team_name));
        synchronized (server.store()) {
            assertEquals("蓝队", t.name);
        }

        Screens.click(edit, edit_team_activity_del);
        pop(del_pop_view_sure);
        assertTrue(Screens.idleUntil(edit::isFinishing, 5000));
        assertNull(cell(teams, group_team_head_view_grid, "蓝队\n(2)"));
        synchronized (server.store()) {
            assertFalse(server.store().teams.containsKey(t.id));
        }
    }

    // ---------- comment templates ----------

    @Test
    public void aTemplateIsAddedInANewCategoryEditedImportedIntoAnotherClassAndDeleted() throws Exception {
        UserBean owner = user();
        String gid = newClass(owner, "三年二班"), other = newClass(owner, "四年一班");
        Screens.click(room(owner, gid), head_right);
        pop(group_member_pop_view_edit_dp);
        Activity edit = Screens.next(2000);
        Screens.click(edit, rela2);
        // Yields page 1 only once the default template "上课走神" is on it, so the grid is known to be
        // filled.
        Supplier<View> improve = () -> cell(page(edit, 1), praise_edit_fragment_grid, "上课走神") != null ? page(edit, 1) : null;
        ViewGroup grid = await(improve).findViewById(praise_edit_fragment_grid);
        // The last cell of the template grid is the add entry.
        grid.getChildAt(grid.getChildCount() - 1).performClick();

        Activity add = Screens.next(2000);
        Screens.type(add, add_remark_activity_name, "迟到");
        Screens.type(add, add_remark_activity_fz, "-3");
        Screens.click(add, add_remark_activity_temp_linear);
        Activity module = Screens.next(2000);
        assertTrue(Screens.loaded(root(module)));
        Screens.click(module, head_right);
        // A new category made from the category list, then chosen and handed back to the add
        // screen.
        editInfo(module, "纪律");
        await(root(module), module_select_activity_listView, "纪律").findViewById(module_select_list_item_linear).performClick();
        Screens.deliverResult(module, add);
        Screens.click(add, add_remark_activity_yy_linear);
        // Picks "本群可用" as the template's scope in the chooser dialog.
        cell(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select_data_dialog_linear, "本群可用").findViewById(data_choose_view_item_text).performClick();
        Screens.click(add, add_remark_activity_head_img);
        // The first option in the icon dialog opens the recommended-icon grid. Its fifth cell,
        // index 4, gives the icon ending "/5.png".
        ShadowDialog.getLatestDialog().findViewById(text0).performClick();
        Activity icons = Screens.next(2000);
        ((ViewGroup) icons.findViewById(recommend_img_select_activity_grid)).getChildAt(4).findViewById(img_grid_item_rela).performClick();
        Screens.click(icons, head_right);
        Screens.deliverResult(icons, add);
        // A bare "-" is refused as a score with the `fz_nil` message before "-3" is accepted.
        Screens.type(add, add_remark_activity_fz, "-");
        Screens.click(add, add_remark_activity_save);
        assertEquals(add.getString(R.string.fz_nil), ShadowToast.getTextOfLatestToast());
        Screens.type(add, add_remark_activity_fz, "-3");
        Screens.click(add, add_remark_activity_save);
        View added = await(() -> cell(page(edit, 1), praise_edit_fragment_grid, "迟到"));
        Store.Tpl t;
        synchronized (server.store()) {
            t = server.store().tpls.get(tplId(gid, "迟到"));
            // Stored as type "2", in category "纪律", with scope "2" and score -3.
            assertEquals(Arrays.asList("2", "纪律", "2", -3.0), Arrays.asList(t.type, server.store().modules.get(t.moduleId).name, t.useType, t.score));
            assertTrue(t.icon.endsWith("/ReviewRecommendedAvatar/5.png"));
        }

        // edited: a new score, and an icon from the phone, cropped and uploaded
        added.performClick();
        Activity change = Screens.next(2000);
        Screens.type(change, add_remark_activity_fz, "-4");
        Screens.click(change, add_remark_activity_head_img);
        // This dialog option takes the icon from the phone's pictures, which then goes to a crop
        // screen.
        ShadowDialog.getLatestDialog().findViewById(text2).performClick();
        pickPicture(change, "icon.png");
        Activity crop = Screens.next(2000);
        ((ViewGroup) ((ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        Screens.deliverResult(crop, change);
        // The edit screen's `filePath` field turns non-empty once the cropped file is ready, and
        // only then is saving meaningful.
        assertTrue(Screens.idleUntil(() -> !"".equals(Screens.field(change, "filePath")), 5000));
        failedUploadsEndTheWait(() -> Screens.click(change, add_remark_activity_save));
        Screens.click(change, add_remark_activity_save);
        assertTrue(Screens.idleUntil(change::isFinishing, 8000));
        synchronized (server.store()) {
            assertEquals(-4.0, t.score, 0);
            // The new icon was uploaded under "/lz-edu/<owner uid>/" and matches a received
            // upload.
            assertTrue(t.icon, t.icon.startsWith(server.baseUrl() + "/lz-edu/" + owner.uid + "/"));
            assertTrue(t.icon, server.store().uploads.keySet().stream().anyMatch(k -> t.icon.equals(server.baseUrl() + k)));
        }

        // imported from the other class's 待改进 tab: this class's 待改进 templates, with their category
        Screens.click(room(owner, other), head_right);
        pop(group_member_pop_view_edit_dp);
        Activity editB = Screens.next(2000);
        Screens.click(editB, rela2);
        // From the other class's "待改进" tab, the top-right action lists the owner's classes to
        // import from.
        Screens.click(editB, head_right);
        Activity classes = Screens.next(2000);
        await(root(classes), my_group_list_activity_listView, "三年二班").findViewById(my_group_list_item_linear).performClick();
        Activity lead = Screens.next(2000);
        await(root(lead), dp_head_view_grid, "迟到");
        // The import screen lists this class's "待改进" templates: the two defaults plus "迟到".
        assertEquals("|上课走神|作业未完成|迟到|", texts(lead.findViewById(dp_head_view_grid)));
        Screens.click(lead, lead_remark_activity_lead);
        await(() -> cell(page(editB, 1), praise_edit_fragment_grid, "迟到"));
        synchronized (server.store()) {
            Store.Tpl copy = server.store().tpls.get(tplId(other, "迟到"));
            // The imported copy keeps its category name.
            assertEquals("纪律", server.store().modules.get(copy.moduleId).name);
        }

        // deleted, then its category
        cell(page(edit, 1), praise_edit_fragment_grid, "迟到").performClick();
        Screens.click(Screens.next(2000), add_remark_activity_del);
        assertTrue(Screens.idleUntil(() -> cell(page(edit, 1), praise_edit_fragment_grid, "迟到") == null, 5000));
        assertNull(tplId(gid, "迟到"));
        // The add entry again, but only to reach the category list, where a long press deletes
        // "纪律".
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Screens.click(Screens.next(2000), add_remark_activity_temp_linear);
        Activity modules = Screens.next(2000);
        await(root(modules), module_select_activity_listView, "纪律").findViewById(module_select_list_item_linear).performLongClick();
        pop(del_pop_view_sure);
        assertTrue(Screens.idleUntil(() -> cell(root(modules), module_select_activity_listView, "纪律") == null, 5000));
        // Polls because the store may change after the list updates. No category of this class
        // remains.
        assertTrue(Screens.idleUntil(() -> {
            synchronized (server.store()) {
                return server.store().modules.values().stream().noneMatch(m -> m.gid.equals(gid));
            }
        }, 5000));
    }

    // ---------- the rules ----------

    @Test
    public void aStudentsRoomOffersNoManagingAndHisTapOnAClassmateCommentsNothing() {
        UserBean owner = user(), s1 = user(), s2 = user();
        String gid = newClass(owner, "三年二班", s1, s2);
        Activity room = room(s1, gid);
        // A student's room hides the top-right menu, so no managing actions are offered.
        assertNotEquals(View.VISIBLE, room.findViewById(head_right).getVisibility());
        avatar(room, s2);
        // A student tapping a classmate opens no comment screen within 300 ms.
        assertNull(Screens.next(300));
    }
}
