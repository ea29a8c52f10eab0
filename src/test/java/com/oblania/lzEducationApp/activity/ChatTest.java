/*
 * Drives the chat screens under Robolectric against the replacement server, with RongCloudStandIn
 * delivering incoming messages and RongIMClient keeping each conversation's stored messages for
 * the checks. Each test first saves a freshly registered user as the logged-in one. It then opens
 * a chat either from the main screen's contacts or straight from a conversation URI, acts on its
 * list rows and header, and checks what was stored, uploaded or started. Server state is read from
 * its store while holding the store's lock. The video tests share clip(), which prepares a file
 * and the media decoder's answers for it, and record(), which plays the recorder's part.
 */
package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.CustomeChatMessage;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.photoview.PhotoView;
import com.oblania.lzEducationApp.server.Store;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongCloudStandIn;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/** Chat: private and class conversations, text, video messages, notices in chat, commands from the cloud, full-screen images. */
public class ChatTest extends AppTest {

    /**
     * The application context, used to build intents, save the logged-in user and reach the cache
     * directory.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Registers a user, puts them in place as the logged-in user and returns their bean. */
    private UserBean logIn() {
        // register() answers with the sign-up data (token, uid ...), which Gson maps onto the
        // bean's fields; saving that bean is what makes the screens opened afterwards act as this
        // user.
        UserBean me = new Gson().fromJson(register(newPhone(), "secret1"), UserBean.class);
        UserInfoUtil.saveUserBean(app, me);
        return me;
    }

    /**
     * Keeps only text views whose parent is a list, so one entry per row built as a bare text
     * view; the result is empty while no such row is laid out.
     */
    private static List<String> listed(Activity chat) {
        List<String> rows = new ArrayList<>();
        for (View v : Screens.views(chat.findViewById(R.id.conversation)))
            if (v instanceof TextView && v.getParent() instanceof ListView) rows.add(((TextView) v).getText().toString());
        return rows;
    }

    /** The conversation's shown list. */
    private static ListView list(Activity chat) {
        // Picks the first list under the conversation view that is shown, so a hidden list there
        // is skipped.
        return (ListView) Screens.find(chat.findViewById(R.id.conversation), v -> v instanceof ListView && v.isShown());
    }

    @Test
    public void textSentInAFriendsChatIsListedUnderMyNameAndTheHeaderOpensTheFriendsCard() {
        UserBean me = logIn();
        JsonObject friend = register(newPhone(), "secret1");
        String fid = friend.get("uid").getAsString();
        // The friend agrees to my request using the id from the request's answer, so both are
        // friends on the server before any screen opens and the card opened later reports
        // isFriend.
        String apply = api("Msg/applyAddFriend", "token", me.token, "fid", fid).getAsJsonObject("data").get("id").getAsString();
        api("Msg/agreeAddFriend", "token", friend.get("token").getAsString(), "msg_id", apply, "agree", "1");

        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Screens.click(main, R.id.main_activity_contacts_tab);
        // Gives the contacts page time to appear before its friends tab is tapped.
        Screens.idle(300);
        Screens.click(main, R.id.contacts_fragment_friend_tab);
        String nickname = friend.get("nickname").getAsString();
        assertTrue(Screens.idleUntil(() -> Screens.shown(main.getWindow().getDecorView(), nickname) != null, 5000));
        ((View) Screens.shown(main.getWindow().getDecorView(), nickname).getParent()).performClick();
        // Tapping the friend's row starts the private chat, whose header is titled with the
        // friend's nickname.
        Activity chat = Screens.next(2000);
        assertTrue(chat instanceof ConversationActivity);
        assertEquals(nickname, ((TextView) chat.findViewById(R.id.head_title)).getText().toString());

        EditText input = (EditText) Screens.find(chat.findViewById(R.id.conversation), v -> v instanceof EditText && v.isShown());
        input.setText("明天带尺子");
        Screens.clickText(chat.findViewById(R.id.conversation), "发送");
        // the main screen told the chat who is signed in, so the row and the message carry me as the sender
        assertTrue(Screens.idleUntil(() -> listed(chat).stream().anyMatch(r -> r.startsWith(me.nickname + "  ") && r.endsWith("明天带尺子")), 2000));
        // Messages of a private conversation are stored under the other side's uid; the last one
        // is the text just sent, with my uid as its sender.
        List<Message> stored = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, fid);
        assertEquals("明天带尺子", ((TextMessage) stored.get(stored.size() - 1).getContent()).getContent());
        assertEquals(me.uid, stored.get(stored.size() - 1).getSenderUserId());
        // The input box is emptied once the text goes out.
        assertEquals("", input.getText().toString());

