/*
 * Gathers the app's shared constants in one static class: network base addresses, role-name
 * strings, event name strings, platform permission names, on-device storage directories and
 * integer request codes. The base addresses are worked out once at class initialization from an
 * optional system property, and the storage directories are built from the external storage
 * directory at the same moment. Nothing here changes after loading, and every member is public
 * static final.
 */
package com.oblania.lzEducationApp.bean;

import android.os.Environment;

public class Configs {

    /**
     * HOST is the API base that request paths are appended to. HOST1 is a separate site base.
     * The system property "lzEducationApp.server" (a base such as http://127.0.0.1:8080), when set, points HOST,
     * HOST1 and the page and picture hosts below at that one machine.
     */
    public static final String HOST = server("https://api.edu-app.example") + "/Api";
    public static final String HOST1 = server("https://www.edu-app.example");
    public static final String PORTAL_HOST = server("https://www.edu-portal.example");
    public static final String SCHOOL_PORTAL_HOST = server("https://www.school-portal.example");
    public static final String MEDIA_HOST = server("https://media-bucket.example");

    /**
     * Returns the property when it is non-null and non-empty, and otherwise the given default. A
     * value of only spaces is not empty and is used as is. The property is read during class
     * initialization, so it must be set before Configs is first initialized, and later changes
     * have no effect.
     */
    private static String server(String given) {
        String base = System.getProperty("lzEducationApp.server");
        return base == null || base.isEmpty() ? given : base;
    }

    /**
     * These four keys hold string values equal to their own names.
     */
    public static final String ADVTAG = "ADVTAG";
    public static final String REMPWD = "REMPWD";
    public static final String SETTING_INFO = "SETTING_INFO";
    public static final String OPENTAG = "OPENTAG";

