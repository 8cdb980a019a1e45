package com.dallelix.insurance.parts;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.DragConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DragConstraintLayout: rows of children from its attributes, and long press plus drag to reorder. */
@RunWith(RobolectricTestRunner.class)
public class DragConstraintLayoutTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The grid, 300 px wide, holding one plain view per height (a negative height is a GONE view). */
    private DragConstraintLayout show(DragConstraintLayout grid, int... heights) {
        for (int h : heights) {
            View child = new View(activity);
            child.setVisibility(h < 0 ? View.GONE : View.VISIBLE);
            grid.addView(child, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.abs(h)));
        }
        FrameLayout root = new FrameLayout(activity);
        root.addView(grid, new FrameLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        idle(50);
        return grid;
    }

    @Test
    public void childrenAreLaidOutInRowsFromTheAttributes() {
        DragConstraintLayout grid = show(new DragConstraintLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.columnNum, "2").addAttribute(R.attr.rowMargin, "10px")
                .addAttribute(android.R.attr.padding, "8px").addAttribute(android.R.attr.paddingStart, "4px")
                .build()), 100, 50, -20, 30, 30, 40);
        assertEquals(6, grid.getChildCount());
        // cells of (300 - 4 - 8) / 2 = 144; rows at 8, 8 + 100 + 10 and 118 + 30 + 10, the GONE view taking no cell
        int[][] expected = {{4, 8}, {148, 8}, null, {4, 118}, {148, 118}, {4, 158}};
        for (int i = 0; i < expected.length; i++) {
            if (expected[i] == null) continue;
            View child = grid.getChildAt(i);
            assertEquals("left " + i, expected[i][0], child.getLeft());
            assertEquals("top " + i, expected[i][1], child.getTop());
            assertEquals(144, child.getWidth());
        }
        assertEquals(158 + 40 + 8, grid.getHeight());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> grid.getChildAt(6));
    }

    @Test
    public void longPressAndDragMovesTheItemToWhereItIsDropped() {
        DragConstraintLayout grid = new DragConstraintLayout(activity);
        grid.setColumnNum(3);
        show(grid, 100, 100, 100);
        View a = grid.getChildAt(0), b = grid.getChildAt(1), c = grid.getChildAt(2);

        drag(grid, a, 220);
        assertEquals(b, grid.getChildAt(0));
        assertEquals(c, grid.getChildAt(1));
        assertEquals(a, grid.getChildAt(2));
        assertEquals(200, a.getLeft());
        assertEquals(0, b.getLeft());
        assertEquals(View.VISIBLE, a.getVisibility());

        // with dragging off, the same gesture changes nothing
        grid.setDragEnable(false);
        drag(grid, a, -220);
        assertEquals(a, grid.getChildAt(2));
        assertEquals(200, a.getLeft());
    }

    @Test
    public void columnsMarginsAndPaddingSetOnAShownGridRearrangeIt() {
        DragConstraintLayout grid = show(new DragConstraintLayout(activity), 50, 50, 50);
        View b = grid.getChildAt(1), c = grid.getChildAt(2);
        assertEquals(150, c.getLeft());
        grid.setColumnNum(2);
        idle(50);
        assertEquals(0, c.getLeft());
        assertEquals(50, c.getTop());
        grid.setRowMargin(10);
        idle(50);
        assertEquals(60, c.getTop());
        // cells of (300 - 20) / 2 = 140
        grid.setColumnMargin(20);
        idle(50);
        assertEquals(160, b.getLeft());
        grid.setPadding(5, 5, 5, 5);
        idle(50);
        assertEquals(5, c.getLeft());
        assertEquals(65, c.getTop());
    }

    @Test
    public void longPressEndedWithoutMovingShowsTheItemAgain() {
        DragConstraintLayout grid = show(new DragConstraintLayout(activity), 100, 100);
        View a = grid.getChildAt(0);
        int[] clicks = {0};
        a.setOnClickListener(v -> clicks[0]++);
        hold(grid, a, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, a.getVisibility());
        assertEquals(0, clicks[0]);
        // a scrolling parent that takes the gesture sends a cancel instead
        hold(grid, a, MotionEvent.ACTION_CANCEL);
        assertEquals(View.VISIBLE, a.getVisibility());
    }

    /** Presses on the item, holds past the long-press timeout, then ends the gesture with endAction where it began. */
    private static void hold(ViewGroup grid, View item, int endAction) {
        Rect r = new Rect();
        long down = pressAndHold(grid, item, r);
        assertEquals(View.INVISIBLE, item.getVisibility());
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), endAction, r.centerX(), r.centerY(), 0));
        idle(50);
    }

    /** Presses on the item, holds past the long-press timeout, then moves the finger dx in steps and lifts it. */
    private static void drag(ViewGroup grid, View item, int dx) {
        Rect r = new Rect();
        long down = pressAndHold(grid, item, r);
        int x = r.centerX(), y = r.centerY();
        for (int step = 1; step <= 11; step++) {
            x = r.centerX() + dx * step / 11;
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            idle(20);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** Presses on the centre of the item, whose visible rect it puts in r, and holds past the long-press timeout; returns the press's down time. */
    private static long pressAndHold(ViewGroup grid, View item, Rect r) {
        assertTrue(item.getGlobalVisibleRect(r));
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        return down;
    }
}