        Screens.idle(500);
        Screens.click(chat, R.id.head_right);
        Activity card = Screens.next(5000);
        assertTrue(card instanceof OtherUserInfoDetailsActivity);
        // The header opens the friend's card with their details as a serialized extra.
        OtherUserBean shown = (OtherUserBean) card.getIntent().getSerializableExtra("OtherUserBean");
        assertEquals(fid, shown.uid);
        assertTrue(shown.isFriend);
        assertNotNull(Screens.shown(card.getWindow().getDecorView(), nickname));
    }

    /** A clip on the device; the media decoder (which Robolectric lacks) is told its size, length and middle frame. */
    private File clip() throws IOException {
        // The name carries System.nanoTime() so each clip gets its own upload key
        // /lz-edu/<uid>/<name>; the bytes are plain text, which is enough because the checks only
        // compare bytes.
        File video = new File(app.getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        Files.write(video.toPath(), ("video " + video.getName()).getBytes(StandardCharsets.UTF_8));
        // Worked numbers: a 320×240 clip lasting 2000 ms, whose frame at 1,000,000 µs (1 s) is the
        // middle one; that frame is solid blue.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1_000_000L, frame);
        // Camera, audio and storage permissions are granted before the recorder is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return video;
    }

    /** Records the clip: the recorder the chat opened is handed the file and its answer goes back to the chat. */
    private static void record(Activity chat, File video) {
        // A one-element array lets the polling lambda hand back the started intent; the chat gets
        // up to 2000 ms to start the recorder.
        Intent[] next = new Intent[1];
        assertTrue(Screens.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 2000));
        Intent started = next[0];
        assertEquals(WechatRecoderActivity.class.getName(), started.getComponent().getClassName());
        // The VideoPath extra gives the recorder this clip as the file it recorded.
        started.putExtra("VideoPath", video.getAbsolutePath());
        Activity recorder = Screens.start(started);
        // The recorder must have ended with result code 200; that result is then fed back into the
        // chat.
        assertEquals(200, shadowOf(recorder).getResultCode());
        Screens.deliverResult(recorder, chat);
    }

    @Test
    public void classChatHeaderOpensTheClassAndAVideoFromThePluginIsUploadedSentAndPlays() throws IOException {
        UserBean me = logIn();
        // Creating the class makes me its member, so it is listed in my contacts; the answer's id
        // is the class's group id, which is also the group conversation's target id.
        String gid = api("Group/addGroup", "token", me.token, "type", "1", "name", "三年二班").getAsJsonObject("data").get("id").getAsString();
        // With null, the main screen is started for the saved user; the returned intent is the
        // chat that the class's row started.
        Activity chat = Screens.start(classChatFromContacts(null, "三年二班"));
        // the chat fetches the class's details on opening and keeps them for the header; a tap before they come fetches them again
        assertTrue(Screens.idleUntil(() -> Screens.field(chat, "groupDetailsBean") != null, 5000));
        // Once the details are held, the header opens the class's profile with them as an extra.
        Screens.click(chat, R.id.head_right);
        Activity profile = Screens.next(5000);
        assertTrue(profile instanceof GroupInfoDetailsActivity);
        assertEquals(gid, ((GroupDetailsBean) profile.getIntent().getSerializableExtra("GroupDetailsBean")).id);

        File video = clip();
        View conversation = chat.findViewById(R.id.conversation);
        // "+" opens the input's plugin panel, and its "小视频" item opens the recorder.
        Screens.clickText(conversation, "+");
        Screens.clickText(conversation, "小视频");
        record(chat, video);

        // Up to 10 s covers the upload and then the send, which together must leave exactly one
        // group message.
        assertTrue(Screens.idleUntil(() -> RongIMClient.getInstance().getMessages(Conversation.ConversationType.GROUP, gid).size() == 1, 10000));
        // The video travels as an image message whose extra holds the uploaded file's URL: with
        // uid 7 and file clip42.mp4 the expected URL is the server's base URL followed by
        // /lz-edu/7/clip42.mp4.
        String url = ((ImageMessage) RongIMClient.getInstance().getMessages(Conversation.ConversationType.GROUP, gid).get(0).getContent()).getExtra();
        assertEquals(server.baseUrl() + "/lz-edu/" + me.uid + "/" + video.getName(), url);
        // The server's threads write the store, so it is read under its lock; the upload must hold
        // the clip's bytes and my uid.
        synchronized (server.store()) {
            Store.Upload upload = server.store().uploads.get("/lz-edu/" + me.uid + "/" + video.getName());
            assertArrayEquals(Files.readAllBytes(video.toPath()), upload.bytes);
            assertEquals(me.uid, upload.uid);
        }

        // This wait's result is not asserted; the row tap below fails if the row is not there.
        Screens.idleUntil(() -> listed(chat).size() == 1, 2000);
        ListView list = list(chat);
        // Tapping the video row opens the player.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity player = Screens.next(2000);
        assertTrue(player instanceof VideoPlayActivity);
        ShadowVideoView videoView = shadowOf((VideoView) player.findViewById(R.id.video_paly_view_video));
        assertTrue(Screens.idleUntil(() -> videoView.getVideoPath() != null, 5000));
        // The file the player is given holds the clip's exact bytes, and the video view's state
        // shows playback was started.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(videoView.getVideoPath()).toPath()));
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
    }

    private static Activity privateChat(String uid, String title) {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class).putExtra("flag", 2)
                .setData(Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()).buildUpon().appendPath("conversation")
                        .appendPath("private").appendQueryParameter("targetId", uid).appendQueryParameter("title", title).build()));
    }

    /**
     * The child index is passed as position and id too, which matches while the list sits at its
     * top so child 0 is position 0.
     */
    private static void tap(Activity chat, int row) {
        ListView list = list(chat);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void videoFromTheChatsOwnButtonIsSentOnlyWhenTheRecorderReturnsOne() throws IOException {
        UserBean me = logIn();
        String fid = register(newPhone(), "secret1").get("uid").getAsString();
        Activity chat = privateChat(fid, "小明");
        File video = clip();
        // The chat's own video button opens the recorder; finishing it with no result stands for
        // backing out.
        Screens.click(chat, R.id.btn);
        Activity backedOut = Screens.next(1000);
        backedOut.finish();
        // Delivering that empty result must send nothing; 500 ms of idling leaves time for a send
        // to show up before the check.
        Screens.deliverResult(backedOut, chat);
        Screens.idle(500);
        assertTrue(RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, fid).isEmpty());

        // The second time the recorder returns the clip, which is uploaded and sent once under the
        // same /lz-edu/<uid>/<name> key.
        Screens.click(chat, R.id.btn);
        record(chat, video);
        assertTrue(Screens.idleUntil(() -> RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, fid).size() == 1, 10000));
        ImageMessage sent = (ImageMessage) RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, fid).get(0).getContent();
        assertEquals(server.baseUrl() + "/lz-edu/" + me.uid + "/" + video.getName(), sent.getExtra());
        synchronized (server.store()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), server.store().uploads.get("/lz-edu/" + me.uid + "/" + video.getName()).bytes);
        }
    }

    @Test
    public void aPlainImageOpensNothingAndAVideoGoneFromTheServerClosesThePlayer() {
        logIn();
        String fid = register(newPhone(), "secret1").get("uid").getAsString();
        Uri thumb = Uri.fromFile(new File(app.getCacheDir(), "t.jpg"));
        // An image message with no extra is the plain image, delivered first so it becomes row 0.
        RongCloudStandIn.deliver(Message.obtain(fid, Conversation.ConversationType.PRIVATE, ImageMessage.obtain(thumb, thumb, true)));
        ImageMessage gone = ImageMessage.obtain(thumb, thumb, true);
        // The extra names a file never uploaded; the nanoTime suffix keeps any earlier test from
        // having stored it.
        gone.setExtra(server.baseUrl() + "/lz-edu/nobody/gone" + System.nanoTime() + ".mp4");
        RongCloudStandIn.deliver(Message.obtain(fid, Conversation.ConversationType.PRIVATE, gone));
        Activity chat = privateChat(fid, "小明");
        assertTrue(Screens.idleUntil(() -> listed(chat).size() == 2, 2000));

        tap(chat, 0);
        // A tap on the plain image starts no screen within 300 ms.
        assertNull(Screens.next(300));
        tap(chat, 1);
        Activity player = Screens.next(2000);
        assertTrue(player instanceof VideoPlayActivity);
        // The player closes itself once the file cannot be fetched, leaving the load_fail toast.
        assertTrue(Screens.idleUntil(player::isFinishing, 5000));
        assertEquals(app.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerOfAChatWithAnUnknownUserShowsTheServersMessageOnlyWhenTapped() {
        UserBean me = logIn();
        // An empty title with uid 99999999, which no user has; the header then shows the target
        // id.
        Activity chat = privateChat("99999999", "");
        assertEquals("99999999", ((TextView) chat.findViewById(R.id.head_title)).getText().toString());
        Screens.idle(500);
        // Opening the chat alone shows no toast.
        assertNull(ShadowToast.getLatestToast());
        Screens.click(chat, R.id.head_right);
        // The expected text is taken from the server's answer to the same call, so the check
        // follows whatever message the server gives.
        String expected = api("Msg/getUserInfo", "token", me.token, "uid", "99999999").get("msg").getAsString();
        assertTrue(Screens.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The failed lookup opens no card.
        assertNull(Screens.next(300));
    }

    @Test
    public void aNoticeInTheClassChatOpensItsDetailsWhichCountAsRead() {
        JsonObject owner = register(newPhone(), "secret1");
        String token = owner.get("token").getAsString();
        // The owner makes the class and its notice; the notice's id is what the chat message
        // points at.
        String gid = api("Group/addGroup", "token", token, "type", "1", "name", "三年二班").getAsJsonObject("data").get("id").getAsString();
        String nid = api("Group/addGroupNotice", "token", token, "gid", gid, "title", "运动会", "content", "周五开运动会")
                .getAsJsonObject("data").get("id").getAsString();
        UserBean me = logIn();
        // Code "200" is the server's success answer to my join request.
        assertEquals("200", api("Group/applyJoinGroup", "token", me.token, "gid", gid, "identity", "家长").get("code").getAsString());
        CustomeChatMessage notice = new CustomeChatMessage();
        // The extra is the notice title, "/lz/" and the notice id, here "运动会/lz/" followed by nid.
        notice.setExtra("运动会/lz/" + nid);
        notice.setContent("周五开运动会");
        // Delivered before the chat opens, so it is already in the class conversation's history.
        RongCloudStandIn.deliver(Message.obtain(gid, Conversation.ConversationType.GROUP, notice));

        Activity chat = Screens.start(classChatFromContacts(null, "三年二班"));
        // Besides the one row, the header's unread badge must be visible.
        assertTrue(Screens.idleUntil(() -> listed(chat).size() == 1
                && chat.findViewById(R.id.head_right_img_msg_num).getVisibility() == View.VISIBLE, 5000));
        tap(chat, 0);
        Activity details = Screens.next(2000);
        assertTrue(details instanceof GroupNoticeDetailsActivity);
        assertTrue(Screens.idleUntil(() -> Screens.shown(details.getWindow().getDecorView(), "周五开运动会") != null, 5000));
        // Opening the details records me among the notice's readers in the store.
        synchronized (server.store()) {
            assertTrue(server.store().notices.get(nid).readers.contains(me.uid));
        }
    }

    @Test
    public void commandsFromTheCloudReachTheObserversUnderTheirNames() {
        List<String> heard = new ArrayList<>();
        // The observer logs each notice as key=data, so the list shows both the order and the
        // payloads heard.
        NoticeObserver.Observer observer = new NoticeObserver.Observer() {
            @Override
            public <T> void update(String key, T data) {
                heard.add(key + "=" + data);
            }
        };
        NoticeObserver.getInstance().addObserver(observer);
        // try/finally takes the observer off again even when an assertion fails.
        try {
            // Four commands named 1 to 4 and then an information notification are delivered; only
            // commands 1, 2 and 3 reach observers, in delivery order, each with the command's data
            // "hi" as payload.
            for (String name : new String[]{"1", "2", "3", "4"}) {
                RongCloudStandIn.deliver(Message.obtain("cmd-sender", Conversation.ConversationType.PRIVATE, CommandMessage.obtain(name, "hi")));
            }
            RongCloudStandIn.deliver(Message.obtain("cmd-sender", Conversation.ConversationType.PRIVATE, InformationNotificationMessage.obtain("1")));
            Screens.idle(300);
            assertEquals(Arrays.asList("1=hi", "2=hi", "3=hi"), heard);
        } finally {
            NoticeObserver.getInstance().removeObserver(observer);
        }
    }

    @Test
    public void imagesOpenFullScreenAtTheTappedOneAndTheCounterFollowsTheSwipes() throws IOException {
        // Two 40×30 PNGs, red then green, are written to the cache directory; their paths go to
        // the viewer in that order.
        ArrayList<String> paths = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN}) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = new File(app.getCacheDir(), "img" + paths.size() + ".png");
            try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        // pos is zero-based and the counter one-based, so pos 1 of two images reads "2/2".
        Activity viewer = Screens.start(new Intent(app, MaxImageActivity.class).putExtra("list", paths).putExtra("pos", 1));
        TextView counter = viewer.findViewById(R.id.picture_detail_num);
        assertEquals("2/2", counter.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Waits until a shown photo view has its picture loaded.
        assertTrue(Screens.idleUntil(() -> pager.getChildCount() > 0
                && Screens.find(pager, v -> v instanceof PhotoView && v.isShown() && ((PhotoView) v).getDrawable() != null) != null, 5000));
        // The pager takes positions past the list and the counter shows position mod 2 plus one:
        // page 2 gives 1/2, page 3 gives 2/2, page 4 gives 1/2.
        for (int page = 2; page <= 4; page++) {
            pager.setCurrentItem(page);
            Screens.idle(100);
            assertEquals("page " + page, (page % 2 + 1) + "/2", counter.getText().toString());
        }
    }
}
