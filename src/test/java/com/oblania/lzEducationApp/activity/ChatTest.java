package com.oblania.lzEducationApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.oblania.lzEducationApp.AppTest;
import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.Screens;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Chat: private and class conversations, text, video messages, notices in chat, commands from the cloud, full-screen images. */
public class ChatTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Registers a user, puts them in place as the logged-in user and returns their bean. */
    private UserBean logIn() {
        UserBean me = new Gson().fromJson(register(newPhone(), "secret1"), UserBean.class);
        UserInfoUtil.saveUserBean(app, me);
        return me;
    }

    /** The views of that class under root (depth first) that pass the test. */
    private static <T extends View> List<T> views(View root, Class<T> cls, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root) && root.isShown() && test.test(cls.cast(root))) found.add(cls.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), cls, test));
        return found;
    }

    private static TextView text(Activity a, String text) {
        List<TextView> found = views(a.getWindow().getDecorView(), TextView.class, t -> t.getText().toString().equals(text));
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<String> listed(Activity chat) {
        List<String> rows = new ArrayList<>();
        for (TextView t : views(chat.findViewById(R.id.conversation), TextView.class, t -> t.getParent() instanceof ListView))
            rows.add(t.getText().toString());
        return rows;
    }

    @Test
    public void textSentInAFriendsChatIsListedAndTheHeaderOpensTheFriendsCard() {
        UserBean me = logIn();
        JsonObject friend = register(newPhone(), "secret1");
        String fid = friend.get("uid").getAsString();
        String apply = api("Msg/applyAddFriend", "token", me.token, "fid", fid).getAsJsonObject("data").get("id").getAsString();
        api("Msg/agreeAddFriend", "token", friend.get("token").getAsString(), "msg_id", apply, "agree", "1");

        Activity main = Screens.start(new Intent(app, MainActivity.class));
        Screens.click(main, R.id.main_activity_contacts_tab);
        Screens.idle(300);
        Screens.click(main, R.id.contacts_fragment_friend_tab);
        String nickname = friend.get("nickname").getAsString();
        assertTrue(Screens.idleUntil(() -> text(main, nickname) != null, 5000));
        ((View) text(main, nickname).getParent()).performClick();
        Activity chat = Screens.next(2000);
        assertTrue(chat instanceof ConversationActivity);
        assertEquals(nickname, ((TextView) chat.findViewById(R.id.head_title)).getText().toString());

        EditText input = views(chat.findViewById(R.id.conversation), EditText.class, e -> true).get(0);
        input.setText("明天带尺子");
        views(chat.findViewById(R.id.conversation), TextView.class, t -> t.getText().toString().equals("发送")).get(0).performClick();
        assertTrue(Screens.idleUntil(() -> listed(chat).stream().anyMatch(r -> r.endsWith("明天带尺子")), 2000));
        List<Message> stored = RongIMClient.getInstance().getMessages(Conversation.ConversationType.PRIVATE, fid);
        assertEquals("明天带尺子", ((TextMessage) stored.get(stored.size() - 1).getContent()).getContent());
        assertEquals("", input.getText().toString());

        Screens.idle(500);
        Screens.click(chat, R.id.head_right);
        Activity card = Screens.next(5000);
        assertTrue(card instanceof OtherUserInfoDetailsActivity);
        OtherUserBean shown = (OtherUserBean) card.getIntent().getSerializableExtra("OtherUserBean");
        assertEquals(fid, shown.uid);
        assertTrue(shown.isFriend);
        assertNotNull(text(card, nickname));
    }
}
