// Stand-in for Umeng U-Share (com.umeng.socialize), which no registry serves here: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, SMS
}
