package com.dallelix.insurance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tabs: each child is one tab. A click selects that child (selected state on it alone)
 * and reports its index to the listener.
 */
public class SingleSeleactLinearLayout extends LinearLayout implements View.OnClickListener {
    private OnItemSelectedListener onItemSelectedListener;

    public SingleSeleactLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        setSelect(indexOfChild(v));
    }

    /**
     * Marks the child at index as selected, the others not, then tells the listener.
     */
    public void setSelect(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(index);
        }
    }

    public void setOnItemSelectListner(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
