/*
 * Lays out a list of MenuEntry items as pages of icons in a ViewPager, with an optional indicator
 * below it. TabViewPagerAdapter sorts the entries by their order field and cuts them into pages of
 * rowCount × columnCount. Each page is a DragConstraintLayout grid filled with MenuView items. A
 * click on an icon goes from the adapter to this view's onClick, which passes the clicked view's
 * entry to the OnIconClickListener. Row count, column count and text color are copied into the
 * adapter and force every page to be rebuilt.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.util.ResourceUtils;
import com.minofen.appbasemodule.utils.RxViewUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;

public class TabViewPager extends LinearLayout implements View.OnClickListener {
    /**
     * initAttrs reads the TypedArray by position in this array: 0 is rowCount, 1 is columnCount
     * and 2 is showIndicator.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.rowCount, android.R.attr.columnCount, R.attr.showIndicator};

    private static final int DEFAULT_ROW_COUNT = 2;
    private static final int DEFAULT_COLUMN_COUNT = 5;
    ViewPager viewPager;
    LinePageIndicator indicator;

    /**
     * The adapter keeps its own copies of rowCount and columnCount, so the setters below have to
     * update both copies.
     */
    private TabViewPagerAdapter adapter;
    private int rowCount = DEFAULT_ROW_COUNT;
    private int columnCount = DEFAULT_COLUMN_COUNT;
    private boolean showIndicator;
    private OnIconClickListener onIconClickListener;

    /**
     * There are no attributes here, so the defaults apply: 2 rows, 5 columns and a hidden
     * indicator.
     */
    public TabViewPager(Context context) {
        super(context);
        init(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must run before init, because init builds the adapter from rowCount and columnCount
        // and sets the indicator's visibility from showIndicator.
        initAttrs(context, attrs);
        init(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        rowCount = typedArray.getInt(0, DEFAULT_ROW_COUNT);
        columnCount = typedArray.getInt(1, DEFAULT_COLUMN_COUNT);
        showIndicator = typedArray.getBoolean(2, false);
        typedArray.recycle();
    }


    private void init(Context context) {
        inflate(context, R.layout.view_tabview_pager, this);
        viewPager = this.findViewById(R.id.view_pager);
        indicator = findViewById(R.id.tab_indicator);
        setOrientation(VERTICAL);
        LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        // In this vertical layout, a weight of 1 lets the pager take the height left over after
        // the indicator.
        layoutParams.weight = 1;
        indicator.setVisibility(showIndicator ? VISIBLE : GONE);
        adapter = new TabViewPagerAdapter(rowCount, columnCount);
        // Each icon click goes through the adapter to this view's onClick.
        adapter.onClickListener = this;
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);

        // After 5000 ms this only logs the measured heights of the pager, its first child and that
        // child's first icon, and changes no layout.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int viewPagerHeight = viewPager.getMeasuredHeight();
                ViewGroup gridLayout = (ViewGroup) viewPager.getChildAt(0);
                if (gridLayout != null) {
                    int gridLayoutHeight = gridLayout.getMeasuredHeight();
                    int itemHeight = gridLayout.getChildAt(0).getMeasuredHeight();
                    ZALog.i("itemHeight:"+itemHeight+"\tgridLayoutHeight:" + gridLayoutHeight+"\tviewPagerHeight:"+viewPagerHeight);
                }

            }
        }, 5000);
        viewPager.setCurrentItem(0);
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        // The adapter's getItemPosition returns POSITION_NONE, so this notify rebuilds every page
        // with the new grid size.
        adapter.rowCount = rowCount;
        adapter.notifyDataSetChanged();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        adapter.columnCount = columnCount;
        adapter.notifyDataSetChanged();
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        indicator.setVisibility(showIndicator ? VISIBLE : GONE);
    }

    public void setTextColor(String color){
        adapter.setTextColor(color);
    }
    /**
     * The adapter sorts the list it is given in place, so the caller's own list ends up reordered
     * by order.
     */
    public void setIconEntryList(List<MenuEntry> iconEntryList) {
        adapter.setIconEntryList(iconEntryList);
    }

    /**
     * Returns the same list object the adapter holds, already sorted, or null if no list has been
     * set.
     */
    public List<MenuEntry> getIconEntryList() {
        return adapter.iconEntryList;
    }

    public void setOnIconClickListener(OnIconClickListener onIconClickListener) {
        this.onIconClickListener = onIconClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onIconClickListener != null) {
            // The cast holds because only MenuView items created in createIcon are given this
            // click path.
            onIconClickListener.onIconClick(((MenuView)v).getEntry());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public static class State implements Parcelable {

        protected State(Parcel in) {
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                return new State(in);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    public static class IconEntry {
        public Drawable icon;
        public String text;
        public IconPosition position = IconPosition.TOP;
        public String extra;

        public IconEntry() {
        }

        public IconEntry(Drawable icon, String text, IconPosition position) {
            this.icon = icon;
            this.text = text;
            this.position = position;
        }

        public IconEntry(Drawable icon, String text) {
            this(icon, text, IconPosition.TOP);
        }
    }

    public enum IconPosition {
        LEFT,TOP,RIGHT,BOTTOM
    }

    public interface OnIconClickListener{
        void onIconClick(MenuEntry data);
    }

    /**
     * The adapter is its own Comparator, which it uses to sort the entries by order when a list is
     * set.
     */
    public static class TabViewPagerAdapter extends PagerAdapter implements Comparator<MenuEntry> {

        private List<MenuEntry> iconEntryList;

        private int margin;
        private int marginTop;
        private int marginBottom = 0;
        private int rowMargin = 0;
        private String textColor;

        private int rowCount;
        private int columnCount;

        /**
         * Holds the pages that are currently instantiated: each one is added in instantiateItem
         * and removed in destroyItem.
         */
        private List viewList = new ArrayList();
        private View.OnClickListener onClickListener;

        public TabViewPagerAdapter(int rowCount, int columnCount) {
            this.rowCount = rowCount;
            this.columnCount = columnCount;
            this.margin = ResourceUtils.getDimens(R.dimen.dimen15);
            this.marginTop = ResourceUtils.getDimens(R.dimen.dimen10);
            // The top and bottom padding of each page are the same size, both taken from dimen10.
            this.marginBottom = marginTop;
            this.rowMargin = ResourceUtils.getDimens(R.dimen.dimen15);
        }

        public void setIconEntryList(List<MenuEntry> iconEntryList) {
            this.iconEntryList = iconEntryList;
            if (iconEntryList != null && !iconEntryList.isEmpty()){
                // Collections.sort is stable, so entries with the same order keep their relative
                // position.
                Collections.sort(this.iconEntryList,this);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            //向上取整
            int iconSize = getSize();
            int pageSize = getPageSize();
            // Example: 11 entries with a page size of 2×5=10 give (11+9)/10=2 pages, and 0 entries
            // give 0 pages; rowCount × columnCount must not be zero.
            return (iconSize+pageSize-1)/pageSize;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone, so notifyDataSetChanged destroys and recreates all
            // pages, and new text colors and grid sizes reach pages that already exist.
            return POSITION_NONE;
        }

        public int getPageSize(){
            return rowCount * columnCount;
        }
        private int getSize() {
            // A null list counts as empty, so getCount returns 0 and no page is built.
            return iconEntryList == null ? 0 : iconEntryList.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container,int position) {
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            View view = createView(container, position);
            viewList.add(view);
            return view;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
            // The color is used only when icons are created, so this notify rebuilds the pages to
            // apply it.
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            viewList.remove(object);
        }

        private View createView(ViewGroup container, int position) {
            DragConstraintLayout gridLayout = new DragConstraintLayout(container.getContext());
            gridLayout.setDragEnable(false);
            gridLayout.setColumnNum(columnCount);
            gridLayout.setPadding(margin,marginTop,margin,marginBottom);
            gridLayout.setRowMargin(rowMargin);
            initGridLayout(gridLayout,position);
            // The page is added to the pager here, with its width matching the pager and its
            // height wrapping the grid.
            container.addView(gridLayout,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
            return gridLayout;
        }
        private void initGridLayout(DragConstraintLayout gridLayout,int position) {
            int pageSize = getPageSize();
            int pageStart = position * pageSize;
            int pageEnd = pageStart + pageSize ;
            // Example: with 11 entries and 10 per page, page 1 starts at 10, and its end of 20 is
            // cut back to 11, so the page gets one icon.
            if (pageEnd > getSize()) {
                pageEnd = getSize();
            }
            Context context = gridLayout.getContext();
            for (int i = pageStart; i < pageEnd; i++) {
                View iconElementView = createIcon(context, iconEntryList.get(i));
                iconElementView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
                gridLayout.addView(iconElementView);
            }
        }

        private View createIcon(Context context,final MenuEntry data) {
            MenuView iconView = new MenuView(context);

            // The color is applied before setEntry, and a null color leaves the layout's default
            // text color in place.
            if (textColor != null){
                iconView.setTextColor(textColor);
            }
            iconView.setEntry(data);
            RxViewUtils.rxClick(iconView).subscribe(new Action1<View>() {
                @Override
                public void call(View view) {
                    // This listener is read at click time, so a listener set after the icon was
                    // created still receives the click.
                    if (onClickListener != null) onClickListener.onClick(view);
                }
            });
            return iconView;
        }

        @Override
        public int compare(MenuEntry o1, MenuEntry o2) {
            // Sorts in ascending order, so a lower order value appears earlier on the pages.
            return o1.order - o2.order;
        }

    }
}
