/*
 * Turns server JSON into Gson beans and builds the app's form requests. getJsonList reads a reply
 * envelope with "code", "data" and "msg" keys; three smaller helpers parse a bare array, any bean,
 * or a Result. Each request method fills a new HashMap of form fields and hands it to
 * SyncHttp.httpPost, together with the endpoint path under Configs.HOST, a bean class, msgWhat and
 * the handler. The class has no fields, so nothing is shared between calls. Fields checked with
 * TextUtil.isValidate are sent only when that check passes; the others are put even when null.
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.oblania.lzEducationApp.bean.AccountListBean;
import com.oblania.lzEducationApp.bean.BaseBean;
import com.oblania.lzEducationApp.bean.CheckInGroupBean;
import com.oblania.lzEducationApp.bean.ChildListBean;
import com.oblania.lzEducationApp.bean.CommentLogBean;
import com.oblania.lzEducationApp.bean.Configs;
import com.oblania.lzEducationApp.bean.ExamListBean;
import com.oblania.lzEducationApp.bean.FileOsBean;
import com.oblania.lzEducationApp.bean.FriendListBean;
import com.oblania.lzEducationApp.bean.GradeListBean;
import com.oblania.lzEducationApp.bean.GroupDetailsBean;
import com.oblania.lzEducationApp.bean.GroupHonorListBean;
import com.oblania.lzEducationApp.bean.GroupListBean;
import com.oblania.lzEducationApp.bean.GroupMemberListBean;
import com.oblania.lzEducationApp.bean.GroupNoticeDetailBean;
import com.oblania.lzEducationApp.bean.GroupNoticeListBean;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;
import com.oblania.lzEducationApp.bean.GroupUserInfoBean;
import com.oblania.lzEducationApp.bean.HomeGroupListBean;
import com.oblania.lzEducationApp.bean.HonorRollDetailBean;
import com.oblania.lzEducationApp.bean.HonorRollListBean;
import com.oblania.lzEducationApp.bean.IdentityListBean;
import com.oblania.lzEducationApp.bean.JobListBean;
import com.oblania.lzEducationApp.bean.ModuleListBean;
import com.oblania.lzEducationApp.bean.MsgListBean;
import com.oblania.lzEducationApp.bean.MsgNumBean;
import com.oblania.lzEducationApp.bean.MyCommentListBean;
import com.oblania.lzEducationApp.bean.NoReadCountBean;
import com.oblania.lzEducationApp.bean.NoticeReadUserListBean;
import com.oblania.lzEducationApp.bean.OtherUserBean;
import com.oblania.lzEducationApp.bean.QuestionDetailsBean;
import com.oblania.lzEducationApp.bean.QuestionLisBean;
import com.oblania.lzEducationApp.bean.Result;
import com.oblania.lzEducationApp.bean.SetBean;
import com.oblania.lzEducationApp.bean.StatisticsChartBean;
import com.oblania.lzEducationApp.bean.TeamUserListBean;
import com.oblania.lzEducationApp.bean.TplListBean;
import com.oblania.lzEducationApp.bean.UserBean;
import com.oblania.lzEducationApp.bean.VersionBean;
import com.oblania.lzEducationApp.bean.WorkDetailBean;
import com.oblania.lzEducationApp.bean.WorkListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将json串转化为JavaBean，并封装接口.
 */
