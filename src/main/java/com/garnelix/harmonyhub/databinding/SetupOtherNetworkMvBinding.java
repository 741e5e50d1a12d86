/*
 * Declares typed handles to the views of the setup_other_network_mv layout and one bindable
 * SetupOtherNetworkViewModel variable. A concrete subclass passes every view into the constructor
 * and implements setSetupothernetworkviewmodel. Each inflate path ends in
 * ViewDataBinding.inflateInternal, and each bind path ends in ViewDataBinding.bind, with
 * R.layout.setup_other_network_mv. The non-deprecated overloads only add
 * DataBindingUtil.getDefaultComponent() as the binding component.
 */
package com.garnelix.harmonyhub.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.viewModel.SetupOtherNetworkViewModel;

import logitech.HarmonyButton;
import logitech.HarmonyEditText;
import logitech.HarmonyTextView;

public abstract class SetupOtherNetworkMvBinding extends ViewDataBinding {
  /**
   * Holds the model written by the subclass setter. getSetupothernetworkviewmodel returns null
   * until a model has been set, or after null is set.
   */
  @Bindable
  protected SetupOtherNetworkViewModel mSetupothernetworkviewmodel;

  @NonNull
  public final HarmonyTextView OtherNetwkSecNone;

  @NonNull
  public final HarmonyTextView OtherNetwkSecWEP;

  @NonNull
  public final HarmonyTextView OtherNetwkSecWPA;

  @NonNull
  public final HarmonyTextView OtherNetwkSecWPA2;

  @NonNull
  public final HarmonyTextView SETTINGSTITLEText;

  @NonNull
  public final LinearLayout STPOTHNWInnerLayout;

  @NonNull
  public final RelativeLayout TITLEBar;

  @NonNull
  public final ImageView TITLEMenuBack;

  @NonNull
  public final RelativeLayout TITLEMenuClose;

  @NonNull
  public final HarmonyButton joinButton;

  @NonNull
  public final ScrollView otherNtwkLstScrollview;

  @NonNull
  public final LinearLayout otherNtwkSecurityLstview;

  @NonNull
  public final HarmonyEditText otherNtwrkName;

  @NonNull
  public final HarmonyEditText otherNtwrkPassword;

  @NonNull
  public final LinearLayout otherNtwrkPasswordLay;

  @NonNull
  public final HarmonyTextView otherNtwrkSecurity;

  @NonNull
  public final LinearLayout otherNtwrkSecurityLayout;

  @NonNull
  public final ImageView rightCommand;

  @NonNull
  public final ImageView showPassword;

  /**
   * The base class receives the component, the root and the number of observables the subclass
   * tracks. The views are then stored one to one in parameter order. Each field is final, so the
   * handles never change once the binding exists.
   */
  public SetupOtherNetworkMvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HarmonyTextView OtherNetwkSecNone, HarmonyTextView OtherNetwkSecWEP,
      HarmonyTextView OtherNetwkSecWPA, HarmonyTextView OtherNetwkSecWPA2,
      HarmonyTextView SETTINGSTITLEText, LinearLayout STPOTHNWInnerLayout,
      RelativeLayout TITLEBar, ImageView TITLEMenuBack, RelativeLayout TITLEMenuClose,
      HarmonyButton joinButton, ScrollView otherNtwkLstScrollview,
      LinearLayout otherNtwkSecurityLstview, HarmonyEditText otherNtwrkName,
      HarmonyEditText otherNtwrkPassword, LinearLayout otherNtwrkPasswordLay,
      HarmonyTextView otherNtwrkSecurity, LinearLayout otherNtwrkSecurityLayout,
      ImageView rightCommand, ImageView showPassword) {
    super(_bindingComponent, _root, _localFieldCount);
    this.OtherNetwkSecNone = OtherNetwkSecNone;
    this.OtherNetwkSecWEP = OtherNetwkSecWEP;
    this.OtherNetwkSecWPA = OtherNetwkSecWPA;
    this.OtherNetwkSecWPA2 = OtherNetwkSecWPA2;
    this.SETTINGSTITLEText = SETTINGSTITLEText;
    this.STPOTHNWInnerLayout = STPOTHNWInnerLayout;
    this.TITLEBar = TITLEBar;
    this.TITLEMenuBack = TITLEMenuBack;
    this.TITLEMenuClose = TITLEMenuClose;
    this.joinButton = joinButton;
    this.otherNtwkLstScrollview = otherNtwkLstScrollview;
    this.otherNtwkSecurityLstview = otherNtwkSecurityLstview;
    this.otherNtwrkName = otherNtwrkName;
    this.otherNtwrkPassword = otherNtwrkPassword;
    this.otherNtwrkPasswordLay = otherNtwrkPasswordLay;
    this.otherNtwrkSecurity = otherNtwrkSecurity;
    this.otherNtwrkSecurityLayout = otherNtwrkSecurityLayout;
    this.rightCommand = rightCommand;
    this.showPassword = showPassword;
  }

  /**
   * Null is accepted. The getter below returns mSetupothernetworkviewmodel, so implementations
   * must write that field.
   */
  public abstract void setSetupothernetworkviewmodel(
      @Nullable SetupOtherNetworkViewModel setupothernetworkviewmodel);

  @Nullable
  public SetupOtherNetworkViewModel getSetupothernetworkviewmodel() {
    return mSetupothernetworkviewmodel;
  }

  @NonNull
  public static SetupOtherNetworkMvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates under the given parent. The view is added to that parent only when attachToRoot is
    // true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SetupOtherNetworkMvBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must add the root view to a hierarchy
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SetupOtherNetworkMvBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SetupOtherNetworkMvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overloads let a caller pass a specific binding component, which may be null.
    // The layout id fixes which layout is inflated and bound.
    return ViewDataBinding.<SetupOtherNetworkMvBinding>inflateInternal(inflater, R.layout.setup_other_network_mv, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static SetupOtherNetworkMvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as above with no parent and attachToRoot false, so the returned root is not part of any
    // hierarchy yet.
    return ViewDataBinding.<SetupOtherNetworkMvBinding>inflateInternal(inflater, R.layout.setup_other_network_mv, null, false, component);
  }

  @Deprecated
  @NonNull
  public static SetupOtherNetworkMvBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a plain ViewDataBinding, so the result is cast to this class.
    return (SetupOtherNetworkMvBinding)bind(component, view, R.layout.setup_other_network_mv);
  }
}
