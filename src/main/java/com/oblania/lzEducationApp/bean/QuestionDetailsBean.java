/*
 * A question's title and content plus its answers, each answer carrying the answerer's avatar,
 * nickname and text.
 */
package com.oblania.lzEducationApp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * description:提问详情
 */

public class QuestionDetailsBean {

    public String title = "";
    public String content = "";
    public List<AnswerListBean> answerList = new ArrayList<>();

    public static class AnswerListBean {
        public String avatar = "";
        public String nickname = "";
        public String answer = "";
    }
}
