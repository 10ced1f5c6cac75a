// Stand-in for daimajia's SwipeLayout (com.daimajia.swipe:library): a FrameLayout whose last child
// (the surface) can be dragged sideways to reveal the views added with addDrag.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

/**
 * A horizontal drag on the surface moves it by at most the width of the revealed view; on release
 * it snaps open when dragged past half of that width, else closed. Top and Bottom edges are kept
 * but only Left and Right are dragged.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    public enum DragEdge {
        Left,
        Top,
        Right,
        Bottom
    }

    private final Map<DragEdge, View> mDragViews = new EnumMap<>(DragEdge.class);
    private ShowMode mShowMode = ShowMode.PullOut;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private boolean mDragging;
    private float mOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    /**
     * The view is revealed from the given edge. Adding the same view again only moves it to the
     * new edge.
     */
    public void addDrag(DragEdge dragEdge, View child) {
        for (Map.Entry<DragEdge, View> entry : mDragViews.entrySet()) {
            if (entry.getValue() == child) {
                mDragViews.remove(entry.getKey());
                break;
            }
        }
        if (child != null) mDragViews.put(dragEdge, child);
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        View leftView = mDragViews.get(DragEdge.Left);
        if (leftView != null) {
            leftView.layout(0, leftView.getTop(), leftView.getMeasuredWidth(), leftView.getBottom());
        }
        View rightView = mDragViews.get(DragEdge.Right);
        if (rightView != null) {
            rightView.layout(width - rightView.getMeasuredWidth(), rightView.getTop(), width, rightView.getBottom());
        }
        applyOffset(mOffset);
    }

    private float getMinOffset() {
        View view = mDragViews.get(DragEdge.Right);
        return view == null ? 0 : -view.getWidth();
    }

    private float getMaxOffset() {
        View view = mDragViews.get(DragEdge.Left);
        return view == null ? 0 : view.getWidth();
    }

    private void applyOffset(float offset) {
        mOffset = Math.max(getMinOffset(), Math.min(getMaxOffset(), offset));
        View surface = getSurfaceView();
        if (surface != null) surface.setTranslationX(mOffset);
        View leftView = mDragViews.get(DragEdge.Left);
        View rightView = mDragViews.get(DragEdge.Right);
        boolean pullOut = mShowMode == ShowMode.PullOut;
        if (leftView != null) leftView.setTranslationX(pullOut ? mOffset - leftView.getWidth() : 0);
        if (rightView != null) rightView.setTranslationX(pullOut ? mOffset + rightView.getWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragViews.isEmpty()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartOffset = mOffset;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragViews.isEmpty()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartOffset = mOffset;
                return true;
            case MotionEvent.ACTION_MOVE:
                applyOffset(mStartOffset + ev.getX() - mDownX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // The snap back or open is applied at once with no animation, unlike the library,
                // which slides the surface to its resting place.
                if (mOffset < 0) applyOffset(mOffset < getMinOffset() / 2 ? getMinOffset() : 0);
                else if (mOffset > 0) applyOffset(mOffset > getMaxOffset() / 2 ? getMaxOffset() : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
