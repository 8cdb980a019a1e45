/*
 * Holds typed references to the eleven views of the fragmenhome layout and offers static factories
 * that create a binding either by inflating that layout or by binding an already inflated view.
 * The overloads without a component fill in DataBindingUtil's default component and delegate to
 * the deprecated overloads. Those pass R.layout.fragmenhome to ViewDataBinding's inflateInternal
 * or bind. The concrete subclass looks the views up once and hands them to the constructor, which
 * stores them in final fields, so callers reach views through this object instead of searching the
 * hierarchy.
 */
package com.dallelix.insurance.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.TabViewPager;
import com.youth.banner.Banner;

public abstract class FragmenhomeBinding extends ViewDataBinding {
  @NonNull
  public final Banner bannerNew;

  @NonNull
  public final ImageView ivHomeInvitation;

  @NonNull
  public final ImageView ivHomeMessage;

  @NonNull
  public final ImageView ivService;

  /**
   * Root of the layout: the subclass fills it from slot 0 of its bindings array.
   */
  @NonNull
  public final ScrollView mSv;

  @NonNull
  public final LinearLayout product;

  @NonNull
  public final RecyclerView productlist;

  @NonNull
  public final TabViewPager tabViewPager;

  @NonNull
  public final TabViewPager topMenu;

  @NonNull
  public final TextView tvHomeMessage;

  @NonNull
  public final TextView tvMoreProduct;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks (the subclass passes
   * 0); each view argument must already be the matching instance from the inflated layout.
   */
  protected FragmenhomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Banner bannerNew, ImageView ivHomeInvitation, ImageView ivHomeMessage, ImageView ivService,
      ScrollView mSv, LinearLayout product, RecyclerView productlist, TabViewPager tabViewPager,
      TabViewPager topMenu, TextView tvHomeMessage, TextView tvMoreProduct) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerNew = bannerNew;
    this.ivHomeInvitation = ivHomeInvitation;
    this.ivHomeMessage = ivHomeMessage;
    this.ivService = ivService;
    this.mSv = mSv;
    this.product = product;
    this.productlist = productlist;
    this.tabViewPager = tabViewPager;
    this.topMenu = topMenu;
    this.tvHomeMessage = tvHomeMessage;
    this.tvMoreProduct = tvMoreProduct;
  }

  @NonNull
  public static FragmenhomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller adds the
    // returned root view to a parent itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmenhomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmenhomeBinding>inflateInternal(inflater, R.layout.fragmenhome, root, attachToRoot, component);
  }

  @NonNull
  public static FragmenhomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmenhomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false means the returned hierarchy has no parent, so layout
    // parameters on the layout's top element are not resolved against a container.
    return ViewDataBinding.<FragmenhomeBinding>inflateInternal(inflater, R.layout.fragmenhome, null, false, component);
  }

  /**
   * The view should be the root of an inflated fragmenhome layout, since that layout id is what
   * bind is asked to match.
   */
  public static FragmenhomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmenhomeBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmenhomeBinding)bind(component, view, R.layout.fragmenhome);
  }
}
