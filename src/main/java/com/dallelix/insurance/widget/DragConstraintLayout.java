/*
 * A ViewGroup that lays its children out as a grid of columnNum equal-width columns, row by row.
 * The user can long-press a child and drag a bitmap copy of it to reorder the grid. The order
 * lives in childViewList, which measure, layout, hit-testing and the getChildCount/getChildAt
 * overrides read instead of the framework's child array. An extra ImageView, moveView, is re-added
 * as the last framework child to draw the dragged copy. dispatchTouchEvent finds the target on
 * ACTION_DOWN and posts a delayed long-press runnable. Once that runnable fires, the target is
 * hidden, moveView is shown, and each ACTION_MOVE moves the copy and reorders the list when it
 * covers half of another child.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dallelix.insurance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义拖拽控件layout
 */

public class DragConstraintLayout extends ViewGroup implements View.OnClickListener {

    private static final String TAG = DragConstraintLayout.class.getSimpleName();

    /**
     * Mutable coordinate pair reused across events, so no object is allocated per touch.
     */
    private static final class Position {
        public int x;
        public int y;

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * After interrupt(), run() does nothing even if the runnable still fires.
     */
    public static abstract class LongPressCallback implements Runnable {
        private boolean isInterrupt = false;
        private View targetView;

        public LongPressCallback(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void run() {
            if (!isInterrupt && targetView != null) {
                // 操作
                handleLongPressed(targetView);
            }
        }

        /**
         * 中断
         */
        public void interrupt() {
            isInterrupt = true;
            targetView = null;
        }

        /**
         * 处理长按事件
         */
        public abstract void handleLongPressed(View targetView);
    }


    /**
     * initAttrs reads this array by position: index 0 is the general padding, 1–4 are
     * left/top/right/bottom, and 5–6 are start and end.
     */
    private final int[] ATTRS = new int[]{android.R.attr.padding,       // 缺省边距
            android.R.attr.paddingLeft,      // 左边距
            android.R.attr.paddingTop,       // 上边距
            android.R.attr.paddingRight,     // 右边距
            android.R.attr.paddingBottom,    // 下边距
            android.R.attr.paddingStart,     // 开始边距
            android.R.attr.paddingEnd};       // 结束边距

    // 行距
    private int rowMargin;
    // 列距
    private int columnMargin;
    // 列数
    private int columnNum = 4;
    // 是否允许拖拽
    private boolean dragEnable = true;

    // Padding
    private int mPaddingTop;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingBottom;

    // 滑动移动的空间
    private ImageView moveView;
    // 参考view
    private View targetView;
    // 触摸的位置
    private Position touchPosition = new Position(0, 0);
    // 触摸event的偏移量
    private Position offset = new Position(0, 0);

    // 长按事件
    private LongPressCallback longPressCallback;
    // 长按flag
    private boolean isLongPressed;

    // allowance tolerance
    private final int allowanceTolerance = 10;

    // children view list
    private final List<View> childViewList = new ArrayList<>();

    /**
     * Code-only construction keeps zero margins, four columns, drag enabled and zero padding.
     */
    public DragConstraintLayout(Context context) {
        super(context);
        init();
    }

    public DragConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before any child is inflated, because addView removes and re-adds
        // moveView.
        init();
        initAttrs(attrs);
    }

    public DragConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initAttrs(attrs);
    }

    public final int getRowMargin() {
        return this.rowMargin;
    }

    public final void setRowMargin(int rowMargin) {
        this.rowMargin = rowMargin;
        requestLayout();
        invalidate();
    }

    public final int getColumnMargin() {
        return this.columnMargin;
    }

    public final void setColumnMargin(int columnMargin) {
        this.columnMargin = columnMargin;
        requestLayout();
        invalidate();
    }

    public final int getColumnNum() {
        return this.columnNum;
    }

