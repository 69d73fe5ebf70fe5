/*
 * Builds a four-box code entry from a row of TextViews and one invisible EditText stacked above
 * them in a FrameLayout. All typing goes to the EditText. After every change its TextWatcher
 * copies each character into the box of the same index, then tells the listener whether the text
 * shrank or reached four characters. The EditText's text is the only state, read back by
 * getInputContent; the boxes only mirror it.
 */
package com.caltenix.cum.liuchixiang.others.VerifyText;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltenix.cum.liuchixiang.R;

/**
 * A 4-digit code input: four boxes, each showing one digit. The digits are typed into a
 * transparent EditText (id R.id.verify_code_input) laid over the boxes. When the fourth digit is
 * entered the listener hears inputComplete; when a digit is deleted it hears deleteContent.
 */
public class VerificationCodeView extends FrameLayout {

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    private static final int COUNT = 4;
    /**
     * Box i shows character i of the EditText's text and is blank beyond its length.
     */
    private final TextView[] boxes = new TextView[COUNT];
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density converts the dp sizes below into pixels.
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COUNT; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            box.setTextColor(ContextCompat.getColor(context, R.color.content));
            GradientDrawable frame = new GradientDrawable();
            // The stroke is one dp wide but at least 1 px, since the int cast alone would give 0
            // at densities under 1.
            frame.setStroke((int) Math.max(1, d), ContextCompat.getColor(context, R.color.normal157));
            frame.setCornerRadius(4 * d);
            box.setBackground(frame);
            // Width 0 with weight 1 gives the four boxes equal shares of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * d), 1);
            lp.leftMargin = lp.rightMargin = (int) (6 * d);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setId(R.id.verify_code_input);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at COUNT characters, so the box loop never has a
        // character left over.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        editText.setBackgroundColor(Color.TRANSPARENT);
        // Transparent text and background plus a hidden cursor leave only the boxes visible. The
        // EditText, added last and so on top, still covers them and takes focus and taps.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        // Turning off long-click keeps the long-press text menu from opening over the boxes.
        editText.setLongClickable(false);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            private int before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Length before the edit, compared after it to tell a deletion from an insertion.
                before = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int b, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < COUNT; i++) {
                    // All four boxes are rewritten each time, so a paste or a deletion in the
                    // middle also shows correctly.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                if (inputCompleteListener == null) return;
                // Any shorter text reports deleteContent. Otherwise a text of exactly four reports
                // inputComplete; this includes replacing a digit at full length, since the length
                // stays at COUNT.
                if (s.length() < before) {
                    inputCompleteListener.deleteContent();
                } else if (s.length() == COUNT) {
                    inputCompleteListener.inputComplete();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /** The digits entered so far. */
    public String getInputContent() {
        return editText.getText().toString();
    }
}
