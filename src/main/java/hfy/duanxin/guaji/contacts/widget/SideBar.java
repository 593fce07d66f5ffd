/*
 * Draws the 27 entries of LETTERS in equal-height rows and turns the vertical position of a touch
 * into a row index. dispatchTouchEvent stores the pressed row in choose, notifies the listener and
 * updates mTextDialog. It then calls invalidate so that onDraw repaints that row in the highlight
 * color. Lifting or cancelling the touch resets choose to -1 and hides the dialog.
 */
package hfy.duanxin.guaji.contacts.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母栏：竖排 "A".."Z"、"#"，手指按住或滑过时回调当前字母，并在中间的提示框里显示它。
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /** 当前按住的字母下标，-1 表示没有按住 */
    private int choose = -1;
    private Paint paint = new Paint();
    /** 中间显示字母的提示框 */
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The size is 12sp converted to pixels, so the letters follow the user's font-size
        // setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 设置中间显示字母的提示框，平时隐藏，按住字母栏时显示
     */
    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each letter gets an equal slice of the height; a 540-pixel view gives 540 / 27 = 20
        // pixels per row.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // 按住的字母用主题蓝色，其余灰色
            paint.setColor(i == choose ? Color.parseColor("#3399FF") : Color.parseColor("#666666"));
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down from the row center by half the text height, which centers the glyph in its
            // row.
            float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // For a 540-pixel view, Y = 100 gives 100 / 540 * 27 = 5.0, so index 5 is "F". Y = 545
        // gives 27, which the range check below rejects.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(Color.parseColor("#22000000"));
            // This fires only when the finger enters a different row, so moving inside one row
            // does not repeat the callback. Rows outside the range, from dragging past the top or
            // bottom edge, are ignored.
            if (index != choose && index >= 0 && index < LETTERS.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = index;
                invalidate();
            }
        }
        // Consuming every event keeps the later MOVE and UP events of the gesture coming to this
        // view.
        return true;
    }

    /**
     * 字母变化的回调，s 为 "A".."Z" 或 "#"
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
