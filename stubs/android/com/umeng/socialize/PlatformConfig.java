// Stand-in for Umeng U-Share (com.umeng.socialize), which no registry serves here. Shares go through
// Android's own share chooser, so the platform keys are not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }
}