public class JsonUtils {
    /**
     * Returns a three-slot array. Slot 0 holds either a List of cls beans or, when data is a plain
     * value, the raw data text; slots 1 and 2 hold the code and msg strings. It throws if the
     * input is not a JSON object, if code, data or msg is missing, or if a list element is not an
     * object.
     */
    public static <T> Object[] getJsonList(String jsonString, Class<T> cls) throws Exception {
        JSONObject obj = new JSONObject(jsonString);
        // getString throws JSONException when a key is missing, so these three reads already
        // require "data" to exist by the time has("data") is tested below.
        String code = obj.getString("code");
        // The text of data is kept so the object branch can parse it again and the plain-value
        // branch can return it unchanged.
        String data = obj.getString("data");
        String msg = obj.getString("msg");
        List<T> list = new ArrayList<T>();
        if (obj.has("data")) {
            // The branch is chosen by the class org.json used for the value. Example:
            // {"code":"1","data":[{"id":1},{"id":2}],"msg":"ok"} takes this path and gives a list
            // of two beans.
            if (obj.get("data").getClass() == JSONArray.class) {
                Gson gson = new Gson();
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    // Each element is written back to text and parsed by Gson, so every element
                    // must be a JSON object; a number or string element makes getJSONObject throw.
                    T t = gson.fromJson(array.getJSONObject(i).toString(), cls);
                    list.add(t);
                }
            } else if (obj.get("data").getClass() == JSONObject.class) {
                // Handles a paged wrapper: {"data":{"data":[{"id":1}],"total":3}} gives a list of
                // the inner items, and the wrapper's other fields such as total are dropped.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("data")) {
                    // If the inner "data" exists but is not an array, nothing is added, and slot 0
                    // comes back as an empty list.
                    if (jsonObject.get("data").getClass() == JSONArray.class) {
                        Gson gson = new Gson();
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            T t = gson.fromJson(array.getJSONObject(i).toString(), cls);
                            list.add(t);
                        }
                    }
                } else {
                    // An object with no inner "data" is read as a single bean, so
                    // {"data":{"id":5}} gives a one-item list.
                    Gson gson = new Gson();
                    T t = gson.fromJson(data, cls);
                    list.add(t);
                }
            } else {
                // Strings, numbers, booleans and null end up here. Slot 0 is then a String rather
                // than a List, so callers must check its type before casting.
                return new Object[]{data, code, msg};
            }
        }
        // An empty JSON array in data reaches this line with an empty list.
        return new Object[]{list, code, msg};
    }

    /**
     * 返回列表数据源
     */
    public static <T> List<T> getJsonData1(String jsonString, Class<T> cls) throws Exception {
        // The whole input must be a bare JSON array of objects, not a code/data/msg envelope; an
        // empty array gives an empty list.
        JSONArray jsonArray = new JSONArray(jsonString);
        List<T> userInfoObj = new ArrayList<T>();
        Gson gson = new Gson();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element goes through text again before Gson reads it, so a non-object element
            // makes getJSONObject throw before anything is returned.
            T t = gson.fromJson(jsonArray.getJSONObject(i).toString(), cls);
            userInfoObj.add(t);
        }
        return userInfoObj;
    }


    /***
     * 返回任意实体
     */
    public static <T> Object getAllJsonData(String jsonString, Class<T> cls) throws Exception {
        T t;
        Gson gson = new Gson();
        // The whole string is read straight into cls with no envelope handling. The result comes
        // back typed as Object, so the caller casts it.
        t = gson.fromJson(jsonString, cls);
        return t;
    }

    /***
     * 返回Result 实体
     */
    public static <T> Object getJsonData(String jsonString, Class<Result<T>> cls) throws Exception {
        Result<T> t;
        Gson gson = new Gson();
        // One Gson pass over the whole string into the given Result class; the return type is
        // Object, so the caller casts it back to Result.
        t = gson.fromJson(jsonString, cls);
        return t;
    }

    /**
     * 登录
     */
    public static void userLogin(Context context, String nameStr, String pwdStr, final int msgWhat, SyncHttp.IProgressCallback iProgressCallback, final Handler handler) {
        // Only username and password go into the form. The target is /main/loginDoctor, unlike the
        // /Index paths used by the other account calls, and UserBean is named as the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", nameStr);
        map.put("password", pwdStr);
        SyncHttp.httpPost(context, Configs.HOST + "/main/loginDoctor", map, UserBean.class, msgWhat, handler);
    }

    /**
     * 手机登录
     */
    public static void phoneLogin(Context context, String phone, String password, String device_id, final int msgWhat, final MyHandler handler) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("password", password);
        // device_id is added only when TextUtil.isValidate accepts it, so a login without a device
        // id leaves the key out instead of sending it.
        if (TextUtil.isValidate(device_id)) {
            map.put("device_id", device_id);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Index/phoneLogin", map, UserBean.class, msgWhat, handler);
    }

    /**
     * 版本更新
     */
    public static void updateApp(Context context, final int msgWhat, final Handler handler) {
        // The map stays empty, so this POST carries no form fields; VersionBean is the bean class
        // passed on.
        Map<String, String> map = new HashMap<String, String>();
        SyncHttp.httpPost(context, Configs.HOST + "/Index/updateApp", map, VersionBean.class, msgWhat, handler);
    }

    /**
     * 发送验证码 *
     */
    public static void sendPhoneCode(Context context, String phone, String type, final int msgWhat, final MyHandler handler) {
        // Both phone and type are put without checks; any restriction on type is left to the
        // endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("type", type);
        SyncHttp.httpPost(context, Configs.HOST + "/Index/sendPhoneCode", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 注册
     */
    public static void reg(Context context, String phone, String code, String password, String device_id, final int msgWhat, final MyHandler handler) {
        // Unlike phoneLogin, device_id is put unconditionally here, so a null device_id goes into
        // the HashMap as a null value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", password);
        map.put("device_id", device_id);
        SyncHttp.httpPost(context, Configs.HOST + "/Index/reg", map,
                UserBean.class, msgWhat, handler);
    }

    /**
     * 忘记密码
     */
    public static void forgetPassword(Context context, String phone, String code, String password, String device_id, final int msgWhat, final MyHandler handler) {
        // Only phone, code and password go into the map; UserBean is named as the bean class, as
        // for login and registration.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", password);
        SyncHttp.httpPost(context, Configs.HOST + "/Index/forgetPassword", map,
                UserBean.class, msgWhat, handler);
    }

    /**
     * 获取基本信息 *
     */
    public static void getSetting(Context context, String field, final int msgWhat, final MyHandler handler) {
        Map<String, String> map = new HashMap<String, String>();
        // The single field argument is sent under the plural key "fields".
        map.put("fields", field);
        SyncHttp.httpPost(context, Configs.HOST + "/Index/getSetting", map,
                SetBean.class, msgWhat, handler);
    }

    /**
     * 创建群 *
     */
    public static void addGroup(Context mContext, String token, String name, String address, String school, String type, String stage, String identity, String job, final int msgWhat, final MyHandler handler) {
        // Only stage and identity go through TextUtil.isValidate. Name, address, school, type and
        // job are put as given, even when null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("name", name);
        map.put("address", address);
        map.put("school", school);
        map.put("type", type);
        if (TextUtil.isValidate(stage)) {
            map.put("stage", stage);
        }
        if (TextUtil.isValidate(identity)) {
            map.put("identity", identity);
        }
        map.put("job", job);
        SyncHttp.httpPost(mContext, Configs.HOST + "/Group/addGroup", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 搜索群  *
     */
    public static void searchGroup(Context mContext, String token, String group_no, final int msgWhat, final MyHandler handler) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        // A lookup by group_no only; GroupListBean is passed as the bean class.
        map.put("group_no", group_no);
        SyncHttp.httpPost(mContext, Configs.HOST + "/Group/searchGroup", map,
                GroupListBean.class, msgWhat, handler);
    }

    /**
     * 我的圈子   *
     */
    public static void groupList(Context mContext, String token, String type, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // p is an int turned into its decimal text by concatenation, so p = 2 sends "2"; perpage
        // is already a String and is sent as is.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        if (TextUtil.isValidate(type)) {
            map.put("type", type);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(mContext, Configs.HOST + "/Group/groupList", map,
                HomeGroupListBean.class, msgWhat, handler);
    }

    /**
     * 我的圈子   *
     */
    public static void groupList(Context mContext, String token, String type, String name, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Same endpoint and bean as the shorter overload, plus an optional name filter; both
        // overloads leave type out when TextUtil.isValidate rejects it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        if (TextUtil.isValidate(type)) {
            map.put("type", type);
        }
        if (TextUtil.isValidate(name)) {
            map.put("name", name);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(mContext, Configs.HOST + "/Group/groupList", map,
                HomeGroupListBean.class, msgWhat, handler);
    }

    /**
     * 群员列表   *
     */
    public static void groupUserList(Context mContext, String token, String gid, String nickname, String include_manager, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // nickname and include_manager are optional filters. gid and the paging pair are always
        // sent, and the bean class is GroupMemberListBean.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        if (TextUtil.isValidate(nickname)) {
            map.put("nickname", nickname);
        }
        if (TextUtil.isValidate(include_manager)) {
            map.put("include_manager", include_manager);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(mContext, Configs.HOST + "/Group/groupUserList", map,
                GroupMemberListBean.class, msgWhat, handler);
    }

    /**
     * 搜索用户
     */
    public static void searchUser(Context mContext, String token, String user_no, final int msgWhat, final MyHandler handler) {
        // The search key is user_no; this is one of two calls that name OtherUserBean, the other
        // being getOtherUserInfo.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("user_no", user_no);
        SyncHttp.httpPost(mContext, Configs.HOST + "/Msg/searchUser", map,
                OtherUserBean.class, msgWhat, handler);
    }

    /**
     * 申请添加好友
     */
    public static void applyAddFriend(Context mContext, String token, String fid, String remark, final int msgWhat, final MyHandler handler) {
        // remark is optional and left out when TextUtil.isValidate rejects it; fid is always put.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("fid", fid);
        if (TextUtil.isValidate(remark)) {
            map.put("remark", remark);
        }
        SyncHttp.httpPost(mContext, Configs.HOST + "/Msg/applyAddFriend", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 通知列表
     */
    public static void groupNoticeList(Context mContext, String token, String gid, final int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Paged by p and perpage within one gid. Marking p final has no effect on the map, because
        // it is only read once.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(mContext, Configs.HOST + "/Group/groupNoticeList", map,
                GroupNoticeListBean.class, msgWhat, handler);
    }

    /**
     * 通知详情
     */
    public static void groupNoticeDetail(Context context, String token, String id, final int msgWhat, final MyHandler handler) {
        // A single notice is fetched by id with no gid; GroupNoticeDetailBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupNoticeDetail", map, GroupNoticeDetailBean.class, msgWhat, handler);
    }

    /**
     * 作业列表 *
     */
    public static void workList(Context context, String token, String gid,final int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Same paging shape as groupNoticeList, but aimed at /Group/workList with WorkListBean.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/workList", map, WorkListBean.class, msgWhat, handler);
    }

    /**
     * 作业详情 *
     */
    public static void workDetail(Context context, String token, String id, final int msgWhat, final MyHandler handler) {
        // A single assignment is fetched by id; WorkDetailBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/workDetail", map, WorkDetailBean.class, msgWhat, handler);
    }

    /***
     * 上传文件配置参数
     */
    public static void getOssConfig(Context context, String token, final int msgWhat, final MyHandler handler) {
        // Only the token is posted; FileOsBean is the bean class for the upload settings this
        // endpoint returns.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        SyncHttp.httpPost(context, Configs.HOST + "/User/getOssConfig", map, FileOsBean.class, msgWhat, handler);
    }

    /**
     * 发布作业 *
     */
    public static void addWork(Context context, String token, String gids, String subject, String content, String imgs, String files, String videos, final int msgWhat, final MyHandler handler) {
        // The attachment fields imgs, files and videos are each sent only when TextUtil.isValidate
        // passes, so a text-only post carries just token, gids, subject and content.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gids", gids);
        map.put("subject", subject);
        map.put("content", content);
        if (TextUtil.isValidate(imgs)) {
            map.put("imgs", imgs);
        }
        if (TextUtil.isValidate(files)) {
            map.put("files", files);
        }
        if (TextUtil.isValidate(videos)) {
            map.put("videos", videos);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/addWork", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 问题列表  *
     */
    public static void questionList(Context context, String token, String gid,final int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Paged by gid, p and perpage; the bean class name is spelled QuestionLisBean as declared.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/questionList", map, QuestionLisBean.class, msgWhat, handler);
    }

    /**
     * 问题详情
     */
    public static void questionDetail(Context context, String token, String id, final int msgWhat, final MyHandler handler) {
        // One question is fetched by id; QuestionDetailsBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/questionDetail", map, QuestionDetailsBean.class, msgWhat, handler);
    }

    /**
     * 回复问题
     */
    public static void answerQuestion(Context context, String token, String id, String answer, final int msgWhat, final MyHandler handler) {
        // id and answer are both put unconditionally; the reply is declared as BaseBean.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("answer", answer);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/answerQuestion", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 修改用户信息
     */
    public static void updateUser(Context context, String token, String nickname, String avatar, String school, String class_name, String student_no, String sex, final int msgWhat, final MyHandler handler) {
        // Every profile field is optional, so a call with only a token posts just the token. The
        // endpoint sits under /Msg rather than /User.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        if (TextUtil.isValidate(nickname)) {
            map.put("nickname", nickname);
        }
        if (TextUtil.isValidate(avatar)) {
            map.put("avatar", avatar);
        }
        if (TextUtil.isValidate(school)) {
            map.put("school", school);
        }
        if (TextUtil.isValidate(class_name)) {
            map.put("class_name", class_name);
        }
        if (TextUtil.isValidate(student_no)) {
            map.put("student_no", student_no);
        }
        if (TextUtil.isValidate(sex)) {
            map.put("sex", sex);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/updateUserInfo", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加孩子
     */
    public static void addChild(Context context, String token, String child_id,String name,String avatar,String sex,String birthday,String relation, final int msgWhat, final MyHandler handler) {
        // All seven fields are put without checks, so null values go into the HashMap as nulls.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("child_id", child_id);
        map.put("name", name);
        map.put("avatar", avatar);
        map.put("sex", sex);
        map.put("birthday", birthday);
        map.put("relation", relation);
        SyncHttp.httpPost(context, Configs.HOST + "/User/addChild", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 意见反馈
     */
    public static void feedback(Context context, String token, String title, String content,String linkman,String phone, final int msgWhat, final MyHandler handler) {
        // title, content, linkman and phone are all sent as given, with no optional fields.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("title", title);
        map.put("content", content);
        map.put("linkman", linkman);
        map.put("phone", phone);
        SyncHttp.httpPost(context, Configs.HOST + "/User/feedback", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 孩子列表
     */
    public static void childList(Context context, String token, final int msgWhat, final MyHandler handler) {
        // Only the token is sent; ChildListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        SyncHttp.httpPost(context, Configs.HOST + "/User/childList", map,
                ChildListBean.class, msgWhat, handler);
    }

    /**
     * 我的评论列表
     */
    public static void myCommentList(Context context, String token, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Paged by p and perpage with no gid, so the list is scoped by the token alone.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/User/myCommentList", map,
                MyCommentListBean.class, msgWhat, handler);
    }
    /**
     * 光荣榜列表
     */
    public static void honorRollList(Context context, String token, String gid, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Paged within one gid; HonorRollListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/honorRollList", map,
                HonorRollListBean.class, msgWhat, handler);
    }

    /**
     * 光荣榜详情
     */
    public static void honorRollDetail(Context context, String token, String id, String type, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // id, type and the paging pair are all required here; HonorRollDetailBean is the bean
        // class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("type", type);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/honorRollDetail", map, HonorRollDetailBean.class, msgWhat, handler);
    }

    /**
     * 修改群
     */
    public static void editGroup(Context context, String token, String gid, String name, String avatar, final int msgWhat, final MyHandler handler) {
        // name and avatar are optional. /Group/editGroup is also used by editGroupForSilent and
        // editGroupForCheckType, and each of the three sends a different set of fields.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        if (TextUtil.isValidate(name)) {
            map.put("name", name);
        }
        if (TextUtil.isValidate(avatar)) {
            map.put("avatar", avatar);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editGroup", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 好友列表
     */
    public static void friendList(Context context, String token, String gid, String nickname, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Unlike most group calls, gid is optional here, as is nickname; only the token and the
        // paging pair are always sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        if (TextUtil.isValidate(gid)) {
            map.put("gid", gid);
        }
        if (TextUtil.isValidate(nickname)) {
            map.put("nickname", nickname);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/friendList", map, FriendListBean.class, msgWhat, handler);
    }

    /**
     * 我的用户信息
     */
    public static void getUserInfo(Context context, String token, String uid, final int msgWhat, final MyHandler handler) {
        // Same endpoint and fields as getOtherUserInfo; only the bean class differs, UserBean here
        // and OtherUserBean there.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/getUserInfo", map, UserBean.class, msgWhat, handler);
    }

    /**
     * 其他用户信息
     */
    public static void getOtherUserInfo(Context context, String token, String uid, final int msgWhat, final MyHandler handler) {
        // Posts the same token and uid to /Msg/getUserInfo but names OtherUserBean, so the same
        // reply is read into a different bean.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/getUserInfo", map, OtherUserBean.class, msgWhat, handler);
    }

    /**
     * 亲友团列表
     */
    public static void teamList(Context context, String token, String gid, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Paged within one gid; GroupTeamListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/teamList", map, GroupTeamListBean.class, msgWhat, handler);
    }

    /**
     * 群内孩子列表
     */
    public static void groupStudentList(Context context, String token, String gid,  String nickname,String sort,String identity, String child, int p, String perpage, final int msgWhat, final MyHandler handler) {
        // nickname, sort, identity and child are optional filters; gid and paging are always sent.
        // noTeamUserList uses the same bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        if (TextUtil.isValidate(nickname)) {
            map.put("nickname", nickname);
        }
        if (TextUtil.isValidate(sort)) {
            map.put("sort", sort);
        }
        if (TextUtil.isValidate(identity)) {
            map.put("identity", identity);
        }
        if (TextUtil.isValidate(child)) {
            map.put("child", child);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupStudentList", map, GroupStudentListBean.class, msgWhat, handler);
    }

    /**
     * 评价模板列表
     */
    public static void tplList(Context context, String token, String gid, String type,String module_id, final int msgWhat, final MyHandler handler) {
        // gid and type are required, and module_id is added only when TextUtil.isValidate accepts
        // it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("type", type);
        if (TextUtil.isValidate(module_id)) {
            map.put("module_id", module_id);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/tplList", map,
                TplListBean.class, msgWhat, handler);
    }

    /**
     * 添加评价模板
     */
    public static void addTpl(Context context, String token,String gid,String name,String icon,String score,String type,String module_id,String use_type, final int msgWhat, final MyHandler handler) {
        // All eight fields, module_id and use_type included, are put without checks, unlike
        // tplList, where module_id is optional.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("name", name);
        map.put("icon", icon);
        map.put("score", score);
        map.put("type", type);
        map.put("module_id", module_id);
        map.put("use_type", use_type);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/addTpl", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除评价模板
     */
    public static void delTpl(Context context, String token, String gid, String ids, final int msgWhat, final MyHandler handler) {
        // ids is passed as one string, so any joining of several ids happens before this call.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("ids", ids);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/delTpl", map,
                BaseBean.class, msgWhat, handler);
    }

    /**
     * 编辑评价模版
     */
    public static void editTpl(Context context, String token, String id, String name, String icon, String score, String type, String module_id, String use_type, final int msgWhat, final MyHandler handler){
        // icon is the only field gated by TextUtil.isValidate. The other template fields are
        // always put, and the template is addressed by id rather than gid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("name", name);
        if(TextUtil.isValidate(icon)){
            map.put("icon", icon);
        }
        map.put("score", score);
        map.put("type", type);
        map.put("module_id", module_id);
        map.put("use_type", use_type);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editTpl", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加亲友团
     */
    public static void addTeam(Context context, String token,String gid,String name,String avatar,String uids, final int msgWhat, final MyHandler handler){
        // name, avatar and the uids string are all put unconditionally.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("name", name);
        map.put("avatar", avatar);
        map.put("uids", uids);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/addTeam", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 检查加入圈子
     */
    public static void checkInGroup(Context context, String token, String gid, final int msgWhat, final MyHandler handler){
        // Posts token and gid; CheckInGroupBean is the bean class.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/checkInGroup", map, CheckInGroupBean.class, msgWhat, handler);
    }

    /**
     * 转让圈子
     */
    public static void transferGroup(Context context, String token, String gid, String uid, final int msgWhat, final MyHandler handler){
        // uid is the member named by the call; BaseBean is the bean class.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/transferGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 解散圈子
     */
    public static void dismissGroup(Context context, String token, String gid, String code, final int msgWhat, final MyHandler handler){
        // code is sent with gid and the token; BaseBean is the bean class.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("code", code);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/dismissGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 群详情
     */
    public static void groupDetail(Context context, String token, String gid, final int msgWhat, final MyHandler handler){
        // Posts token and gid; GroupDetailsBean is the bean class.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupDetail", map, GroupDetailsBean.class, msgWhat, handler);
    }

    /**
     * 群光荣榜列表
     */
    public static void groupHonorList(Context context, String token, String gid, final int msgWhat, final MyHandler handler){
        // Sends no paging fields, unlike honorRollList, and names GroupHonorListBean.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupHonorList", map, GroupHonorListBean.class, msgWhat, handler);
    }

    /**
     * 编辑群(开关)
     */
    public static void editGroupForSilent(Context context, String token, String gid, String is_silent, final int msgWhat, final MyHandler handler){
        // Shares /Group/editGroup with editGroup but posts only is_silent beside token and gid.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("is_silent", is_silent);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 编辑群(验证设置)
     */
    public static void editGroupForCheckType(Context context, String token, String gid, String check_type,String question,String answer, final int msgWhat, final MyHandler handler){
        // Also posts to /Group/editGroup. question and answer are optional; check_type is always
        // put.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("check_type", check_type);
        if(TextUtil.isValidate(question)){
            map.put("question", question);
        }
        if(TextUtil.isValidate(answer)){
            map.put("answer", answer);
        }
        map.put("check_type", check_type);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 退出群
     */
    public static void quitGroup(Context context, String token, String gid, final int msgWhat, final MyHandler handler){
        // Posts token and gid; BaseBean is the bean class.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("gid", gid);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/quitGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 考试列表
     */
    public static void examList(Context context, String token, String gid, int p, String perpage, final int msgWhat, final MyHandler handler){
        // Paged within one gid; ExamListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/examList", map, ExamListBean.class, msgWhat, handler);
    }

    /**
     * 成绩列表
     */
    public static void gradeList(Context context, String token,String uid, String start_time, String end_time, int p, String perpage, final int msgWhat, final MyHandler handler){
        // uid, start_time and end_time are optional and there is no gid, so an unfiltered call
        // sends only the token and paging.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        if (TextUtil.isValidate(start_time)) {
            map.put("start_time", start_time);
        }
        if (TextUtil.isValidate(end_time)) {
            map.put("end_time", end_time);
        }
        if(TextUtil.isValidate(uid)){
            map.put("uid", uid);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/User/gradeList", map, GradeListBean.class, msgWhat, handler);
    }

    /**
     * 清空积分
     */
    public static void resetScore(Context context, String token,String gid,String uids,String team_ids, final int msgWhat, final MyHandler handler){
        // uids and team_ids are each optional, so a call can name members, teams, both or neither
        // beside gid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        if(TextUtil.isValidate(uids)){
            map.put("uids", uids);
        }
        if(TextUtil.isValidate(team_ids)){
            map.put("team_ids", team_ids);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/resetScore", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 消息列表
     */
    public static void getMsgList(Context context, String token,String type,int p, String perpage, final int msgWhat, final MyHandler handler){
        // type is an optional filter; when it is left out only the token and paging are posted.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        if (TextUtil.isValidate(type)) {
            map.put("type", type);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/getMsgList", map, MsgListBean.class, msgWhat, handler);
    }

    /**
     * 处理好友请求
     */
    public static void agreeAddFriend(Context context, String token,String msg_id,String agree, final int msgWhat, final MyHandler handler){
        // msg_id and agree are both sent as strings, with agree passed through unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("msg_id", msg_id);
        map.put("agree", agree);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/agreeAddFriend", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除好友
     */
    public static void delFriend(Context context, String token, String uid, final int msgWhat, final MyHandler handler){
        // The friend is named by uid; BaseBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/delFriend", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 申请加入圈子
     */
    public static void applyJoinGroup(Context context, String token, String gid, String identity,String job,String remark,String answer, final int msgWhat, final MyHandler handler){
        // identity and job are always put, while remark and answer are added only when
        // TextUtil.isValidate accepts them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("identity", identity);
        map.put("job", job);
        if(TextUtil.isValidate(remark)) {
            map.put("remark", remark);
        }
        if(TextUtil.isValidate(answer)){
            map.put("answer", answer);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/applyJoinGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 未读消息数量
     */
    public static void unreadMsgCount(Context context, String token, final int msgWhat, final MyHandler handler){
        // Only the token is sent; MsgNumBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/unreadMsgCount", map, MsgNumBean.class, msgWhat, handler);
    }

    /**
     * 修改备注
     */
    public static void updateFriend(Context context, String token,String uid,String remark, final int msgWhat, final MyHandler handler){
        // remark is put unconditionally, unlike in applyAddFriend, so a null or empty remark is
        // still posted.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        map.put("remark", remark);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/updateFriend", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加问题
     */
    public static void addQuestion(Context context, String token,String gid,String obj_ids,String title,String content,String deadline, final int msgWhat, final MyHandler handler){
        // obj_ids, title, content and deadline are all required and sent as given.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("obj_ids", obj_ids);
        map.put("title", title);
        map.put("content", content);
        map.put("deadline", deadline);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/addQuestion", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 编辑圈子成员资料
     */
    public static void editGroupUser(Context context, String token,String gid,String uid,String honor,String identity,String job,String nickname, final int msgWhat, final MyHandler handler){
        // honor, identity, job and nickname are optional, so only the fields that pass
        // TextUtil.isValidate are sent beside gid and uid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("uid", uid);
        if(TextUtil.isValidate(honor)){
            map.put("honor", honor);
        }
        if(TextUtil.isValidate(identity)){
            map.put("identity", identity);
        }
        if(TextUtil.isValidate(job)){
            map.put("job", job);
        }
        if(TextUtil.isValidate(nickname)){
            map.put("nickname", nickname);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editGroupUser", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 编辑圈子成员资料(含头像)
     */
    public static void editGroupUser(Context context, String token,String gid,String uid,String honor,String identity,String job,String nickname,String avatar, final int msgWhat, final MyHandler handler){
        // Same as the shorter overload, plus an optional avatar checked the same way.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("uid", uid);
        if(TextUtil.isValidate(honor)){
            map.put("honor", honor);
        }
        if(TextUtil.isValidate(identity)){
            map.put("identity", identity);
        }
        if(TextUtil.isValidate(job)){
            map.put("job", job);
        }
        if(TextUtil.isValidate(nickname)){
            map.put("nickname", nickname);
        }
        if(TextUtil.isValidate(avatar)){
            map.put("avatar", avatar);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editGroupUser", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 评价日志
     */
    public static void commentLog(Context context, String token, String gid,String uid,String type,String module_id,String tpl_id,String time,String start_time,String end_time,String count,int p,String perpage, final int msgWhat, final MyHandler handler){
        // Only the token and paging are always sent; gid, uid, type, module_id, tpl_id, time,
        // start_time, end_time and count are each added only when TextUtil.isValidate passes.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        if(TextUtil.isValidate(gid)){
            map.put("gid", gid);
        }
        if(TextUtil.isValidate(uid)){
            map.put("uid", uid);
        }
        if(TextUtil.isValidate(type)){
            map.put("type", type);
        }
        if(TextUtil.isValidate(module_id)){
            map.put("module_id", module_id);
        }
        if(TextUtil.isValidate(tpl_id)){
            map.put("tpl_id", tpl_id);
        }
        if (TextUtil.isValidate(time)) {
            map.put("time", time);
        }
        if (TextUtil.isValidate(start_time)) {
            map.put("start_time", start_time);
        }
        if(TextUtil.isValidate(end_time)){
            map.put("end_time", end_time);
        }
        if(TextUtil.isValidate(count)){
            map.put("count", count);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/commentLog", map, CommentLogBean.class, msgWhat, handler);
    }

    /**
     * 个人评价
     */
    public static void commentGroupUser(Context context, String token,String gid,String uids,String tpl_id,String imgs,String content, final int msgWhat, final MyHandler handler){
        // gid and uids are required, while tpl_id, imgs and content are optional.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("uids", uids);
        if(TextUtil.isValidate(tpl_id)){
            map.put("tpl_id", tpl_id);
        }
        if(TextUtil.isValidate(imgs)){
            map.put("imgs", imgs);
        }
        if(TextUtil.isValidate(content)){
            map.put("content", content);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/commentGroupUser", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 团体评价
     */
    public static void commentTeam(Context context, String token,String gid,String team_ids,String uids,String tpl_id,String imgs,String content, final int msgWhat, final MyHandler handler){
        // team_ids is required and uids is optional here, the reverse of commentGroupUser, where
        // uids is required.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("team_ids", team_ids);
        if(TextUtil.isValidate(uids)){
            map.put("uids", uids);
        }
        if(TextUtil.isValidate(tpl_id)){
            map.put("tpl_id", tpl_id);
        }
        if(TextUtil.isValidate(imgs)){
            map.put("imgs", imgs);
        }
        if(TextUtil.isValidate(content)){
            map.put("content", content);
        }
        SyncHttp.httpPost(context, Configs.HOST + "/Group/commentTeam", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 邀请加入圈子
     */
    public static void inviteJoinGroup(Context context, String token,String uids,String gid,String identity,String job, final int msgWhat, final MyHandler handler){
        // The parameters list uids before gid, but the map is keyed, so that order does not
        // matter.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("uids", uids);
        map.put("identity", identity);
        map.put("job", job);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/inviteJoinGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加通知
     */
    public static void addGroupNotice(Context context, String token,String gid,String title,String content, final int msgWhat, final MyHandler handler){
        // title and content are sent as given, with no optional fields.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("title", title);
        map.put("content", content);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/addGroupNotice", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 版块列表
     */
    public static void moduleList(Context context, String token,String gid,String type, final int msgWhat, final MyHandler handler){
        // gid and type are required; ModuleListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("type", type);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/moduleList", map, ModuleListBean.class, msgWhat, handler);
    }

    /**
     * 群内孩子列表(无亲友团)
     */
    public static void noTeamUserList(Context context, String token, String gid, String nickname, String identity,int p, String perpage, final int msgWhat, final MyHandler handler) {
        // Reuses GroupStudentListBean for its reply; nickname and identity are its only optional
        // filters.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        if (TextUtil.isValidate(nickname)) {
            map.put("nickname", nickname);
        }
        if (TextUtil.isValidate(identity)) {
            map.put("identity", identity);
        }
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/noTeamUserList", map, GroupStudentListBean.class, msgWhat, handler);
    }

    /**
     * 添加版块
     */
    public static void addModule(Context context, String token, String gid, String type, String name, final int msgWhat, final MyHandler handler) {
        // Declares ModuleListBean as the bean class, the same one moduleList uses, rather than
        // BaseBean.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("type", type);
        map.put("name", name);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/addModule", map, ModuleListBean.class, msgWhat, handler);
    }

    /**
     * 删除群成员
     */
    public static void outGroup(Context context, String token, String gid, String uid, final int msgWhat, final MyHandler handler) {
        // The member is named by gid and uid; BaseBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/outGroup", map,BaseBean.class, msgWhat, handler);
    }

    /**
     * 编辑亲友团
     */
    public static void editTeam(Context context, String token, String id, String name, String avatar, final int msgWhat, final MyHandler handler) {
        // name and avatar are put unconditionally, unlike editGroup, where both are optional.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("name", name);
        map.put("avatar", avatar);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editTeam", map,BaseBean.class, msgWhat, handler);
    }

    /**
     * 关联账号列表
     */
    public static void relatedAccountList(Context context, String token, final int msgWhat, final MyHandler handler) {
        // Only the token is sent; AccountListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        SyncHttp.httpPost(context, Configs.HOST + "/User/relatedAccountList", map, AccountListBean.class, msgWhat, handler);
    }

    /**
     * 添加被关联账号
     */
    public static void addRelatedAccount(Context context, String token, String phone, String password, final int msgWhat, final MyHandler handler) {
        // Sends the account's phone and password and names AccountListBean, the same bean class as
        // relatedAccountList.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("phone", phone);
        map.put("password", password);
        SyncHttp.httpPost(context, Configs.HOST + "/User/addRelatedAccount", map, AccountListBean.class, msgWhat, handler);
    }

    /**
     * 切换关联账号
     */
    public static void switchRelatedAccount(Context context, String token, String uid,String device_id, final int msgWhat, final MyHandler handler) {
        // Names UserBean, the same bean class as the login calls; device_id is always put here,
        // unlike in phoneLogin.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        map.put("device_id", device_id);
        SyncHttp.httpPost(context, Configs.HOST + "/User/switchRelatedAccount", map,UserBean.class, msgWhat, handler);
    }

    /**
     * 删除关联账号
     */
    public static void delRelatedAccount(Context context, String token, String uid, final int msgWhat, final MyHandler handler) {
        // The account is named by uid; BaseBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/User/delRelatedAccount", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 处理入群请求
     */
    public static void agreeJoinGroup(Context context, String token,String msg_id,String agree, final int msgWhat, final MyHandler handler){
        // Uses the same three keys as agreeAddFriend and childAgreeBind; only the endpoint
        // differs.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("msg_id", msg_id);
        map.put("agree", agree);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/agreeJoinGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 处理绑定请求
     */
    public static void childAgreeBind(Context context, String token,String msg_id,String agree, final int msgWhat, final MyHandler handler){
        // Posts to /User/childAgreeBind with msg_id and agree; BaseBean is the bean class.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("msg_id", msg_id);
        map.put("agree", agree);
        SyncHttp.httpPost(context, Configs.HOST + "/User/childAgreeBind", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 亲友团成员
     */
    public static void teamUserList(Context context, String token, String id,final int p, String perpage, final int msgWhat, final MyHandler handler) {
        // The team is named by id rather than gid, with paging; TeamUserListBean is the bean
        // class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/teamUserList", map, TeamUserListBean.class, msgWhat, handler);
    }

    /**
     * 编辑团队成员*
     */
    public static void editTeamUser(Context context, String token, String id, String uids, final int msgWhat, final MyHandler handler) {
        // uids is one string, sent with the team id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("uids", uids);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/editTeamUser", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除亲友团
     */
    public static void delTeam(Context context, String token, String id, final int msgWhat, final MyHandler handler) {
        // The team is named by id; BaseBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/delTeam", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除评价
     */
    public static void delComment(Context context, String token, String id,String code, final int msgWhat, final MyHandler handler) {
        // code is sent together with the comment id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("code", code);
        SyncHttp.httpPost(context, Configs.HOST + "/User/delComment", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 群员详细信息
     */
    public static void groupUserInfo(Context context, String token, String gid,String uid, final int msgWhat, final MyHandler handler) {
        // Needs both gid and uid; GroupUserInfoBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupUserInfo", map, GroupUserInfoBean.class, msgWhat, handler);
    }

    /**
     * 默认身份列表
     */
    public static void groupDefaultIdentityList(Context context, String token, String group_type,final int msgWhat, final MyHandler handler) {
        // Keyed by group_type; IdentityListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("group_type", group_type);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupDefaultIdentityList", map, IdentityListBean.class, msgWhat, handler);
    }

    /**
     * 默认职务列表
     */
    public static void groupDefaultJobList(Context context, String token, String group_type,String identity, final int msgWhat, final MyHandler handler) {
        // Takes group_type and identity, both required; JobListBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("group_type", group_type);
        map.put("identity", identity);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupDefaultJobList", map, JobListBean.class, msgWhat, handler);
    }

    /**
     * 导入评价
     */
    public static void importTpl(Context context, String token, String gid,String tpl_ids,String way, final int msgWhat, final MyHandler handler) {
        // tpl_ids and way are sent as given together with gid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("tpl_ids", tpl_ids);
        map.put("way", way);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/importTpl", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除孩子
     */
    public static void delChild(Context context, String token, String child_id,final int msgWhat, final MyHandler handler) {
        // The child is named by child_id; BaseBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("child_id", child_id);
        SyncHttp.httpPost(context, Configs.HOST + "/User/delChild", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 确认登录
     */
    public static void confirmLogin(Context context, String token, String sid,final int msgWhat, final MyHandler handler) {
        // Posts under the /Pc path with sid and the token.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("sid", sid);
        SyncHttp.httpPost(context, Configs.HOST + "/Pc/confirmLogin", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除消息
     */
    public static void delMsg(Context context, String token, String id,final int msgWhat, final MyHandler handler) {
        // The message is named by id; BaseBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        SyncHttp.httpPost(context, Configs.HOST + "/Msg/delMsg", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 未读数量接口
     */
    public static void noReadCount(Context context, String gid,String token,final int msgWhat, final MyHandler handler) {
        // The parameters take gid before token, unlike the other methods; the map keys are what
        // get sent.
        Map<String, String> map = new HashMap<String, String>();
        map.put("gid", gid);
        map.put("token", token);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/noReadCount", map, NoReadCountBean.class, msgWhat, handler);
    }

    /**
     * 通知阅读人员列表
     */
    public static void groupNoticeReadUserList(Context context, String token,String id,String is_read,int p,String perpage,final int msgWhat, final MyHandler handler) {
        // is_read is always put, together with id and the paging pair; NoticeReadUserListBean is
        // the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("id", id);
        map.put("is_read", is_read);
        map.put("p", p + "");
        map.put("perpage", perpage);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/groupNoticeReadUserList", map, NoticeReadUserListBean.class, msgWhat, handler);
    }

    /**
     * 举报
     */
    public static void reportGroup(Context context, String token,String gid,String content,final int msgWhat, final MyHandler handler) {
        // content is sent as given with gid; BaseBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("content", content);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/reportGroup", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除版块
     */
    public static void delmodule(Context context, String token, String gid, String ids ,final int msgWhat, final MyHandler handler) {
        // The path segment is the lowercase "delmodule" exactly as written, and ids is one string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("gid", gid);
        map.put("ids", ids);
        SyncHttp.httpPost(context, Configs.HOST + "/Group/delmodule", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 统计图形
     */
    public static void statisticsChart2(Context context, String token,String uid, final int msgWhat, final MyHandler handler) {
        // The user is named by uid; StatisticsChartBean is the bean class.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("uid", uid);
        SyncHttp.httpPost(context, Configs.HOST + "/User/statisticsChart2", map, StatisticsChartBean.class, msgWhat, handler);
    }

    /**
     * 修改登录密码
     */
    public static void modifyPwd(Context context, String token,String old_pwd,String new_pwd, final int msgWhat, final MyHandler handler) {
        // old_pwd and new_pwd are both put unconditionally with the token.
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("old_pwd", old_pwd);
        map.put("new_pwd", new_pwd);
        SyncHttp.httpPost(context, Configs.HOST + "/User/modifyPwd", map, BaseBean.class, msgWhat, handler);
    }
}
