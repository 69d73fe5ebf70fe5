package com.caltenix.cum.liuchixiang.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltenix.cum.liuchixiang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of strings. The selected item is drawn large in the middle, its neighbours
 * smaller and fainter above and below. Dragging moves the wheel item by item; when the finger
 * lifts, the wheel settles on the nearest item and onSelect reports it.
 */
public class DatePickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected;
    /** Drag offset of the wheel in pixels (positive = moved down). */
    private float offset;
    private float lastY;
    private onSelectListener listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> list) {
        data.clear();
        if (list != null) data.addAll(list);
        selected = data.size() / 2;
        offset = 0;
        invalidate();
    }

    /** Shows the given item as selected, if it is in the data. */
    public void setSelected(String text) {
        int i = data.indexOf(text);
        if (i >= 0) {
            selected = i;
            offset = 0;
            invalidate();
        }
    }

    private float itemHeight() {
        return getHeight() > 0 ? getHeight() / 5f : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float item = itemHeight();
                // Moving down by one item shows the previous one; moving up shows the next one.
                while (offset > item / 2 && selected > 0) {
                    selected--;
                    offset -= item;
                }
                while (offset < -item / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += item;
                }
                offset = Math.max(-item / 2, Math.min(item / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (listener != null) listener.onSelect(data.get(selected));
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) return;
        float item = itemHeight();
        float centerY = getHeight() / 2f + offset;
        float d = getResources().getDisplayMetrics().density;
        for (int i = Math.max(0, selected - 3); i <= Math.min(data.size() - 1, selected + 3); i++) {
            float distance = Math.abs((i - selected) * item + offset) / item;
            float scale = Math.max(0f, 1f - distance / 3f);
            paint.setTextSize((12 + 8 * scale) * d);
            paint.setColor(ContextCompat.getColor(getContext(), distance < 0.5f ? R.color.content : R.color.normal157));
            paint.setAlpha((int) (80 + 175 * scale));
            float y = centerY + (i - selected) * item;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }
}
