/*
 * Picks random distinct indices by shuffling the whole range and taking a prefix.
 */
package com.oblania.lzEducationApp.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 随机抽取
 */
public class RandomTool {

    /**
     * 从 0 到 total-1 中随机抽取 count 个不重复的下标（count 超过 total 时取全部），顺序随机
     */
    public static List<Integer> random(int total, int count) {
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            all.add(i);
        }
        Collections.shuffle(all);
        // Clamped to the range 0 to total, so random(5, 8) returns all five indices in random
        // order, and a negative count returns an empty list.
        int n = Math.max(0, Math.min(count, total));
        return new ArrayList<>(all.subList(0, n));
    }
}
