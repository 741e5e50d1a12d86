/*
 * Base binding for the wifi_list_item layout that exposes the row container, its icon and its name
 * text, plus one bindable int whose setter subclasses supply. The static inflate and bind
 * overloads use DataBindingUtil.getDefaultComponent() when no component is given, and all of them
 * resolve against R.layout.wifi_list_item.
 */
package com.garnelix.harmonyhub.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.R;

public abstract class WifiListItemBinding extends ViewDataBinding {
  /**
   * Returned by getTestVariable; written only through the subclass setter.
   */
  @Bindable
  protected int mTestVariable;
  @NonNull
  public final ImageView wifiIcon;
  @NonNull
  public final TextView wifiName;
  @NonNull
  public final LinearLayout wifilistItem;

  /**
   * The views are stored exactly as passed, in the order icon, name, row container, so a caller
   * must supply them in that order.
   */
  public WifiListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView wifiIcon, TextView wifiName, LinearLayout wifilistItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.wifiIcon = wifiIcon;
    this.wifiName = wifiName;
    this.wifilistItem = wifilistItem;
  }

  public abstract void setTestVariable(int testVariable);

  public int getTestVariable() {
    return mTestVariable;
  }

  /**
   * Delegates to the component overload with a null parent and attachToRoot false.
   */
  @NonNull
  public static WifiListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root only supplies
   * layout params.
   */
  @NonNull
  public static WifiListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WifiListItemBinding>inflateInternal(inflater, R.layout.wifi_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static WifiListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<WifiListItemBinding>inflateInternal(inflater, R.layout.wifi_list_item, null, false, component);
  }

  public static WifiListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WifiListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Asks the inherited bind for the wifi_list_item layout and casts the result to this type.
    return (WifiListItemBinding)bind(component, view, R.layout.wifi_list_item);
  }
}
