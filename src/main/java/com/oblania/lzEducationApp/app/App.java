package com.oblania.lzEducationApp.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.oblania.lzEducationApp.activity.ExitActivity;
import com.oblania.lzEducationApp.provider.VideoExtensionModule;
import com.oblania.lzEducationApp.util.NoticeObserver;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.umeng.socialize.PlatformConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DBCacheStore;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.InformationNotificationMessage;

/**
 * Initializes the app's SDKs once per process: push, the NoHttp network stack with 30-second
 * timeouts and no cache, and the X5 web core. The instant-messaging client is set up only in the
 * main process and in the io.rong.push process. Incoming command messages are forwarded to
 * NoticeObserver under their command name. Being logged out by another device sends a message to a
 * main-thread Handler, which clears the task and opens ExitActivity.
 */
public class App extends MultiDexApplication {

    //自身的application
    private static App application;
    private Handler handlersss;
    public App() {
        // The share-platform credentials are set in the constructor, so they are already in place
        // before onCreate or any screen runs.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET","http://www.baidu.com");

        // The Application is constructed on the main thread, so this Handler runs handleMessage
        // there, whatever thread sent the message.
        handlersss =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // This uses the static application field, which is set in onCreate; messages
                // arrive only after the messaging client has started, so by then the field is set.
                Intent intent = new Intent(application, ExitActivity.class);
                // NEW_TASK is needed to start an activity from a non-Activity context, and
                // CLEAR_TASK removes every screen in the old task so the user cannot navigate back
                // to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);

            }
        };

    }

    @Override
    public void onCreate() {
        // application must be assigned before the SDKs start, because later callbacks reach it
        // through the Handler.
        super.onCreate();
        //自身的实例
        application = this;
        //极光推送集成
        //开启debug模式
        JPushInterface.setDebugMode(true);
        //初始化
        JPushInterface.init(this);
        //设置nohttp的常见属性
        NoHttp.initialize(this, new NoHttp.Config()
                .setConnectTimeout(30 * 1000)// 全局连接服务器超时时间，单位毫秒
                .setReadTimeout(30 * 1000)// 全局等待服务器响应超时时间，单位毫秒
                .setCacheStore(
                        new DBCacheStore(this)
                                .setEnable(false)
                )
        );
        // NoHttp logging is on, and it is written under the NoHttpSample tag.
        Logger.setDebug(true);
        Logger.setTag("NoHttpSample");
        //融云集成
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            // onCreate runs in every process the app starts. This check limits messaging setup to
            // the main process and the io.rong.push process. If the process name cannot be found,
            // getCurProcessName returns null and both checks fail.
            RongIM.init(this);
            RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());  //设置消息接收监听器
            RongIM.setConnectionStatusListener(new MyConnectionStatusListener());
            // Registers VideoExtensionModule with the messaging client's extension manager; it is
            // done inside the process check, so it happens only where RongIM.init ran.
            RongExtensionManager.getInstance().registerExtensionModule(new VideoExtensionModule());
        }
        //腾讯X5内核初始化
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            // The init callbacks are left empty; X5 starts in the background, and its result is
            // not used here.
            @Override
            public void onViewInitFinished(boolean b) {
            }
            @Override
            public void onCoreInitFinished() {
            }
        };
        QbSdk.setTbsListener(new TbsListener(){
            @Override
            public void onDownloadFinish(int i) {
            }
            @Override
            public void onInstallFinish(int i) {
            }
            @Override
            public void onDownloadProgress(int i) {
            }
        });
        // The application context is passed so the X5 setup does not keep any shorter-lived
        // context.
        QbSdk.initX5Environment(getApplicationContext(),preInitCallback);

    }
    public static String getCurProcessName(Context context) {
        // Finds this process's name by matching its pid against the running app processes; returns
        // null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    /**
     * 融云自定义接收消息
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int i) {
            // Every incoming message is logged with its conversation type before its content is
            // examined.
            SysPrintUtil.pt("指令消息为", message.getConversationType());
            //收到的消息内容
            MessageContent content =  message.getContent();
            //指令消息
            if(content instanceof CommandMessage){
                CommandMessage conmand = (CommandMessage) content;
                SysPrintUtil.pt("指令消息为","nameXX:"+conmand.getName()+"   data:"+conmand.getData());
                String nameXX = conmand.getName();
                String data = conmand.getData();
                //按指令名称分发通知
                if(nameXX.equals("1")){
                    NoticeObserver.getInstance().notifyObservers("1",data);
                }
                else if(nameXX.equals("2")){
                    NoticeObserver.getInstance().notifyObservers("2",data);
                }
                else if(nameXX.equals("3")){
                    NoticeObserver.getInstance().notifyObservers("3",data);
                }
            }
            //通知消息
            else if(content instanceof InformationNotificationMessage){
                InformationNotificationMessage information = (InformationNotificationMessage) content;

            }

            // False is returned for every message, whatever its type.
            return false;
        }

    }




    /**
     * 融云用户登录状态监听
     */
    private class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
        @SuppressLint("NewApi")
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {

            switch (connectionStatus) {
                case KICKED_OFFLINE_BY_OTHER_CLIENT: // 在其他设备登录
                    // A logout caused by a login elsewhere is handed to the main-thread Handler,
                    // because the exit screen must be started from the main thread. Every other
                    // connection state is ignored.
                    handlersss.sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }
    }


}
