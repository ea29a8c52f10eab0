/*
 * Drives the app's record screens (the comment log, grades, the honour roll, the teacher's own
 * comments and a parent's view of a child's reports) under Robolectric against the test server
 * that AppTest provides. Each test first builds its data only through the server's own API calls
 * (register, log in, make a class, join it, comment), then saves one user with actAs so the
 * screens act as that user. It then opens screens, waits with Screens.idleUntil for lists filled
 * from the server, and compares row texts built by rows. The server's store is read, or its
 * comment times changed, only inside a synchronized block on that store.
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Comment logs, grades, the honour roll, my comments and a child's reports, through the screens against the server. */
public class RecordsTest extends AppTest {

    /**
     * Application context used to build intents and to save or read the logged-in user through
     * UserInfoUtil.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Fixed once when the class loads, as this ISO week's Monday and Sunday joined by "~"; on a
     * Wednesday it gives the Monday two days before and the Sunday four days after. Screens and
     * pages are expected to show the week in the same form.
     */
    private static final String THIS_WEEK = LocalDate.now().with(DayOfWeek.MONDAY) + "~" + LocalDate.now().with(DayOfWeek.SUNDAY);

    // ---------- state made through the server's own calls ----------

    private static JsonObject login(String phone) {
        // Every account the helpers make shares the password "secret1", so logging in needs only
        // the phone; the result is the response's data object, which holds at least the token, uid
        // and nickname the tests read.
        return api("Index/phoneLogin", "phone", phone, "password", "secret1", "device_id", "test").getAsJsonObject("data");
    }

    private static JsonObject user() {
        // A fresh phone per call keeps each test's users apart from every other test's data.
        String phone = newPhone();
        register(phone, "secret1");
        return login(phone);
    }

    /** A user whose phone has grades in the seed (13800000001-5); if a test registered it before, its password is reset. */
    private static JsonObject graded(String phone) {
        // A register code answered with code "200" means the phone is still free, so it is
        // registered with the code the server stored. Any other answer means an earlier test
        // registered it, so the password is reset to "secret1" through the find_pwd code instead,
        // and the login below works either way.
        if (s(api("Index/sendPhoneCode", "phone", phone, "type", "register"), "code").equals("200")) {
            api("Index/reg", "phone", phone, "code", server.smsCode(phone, "register"), "password", "secret1", "device_id", "test");
        } else {
            api("Index/sendPhoneCode", "phone", phone, "type", "find_pwd");
            api("Index/forgetPassword", "phone", phone, "code", server.smsCode(phone, "find_pwd"), "password", "secret1");
        }
        return login(phone);
    }

    private void actAs(JsonObject user) {
        // Saving the bean is what makes every screen opened afterwards send this user's token.
        UserInfoUtil.saveUserBean(app, new Gson().fromJson(user, UserBean.class));
    }

    private static String s(JsonObject o, String key) {
        // Reads a member as a string; a missing key makes Gson's get return null, so this throws
        // instead of returning a default.
        return o.get(key).getAsString();
    }

    /** A class of the teacher's, the students joined. */
    private static String group(JsonObject teacher, JsonObject... students) {
        // The new class's id is read from the data of the addGroup response, and the teacher who
        // made it is its owner.
        String gid = s(api("Group/addGroup", "token", s(teacher, "token"), "name", "三年二班", "type", "4", "identity", "班主任")
                .getAsJsonObject("data"), "id");
        for (JsonObject st : students) {
            // Each student applies with the student identity; no approval step follows, and later
            // calls treat them as members.
            api("Group/applyJoinGroup", "token", s(st, "token"), "gid", gid, "identity", "学生");
        }
        return gid;
    }

