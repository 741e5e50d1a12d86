/*
 * Declares typed handles to the views of the change_wifi layout and one bindable
 * ChangeWiFiViewModel variable. A concrete subclass passes every view into the constructor and
 * implements setChangeViewModel. Each inflate path ends in ViewDataBinding.inflateInternal, and
 * each bind path ends in ViewDataBinding.bind, with R.layout.change_wifi. The non-deprecated
 * overloads differ from the deprecated ones only in supplying
 * DataBindingUtil.getDefaultComponent() as the binding component.
 */
package com.garnelix.harmonyhub.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.viewModel.ChangeWiFiViewModel;

import logitech.HarmonyButton;
import logitech.HarmonyEditText;
import logitech.HarmonyTextView;

public abstract class ChangeWifiBinding extends ViewDataBinding {
  /**
   * Holds the model that the subclass setter writes. getChangeViewModel returns null until a model
   * has been set, or after null is set.
   */
  @Bindable
  protected ChangeWiFiViewModel mChangeViewModel;

  @NonNull
  public final HarmonyButton JoinBtn;

  @NonNull
  public final View Line;

  @NonNull
  public final HarmonyTextView SETTINGSTITLEText;

  @NonNull
  public final RelativeLayout STPCURNWHomeNetworkLayout;

  @NonNull
  public final HarmonyTextView STPCURNWHomeNetworkName;

  @NonNull
  public final ImageView STPCURNWHomeNetworkSiginal;

  @NonNull
  public final ImageView STPCURNWHomeNetworkSiginalList;

  @NonNull
  public final HarmonyTextView STPCURNWHomeNetworkWeekSignal;

  @NonNull
  public final RelativeLayout STPCURNWInnerLayout;

  @NonNull
  public final HarmonyEditText STPCURNWPasswordEditText;

  @NonNull
  public final LinearLayout STPCURNWPasswordlayout;

  @NonNull
  public final HarmonyTextView STPCURNWSuggestionText;

  @NonNull
  public final RelativeLayout TITLEBar;

  @NonNull
  public final ImageView TITLEMenuBack;

  @NonNull
  public final RelativeLayout TITLEMenuClose;

  @NonNull
  public final RelativeLayout fragmentContainer;

  @NonNull
  public final FrameLayout fragmentSwitch;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final Spinner popupspinner;

  @NonNull
  public final ImageView rightCommand;

  @NonNull
  public final ImageView showPassword;

  @NonNull
  public final ListView wifiList;

  @NonNull
  public final LinearLayout wifiListlayout;

  /**
   * The base class first records the binding component, the root view and the number of observable
   * fields the subclass tracks. Each view is then stored in parameter order. Every view field is
   * final and assigned only here, so the handles never change for the life of the binding.
   */
  public ChangeWifiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HarmonyButton JoinBtn, View Line, HarmonyTextView SETTINGSTITLEText,
      RelativeLayout STPCURNWHomeNetworkLayout, HarmonyTextView STPCURNWHomeNetworkName,
      ImageView STPCURNWHomeNetworkSiginal, ImageView STPCURNWHomeNetworkSiginalList,
      HarmonyTextView STPCURNWHomeNetworkWeekSignal, RelativeLayout STPCURNWInnerLayout,
      HarmonyEditText STPCURNWPasswordEditText, LinearLayout STPCURNWPasswordlayout,
      HarmonyTextView STPCURNWSuggestionText, RelativeLayout TITLEBar, ImageView TITLEMenuBack,
      RelativeLayout TITLEMenuClose, RelativeLayout fragmentContainer,
      FrameLayout fragmentSwitch, RelativeLayout mainLayout, Spinner popupspinner,
      ImageView rightCommand, ImageView showPassword, ListView wifiList,
      LinearLayout wifiListlayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.JoinBtn = JoinBtn;
    this.Line = Line;
    this.SETTINGSTITLEText = SETTINGSTITLEText;
    this.STPCURNWHomeNetworkLayout = STPCURNWHomeNetworkLayout;
    this.STPCURNWHomeNetworkName = STPCURNWHomeNetworkName;
    this.STPCURNWHomeNetworkSiginal = STPCURNWHomeNetworkSiginal;
    this.STPCURNWHomeNetworkSiginalList = STPCURNWHomeNetworkSiginalList;
    this.STPCURNWHomeNetworkWeekSignal = STPCURNWHomeNetworkWeekSignal;
    this.STPCURNWInnerLayout = STPCURNWInnerLayout;
    this.STPCURNWPasswordEditText = STPCURNWPasswordEditText;
    this.STPCURNWPasswordlayout = STPCURNWPasswordlayout;
    this.STPCURNWSuggestionText = STPCURNWSuggestionText;
    this.TITLEBar = TITLEBar;
    this.TITLEMenuBack = TITLEMenuBack;
    this.TITLEMenuClose = TITLEMenuClose;
    this.fragmentContainer = fragmentContainer;
    this.fragmentSwitch = fragmentSwitch;
    this.mainLayout = mainLayout;
    this.popupspinner = popupspinner;
    this.rightCommand = rightCommand;
    this.showPassword = showPassword;
    this.wifiList = wifiList;
    this.wifiListlayout = wifiListlayout;
  }

  /**
   * Null is accepted. The getter below returns mChangeViewModel, so implementations must write
   * that field.
   */
  public abstract void setChangeViewModel(@Nullable ChangeWiFiViewModel changeViewModel);

  @Nullable
  public ChangeWiFiViewModel getChangeViewModel() {
    return mChangeViewModel;
  }

  /**
   * Inflates under the given parent. With attachToRoot false the view is not added to the parent,
   * and the caller must add getRoot() itself.
   */
  @NonNull
  public static ChangeWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses no parent and does not attach, so the caller must place the root view into a hierarchy.
   */
  @NonNull
  public static ChangeWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Wraps a view that is already inflated from this layout instead of inflating a new one.
   */
  @NonNull
  public static ChangeWifiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ChangeWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads let a caller pass a specific binding component, which may be null.
    // The layout id fixes which layout is inflated and bound.
    return ViewDataBinding.<ChangeWifiBinding>inflateInternal(inflater, R.layout.change_wifi, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ChangeWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ChangeWifiBinding>inflateInternal(inflater, R.layout.change_wifi, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ChangeWifiBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a plain ViewDataBinding, so the result is cast to this type.
    return (ChangeWifiBinding)bind(component, view, R.layout.change_wifi);
  }
}
