/*
 * Custom wheel view that draws the items of a list around its vertical centre and lets a finger
 * drag choose among them. setData supplies the list and the starting index. onDraw renders up to
 * three items either side of the selection, shifted by the drag not yet turned into whole rows,
 * and onTouchEvent moves the selection each time that drag passes one row height. The listener
 * hears of a choice only on finger up, and only when it differs from the item selected at finger
 * down.
 */
package cn.ralrizo.user.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：选中项大字深色居中，上下相邻项小字浅色，跟随手指拖动。
 */
public class PickerView extends View {
    private List<?> mDataList = new ArrayList<>();
    /**
     * setData does not range-check this index; getCurrentSelected throws for an index outside the
     * list, an empty list included, while onDraw simply skips such rows.
     */
    private int mCurrentSelected;
    private Paint mPaint;
    private float mLastY;
    /**
     * Drag in pixels not yet converted into whole rows; the loops in onTouchEvent keep it within
     * one row of zero except at either end of the list, and finger up resets it to zero.
     */
    private float mMoveLen;
    private int mDownSelected;
    private onSelectListener mSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface onSelectListener {
        void onSelect(String text, int position);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<?> datas, int selected) {
        mDataList = datas;
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public String getCurrentSelected() {
        return mDataList.get(mCurrentSelected).toString();
    }

    /**
     * 一行高度为控件高度的 1/5（尚未布局、高度为 0 时按 40px）。
     * 手指拖动满一行高度（height/5）选中项移动一项：向上拖选下一项，向下拖选上一项。
     */
    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / 5f : 40;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int i = -3; i <= 3; i++) {
            int index = mCurrentSelected + i;
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * row + mMoveLen;
            // 离中间越远，字越小越浅
            float scale = 1 - Math.min(1, Math.abs(y - centerY) / (row * 3));
            // Text shrinks from 0.6 of a row at the centre to 0.3 at three rows away, and alpha
            // falls from 255 to 60. Example: height 200 gives row 40, so the centred item is 24px,
            // and a neighbour one row off has scale 2/3, so 20px at alpha 190.
            mPaint.setTextSize(row * (0.3f + 0.3f * scale));
            mPaint.setColor(Color.argb((int) (60 + 195 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y instead
            // of placing their baseline there.
            canvas.drawText(mDataList.get(index).toString(), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDownSelected = mCurrentSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                float row = rowHeight();
                // A fast drag covering several rows steps several items in one event. Example: row
                // 40 and an offset of -90 selects two items further down the list and leaves -10;
                // at the last item the loop stops and the rest of the offset stays in mMoveLen.
                while (mMoveLen <= -row && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += row;
                }
                while (mMoveLen >= row && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= row;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mMoveLen = 0;
                invalidate();
                if (mCurrentSelected != mDownSelected && mSelectListener != null) {
                    mSelectListener.onSelect(getCurrentSelected(), mCurrentSelected);
                }
                break;
        }
        // Returning true claims the gesture from ACTION_DOWN, so the move and up events keep
        // arriving here.
        return true;
    }
}
