/*
 * Builds the concrete home-screen binding by collecting the layout's views into an array and
 * passing them, cast by slot index, to FragmenhomeBinding's constructor. The layout declares no
 * variables and no observable fields, so the dirty-flag cycle only tracks whether a rebind was
 * requested. invalidateAll sets a bit and schedules a rebind, hasPendingBindings reports that bit,
 * and executeBindings clears it without updating any view.
 */
package com.dallelix.insurance.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dallelix.insurance.R;

public class FragmenhomeBindingImpl extends FragmenhomeBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is left for the root
        // ScrollView, which is reached as the root rather than by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_service, 1);
        sViewsWithIds.put(R.id.iv_home_message, 2);
        sViewsWithIds.put(R.id.tv_home_message, 3);
        sViewsWithIds.put(R.id.topMenu, 4);
        sViewsWithIds.put(R.id.iv_home_invitation, 5);
        sViewsWithIds.put(R.id.tabViewPager, 6);
        sViewsWithIds.put(R.id.banner_new, 7);
        sViewsWithIds.put(R.id.product, 8);
        sViewsWithIds.put(R.id.tv_moreProduct, 9);
        sViewsWithIds.put(R.id.productlist, 10);
    }

    /**
     * Starts with every bit set, so a new binding reports pending bindings until executeBindings
     * first runs.
     */
    private long mDirtyFlags = -1L;

    public FragmenhomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots cover the root at index 0 plus the ten id'd views at indexes 1 to 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmenhomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.youth.banner.Banner) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.LinearLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (com.dallelix.insurance.widget.TabViewPager) bindings[6]
            , (com.dallelix.insurance.widget.TabViewPager) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            );
        // Clears the root's tag, then setRootTag records this binding on the root so it can be
        // found from the view later.
        this.mSv.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags because the rebind that requestRebind schedules can read and
        // clear it on another thread.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen under one lock so a concurrent invalidateAll is not lost; with
        // no expressions, nothing is applied after the reset.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