    /** The class's first template of a kind (1 praise, 2 to improve). */
    private static JsonObject tpl(JsonObject teacher, String gid, String type) {
        // Takes element 0 of the list, so it throws if the class has no template of that kind.
        return api("Group/tplList", "token", s(teacher, "token"), "gid", gid, "type", type).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** A template's score times n, written as the server writes numbers. */
    private static String score(JsonObject tpl, int n) {
        double d = n * tpl.get("score").getAsDouble();
        // Whole products lose their ".0": a template score of 2.0 with n = 3 gives "6", while 1.5
        // with n = 1 gives "1.5".
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static void comment(JsonObject teacher, String gid, JsonObject tpl, JsonObject... students) {
        List<String> uids = new ArrayList<>();
        for (JsonObject st : students) uids.add(s(st, "uid"));
        // All uids go in one comma-joined request, so one call makes one comment per student with
        // the same template.
        api("Group/commentGroupUser", "token", s(teacher, "token"), "gid", gid, "uids", String.join(",", uids), "tpl_id", s(tpl, "id"));
    }

    private static long commentsIn(String gid) {
        // The server thread writes the store, so reads lock on the same object; the count covers
        // every comment of the class, whatever the screens filter.
        synchronized (server.store()) {
            return server.store().comments.values().stream().filter(c -> c.gid.equals(gid)).count();
        }
    }

    // ---------- reading and driving the screens ----------

    /** Opens Mine on the main screen, taps a row and returns the screen it opens. */
    private Activity fromMine(int row) {
        // Starts the main screen fresh on each call, so a test can open Mine more than once.
        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Screens.click(main, R.id.main_activity_mine_tab);
        // Gives the Mine tab time to appear before its row is looked up and clicked.
        Screens.idle(100);
        Screens.click(main, row);
        // Waits up to 2000 for the activity that the row starts.
        return Screens.next(2000);
    }

    private static View dialog() {
        // The dialog shown last; the helpers below look up their buttons and pickers inside its
        // decor view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View popup() {
        // The popup window shown last, such as the SMS code popup used when a comment is deleted.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static int count(ListView list) {
        // The adapter counts header and footer views too, so they are taken off to leave only data
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Data row i sits after the header views, so the index is moved by their count; a new view
        // is built with no view to reuse.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** The texts each row of the list shows, rows ended by " | ". */
    private static String rows(ListView list) {
        // Example: two rows showing "A B" and "C" give "A B | C | "; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            StringBuilder r = new StringBuilder();
            for (View v : Screens.views(row(list, i)))
                if (v instanceof TextView && ((TextView) v).length() > 0) r.append(((TextView) v).getText()).append(' ');
            sb.append(r.toString().trim()).append(" | ");
        }
        return sb.toString();
    }

    /** Turns the date picker's year, month and day wheels to the date and confirms. */
    private static void pick(LocalDate date) {
        List<NumberPicker> wheels = new ArrayList<>();
        // Takes the dialog's number pickers in the order they are found in the view tree; the
        // first three are taken as year, month and day.
        for (View v : Screens.views(dialog())) if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        wheels.get(0).setValue(date.getYear());
        // getMonthValue is 1 to 12, so the month wheel is set to that 1-based value.
        wheels.get(1).setValue(date.getMonthValue());
        wheels.get(2).setValue(date.getDayOfMonth());
        // The confirm text must be found and clicked, or the test fails here.
        assertTrue(Screens.clickText(dialog(), "确定"));
    }

    /** The address the web screen's view (the platform one in the X5 stand-in) loaded. */
    private static String loadedUrl(Activity web) {
        // The view under x5_wv_main has a container as its first child, and that container's first
        // child is the platform WebView whose last loaded URL the shadow reports.
        ViewGroup x5 = (ViewGroup) ((ViewGroup) web.findViewById(R.id.x5_wv_main)).getChildAt(0);
        return shadowOf((WebView) x5.getChildAt(0)).getLastLoadedUrl();
    }

    /** The page at that address (also when refused). */
    private static String get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Responses of 400 and above are read from the error stream, so a refusal page's text
            // can be checked as well; the whole body is decoded as UTF-8.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // IO failures become unchecked, so test code can call get inline.
            throw new IllegalStateException(e);
        }
    }

    // ---------- 1. the comment log ----------

