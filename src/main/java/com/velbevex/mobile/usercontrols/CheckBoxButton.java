/*
 * The whole appearance is derived in onDraw from mStatus. setStatus stores the state and
 * invalidates the view, so the next draw repaints it. The box is recomputed from the current
 * width, height and padding on every draw, with no layout-time caching. The group is held only so
 * that whoever handles the click can tell which row it belongs to.
 */
package com.velbevex.mobile.usercontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velbevex.mobile.models.serverresponses.groups.Group;

/**
 * Three-state check box of a group row. It draws itself: an empty box when Unchecked, a filled
 * box with a tick when Checked and a filled box with a dash when Indeterminate. A click only
 * reaches the click listener, which decides the next status.
 */
public class CheckBoxButton extends View {

    /**
     * One colour serves as both the outline of an unchecked box and the fill of a checked or
     * indeterminate one.
     */
    private static final int BOX_COLOR = Color.rgb(0, 150, 136);

    private Group mGroup;
    private CheckBoxButtonStatus mStatus = CheckBoxButtonStatus.Unchecked;

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The rectangle and path are reused across draws so that onDraw allocates nothing.
     */
    private final RectF mBox = new RectF();
    private final Path mMark = new Path();

    public CheckBoxButton(Context context) {
        this(context, null);
    }

    public CheckBoxButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        mBoxPaint.setColor(BOX_COLOR);
        mBoxPaint.setStrokeWidth(2 * density);
        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(3 * density);
        mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Group getGroup() {
        return mGroup;
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    public CheckBoxButtonStatus getStatus() {
        return mStatus;
    }

    public void setStatus(CheckBoxButtonStatus status) {
        // A null status falls back to Unchecked, so onDraw only ever sees one of the three values.
        mStatus = status == null ? CheckBoxButtonStatus.Unchecked : status;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for a 32dp square, and resolveSize accepts an EXACTLY size and caps an
        // AT_MOST one. At density 2.0 the request is 64 px.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box side is 70% of the smaller inner dimension, centred in the padded area. For a
        // 64×64 view with no padding, side is 44.8, the centre is 32, and the box spans 9.6 to
        // 54.4 on both axes.
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) * 0.7f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mBox.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);

        mBoxPaint.setStyle(mStatus == CheckBoxButtonStatus.Unchecked ? Paint.Style.STROKE : Paint.Style.FILL);
        canvas.drawRect(mBox, mBoxPaint);

        mMark.reset();
        if (mStatus == CheckBoxButtonStatus.Checked) {
            // The tick starts 20% in at mid-height (x 18.56 with side 44.8), drops to 42% across
            // near the bottom, then rises to 18% short of the right edge.
            mMark.moveTo(mBox.left + side * 0.2f, cy);
            mMark.lineTo(mBox.left + side * 0.42f, mBox.bottom - side * 0.25f);
            mMark.lineTo(mBox.right - side * 0.18f, mBox.top + side * 0.25f);
        } else if (mStatus == CheckBoxButtonStatus.Indeterminate) {
            mMark.moveTo(mBox.left + side * 0.25f, cy);
            mMark.lineTo(mBox.right - side * 0.25f, cy);
        }
        // For Unchecked the path is empty after reset, so this draws nothing.
        canvas.drawPath(mMark, mMarkPaint);
    }
}