    /**
     * PATRIARCH is a single role name, while the TEACHER constants below are lists of role names
     * joined by commas with no spaces.
     */
    public static final String PATRIARCH = "家长";
    /**
     * Splitting TEACHER on "," gives seven entries. A plain contains() test on the whole string
     * also matches partial names, since "教师" is a substring of other entries such as "科任教师", so
     * split it before comparing exact names.
     */
    public static final String TEACHER = "教师,班主任,科任教师,学校管理者,值周教师,值日教师,后期主任";
    /**
     * TEACHER1 is TEACHER without the entry "班主任", which is the value of TEACHER3, leaving six
     * entries.
     */
    public static final String TEACHER1 = "教师,科任教师,学校管理者,值周教师,值日教师,后期主任";
    /**
     * TEACHER2 and SCHOOL_OWNER each occur as a full entry in both TEACHER and TEACHER1.
     */
    public static final String TEACHER2 = "教师";
    public static final String TEACHER3 = "班主任";
    public static final String STUDENT = "班干部";
    public static final String SCHOOL_TEAM = "学生会成员";
    public static final String SCHOOL_OWNER = "学校管理者";
    /**
     * The three message kinds are the strings "1", "2" and "3", not ints, so they must be compared
     * with equals().
     */
    public static final String ADD_FRIEND_MSG = "1";
    public static final String ADD_GROUP_MSG = "2";
    public static final String INVITE_JOIN_GROUP_MSG = "3";
    /**
     * GROUP_OWNER has the same value "2" as ADD_GROUP_MSG, so the value alone cannot show which
     * meaning is intended; context decides.
     */
    public static final String GROUP_OWNER = "2";
    /**
     * Each NOTICE_ constant equals its own name letter for letter, including spellings such as
     * NOTICE_DELTE_MEM and NOTICE_JION_GROUP. Any code matching these strings must use exactly the
     * same spelling, and every value is unique.
     */
    public static final String NOTICE_SILENT_GROUP = "NOTICE_SILENT_GROUP";
    public static final String NOTICE_COMMENT_TEAM = "NOTICE_COMMENT_TEAM";
    public static final String NOTICE_COMMENT_STUDENT = "NOTICE_COMMENT_STUDENT";
    public static final String NOTICE_DISMISS_GROUP = "NOTICE_DISMISS_GROUP";
    public static final String NOTICE_TRANSFER_GROUP = "NOTICE_TRANSFER_GROUP";
    public static final String NOTICE_QUIT_GROUP = "NOTICE_QUIT_GROUP";
    public static final String NOTICE_DELTE_MEM = "NOTICE_DELTE_MEM";
    public static final String NOTICE_RESETSCORE_STUDENT = "NOTICE_RESETSCORE_STUDENT";
    public static final String NOTICE_RESETSCORE_TEAM = "NOTICE_RESETSCORE_TEAM";
    public static final String NOTICE_EDITGROUPUSER_ZC = "NOTICE_EDITGROUPUSER_ZC";
    public static final String NOTICE_EDITGROUPUSER_SF = "NOTICE_EDITGROUPUSER_SF";
    public static final String NOTICE_EDITGROUPUSER = "NOTICE_EDITGROUPUSER";
    public static final String NOTICE_EDITGROUPUSER_HEAD_IMG = "NOTICE_EDITGROUPUSER_HEAD_IMG";
    public static final String NOTICE_UPDATE_GROUP_HEAD_IMG = "NOTICE_UPDATE_GROUP_HEAD_IMG";
    public static final String NOTICE_EDITGROUPUSER_REMARK = "NOTICE_EDITGROUPUSER_REMARK";
    public static final String NOTICE_ADDTEAM = "NOTICE_ADDTEAM";
    public static final String NOTICE_EDITTEAM = "NOTICE_EDITTEAM";
    public static final String NOTICE_DELTEAM = "NOTICE_DELTEAM";
    public static final String NOTICE_MEM_SELECT_SINGLE = "NOTICE_MEM_SELECT_SINGLE";
    public static final String NOTICE_MEM_SELECT_RESTART = "NOTICE_MEM_SELECT_RESTART";
    public static final String NOTICE_MEM_SELECT = "NOTICE_MEM_SELECT";
    public static final String NOTICE_TEAM_SELECT_SINGLE = "NOTICE_TEAM_SELECT_SINGLE";
    public static final String NOTICE_TEAM_SELECT_RESTART = "NOTICE_TEAM_SELECT_RESTART";
    public static final String NOTICE_TEAM_SELECT = "NOTICE_TEAM_SELECT";
    public static final String NOTICE_GRADE_RULE = "NOTICE_GRADE_RULE";
    public static final String NOTICE_CHECK_TYPE_GROUP = "NOTICE_CHECK_TYPE_GROUP";
    public static final String NOTICE_CHECK_TYPE_GROUP1 = "NOTICE_CHECK_TYPE_GROUP1";
    public static final String NOTICE_ADDQUESTION = "NOTICE_ADDQUESTION";
    public static final String NOTICE_ADDWORK = "NOTICE_ADDWORK";
    public static final String NOTICE_ADDGROUP = "NOTICE_ADDGROUP";
    public static final String NOTICE_ADD_FRIEND = "NOTICE_ADD_FRIEND";
    public static final String NOTICE_DEL_FRIEND = "NOTICE_DEL_FRIEND";
    public static final String NOTICE_JION_GROUP = "NOTICE_JION_GROUP";
    public static final String NOTICE_REG_SUCCESS = "NOTICE_REG_SUCCESS";
    public static final String NOTICE_OUTGROUP = "NOTICE_OUTGROUP";
    /**
     * WORK_OSS_PATH has a slash at both ends. Joining it to a base that ends in "/", or following
     * it with a name that starts with "/", gives a doubled slash.
     */
    public static final String WORK_OSS_PATH = "/work/";
    public static final String NOTICE_UPDATE_USER = "NOTICE_UPDATE_USER";
    public static final String NOTICE_UPDATE_GROUP_NAME = "NOTICE_UPDATE_GROUP_NAME";
    public static final String NOTICE_ADD_CHILD = "NOTICE_ADD_CHILD";
    public static final String NOTICE_CHANGE_REMARK = "NOTICE_CHANGE_REMARK";
    public static final String NOTICE_CHANGE_FRIEND_REMARK = "NOTICE_CHANGE_FRIEND_REMARK";
    public static final String NOTICE_CHANGE_MP = "NOTICE_CHANGE_MP";
    /**
     * These are the platform's permission name strings. All of them sit under android.permission
     * except ADD_VOICEMAIL, which uses the com.android.voicemail prefix.
     */
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";

    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String READ_CALENDAR = "android.permission.READ_CALENDAR";
    public static final String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String BODY_SENSORS = "android.permission.BODY_SENSORS";
    public static final String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    public static final String RECEIVE_MMS = "android.permission.RECEIVE_MMS";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    public static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    public static final String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    public static final String CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String USE_SIP = "android.permission.USE_SIP";
    public static final String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    public static final String READ_SMS = "android.permission.READ_SMS";
    public static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static final String SEND_SMS = "android.permission.SEND_SMS";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信appid