    @Test
    public void theLogFromMineShowsTheCommentsAndTotalsAndFiltersByKind() {
        // The student gets three comments: two praise and one to improve; inc is the praise total,
        // dec one improve score.
        JsonObject teacher = user(), student = user();
        String gid = group(teacher, student);
        JsonObject praise = tpl(teacher, gid, "1"), improve = tpl(teacher, gid, "2");
        comment(teacher, gid, praise, student);
        comment(teacher, gid, praise, student);
        comment(teacher, gid, improve, student);
        float inc = 2 * praise.get("score").getAsFloat(), dec = improve.get("score").getAsFloat();
        actAs(student);

        // Reaches the log the way a user does: Mine, then growth history, then the log row.
        Activity growth = fromMine(R.id.mine_fragment_czs_linear);
        assertTrue(growth instanceof GrowthHistoryActivity);
        Screens.click(growth, R.id.growth_history_activity_pf_linear);
        Activity log = Screens.next(2000);
        assertTrue(log instanceof GradeRecordActivity);
        ListView list = list(log, R.id.manifestation_activity_listView);
        // The expected total is Float addition turned into text, so it carries Float.toString's
        // form, such as "5.0", not "5".
        assertTrue(Screens.idleUntil(() -> count(list) == 3 && Screens.text(log, R.id.manifestation_head_view_total).equals(inc + dec + ""), 5000));
        // The improve comment was made last, and the first row shows it, so the log is expected
        // newest first.
        assertTrue(rows(list).startsWith(score(improve, 1) + " 因为" + s(improve, "name") + " 由" + s(teacher, "nickname")
                + "点评" + s(student, "nickname")));
        assertEquals("+" + inc, Screens.text(log, R.id.manifestation_head_view_y));
        // Two of the three comments are praise, and 2/3 shows as 67%.
        assertEquals("表扬(67%)", Screens.text(log, R.id.manifestation_head_view_by));

        Screens.click(log, R.id.grade_record_activity_type_linear);
        assertTrue(Screens.clickText(dialog(), "待改进"));
        // After filtering to the improve kind only one comment is left, so the total becomes dec
        // alone and that kind's share reads 100%.
        assertTrue(Screens.idleUntil(() -> count(list) == 1 && Screens.text(log, R.id.manifestation_head_view_total).equals(dec + ""), 5000));
        assertTrue(rows(list).contains("因为" + s(improve, "name")));
        assertEquals("待改进(100%)", Screens.text(log, R.id.manifestation_head_view_gj));
    }

    /**
     * The teacher opens a student's log by uid, name and class; the improve comment is moved 60
     * days back so that the week filter and the date-range filter each keep only one of the two.
     */
    @Test
    public void aStudentsLogFiltersByThisWeekAndByARangeFromTimeSelect() {
        JsonObject teacher = user(), student = user();
        String gid = group(teacher, student);
        JsonObject praise = tpl(teacher, gid, "1"), improve = tpl(teacher, gid, "2");
        comment(teacher, gid, improve, student);
        synchronized (server.store()) {
            // 60 days is 5,184,000,000 ms, beyond int range, so the 60L keeps the product in long
            // arithmetic; only this class's comments move, and the praise comment is made after
            // the shift.
            for (Store.Comment c : server.store().comments.values()) if (c.gid.equals(gid)) c.createMs -= 60L * 24 * 3600 * 1000;
        }
        comment(teacher, gid, praise, student);
        actAs(teacher);
        Activity log = Screens.start(new Intent(app, GradeRecordActivity.class)
                .putExtra("uid", s(student, "uid")).putExtra("name", "小红").putExtra("gid", gid));
        assertEquals("小红的表现", Screens.text(log, R.id.head_title));
        ListView list = list(log, R.id.manifestation_activity_listView);
        assertTrue(Screens.idleUntil(() -> count(list) == 2, 5000));

        Screens.click(log, R.id.grade_record_activity_time_linear);
        // The first option of the time dialog filters to this week, which leaves only the praise
        // comment made just now.
        dialog().findViewById(R.id.text1).performClick();
        assertTrue(Screens.idleUntil(() -> count(list) == 1 && rows(list).contains(s(praise, "name")), 5000));
        assertEquals("本周得分", Screens.text(log, R.id.manifestation_head_view_type));

        Screens.click(log, R.id.grade_record_activity_time_linear);
        // The third option opens TimeSelectActivity to pick a custom range.
        dialog().findViewById(R.id.text3).performClick();
        Activity range = Screens.next(2000);
        assertTrue(range instanceof TimeSelectActivity);
        // A range of 70 to 50 days ago contains only the comment moved 60 days back.
        LocalDate from = LocalDate.now().minusDays(70), to = LocalDate.now().minusDays(50);
        Screens.click(range, R.id.time_select_activity_start_time_linear);
        pick(from);
        Screens.click(range, R.id.time_select_activity_end_time_linear);
        pick(to);
        Screens.click(range, R.id.time_select_activity_sure);
        // Hands TimeSelectActivity's result back to the log, which then reloads for the range.
        Screens.deliverResult(range, log);
        assertTrue(Screens.idleUntil(() -> count(list) == 1 && rows(list).contains(s(improve, "name")), 5000));
        assertEquals(from + "-" + to, Screens.text(log, R.id.manifestation_head_view_type1));
        assertTrue(Screens.idleUntil(() -> Screens.text(log, R.id.manifestation_head_view_total).equals(improve.get("score").getAsFloat() + ""), 5000));

        // With a wrong code the server refuses, the toast shows its error, and the row stays.
        deleteFirstRow(list, false);
        assertTrue(Screens.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, count(list));
        deleteFirstRow(list, true);
        // One comment is left in the store (the praise comment, outside the range shown), while
        // the filtered list becomes empty.
        assertTrue(Screens.idleUntil(() -> commentsIn(gid) == 1 && count(list) == 0, 5000));
    }

