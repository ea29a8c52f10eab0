/*
 * Draws a vertical index of 27 entries, A to Z then #, in equal cells over the padded height,
 * highlighting the entry that matches noStr. setList records each row's first_en. Touches map the
 * finger's y to a letter, select it, and scroll the bound list to the first row whose key matches,
 * ignoring case. Positions in keys are used directly as list positions, so the rows shown and the
 * list given to setList must be in the same order. flag tells callers whether a finger is on the
 * strip.
 */
package com.oblania.lzEducationApp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.GroupStudentListBean;
import com.oblania.lzEducationApp.bean.GroupTeamListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A~Z 字母索引条：按住某个字母时，绑定的列表跳到首字母（first_en）为该字母的第一项；当前字母高亮。
 */
public class SelectLetterView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> keys = new ArrayList<>(); // 列表每项的首字母
    private AbsListView listView;
    private String noStr = "";   // 当前字母
    private boolean flag = false; // 手指是否按在索引条上

    public SelectLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param list 成员或小组列表（GroupStudentListBean / GroupTeamListBean），取每项的 first_en
     */
    public void setList(List<?> list) {
        keys.clear();
        for (Object o : list) {
            // Items of other types get an empty key, which keeps positions aligned with the list.
            String key = "";
            if (o instanceof GroupStudentListBean) {
                key = ((GroupStudentListBean) o).first_en;
            } else if (o instanceof GroupTeamListBean) {
                key = ((GroupTeamListBean) o).first_en;
            }
            // A null first_en is stored as "" so indexOf can call equalsIgnoreCase without a null
            // check.
            keys.add(key == null ? "" : key);
        }
    }

    public void setPuListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setNoStr(String str) {
        noStr = str == null ? "" : str;
        invalidate();
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                flag = true;
                int content = getHeight() - getPaddingTop() - getPaddingBottom();
                if (content <= 0) {
                    return true;
                }
                // Scales y into the 27 cells: with content 540, padding 0 and y 100, the index is
                // 100 × 27 / 540 = 5, which is F.
                int index = (int) ((event.getY() - getPaddingTop()) * LETTERS.length / content);
                // Clamped so a drag above or below the strip holds on A or #.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                String letter = LETTERS[index];
                // On a move, the list scrolls only when the letter changes, so drags within one
                // cell do not reselect.
                if (event.getAction() == MotionEvent.ACTION_DOWN || !letter.equalsIgnoreCase(noStr)) {
                    setNoStr(letter);
                    int position = indexOf(letter);
                    // A letter with no matching row leaves the list where it is, though it is
                    // still highlighted.
                    if (position >= 0 && listView != null) {
                        listView.setSelection(position);
                    }
                }
                return true;
            default:
                // Up, cancel and any other action value clear flag.
                flag = false;
                return true;
        }
    }

    private int indexOf(String letter) {
        for (int i = 0; i < keys.size(); i++) {
            // The first matching position is returned, so the jump lands on the earliest row with
            // that key.
            if (keys.get(i).equalsIgnoreCase(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int content = getHeight() - getPaddingTop() - getPaddingBottom();
        if (content <= 0) {
            return;
        }
        float cell = content / (float) LETTERS.length;
        // Text takes 80% of a cell's height, capped at 12sp.
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // Ignoring case lets a lowercase noStr still highlight its letter.
            boolean current = LETTERS[i].equalsIgnoreCase(noStr);
            paint.setColor(getResources().getColor(current ? R.color.blue_33B0F5 : R.color.gray_666666));
            paint.setFakeBoldText(current);
            // Offsets by the midpoint of ascent and descent so each glyph is centred vertically in
            // its cell.
            float baseline = getPaddingTop() + cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], cx, baseline, paint);
        }
    }
}