    /**
     * Because it is a static final boolean set from a literal, ISDEBUG is a compile-time constant
     * that javac copies into every class that reads it, so changing it only takes effect once
     * those classes are recompiled.
     */
    public static final boolean ISDEBUG = true;

    /**
     * These paths are built during class initialization by calling
     * Environment.getExternalStorageDirectory(). Referencing a non-constant member such as HOST
     * runs that initialization, but string and int literal constants are inlined and do not.
     * IMG_FILE_PATH and VIDEO_FILE_PATH end in "/", while APK_FILE_PATH does not, so a file name
     * added to APK_FILE_PATH needs its own separator.
     */
    public static final String IMG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.oblania.lzEducationApp/image/";
    public static final String VIDEO_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.oblania.lzEducationApp/video/";
    public static final String APK_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.oblania.lzEducationApp/apk";

    /**
     * Integer request codes written in hex, ranging from 0x01 (1) to 0x77 (119). Every value in
     * this block is distinct, but they are not listed in numeric order and some values are unused,
     * such as 0x02 to 0x09, 0x2C and 0x6F. Before adding a code, scan the whole block for clashes
     * rather than only the last line.
     */
    public static final int FIRSTSTARTUPREGIST = 0x01;
    public static final int PHONELOGIN = 0x0A;
    public static final int SENDPHONECODE = 0x0B;
    public static final int REG = 0x0C;
    public static final int FORGETPASSWORD = 0x0D;
    public static final int USE_AGREEMENT = 0x0E;
    public static final int ABOUT_US = 0x0F;
    public static final int HELP = 0x10;
    public static final int ADDGROUP = 0x11;
    public static final int SEARCHGROUP = 0x12;
    public static final int GROUPLIST = 0x13;
    public static final int GROUPUSERLIST = 0x14;
    public static final int SEARCHUSER = 0x15;
    public static final int APPLYADDFRIEND = 0x16;
    public static final int GROUPNOTICELIST = 0x17;
    public static final int GROUPNOTICEDETAIL = 0x18;
    public static final int WORKLIST = 0x19;
    public static final int WORKDETAIL = 0x1A;
    public static final int GETOSSCONFIG = 0x1B;
    public static final int ADDWORK = 0x1C;
    public static final int QUESTIONLIST = 0x1D;
    public static final int QUESTIONDETAIL = 0x1E;
    public static final int ANSWERQUESTION = 0x1F;
    public static final int UPDATEUSER_AVATAR = 0x20;
    public static final int UPDATEUSER_NAME = 0x21;
    /**
     * CHILDLIST is 0x24 and FEEDBACK 0x23, while ADDCHILD uses 0x22 much further down, so
     * neighbouring lines do not have neighbouring values.
     */
    public static final int CHILDLIST = 0x24;
    public static final int FEEDBACK = 0x23;
    public static final int MYCOMMENTLIST = 0x25;
    public static final int HONORROLLLIST = 0x26;
    public static final int HONORROLLDETAIL = 0x27;
    public static final int CHANGE_GROUP_NAME = 0x28;
    public static final int FRIENDLIST = 0x29;
    public static final int GETUSERINFO = 0x2A;
    public static final int TEAMLIST = 0x2B;
    public static final int TPLLIST = 0x2D;
    public static final int DELTPL = 0x2E;
    public static final int ADDTPL = 0x2F;
    public static final int EDITTPL = 0x30;
    public static final int ADDTEAM = 0x31;
    public static final int CHECKINGROUP = 0x32;
    public static final int TRANSFERGROUP = 0x33;
    public static final int DISMISSGROUP = 0x34;
    public static final int GROUPDETAIL = 0x35;
    public static final int GROUPHONORLIST = 0x36;
    public static final int EDITGROUPFORSILENT = 0x37;
    public static final int EDITGROUPFORCHECKTYPE = 0x38;
    public static final int QUITGROUP = 0x39;
    public static final int EXAMLIST = 0x3A;
    public static final int GRADELIST = 0x3B;
    public static final int RESETSCORE_STUDENT = 0x3C;
    public static final int RESETSCORE_TEAM = 0x3D;
    public static final int UPDATEUSER_SEX = 0x3E;
    public static final int UPDATEUSER_STUDENT_NO = 0x3F;
    public static final int GETMSGLIST = 0x40;
    public static final int ADDCHILD = 0x22;
    /**
     * For friend requests AGREE is 0x41 and REFUSE is 0x42, one above it.
     */
    public static final int AGREEADDFRIEND_AGREE = 0x41;
    public static final int AGREEADDFRIEND_REFUSE = 0x42;
    public static final int DELFRIEND = 0x43;
    public static final int APPLYJOINGROUP = 0x44;
    public static final int UNREADMSGCOUNT = 0x45;
    public static final int UPDATEFRIEND = 0x46;
    public static final int ADDQUESTION = 0x47;
    public static final int UPDATEUSER_SCHOOL = 0x48;
    public static final int UPDATEUSER_CLASS_NAME = 0x49;
    public static final int EDITGROUPUSER = 0x4A;
    public static final int COMMENTLOG = 0x4B;
    public static final int COMMENTGROUPUSER = 0x4C;
    public static final int COMMENTTEAM = 0x4D;
    public static final int INVITEJOINGROUP = 0x4E;
    public static final int ADDGROUPNOTICE = 0x4F;
    public static final int MODULELIST = 0x50;
    public static final int NOTEAMUSERLIST = 0x51;
    public static final int ADDMODULE = 0x52;
    public static final int COMMENTLOG_ACCOUNT = 0x53;
    public static final int EDITTEAM = 0x55;
    public static final int OUTGROUP = 0x54;
    public static final int RELATEDACCOUNTLIST = 0x56;
    public static final int ADDRELATEDACCOUNT = 0x57;
    public static final int DELRELATEDACCOUNT = 0x59;
    public static final int SWITCHRELATEDACCOUNT = 0x58;
    public static final int DELTEAM = 0x61;
    public static final int EDITTEAMUSER = 0x60;
    public static final int TEAMUSERLIST = 0x5f;
    public static final int CHANGE_GROUP_AVATAR = 0x5e;
    /**
     * Here REFUSE comes first: CHILDAGREEBIND_REFUSE is 0x5C with AGREE at 0x5D, and
     * AGREEJOINGROUP_REFUSE is 0x5A with AGREE at 0x5B. This is the reverse of the friend pair, so
     * neither can be found from the other by adding a fixed offset.
     */
    public static final int CHILDAGREEBIND_REFUSE = 0x5C;
    public static final int CHILDAGREEBIND_AGREE = 0x5D;
    public static final int AGREEJOINGROUP_REFUSE = 0x5A;
    public static final int AGREEJOINGROUP_AGREE = 0x5B;
    public static final int GROUPDEFAULTIDENTITYLIST = 0x64;
    public static final int GROUPDEFAULTJOBLIST = 0x65;
    public static final int IMPORTTPL = 0x66;
    public static final int DELCHILD = 0x67;
    public static final int DELCOMMENT = 0x62;
    public static final int GROUPUSERINFO = 0x63;
    public static final int GETUSERINFO_LOGIN = 0x68;
    public static final int CONFIRMLOGIN = 0x69;
    public static final int EDITGROUPUSER_ZC = 0x6B;
    public static final int EDITGROUPUSER_SF = 0x6A;
    public static final int DELMSG = 0x6C;
    public static final int NOREADCOUNT = 0x6D;
    public static final int GROUPNOTICEREADUSERLIST = 0x6E;
    public static final int REPORTGROUP = 0x70;
    public static final int DELMODULE = 0x71;
    public static final int STATISTICSCHART2 = 0x72;
    public static final int TEACH_PLAN = 0x73;
    public static final int GUIDE_IMGS = 0x74;
    public static final int START_IMG = 0x75;
    public static final int UPDATEAPP = 0x76;
    public static final int MODIFYPWD = 0x77;
}