    /**
     * Twelve comments are made: one improve, then eleven praise; the first page holds 10 rows, and
     * the header totals cover all 12 comments from the start.
     */
    @Test
    public void theLogPagesByTenWhileItsTotalsCoverEveryPageAndAFilterStartsAgainFromPageOne() {
        JsonObject teacher = user(), student = user();
        String gid = group(teacher, student);
        JsonObject praise = tpl(teacher, gid, "1"), improve = tpl(teacher, gid, "2");
        comment(teacher, gid, improve, student);
        for (int i = 0; i < 11; i++) comment(teacher, gid, praise, student);
        actAs(student);
        Activity log = Screens.start(new Intent(app, GradeRecordActivity.class).putExtra("uid", s(student, "uid")));
        ListView list = list(log, R.id.manifestation_activity_listView);
        assertTrue(Screens.idleUntil(() -> count(list) == 10, 5000));
        // 11 praise scores plus one improve score, so it takes in the two rows not yet loaded.
        float total = 11 * praise.get("score").getAsFloat() + improve.get("score").getAsFloat();
        assertTrue(Screens.idleUntil(() -> Screens.text(log, R.id.manifestation_head_view_total).equals(total + ""), 5000));
        // The footer is the adapter's last item; clicking its load-more text fetches page two,
        // which brings the rows to 12.
        assertTrue(Screens.clickText(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "加载更多"));
        assertTrue(Screens.idleUntil(() -> count(list) == 12, 5000));
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Passes if the footer no longer shows the load-more text, or shows it but the click does
        // not go through, so no further page is offered.
        assertFalse(Screens.shown(footer, "加载更多") != null && Screens.clickText(footer, "加载更多"));

        Screens.click(log, R.id.grade_record_activity_type_linear);
        assertTrue(Screens.clickText(dialog(), "待改进"));
        // The kind filter reloads from page one, giving just the one improve row.
        assertTrue(Screens.idleUntil(() -> count(list) == 1 && rows(list).contains("因为" + s(improve, "name")), 5000));
    }

    // ---------- 2. grades ----------

    @Test
    public void aClassesExamsShowTheTopThreeAndOpenTheSubjectDetailsPage() {
        // The two phones have seeded exam grades; once both join the teacher's class, that class
        // has three exams.
        JsonObject teacher = user(), a = graded("13800000001"), b = graded("13800000002");
        String gid = group(teacher, a, b);
        actAs(teacher);
        Activity exams = Screens.start(new Intent(app, GradeActivity.class).putExtra("gid", gid));
        ListView list = list(exams, R.id.grade_activity_listView);
        assertTrue(Screens.idleUntil(() -> count(list) == 3, 5000));
        // the final exam: b 88+99+92+95 = 374, a 94+91+96+89 = 370, the class's average 372
        assertTrue(rows(list).split(" \\| ")[1].matches(s(teacher, "nickname") + " 2024-06-28 \\d\\d:\\d\\d " + s(b, "nickname")
                + " 374分 " + s(a, "nickname") + " 370分 372 .*"));

        row(list, 1).findViewById(R.id.grade_list_item_details).performClick();
        Activity web = Screens.next(2000);
        assertTrue(web instanceof WebActivity);
        assertEquals("成绩详情", Screens.text(web, R.id.head_title));
        // The details page gets the viewer's token, the exam id and an empty subject in its query.
        assertEquals(server.baseUrl() + "/subjDetails.html?token=" + s(teacher, "token") + "&id=2&subject=", loadedUrl(web));
        String page = get(loadedUrl(web));
        // Fetches the same URL over HTTP and checks the exam title and the maths subject row the
        // server renders.
        assertTrue(page.contains("<h1>2024年春季期末考试</h1>") && page.contains("<td>数学</td><td>89.4</td><td>99</td><td>79</td><td>5</td>"));
    }

