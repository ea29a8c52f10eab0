/*
 * Decides group management rights from a member's group role, job and comma-separated identity
 * list, comparing them with constants from Configs.
 */
package com.oblania.lzEducationApp.util;

import com.oblania.lzEducationApp.bean.Configs;

import java.util.Arrays;

/**
 * 群内权限判断
 */
public class PermissionUtils {

    /**
     * 是否有管理（建小组、点评）权限：群主，或身份为教师类、学校管理者、学生会成员、班干部，或职务为班主任。
     * identity 可能是逗号分隔的多个身份。
     */
    public static boolean haveComPermission(String type, String identity, String job) {
        if (Configs.GROUP_OWNER.equals(type)) {
            return true;
        }
        // The job check comes before the identity check, so it grants rights even when identity is
        // empty.
        if (Configs.TEACHER3.equals(job)) {
            return true;
        }
        if (TextUtil.isEmpty(identity)) {
            return false;
        }
        for (String s : identity.split(",")) {
            // Entries are trimmed and blank ones skipped, so "a, ,b" is checked as "a" and "b".
            String id = s.trim();
            if (id.length() == 0) {
                continue;
            }
            // TEACHER2 matches as a substring, TEACHER as any one of its comma-separated values,
            // and the other constants only as exact matches.
            if (id.contains(Configs.TEACHER2) || Arrays.asList(Configs.TEACHER.split(",")).contains(id)
                    || id.equals(Configs.SCHOOL_OWNER) || id.equals(Configs.SCHOOL_TEAM)
                    || id.equals(Configs.STUDENT)) {
                return true;
            }
        }
        return false;
    }
}
