/*
 * Base binding for the zone_control_list_item layout. It holds a zone row's checkbox, name text,
 * mute and volume-down and volume-up CustomButtons and the volume container and row views, plus a
 * ZoneInfoPresenter and a ZoneInfoViewModel. Both setters are abstract, so a subclass decides how
 * setting either value marks the row for rebinding. The getters return the stored fields, which
 * are null until set. The static inflate and bind overloads supply
 * DataBindingUtil.getDefaultComponent() when no component is given.
 */
package com.garnelix.harmonyhub.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;
import com.garnelix.harmonyhub.widget.CustomButton;

public abstract class ZoneControlListItemBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout volumeControlContainer;
  @NonNull
  public final CheckBox zoneCtrlCbx;
  @NonNull
  public final CustomButton zoneCtrlMute;
  @NonNull
  public final TextView zoneCtrlTxt;
  @NonNull
  public final CustomButton zoneCtrlVolDown;
  @NonNull
  public final CustomButton zoneCtrlVolUp;
  @NonNull
  public final LinearLayout zoneInfoView;
  /**
   * Written by the subclass setter and read by getPresenter; null until a presenter is set.
   */
  @Bindable
  protected ZoneInfoPresenter mPresenter;
  /**
   * Written by the subclass setter and read by getViewModel; null until a view model is set.
   */
  @Bindable
  protected ZoneInfoViewModel mViewModel;

  /**
   * The seven views arrive already located and are stored unchanged, in alphabetical order of
   * field name, so a caller must pass them in that order.
   */
  public ZoneControlListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout volumeControlContainer, CheckBox zoneCtrlCbx, CustomButton zoneCtrlMute,
      TextView zoneCtrlTxt, CustomButton zoneCtrlVolDown, CustomButton zoneCtrlVolUp,
      LinearLayout zoneInfoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.volumeControlContainer = volumeControlContainer;
    this.zoneCtrlCbx = zoneCtrlCbx;
    this.zoneCtrlMute = zoneCtrlMute;
    this.zoneCtrlTxt = zoneCtrlTxt;
    this.zoneCtrlVolDown = zoneCtrlVolDown;
    this.zoneCtrlVolUp = zoneCtrlVolUp;
    this.zoneInfoView = zoneInfoView;
  }

  public abstract void setPresenter(@Nullable ZoneInfoPresenter presenter);

  @Nullable
  public ZoneInfoPresenter getPresenter() {
    return mPresenter;
  }

  public abstract void setViewModel(@Nullable ZoneInfoViewModel viewModel);

  @Nullable
  public ZoneInfoViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * No parent and not attached; routes through the component overload.
   */
  @NonNull
  public static ZoneControlListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ZoneControlListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ZoneControlListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflates zone_control_list_item; with attachToRoot false, root only supplies layout params.
    return ViewDataBinding.<ZoneControlListItemBinding>inflateInternal(inflater, R.layout.zone_control_list_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ZoneControlListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ZoneControlListItemBinding>inflateInternal(inflater, R.layout.zone_control_list_item, null, false, component);
  }

  public static ZoneControlListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ZoneControlListItemBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing zone_control_list_item view through the inherited bind and casts the
    // result.
    return (ZoneControlListItemBinding)bind(component, view, R.layout.zone_control_list_item);
  }
}