    public final void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
        requestLayout();
        invalidate();
    }

    private final void initAttrs(AttributeSet attrs) {
        // Defaults are zero row and column margins, four columns and drag enabled.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.DragConstraintLayout);
        this.rowMargin = array.getDimensionPixelSize(R.styleable.DragConstraintLayout_rowMargin, 0);
        this.columnMargin = array.getDimensionPixelSize(R.styleable.DragConstraintLayout_columnMargin, 0);
        this.columnNum = array.getInt(R.styleable.DragConstraintLayout_columnNum, 4);
        this.dragEnable = array.getBoolean(R.styleable.DragConstraintLayout_dragEnable, true);
        array.recycle();


        // A second pass reads the platform padding attributes, with -1 marking a side that was not
        // set.
        array = getContext().obtainStyledAttributes(attrs, ATTRS);

        final int padding = array.getDimensionPixelOffset(0, 0);
        mPaddingLeft = array.getDimensionPixelOffset(1, -1);
        mPaddingTop = array.getDimensionPixelOffset(2, -1);
        mPaddingRight = array.getDimensionPixelOffset(3, -1);
        mPaddingBottom = array.getDimensionPixelOffset(4, -1);
        final int start = array.getDimensionPixelOffset(5, -1);
        final int end = array.getDimensionPixelOffset(6, -1);

        array.recycle();

        // For each side, start/end overrides left/right, then any unset side falls back to the
        // general padding. Example: padding 16 and paddingStart 4 give left 4, and 16 for right,
        // top and bottom.
        if (start != -1) {
            mPaddingLeft = start;
        }
        if (mPaddingLeft == -1) {
            mPaddingLeft = padding;
        }
        if (end != -1) {
            mPaddingRight = end;
        }
        if (mPaddingRight == -1) {
            mPaddingRight = padding;
        }
        if (mPaddingTop == -1) {
            mPaddingTop = padding;
        }
        if (mPaddingBottom == -1) {
            mPaddingBottom = padding;
        }

        // The superclass padding is zeroed; the getPadding* overrides report the stored fields
        // instead.
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidthSpec = getChildWidthMeasureSpec(widthMeasureSpec);
        int height = 0;
        int widthUsed = 0;
        int heightUsed = 0;
        int rowHeight = 0;
        int index = 0;
        for (View view : childViewList) {
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            // Every columnNum visible children start a new row. The previous row's tallest height
            // is added, plus rowMargin except before the first row. Example: four columns, first
            // row 100 tall, rowMargin 10, so the fifth child gets heightUsed 110.
            if (index % columnNum == 0) {
                heightUsed += rowHeight;
                if (heightUsed != 0) {
                    heightUsed += rowMargin;
                }
                rowHeight = 0;
            }
            // widthUsed stays 0, so each child is offered the full column width; heightUsed
            // shrinks the height left for later rows.
            measureChildWithMargins(view, childWidthSpec, widthUsed, heightMeasureSpec, heightUsed);
            rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
            index++;
        }
        // moveView is measured against the whole parent spec, not a column, using the size set in
        // handleLongPressed.
        measureChildWithMargins(moveView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // Height is all earlier rows plus the last row's height plus padding; resolveSize then
        // clamps it to the spec.
        height = heightUsed + getPaddingTop() + rowHeight + getPaddingBottom();
        final int measureHeight = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, measureHeight);
    }

    private final int getChildWidthMeasureSpec(int widthMeasureSpec) {
        // Example: width 400, no padding, columnMargin 8, four columns gives 400 − 24 = 376, so
        // each column is 94, and integer division drops any remainder. columnNum must be positive,
        // since it is a divisor here and in onLayout.
        final int availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int allColumnWidth = availableWidth - columnMargin * (columnNum - 1);
        return MeasureSpec.makeMeasureSpec(allColumnWidth / columnNum, MeasureSpec.EXACTLY);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (child != null) {
            // moveView is removed and re-added after each new child so it stays last in the
            // framework array and draws on top.
            if (moveView.getParent() != null) {
                removeView(moveView);
            }

            // A child added twice is moved to the end of the order instead of being listed twice.
            if (childViewList.contains(child)) {
                childViewList.remove(child);
            }
            childViewList.add(child);
            // `index` positions the child only in the framework array; the grid order always
            // appends to childViewList.
            super.addView(child, index, params);
            super.addView(moveView, -1, moveView.getLayoutParams());
        }
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);

        if (childViewList.contains(view)) {
            childViewList.remove(view);
        }
    }

    @Override
    public void removeAllViews() {
        // This also removes moveView; the next addView puts it back, because its parent is then
        // null.
        super.removeAllViews();
        childViewList.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Same column width as getChildWidthMeasureSpec, computed from the actual bounds.
        final int width = (r - l - getPaddingLeft() - getPaddingRight() - (columnNum - 1) * columnMargin) / columnNum;
        int rowHeight = 0;
        int index = 0;
        for (View view : childViewList) {
            if (view.getVisibility() == View.GONE) {
                continue;
            }
            // Row breaks follow the same rule as onMeasure; comparing top with the padding skips
            // the margin before the first row.
            if (index % columnNum == 0) {
                left = getPaddingLeft();
                top += rowHeight;
                if (top != getPaddingTop()) {
                    top += rowMargin;
                }
                rowHeight = 0;
            }
            index++;
            rowHeight = Math.max(rowHeight, view.getMeasuredHeight());

            // Centres the child horizontally in its column and aligns it to the row's top.
            // Example: column 94, child 80 gives an offset of 7.
            int childLeft = left + (width - view.getMeasuredWidth()) / 2;
            if (view.getVisibility() != View.GONE) {
                view.layout(childLeft, top, childLeft + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            }
            // Advances by one column plus the column margin.
            left += width + columnMargin;
        }

        // moveView ignores the grid: it is placed at the leftMargin/topMargin that the drag code
        // writes.
        if (moveView.getVisibility() == View.VISIBLE) {
            MarginLayoutParams lp = (MarginLayoutParams) moveView.getLayoutParams();

            final int moveViewLeft = lp.leftMargin;
            final int moveViewTop = lp.topMargin;
            final int moveViewRight = moveViewLeft + moveView.getMeasuredWidth();
            final int moveViewBottom = moveViewTop + moveView.getMeasuredHeight();
            moveView.layout(moveViewLeft, moveViewTop, moveViewRight, moveViewBottom);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // These defaults apply to children added without params.
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Guarantees the MarginLayoutParams casts in measureChildWithMargins and the drag code.
        // Other params are converted through generateLayoutParams(p).
        return p != null && (p instanceof MarginLayoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "onTouchEvent\taction:" + event.getAction());
        // Once onInterceptTouchEvent returns true during a drag, move events arrive here and move
        // the copy.
        boolean res = handleTouchEvent(event);
        boolean eventRes = super.onTouchEvent(event);
        return res || eventRes;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handleRes = false;
        // Runs before super.dispatchTouchEvent, so this layout sees every event, even ones a child
        // consumes. Super still dispatches, so child clicks keep working.
        if (dragEnable) {
            handleRes = handleDispatchTouchEvent(ev);
        }
        boolean eventRes = super.dispatchTouchEvent(ev);
        return handleRes || eventRes;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the long press is flagged, intercepting sends later events to this layout's
        // onTouchEvent instead of the child.
        return isLongPressed || super.onInterceptTouchEvent(ev);
    }

    private boolean handleDispatchTouchEvent(MotionEvent event) {

        // 标记触摸点位置
        touchPosition.x = (int) event.getRawX();
        touchPosition.y = (int) event.getRawY();

        // 触摸响应
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                targetView = null;
                // 按下时，
                targetView = findTarget(event);
                // 判断是否找到
                if (targetView != null) {

                    // 计算触摸点相对于目标的偏移量
                    offset.x = touchPosition.x - targetView.getLeft();
                    offset.y = touchPosition.y - targetView.getTop();

                    // 检测长按事件
                    checkLongPressedDelay();

                    // This true is only OR'ed with the super result; children still receive the
                    // down event.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Before the long press fires, leaving the target cancels it. Afterwards, moving
                // anywhere keeps the drag.
                if (!((isLongPressed || checkTouchOnView(event, targetView)))) {
                    targetView = null;
                    removeLongPressCallback();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing before the timeout cancels the pending long press. After it, a child
                // that took the press gets this event instead of onTouchEvent, so the drag ends here.
                handleTouchEvent(event);
                break;
        }

        return false;
    }


    private boolean handleTouchEvent(MotionEvent event) {
        // 标记触摸点位置
        touchPosition.x = (int) event.getRawX();
        touchPosition.y = (int) event.getRawY();


        // 触摸响应
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:

                // 判断是否已长按
                if (isLongPressed) {
                    // Keeps ancestors from taking the gesture in the middle of a drag.
                    requestDisallowInterceptTouchEvent(true);

                    MarginLayoutParams lp = (MarginLayoutParams) moveView.getLayoutParams();
                    lp.leftMargin = touchPosition.x - offset.x;
                    lp.topMargin = touchPosition.y - offset.y;
                    // setLayoutParams requests a layout, so onLayout places moveView at the new
                    // margins.
                    moveView.setLayoutParams(lp);

                    // 预操作item
                    transferView();

                    return true;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Shows the hidden original again and hides the copy. removeLongPressCallback also
                // clears isLongPressed.
                if (targetView != null) {
                    targetView.setVisibility(View.VISIBLE);
                }

                moveView.setVisibility(View.GONE);
                targetView = null;
                isLongPressed = false;
                removeLongPressCallback();
                break;
        }

        return false;
    }

    /**
     * 检测长按事件
     */
    private final void checkLongPressedDelay() {
        // removeLongPressCallback nulls the field, so the null check passes and a new callback
        // bound to the current targetView is created each time.
        removeLongPressCallback();

        if (longPressCallback == null) {
            longPressCallback = new LongPressCallback(targetView) {
                @Override
                public void handleLongPressed(View targetView) {
                    DragConstraintLayout.this.handleLongPressed(targetView);
                }
            };
        }

        // The delay is the system long-press timeout.
        postDelayed(longPressCallback, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * 处理长按事件
     */
    private void handleLongPressed(View targetView) {
        // The flag is set before the bitmap checks, so interception starts even when no copy can
        // be shown.
        isLongPressed = (targetView != null);
        if (!isLongPressed) {
            return;
        }

        targetView.setDrawingCacheEnabled(true);
        targetView.buildDrawingCache();
        // The drawing cache supplies the bitmap shown in moveView; if it is null or recycled,
        // moveView stays hidden.
        Bitmap drawingCache = targetView.getDrawingCache();
        if (drawingCache == null || drawingCache.isRecycled()) {
            return;
        }

        MarginLayoutParams lp = (MarginLayoutParams) moveView.getLayoutParams();
        lp.leftMargin = touchPosition.x - offset.x;
        lp.topMargin = touchPosition.y - offset.y;
        // Sizes the copy to the target; the next measure pass uses these values.
        lp.width = targetView.getWidth();
        lp.height = targetView.getHeight();
        moveView.setImageBitmap(drawingCache);

        // INVISIBLE keeps the target's slot in the grid while the copy is dragged.
        targetView.setVisibility(View.INVISIBLE);
        moveView.setVisibility(View.VISIBLE);

    }

    /**
     * 移除长按事件回调
     */
    private final void removeLongPressCallback() {
        isLongPressed = false;

        if (longPressCallback != null) {
            // interrupt() makes the runnable a no-op even if it still runs; removeCallbacks takes
            // it off the queue.
            longPressCallback.interrupt();
            removeCallbacks(longPressCallback);
            longPressCallback = null;
        }

    }

    /**
     * 查找目标view
     */
    private final View findTarget(MotionEvent event) {
        if (event == null) {
            return null;
        }

        // 遍历所有子View
        for (View childView : childViewList) {
            Rect rect = new Rect();
            childView.getGlobalVisibleRect(rect);
            // The first child in list order whose visible rect holds the touch wins.
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return childView;
            }
        }
        return null;
    }

    /**
     * 查看触摸点是否在view内
     */
    private final boolean checkTouchOnView(MotionEvent event, View targetView) {
        if (event == null || targetView == null) {
            return false;
        }

        Rect rect = new Rect();
        targetView.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * 获取选中的view
     */
    private final View getSelectView() {
        Rect moveViewRect;
        Rect selectViewRect;
        View selectView = null;
        // The first child other than the target that the copy covers by at least half wins.
        for (View mView : childViewList) {
            if (mView == targetView) {
                continue;
            }

            selectViewRect = new Rect();
            moveViewRect = new Rect();

            mView.getGlobalVisibleRect(selectViewRect);
            moveView.getGlobalVisibleRect(moveViewRect);

            Rect intersectRect = new Rect(selectViewRect);
            if (!intersectRect.intersect(moveViewRect)) {
                continue;
            }

            // Ratio is the overlap area over the candidate's visible area. Example: candidate
            // 100×100 with a 60×90 overlap gives 5400/10000 = 0.54, so it is selected.
            double ratio = (double) (intersectRect.width() * intersectRect.height()) / (selectViewRect.height() * selectViewRect.width());


            if (ratio >= 0.5) {
                selectView = mView;
                break;
            }
        }

        return selectView;
    }

    /**
     * 切换view
     */
    private final void transferView() {
        View selectView = getSelectView();
        if (selectView == null || targetView == null) {
            return;
        }

        // 只能响应邻近的view转换
        if (!(selectView.getRight() < targetView.getLeft() && selectView.getLeft() > moveView.getLeft() + allowanceTolerance
                        || (selectView.getLeft() == getPaddingLeft() && moveView.getLeft() == getPaddingLeft())
                        || (selectView.getLeft() > targetView.getRight() && selectView.getRight() < moveView.getRight() - allowanceTolerance))
                && !(selectView.getRight() == getWidth() - getPaddingRight() && selectView.getRight() == moveView.getRight()
                || (selectView.getBottom() < targetView.getTop() && selectView.getTop() > moveView.getTop() + allowanceTolerance)
                || (selectView.getBottom() == getHeight() - getPaddingBottom() && selectView.getBottom() == moveView.getBottom())
                || (selectView.getTop() > targetView.getBottom() && selectView.getBottom() < moveView.getBottom() - allowanceTolerance)
                || (selectView.getTop() == getPaddingTop() && moveView.getTop() == selectView.getTop()))) {
            return;
        }

        // The target takes the candidate's old index in the list after the target is removed.
        // Example: [A,B,C,D] with target B and candidate D (index 3) becomes [A,C,D,B]; candidate
        // A (index 0) gives [B,A,C,D].
        int index = childViewList.indexOf(selectView);
        childViewList.remove(targetView);
        if (childViewList.size() < index) {
            childViewList.add(targetView);
        } else {
            childViewList.add(index, targetView);
        }

        // Positions change on the next layout pass, which moveView's setLayoutParams in the same
        // move event has already requested.
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Stores only the fields; the superclass padding stays zero.
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
        requestLayout();
        invalidate();
    }

    @Override
    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    @Override
    public int getPaddingTop() {
        return mPaddingTop;
    }

    /**
     * Start and end map to left and right whatever the layout direction.
     */
    @Override
    public int getPaddingEnd() {
        return mPaddingRight;
    }

    @Override
    public int getPaddingRight() {
        return mPaddingRight;
    }

    @Override
    public int getPaddingStart() {
        return mPaddingLeft;
    }

    private void init() {
        moveView = new ImageView(getContext());
        // The copy stays GONE until a long press shows it.
        moveView.setVisibility(View.GONE);
        moveView.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // Shows the clicked view's position in the current grid order.
        Toast.makeText(getContext(), "index:" + childViewList.indexOf(v), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getChildCount() {
        // Callers of these overrides see only the grid children, in drag order, and never
        // moveView.
        return childViewList.size();
    }

    @Override
    public View getChildAt(int i) {
        // Negative indexes are not checked here; List.get throws for them.
        if (i >= childViewList.size()) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return childViewList.get(i);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Applies only to children already added, not to later ones or to the layout itself.
        for (View view : childViewList) {
            view.setOnClickListener(l);
        }
    }

    public void setDragEnable(boolean dragEnable) {
        // Read on each dispatch, so it takes effect from the next touch event.
        this.dragEnable = dragEnable;
    }
}
