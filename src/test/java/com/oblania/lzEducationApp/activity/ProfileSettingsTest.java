/*
 * Drives the app's profile, settings, linked-account and web log-in screens under Robolectric with
 * native graphics, and checks each effect both on screen and in the replacement server's store.
 * Helpers create users through the server API and save one as the logged-in user before any screen
 * is opened. Tests then start activities, type, click, and hand each finished screen's result back
 * to its parent by hand. Server work completes asynchronously, so assertions poll with
 * Screens.idleUntil and a time limit. Every read of server.store() is made while holding the
 * store's monitor.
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
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import io.rong.imkit.RongIM;

/** My profile and Mine, settings, linked accounts and the web log-in, through the screens against the replacement server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileSettingsTest extends AppTest {

    /**
     * Application context from Robolectric, used to build intents, read string resources and reach
     * the user saved by UserInfoUtil.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registers with the fixed password "secret1", which later log-in and password tests type back
     * in, then renames the user through Msg/updateUserInfo. The nickname is copied onto the bean
     * so the caller gets the server's state without reading it again. The user is not saved as the
     * current one, so this also serves for a second, linked account.
     */
    private static UserBean user(String phone, String nickname) {
        UserBean bean = new Gson().fromJson(register(phone, "secret1"), UserBean.class);
        api("Msg/updateUserInfo", "token", bean.token, "nickname", nickname);
        bean.nickname = nickname;
        return bean;
    }

    /**
     * Creates a user with a fresh phone number and saves it through UserInfoUtil, so screens
     * started afterwards run as that user.
     */
    private UserBean logIn(String nickname) {
        UserBean me = user(newPhone(), nickname);
        UserInfoUtil.saveUserBean(app, me);
        return me;
    }

    /**
     * True if a toast with exactly this text was shown at any point in the test, not only the
     * latest one.
     */
    private static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /**
     * Looks the user up in the server's store by uid, holding the store's lock for the read.
     */
    private static Store.User stored(String uid) {
        synchronized (server.store()) {
            return server.store().users.get(uid);
        }
    }

    /**
     * Joins sex, school, class name and student number with "|" so a whole profile compares in one
     * assertion; the same format is built from the saved UserBean in the profile test.
     */
    private static String fields(Store.User u) {
        return u.sex + "|" + u.school + "|" + u.class_name + "|" + u.student_no;
    }

    /** The main screen of the saved user, kept as a controller so it can be left and come back to. */
    private ActivityController<MainActivity> main() {
        // setup() takes the activity through create, start and resume so it is visible; the
        // controller is returned so comeBack can drive its lifecycle later.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    private static void comeBack(ActivityController<MainActivity> main) {
        // Pause, stop, restart, start and resume copy leaving for another screen and returning, so
        // whatever the main screen refreshes when it is shown again runs; the short idle lets the
        // queued work finish.
        main.pause().stop().restart().start().resume();
        Screens.idle(100);
    }

    private Activity openProfileFromMine(ActivityController<MainActivity> main) {
        // Switches to the Mine tab first, because the header row being tapped next belongs to that
        // tab.
        Screens.click(main.get(), R.id.main_activity_mine_tab);
        Screens.click(main.get(), R.id.mine_fragment_linear);
        // The next started activity must appear within 2000 ms and be the profile screen; it is
        // returned for editing.
        Activity info = Screens.next(2000);
        assertTrue(info instanceof PersonInfoActivity);
        return info;
    }

    /** Opens an edit row, types a value, confirms and hands the answer back. */
    private static void edit(Activity parent, int row, String value) {
        // The row opens an editor as a new activity, picked up as the next one started.
        Screens.click(parent, row);
        Activity edit = Screens.next(2000);
        Screens.type(edit, R.id.edit_info_activity_edit, value);
        Screens.click(edit, R.id.head_right);
        // Confirming a valid value must close the editor; Robolectric does not pass a finished
        // activity's result to its caller by itself, so Screens.deliverResult hands it to the
        // parent.
        assertTrue(edit.isFinishing());
        Screens.deliverResult(edit, parent);
    }

    /** Taps the avatar row on a phone with storage and the permissions granted, then that entry of its menu. */
    private static void avatarMenu(Activity info, int entry) {
        // The avatar menu is used with storage mounted and camera and storage-read permissions
        // granted. Entry text0 picks a preset, text1 the camera and text2 the gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Screens.click(info, R.id.person_info_activity_head_img_linear);
        // Idles briefly so the menu dialog exists before it is fetched as the latest dialog.
        Screens.idle(100);
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** A one-colour photo of that size, written as a JPEG. */
    private static File photo(File file, int w, int h, int color) throws Exception {
        // Creates the folder first, since the public Pictures directory may not exist yet in a
        // fresh test environment.
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the single colour close to its value after JPEG compression.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Whether the drawable's centre is red, as the photo was. */
    private static boolean reddish(Drawable d) {
        // A missing or zero-width drawable counts as not red, so polling keeps waiting instead of
        // failing on an empty bitmap.
        if (d == null || d.getIntrinsicWidth() <= 0) return false;
        // Height is at least 1 because Bitmap.createBitmap refuses a zero size.
        Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
        d.draw(new android.graphics.Canvas(bmp));
        int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
        // The centre pixel is sampled and loose limits allow for compression and scaling: pure red
        // (255, 0, 0) passes, while the blue camera photo (0, 0, 255) fails on both red and blue.
        return Color.red(c) > 180 && Color.green(c) < 80 && Color.blue(c) < 80;
    }

    /** The avatar that was set: uploaded by this user through OSS, square. */
    private static void assertSquareUpload(UserBean me, String avatar) throws Exception {
        // The avatar URL must sit under this user's folder on the server. Removing the base URL
        // leaves the path "/lz-edu/<uid>/...", which is the key of the upload in the store.
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "/lz-edu/" + me.uid + "/"));
        Store.Upload upload;
        synchronized (server.store()) {
            upload = server.store().uploads.get(avatar.substring(server.baseUrl().length()));
        }
        assertNotNull(upload);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(upload.bytes));
        // Equal width and height prove the crop made the image square; the source photos are
        // 400x240 and 300x500, so an uncropped upload fails here.
        assertEquals(img.getWidth(), img.getHeight());
    }

    // ---------- my profile ----------

    @Test
    public void aNicknameChangedOnMyProfileShowsOnMineAndInTheImCache() {
        // The nickname is checked in four places: the profile screen, the server store, the RongIM
        // user cache and the Mine tab after returning to it.
        UserBean me = logIn("小明");
        ActivityController<MainActivity> main = main();
        Activity info = openProfileFromMine(main);
        assertEquals("小明", Screens.text(info, R.id.person_info_activity_name));
        edit(info, R.id.person_info_activity_name_linear, "李小明");
        assertTrue(Screens.idleUntil(() -> toasted(app.getString(R.string.change_success)), 5000));
        assertEquals("李小明", stored(me.uid).nickname);
        assertEquals("李小明", RongIM.getInstance().getUserInfo(me.uid).getName());

        // The profile screen is closed before the main screen resumes, so Mine is read as it is
        // after coming back.
        info.finish();
        comeBack(main);
        assertEquals("李小明", Screens.text(main.get(), R.id.mine_fragment_name));
    }

    @Test
    public void theNicknameEditorRefusesAnEmptyOrTooLongName() {
        logIn("小明");
        // Opens the editor directly with the intent extras it reads, preloaded with the current
        // nickname.
        Intent intent = new Intent(app, EditInfoActivity.class).putExtra("flag", 3).putExtra("s", "小明");
        Activity edit = Screens.start(intent);
        // Two spaces count as empty, so the name is judged after trimming.
        Screens.type(edit, R.id.edit_info_activity_edit, "  ");
        Screens.click(edit, R.id.head_right);
        assertTrue(toasted(app.getString(R.string.input_nick)));
        // Twenty-one characters are refused with the length toast; the editor must then still be
        // open, since neither value was accepted.
        Screens.type(edit, R.id.edit_info_activity_edit, "一二三四五六七八九十一二三四五六七八九十一");
        Screens.click(edit, R.id.head_right);
        assertTrue(toasted(app.getString(R.string.nick_length_error)));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void sexSchoolClassAndStudentNumberAreSavedOnTheServer() {
        UserBean me = logIn("小明");
        Activity info = Screens.start(new Intent(app, PersonInfoActivity.class));
        Screens.click(info, R.id.person_info_activity_sex_linear);
        // In the sex dialog, text2 is the entry that stores "2" on the server and shows the string
        // for woman.
        ShadowDialog.getLatestDialog().findViewById(R.id.text2).performClick();
        assertTrue(Screens.idleUntil(() -> stored(me.uid).sex.equals("2"), 5000));
        assertEquals(app.getString(R.string.woman), Screens.text(info, R.id.person_info_activity_sex));

        int[] rows = {R.id.person_info_activity_school_linear, R.id.person_info_activity_class_linear,
                R.id.person_info_activity_xjh_linear};
        String[] values = {"实验小学", "三年级二班", "20240017"};
        // The expected profile builds up row by row, so each step also proves that the earlier
        // values survived: after the school, class name and student number are still empty.
        String[] after = {"2|实验小学||", "2|实验小学|三年级二班|", "2|实验小学|三年级二班|20240017"};
        for (int i = 0; i < rows.length; i++) {
            // The value is copied to a local variable because the lambda needs an effectively
            // final value, and i changes each round.
            String want = after[i];
            edit(info, rows[i], values[i]);
            assertTrue(want, Screens.idleUntil(() -> {
                // The locally saved user is polled first, because it is updated only once the
                // server has answered; the store is then compared directly.
                UserBean saved = UserInfoUtil.getUserBean(app);
                return want.equals(saved.sex + "|" + saved.school + "|" + saved.class_name + "|" + saved.student_no);
            }, 5000));
            assertEquals(want, fields(stored(me.uid)));
        }
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedSquareUploadedAndShownOnMine() throws Exception {
        UserBean me = logIn("小明");
        // A 400x240 red photo is the only image in public Pictures, so the gallery shows exactly
        // one item and the crop has to change the shape.
        photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg"), 400, 240, Color.RED);
        ActivityController<MainActivity> main = main();
        Activity info = openProfileFromMine(main);
        avatarMenu(info, R.id.text2);

        Activity selector = Screens.next(2000);
        GridView grid = Screens.find(selector.getWindow().getDecorView(), GridView.class);
        // Waits until the adapter holds the photo and one grid cell exists, because
        // performItemClick needs a real child view.
        assertTrue(Screens.idleUntil(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1, 5000));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The button text shows one chosen out of a limit of one; its result goes back to the
        // profile screen, which then opens the crop screen.
        Screens.clickText(selector.getWindow().getDecorView(), "完成(1/1)");
        Screens.deliverResult(selector, info);
        Activity crop = Screens.next(2000);
        Screens.clickText(crop.getWindow().getDecorView(), "确定");
        Screens.deliverResult(crop, info);

        // Waits up to 10 s for the saved avatar to change, which covers the upload to storage and
        // the profile update on the server.
        assertTrue(Screens.idleUntil(() -> !UserInfoUtil.getUserBean(app).avatar.equals(me.avatar), 10000));
        String avatar = stored(me.uid).avatar;
        assertEquals(avatar, UserInfoUtil.getUserBean(app).avatar);
        assertSquareUpload(me, avatar);

        info.finish();
        comeBack(main);
        ImageView head = main.get().findViewById(R.id.mine_fragment_head_img);
        // After returning to Mine, the head image must be drawn from the new red photo, not just
        // hold some image.
        assertTrue(Screens.idleUntil(() -> reddish(head.getDrawable()), 5000));
    }

    /** Takes a photo with the camera from the avatar menu and crops it. */
    private static void cameraPhoto(Activity info) throws Exception {
        avatarMenu(info, R.id.text1);
        // The menu must have started the system camera intent; nothing answers it, so the test
        // plays the camera app.
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was asked to and answers without data.
        photo(new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()), 300, 500, Color.BLUE);
        // The result carries no data, as with a real camera asked to write to EXTRA_OUTPUT, so the
        // screen must read the file it chose itself.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);

        // The crop screen gets 5000 ms because it starts only after the photo file is read.
        Activity crop = Screens.next(5000);
        Screens.clickText(crop.getWindow().getDecorView(), "确定");
        Screens.deliverResult(crop, info);
    }

    @Test
    public void aCameraPhotoIsCroppedAndUploadedOnceTheUploadWorks() throws Exception {
        UserBean me = logIn("小明");
        PersonInfoActivity info = (PersonInfoActivity) Screens.start(new Intent(app, PersonInfoActivity.class));
        // The first camera attempt runs inside failedUploadsEndTheWait; afterwards the server must
        // still hold the original avatar.
        failedUploadsEndTheWait(() -> cameraPhoto(info));
        assertEquals(me.avatar, stored(me.uid).avatar);
        // The same profile screen must then accept a second photo and complete the upload, proving
        // the failed attempt left it usable.
        cameraPhoto(info);
        assertTrue(Screens.idleUntil(() -> !stored(me.uid).avatar.equals(me.avatar), 10000));
        assertSquareUpload(me, stored(me.uid).avatar);
    }

    @Test
    public void aPresetAvatarIsChosenFromTheServersImages() {
        UserBean me = logIn("小明");
        Activity info = Screens.start(new Intent(app, PersonInfoActivity.class));
        avatarMenu(info, R.id.text0);
        Activity presets = Screens.next(2000);
        GridView grid = presets.findViewById(R.id.recommend_img_select_activity_grid);
        // The server offers 20 preset images; confirming before picking one is refused with the
        // choose-a-head toast.
        assertEquals(20, grid.getAdapter().getCount());
        Screens.click(presets, R.id.head_right);
        assertTrue(toasted(app.getString(R.string.choose_head_img)));

        // getChildAt counts only visible rows, so the first visible position is subtracted to
        // reach item index 6.
        View seventh = grid.getChildAt(6 - grid.getFirstVisiblePosition());
        seventh.findViewById(R.id.img_grid_item_rela).performClick();
        ImageView cell = seventh.findViewById(R.id.img_grid_item_img);
        // Confirmation waits until the picked cell shows a loaded image.
        assertTrue(Screens.idleUntil(() -> cell.getDrawable() != null, 5000)); // no placeholder: only a loaded image
        Screens.click(presets, R.id.head_right);
        Screens.deliverResult(presets, info);
        // The seventh item, at index 6, maps to the server image 7.png, so the numbering of preset
        // files starts at 1.
        String url = server.baseUrl() + "/Personalrecommendationavatar/7.png";
        assertTrue(Screens.idleUntil(() -> url.equals(UserInfoUtil.getUserBean(app).avatar), 5000));
        assertEquals(url, stored(me.uid).avatar);
    }

    @Test
    public void myQrCodeShowsTheCodeOfMyUserNumber() throws Exception {
        UserBean me = logIn("小明");
        BufferedImage code = ImageIO.read(new URL(me.qrcode));
        // The QR image is fetched from the URL the server gave and its ARGB pixels are read as one
        // array for ZXing's luminance source.
        int[] px = code.getRGB(0, 0, code.getWidth(), code.getHeight(), null, 0, code.getWidth());
        // Decoding must give the prefix "lz:user:" followed by the user number, proving the code
        // encodes that number and not the uid.
        assertEquals("lz:user:" + me.user_no, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText());
        Activity info = Screens.start(new Intent(app, PersonInfoActivity.class));
        Screens.click(info, R.id.person_info_activity_qr_linear);
        Activity qr = Screens.next(2000);
        assertTrue(qr instanceof GroupQrCodeActivity);
        // The QR screen is shared with groups; the header title tells which mode it opened in.
        assertEquals(app.getString(R.string.qp_qr_code), Screens.text(qr, R.id.head_title));
        ImageView img = qr.findViewById(R.id.group_qr_code_activity_qr_img);
        assertTrue(Screens.idleUntil(() -> img.getDrawable() != null, 5000));
    }

    // ---------- settings ----------

    private Activity settings() {
        return Screens.start(new Intent(app, SetActivity.class));
    }

    @Test
    public void aChangedPasswordIsTheOnlyOneThatLogsIn() {
        UserBean me = logIn("小明");
        // The settings screen is opened and its change-password row tapped in one step; the
        // changer must appear as the next activity.
        Screens.click(settings(), R.id.set_activity_change_pwd_linear);
        Activity change = Screens.next(2000);
        assertTrue(change instanceof ChangePwdActivity);
        Screens.type(change, R.id.change_pwd_activity_old_pwd, "secret1");
        Screens.type(change, R.id.change_pwd_activity_pwd, "newpass2");
        Screens.click(change, R.id.change_pwd_activity_submit);
        assertTrue(Screens.idleUntil(change::isFinishing, 5000));
        assertTrue(toasted(app.getString(R.string.change_success)));
        // After the change the old password gets code "-2" from the log-in API and the new one
        // "200", so only the new password works.
        assertEquals("-2", api("Index/phoneLogin", "phone", me.phone, "password", "secret1").get("code").getAsString());
        assertEquals("200", api("Index/phoneLogin", "phone", me.phone, "password", "newpass2").get("code").getAsString());
    }

    @Test
    public void aWrongOldPasswordOrAnEmptyFieldChangesNothing() {
        UserBean me = logIn("小明");
        Activity change = Screens.start(new Intent(app, ChangePwdActivity.class));
        Screens.type(change, R.id.change_pwd_activity_old_pwd, "secret1");
        // An empty new password is refused on the phone with a toast, before any request is sent.
        Screens.click(change, R.id.change_pwd_activity_submit);
        assertTrue(toasted(app.getString(R.string.input_new_pwd)));

        Screens.type(change, R.id.change_pwd_activity_old_pwd, "wrong-old");
        Screens.type(change, R.id.change_pwd_activity_pwd, "newpass2");
        Screens.click(change, R.id.change_pwd_activity_submit);
        // A wrong old password is refused by the server; its message is shown as a toast and the
        // screen stays open.
        assertTrue(Screens.idleUntil(() -> toasted("原密码错误"), 5000));
        assertFalse(change.isFinishing());
        // The original password still logs in, so the refused attempt changed nothing.
        assertEquals("200", api("Index/phoneLogin", "phone", me.phone, "password", "secret1").get("code").getAsString());
    }

    @Test
    public void feedbackIsStoredByTheServerAndAnEmptyFieldIsRefused() {
        UserBean me = logIn("小明");
        Screens.click(settings(), R.id.set_activity_feedback_linear);
        Activity feedback = Screens.next(2000);
        Screens.type(feedback, R.id.feedback_activity_title, "建议");
        // With content empty the submit is refused, even though the title is filled.
        Screens.click(feedback, R.id.feedback_activity_submit);
        assertTrue(toasted(app.getString(R.string.content_null)));

        Screens.type(feedback, R.id.feedback_activity_content, "希望增加夜间模式");
        Screens.type(feedback, R.id.feedback_activity_name, "李老师");
        Screens.type(feedback, R.id.feedback_activity_phone, "13900000000");
        Screens.click(feedback, R.id.feedback_activity_submit);
        assertTrue(Screens.idleUntil(feedback::isFinishing, 5000));
        assertTrue(toasted(app.getString(R.string.feedback_success)));
        synchronized (server.store()) {
            // Only this user's feedback is counted, since the store can hold others'; exactly one
            // entry with all four fields in order must be there.
            assertEquals("[建议|希望增加夜间模式|李老师|13900000000]", server.store().feedbacks.stream().filter(f -> f.uid.equals(me.uid))
                    .map(f -> f.title + "|" + f.content + "|" + f.linkman + "|" + f.phone).collect(Collectors.toList()).toString());
        }
    }

    @Test
    public void clearingTheCacheEmptiesItAndShowsZero() throws Exception {
        logIn("小明");
        // A 3 MiB file of zeros is written into an img folder under the external cache so the
        // settings screen has something to count and clear.
        File cached = new File(app.getExternalCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        Activity set = settings();
        // 3 * 1024 * 1024 bytes shows as "3.00MB", so the size label counts in steps of 1024 and
        // shows two decimals.
        assertEquals("3.00MB", Screens.text(set, R.id.set_activity_clear_size));
        Screens.click(set, R.id.set_activity_clear_linear);
        // Clearing deletes the files but keeps the cache directory, and the label drops to "0KB".
        assertFalse(cached.exists());
        assertTrue(app.getExternalCacheDir().exists());
        assertEquals("0KB", Screens.text(set, R.id.set_activity_clear_size));
    }

    @Test
    public void aboutAndHelpShowTheServersPages() {
        logIn("小明");
        Activity set = settings();
        Screens.click(set, R.id.set_activity_about_linear);
        Activity about = Screens.next(2000);
        assertTrue(about instanceof WebActivity1);
        // About uses the text-based web screen and Help the WebView one; each is told apart by its
        // class and its content.
        assertTrue(Screens.idleUntil(() -> Screens.text(about, R.id.web_activity_text).startsWith("关于知行"), 5000));

        Screens.click(set, R.id.set_activity_help_linear);
        Activity help = Screens.next(2000);
        assertTrue(help instanceof WebActivity);
        assertEquals("帮助", Screens.text(help, R.id.head_title));
        // The WebView is searched for inside the x5_wv_main container view.
        WebView web = Screens.find(help.findViewById(R.id.x5_wv_main), WebView.class);
        // Help is given as HTML through loadData, not as a URL load, so the shadow's last loaded
        // data holds the page text.
        assertTrue(Screens.idleUntil(() -> shadowOf(web).getLastLoadData() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadData().data.contains("使用帮助"));
    }

    @Test
    public void loggingOutClearsTheUserAndGoesBackToLogIn() {
        logIn("小明");
        // Remembering the password first lets the test see that logging out clears that flag too.
        UserInfoUtil.rememberPwd(app, true);
        Activity set = settings();
        Screens.click(set, R.id.set_activity_logout);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(set.isFinishing());
        // Logging out leaves a saved user with an empty token, not a missing one, and opens the
        // log-in screen; that screen must stay open when started.
        assertEquals("", UserInfoUtil.getUserBean(app).token);
        assertFalse(UserInfoUtil.getPwdTag(app));
        assertFalse(Screens.start(next).isFinishing());
    }

    // ---------- linked accounts ----------

    /** The nicknames the account list shows once laid out, the current one marked with "*". */
    private static String shown(Activity manage) {
        // Lays the list out first so its rows exist as child views.
        ListView list = laidOut(manage);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.account_manage_list_item_name);
            // Rows without a name view, such as the add footer, are skipped.
            if (name == null) continue;
            sb.append(sb.length() > 0 ? "," : "").append(name.getText());
            // A visible check mark is written as "*", so one logged-in teacher with a linked
            // student reads "王老师*,王小明".
            if (row.findViewById(R.id.account_manage_list_item_check).getVisibility() == View.VISIBLE) sb.append('*');
        }
        return sb.toString();
    }

    /**
     * Returns the clickable part of the row showing this nickname, or null while no such row
     * exists, which lets tests poll for it.
     */
    private static View row(Activity manage, String nickname) {
        ListView list = laidOut(manage);
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.account_manage_list_item_name);
            if (name != null && ((TextView) name).getText().toString().equals(nickname))
                return list.getChildAt(i).findViewById(R.id.account_manage_list_item_linear);
        }
        return null;
    }

    private static ListView laidOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out the window at an exact 1080x1920 makes the ListView create row
        // views; each call lays it out again so rows for new data appear.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return a.findViewById(R.id.account_manage_activity_listView);
    }

    private Activity accountManager() {
        // The account manager is reached the way a user would, from the settings row.
        Screens.click(settings(), R.id.set_activity_change_account_linear);
        Activity manage = Screens.next(2000);
        assertTrue(manage instanceof AccountManageActivity);
        return manage;
    }

    private static boolean linked(String a, String b) {
        synchronized (server.store()) {
            // A link counts in either direction, since the store may record the pair in any order.
            return server.store().accountLinks.stream().anyMatch(l -> l.a.equals(a) && l.b.equals(b) || l.a.equals(b) && l.b.equals(a));
        }
    }

    @Test
    public void anAccountIsLinkedByLoggingInSwitchedToAndRemoved() {
        // The second account is created on the server only; it becomes linked when logged into
        // from the manager's add footer.
        UserBean me = logIn("王老师");
        UserBean other = user(newPhone(), "王小明");
        Activity manage = accountManager();
        assertTrue(Screens.idleUntil(() -> shown(manage).equals("王老师*"), 5000));

        laidOut(manage).findViewById(R.id.account_manage_foot_view_add).performClick();
        Activity login = Screens.next(2000);
        assertTrue(login instanceof LoginActivity);
        Screens.type(login, R.id.login_activity_phone, other.phone);
        Screens.type(login, R.id.login_activity_pwd, "secret1");
        Screens.click(login, R.id.login_activity_submit);
        assertTrue(Screens.idleUntil(login::isFinishing, 5000));
        Screens.deliverResult(login, manage);
        // After linking, the list shows both accounts with the current one still marked and first,
        // and the saved token is unchanged, so linking does not switch user.
        assertEquals("王老师*,王小明", shown(manage));
        assertTrue(linked(me.uid, other.uid));
        assertEquals(me.token, UserInfoUtil.getUserBean(app).token);

        // Tapping the other row switches user: a main screen starts, the manager closes and the
        // saved user becomes the other account.
        row(manage, "王小明").performClick();
        Activity main = Screens.next(5000);
        assertTrue(main instanceof MainActivity);
        assertTrue(manage.isFinishing());
        assertEquals(other.uid, UserInfoUtil.getUserBean(app).uid);
        Screens.click(main, R.id.main_activity_mine_tab);
        assertEquals("王小明", Screens.text(main, R.id.mine_fragment_name));

        Activity manage2 = accountManager();
        // The new current account is now listed first and marked; a long press on the old one and
        // the delete entry of its dialog remove the link on the server.
        assertTrue(Screens.idleUntil(() -> shown(manage2).equals("王小明*,王老师"), 5000));
        row(manage2, "王老师").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text2).performClick();
        assertTrue(Screens.idleUntil(() -> toasted(app.getString(R.string.del_success)), 5000));
        assertEquals("王小明*", shown(manage2));
        assertFalse(linked(me.uid, other.uid));
    }

    @Test
    public void anAccountIsLinkedByRegisteringIt() {
        UserBean me = logIn("王老师");
        Activity manage = accountManager();
        assertTrue(Screens.idleUntil(() -> shown(manage).equals("王老师*"), 5000));
        laidOut(manage).findViewById(R.id.account_manage_foot_view_add).performClick();
        Activity login = Screens.next(2000);
        // The header button on the log-in screen opens registration.
        Screens.click(login, R.id.head_right);
        Activity regist = Screens.next(2000);
        assertTrue(regist instanceof RegistActivity);
        String phone = newPhone();
        registerOn(regist, phone);
        // A screen's answer is fixed when it finishes, so each is handed back as soon as it is.
        assertTrue(Screens.idleUntil(() -> regist.isFinishing() || login.isFinishing(), 5000));
        // If registration finished but log-in has not, log-in only closes once it gets
        // registration's result.
        if (!login.isFinishing()) Screens.deliverResult(regist, login);
        assertTrue(login.isFinishing());
        Screens.deliverResult(login, manage);

        Store.User added;
        synchronized (server.store()) {
            // The new user is found by its phone, since its uid and nickname were set by the
            // server.
            added = server.store().userByPhone(phone);
        }
        assertTrue(linked(me.uid, added.id));
        assertEquals("王老师*," + added.nickname, shown(manage));
        assertEquals(me.token, UserInfoUtil.getUserBean(app).token);
    }

    @Test
    public void switchingToAnAccountNoLongerLinkedIsRefused() {
        UserBean me = logIn("王老师");
        UserBean other = user(newPhone(), "王小明");
        // The link is made directly through the API, then removed from the other account's side
        // after the list is shown, so the manager shows a link the server no longer has.
        api("User/addRelatedAccount", "token", me.token, "phone", other.phone, "password", "secret1");
        Activity manage = accountManager();
        assertTrue(Screens.idleUntil(() -> row(manage, "王小明") != null, 5000));
        api("User/delRelatedAccount", "token", other.token, "uid", me.uid);

        row(manage, "王小明").performClick();
        // The server refuses the switch and its message is shown; no screen may start within 300
        // ms and the current user stays.
        assertTrue(Screens.idleUntil(() -> toasted("该账号未关联"), 5000));
        assertNull(Screens.next(300));
        assertEquals(me.token, UserInfoUtil.getUserBean(app).token);
    }

    // ---------- web log-in ----------

    /** Opens the server's web log-in page as a browser would; returns the sid of the session it made. */
    private static String webLogInSession() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/pcLogin.html").openConnection();
        // Redirects are not followed, so the redirect's Location header can be read; the sid is
        // everything after "sid=" in it.
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        return location.substring(location.indexOf("sid=") + 4);
    }

    private static String webPage(String sid) throws Exception {
        // Reads the page for that session as a browser would after the redirect, decoded as UTF-8.
        try (InputStream in = new URL(server.baseUrl() + "/pcLogin.html?sid=" + sid).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aScannedWebLogInIsConfirmedOnceAndTheWebPageIsLoggedIn() throws Exception {
        UserBean me = logIn("王老师");
        String sid = webLogInSession();
        // Before confirmation the page shows the QR image for this session, which the app would
        // scan to get the sid.
        assertTrue(webPage(sid).contains("/qrcode/login/" + sid + ".png"));

        // The confirm screen is opened with the sid as if just scanned, and shows the nickname of
        // the saved user.
        Activity sure = Screens.start(new Intent(app, SureLoginActivity.class).putExtra("sid", sid));
        assertEquals("王老师", Screens.text(sure, R.id.sure_login_activity_nick));
        Screens.click(sure, R.id.sure_login_activity_submit);
        assertTrue(Screens.idleUntil(sure::isFinishing, 5000));
        assertTrue(toasted(app.getString(R.string.login_success)));
        synchronized (server.store()) {
            // Confirmation ties the session to this user on the server, and the web page then
            // reports that it is logged in.
            assertEquals(me.uid, server.store().loginSessions.get(sid).uid);
        }
        assertTrue(webPage(sid).contains("已登录：王老师"));

        Activity again = Screens.start(new Intent(app, SureLoginActivity.class).putExtra("sid", sid));
        Screens.click(again, R.id.sure_login_activity_submit);
        // A second confirmation of the same sid is refused with the used-code message, and that
        // screen stays open.
        assertTrue(Screens.idleUntil(() -> toasted("该二维码已使用"), 5000));
        assertFalse(again.isFinishing());
    }
}
