/*
 * Two constants naming the comment modes; the enum carries no data or behavior.
 */
package com.oblania.lzEducationApp.bean;

/**
 * description:点评方式：多选点评、重置分数
 */

public enum CommentType {
    COMMENT_MORE,
    COMMENT_RESTART
}