    /**
     * The student reaches their own grades from Mine, sees all nine seeded grades, then narrows
     * them with the two date pickers.
     */
    @Test
    public void myGradesOverADateRangeChosenWithThePicker() {
        actAs(graded("13800000001"));
        Activity grades = fromMine(R.id.mine_fragment_my_grade_lienar);
        assertTrue(grades instanceof MyGradeActivity);
        ListView list = list(grades, R.id.my_grade_activity_listView);
        assertTrue(Screens.idleUntil(() -> count(list) == 9, 5000));

        Screens.click(grades, R.id.my_grade_activity_start_time_linear);
        pick(LocalDate.of(2024, 5, 1));
        Screens.click(grades, R.id.my_grade_activity_end_time_linear);
        pick(LocalDate.of(2024, 9, 28));
        Screens.click(grades, R.id.my_grade_activity_sure);
        // The range keeps four grades, with the newest exam's subjects first; the other exam kinds
        // fall outside it.
        assertTrue(Screens.idleUntil(() -> count(list) == 4, 5000));
        assertTrue(rows(list).startsWith("2024-06-28 语文 2024年春季期末考试 94 83.8 | 2024-06-28 数学 "));
        assertFalse(rows(list).contains("月考") || rows(list).contains("期中"));
    }

    // ---------- 3. the honour roll ----------

    @Test
    public void theHonourRollListsTheWeeksBestAndItsRankings() {
        // a is praised twice (once together with b) and b once, so the teacher has given three
        // praises, all with the same template.
        JsonObject teacher = user(), a = user(), b = user();
        String gid = group(teacher, a, b);
        JsonObject praise = tpl(teacher, gid, "1");
        comment(teacher, gid, praise, a, b);
        comment(teacher, gid, praise, a);
        actAs(b);
        Activity roll = Screens.start(new Intent(app, GuangRongBangActivity.class).putExtra("gid", gid));
        ListView list = list(roll, R.id.guan_rong_bang_activity_listView);
        assertTrue(Screens.idleUntil(() -> count(list) == 1, 5000));
        // The week's champion is a, with two praise scores.
        assertTrue(rows(list).contains(THIS_WEEK + " 周冠军 " + s(a, "nickname") + " 周冠军 " + score(praise, 2) + "分 查看详情"));

        row(list, 0).findViewById(R.id.guang_rong_bang_list_item_details).performClick();
        Activity details = Screens.next(2000);
        assertTrue(details instanceof GuangRongBangDetailsActivity);
        assertEquals(s(a, "nickname"), Screens.text(details, R.id.guang_rong_bang_details_activity_name));
        String students = "1 " + s(a, "nickname") + " " + score(praise, 2) + "分 | 2 " + s(b, "nickname") + " " + score(praise, 1) + "分 | ";
        // The first tab ranks students: a first with 2 scores, b second with 1.
        assertTrue(Screens.idleUntil(() -> tab(details).equals(students), 5000));
        Screens.click(details, R.id.guang_rong_bang_details_activity_text3);
        // The third tab ranks teachers by the scores they gave: one teacher, 3 times the
        // template's score.
        assertTrue(Screens.idleUntil(() -> tab(details).equals("1 " + s(teacher, "nickname") + " " + score(praise, 3) + "分 | "), 5000));
        Screens.click(details, R.id.guang_rong_bang_details_activity_text4);
        // The fourth tab ranks templates by use: this template was used 3 times.
        assertTrue(Screens.idleUntil(() -> tab(details).equals("1 " + s(praise, "name") + " 使用3次 " + score(praise, 3) + "分 | "), 5000));
    }

    /** The rows of the honour roll details' shown tab. */
    private static String tab(Activity details) {
        // Returns the rows of the first visible fragment's list, so only the selected tab counts.
        for (Fragment f : ((FragmentActivity) details).getSupportFragmentManager().getFragments())
            if (f.isVisible()) return rows((ListView) f.getView().findViewById(R.id.guang_rong_bang_details_fragment_listView));
        // No visible fragment yet gives "", which makes idleUntil keep waiting instead of failing.
        return "";
    }

    // ---------- 4. my comments ----------

    @Test
    public void myCommentsAreListedAndOneIsDeletedOnlyWithTheRightSmsCode() {
        // The teacher comments on a once, then sees it in two lists: read-only from growth history
        // and with delete from Mine.
        JsonObject teacher = user(), a = user();
        String gid = group(teacher, a);
        JsonObject praise = tpl(teacher, gid, "1");
        comment(teacher, gid, praise, a);
        actAs(teacher);
        Screens.click(fromMine(R.id.mine_fragment_czs_linear), R.id.growth_history_activity_dp_linear);
        Activity readOnly = Screens.next(2000);
        assertTrue(readOnly instanceof MyRemarkActivity);
        // The read-only list is reached from growth history's comment row, and its first row
        // starts with the template name.
        assertTrue(Screens.idleUntil(() -> rows(list(readOnly, R.id.my_remark_activity_listView)).startsWith(s(praise, "name")), 5000));

        Activity mine = fromMine(R.id.mine_fragment_dp_linear);
        assertTrue(mine instanceof MyRemarkActivity1);
        ListView list = list(mine, R.id.my_remark_activity1_listView);
        assertTrue(Screens.idleUntil(() -> rows(list).contains("因为" + s(praise, "name") + " 点评" + s(a, "nickname")), 5000));
        deleteFirstRow(list, false);
        assertTrue(Screens.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The failed delete leaves the comment in the store as well as on screen.
        assertEquals(1, commentsIn(gid));
        assertEquals(1, count(list));

        deleteFirstRow(list, true);
        // The right code removes it from the store and the list.
        assertTrue(Screens.idleUntil(() -> commentsIn(gid) == 0 && count(list) == 0, 5000));
    }

    /** Deletes the list's first row with the code the server sent, or with a wrong one. */
    private void deleteFirstRow(ListView list, boolean rightCode) {
        // Clicks the row's delete area, confirms in the dialog, then works the SMS code popup that
        // opens.
        row(list, 0).findViewById(R.id.manifestation_list_item_del_rela).performClick();
        assertTrue(Screens.clickText(dialog(), "删除"));
        View pop = popup();
        // Codes are stored under the logged-in phone and the del_comment purpose joined by "|".
        String key = UserInfoUtil.getUserBean(app).phone + "|del_comment";
        Object before = sms(key);
        pop.findViewById(R.id.auth_pop_view_get_code).performClick();
        // Compared by reference: the wait ends once the store holds a different code object for
        // the key, so an earlier code for the same key cannot be mistaken for the new one.
        assertTrue(Screens.idleUntil(() -> sms(key) != before, 5000));
        // The wrong code is always different from the one sent: "000000", or "111111" when the
        // sent code is "000000".
        String sent = ((Store.SmsCode) sms(key)).code;
        ((EditText) pop.findViewById(R.id.auth_pop_view_edit)).setText(rightCode ? sent : sent.equals("000000") ? "111111" : "000000");
        // The confirm click goes through in both cases; the callers check the toast and counts to
        // tell success from refusal.
        pop.findViewById(R.id.auth_pop_view_sure).performClick();
    }

    private static Object sms(String key) {
        synchronized (server.store()) {
            // Locked like every other store read, since the server thread adds codes.
            return server.store().smsCodes.get(key);
        }
    }

    // ---------- 5. a child's reports; the settings pages ----------

    @Test
    public void aParentOpensTheChildsWeeklyPagesPointsGradesAndLog() {
        // The child has seeded grades and one praise from the teacher; the parent is bound to them
        // through the server's request-and-agree flow.
        JsonObject teacher = user(), parent = user(), child = graded("13800000003");
        String gid = group(teacher, child);
        JsonObject praise = tpl(teacher, gid, "1");
        comment(teacher, gid, praise, child);
        api("User/addChild", "token", s(parent, "token"), "child_id", s(child, "uid"), "name", "小明", "relation", "爸爸");
        // The child's first message is taken to be the bind request made just before, and agreeing
        // to it links parent and child.
        String msg = s(api("Msg/getMsgList", "token", s(child, "token")).getAsJsonArray("data").get(0).getAsJsonObject(), "id");
        api("User/childAgreeBind", "token", s(child, "token"), "msg_id", msg, "agree", "1");
        actAs(parent);
        ListView children = list(fromMine(R.id.mine_fragment_my_child_linear), R.id.my_child_activity_listView);
        assertTrue(Screens.idleUntil(() -> rows(children).startsWith("小明 数据分析及建议"), 5000));
        row(children, 0).findViewById(R.id.my_child_list_item_linear).performClick();
        Activity analysis = Screens.next(2000);
        assertTrue(analysis instanceof DataAnalysisAndRecommendationsActivity);
        // Every report page gets the parent's token and the child's uid; points is the one praise
        // score with a plus sign.
        String query = "?token=" + s(parent, "token") + "&uid=" + s(child, "uid"), points = "+" + score(praise, 1);

        Screens.click(analysis, R.id.data_analysis_and_recommendations_activity_linear);
        Activity web = Screens.next(2000);
        assertEquals("周积分", Screens.text(web, R.id.head_title));
        assertEquals(server.baseUrl() + "/weekpoint.html" + query, loadedUrl(web));
        String page = get(loadedUrl(web));
        assertTrue(page.contains("<h2>" + THIS_WEEK + "</h2><p>表扬 <span class=\"inc\">" + points + "</span>") && page.contains(s(praise, "name")));
        // The same page asked for the teacher's uid returns the server's refusal text, read
        // through get's error-stream branch.
        assertTrue(get(loadedUrl(web).replace("uid=" + s(child, "uid"), "uid=" + s(teacher, "uid"))).contains("无权查看该用户的记录"));

        Screens.click(analysis, R.id.data_analysis_and_recommendations_activity_linear3);
        Activity scores = Screens.next(2000);
        assertEquals(server.baseUrl() + "/weekScore.html" + query, loadedUrl(scores));
        assertTrue(get(loadedUrl(scores)).contains("<tr><td>语文</td><td>78</td><td>82.2</td></tr>"));

        Screens.click(analysis, R.id.data_analysis_and_recommendations_activity_linear2);
        ListView weeks = list(Screens.next(2000), R.id.week_integral_activity_listView);
        // The weekly list has one row for this week: praise points, nothing to improve, and a
        // total equal to the one praise score.
        assertTrue(Screens.idleUntil(() -> rows(weeks).equals(THIS_WEEK + " 表扬 " + points + " 待改进 0 合计 " + score(praise, 1) + " | "), 5000));

        Screens.click(analysis, R.id.data_analysis_and_recommendations_activity_linear4);
        ListView grades = list(Screens.next(2000), R.id.my_grade_activity_listView);
        // The child's grades list starts with that child's newest seeded exam.
        assertTrue(Screens.idleUntil(() -> rows(grades).startsWith("2024-10-12 语文 2024年秋季月考 83 "), 5000));

        Screens.click(analysis, R.id.data_analysis_and_recommendations_activity_linear5);
        ListView log = list(Screens.next(2000), R.id.manifestation_activity_listView);
        // The child's log shows the teacher's comment on the child.
        assertTrue(Screens.idleUntil(() -> rows(log).contains("点评" + s(child, "nickname")), 5000));
    }

    /**
     * The about page fills its text from the server; the teaching plan page turns the server's
     * HTML into text with an image span whose picture must load.
     */
    @Test
    public void settingsPagesShowTheServersTextsAndTheTeachingPlanLoadsItsPicture() {
        actAs(user());
        Screens.click(Screens.start(new Intent(app, SetActivity.class)), R.id.set_activity_about_linear);
        Activity about = Screens.next(2000);
        assertTrue(about instanceof WebActivity1);
        assertTrue(Screens.idleUntil(() -> Screens.text(about, R.id.web_activity_text).startsWith("关于知行"), 5000));

        Screens.click(Screens.start(new Intent(app, MyChildActivity.class)), R.id.head_right);
        // The popup's second option opens the teaching plan page.
        popup().findViewById(R.id.child_pop_view_text2).performClick();
        Activity plan = Screens.next(2000);
        assertEquals("教学计划", Screens.text(plan, R.id.head_title));
        TextView body = (TextView) plan.findViewById(R.id.web_activity_text);
        assertTrue(Screens.idleUntil(() -> body.getText().toString().startsWith("教学计划"), 5000));
        ImageSpan[] images = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The span keeps the image's absolute address on the test server.
        assertEquals(server.baseUrl() + "/img/teach-plan.png", images[0].getSource());
        // A width above zero means the picture was fetched and its drawable got real bounds.
        assertTrue(Screens.idleUntil(() -> images[0].getDrawable().getBounds().width() > 0, 5000));
    }
}
