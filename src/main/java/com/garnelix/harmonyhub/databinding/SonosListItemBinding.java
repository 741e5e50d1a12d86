package com.garnelix.harmonyhub.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter;
import com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel;

/**
 * Base binding for the sonos_list_item layout. It exposes the row's views and holds a presenter
 * and a view model that subclasses set through the abstract setters.
 */
public abstract class SonosListItemBinding extends ViewDataBinding {

  protected SonosSpeakersPresenter mPresenter;
  protected SonosInfoViewModel mViewModel;
  public final CheckBox sonosCtrlCbx;
  public final ToggleButton sonosCtrlMute;
  public final TextView sonosCtrlTxt;
  public final LinearLayout sonosInfoView;
  public final SeekBar sonosVolumeBar;
  public final LinearLayout volumeControlContainer;
  /**
   * _localFieldCount is the number of observable fields the concrete binding tracks, and it is
   * passed straight to ViewDataBinding.
   */
  public SonosListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox sonosCtrlCbx, ToggleButton sonosCtrlMute,
      TextView sonosCtrlTxt, LinearLayout sonosInfoView,
      SeekBar sonosVolumeBar, LinearLayout volumeControlContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sonosCtrlCbx = sonosCtrlCbx;
    this.sonosCtrlMute = sonosCtrlMute;
    this.sonosCtrlTxt = sonosCtrlTxt;
    this.sonosInfoView = sonosInfoView;
    this.sonosVolumeBar = sonosVolumeBar;
    this.volumeControlContainer = volumeControlContainer;
  }

  public SonosSpeakersPresenter getPresenter() {
    return mPresenter;
  }

  public SonosInfoViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setPresenter(SonosSpeakersPresenter presenter);

  public abstract void setViewModel(SonosInfoViewModel viewModel);

  public static SonosListItemBinding inflate(LayoutInflater inflater) {
    // The call uses the default binding component, null.
    // This overload inflates with no parent and without attaching.
    return inflate(inflater, null);
  }

  public static SonosListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, null);
  }

  /**
   * This method receives a LayoutInflater and an optional ViewGroup (whose children will be bound).
   * When a ViewGroup is specified, inflate will treat the last argument as a boolean indicating
   * whether the included layout should be attached to the ViewGroup or not.
   *
   * @param inflater The LayoutInflater used to inflate the included layout.
   * @param root An optional view hierarchy to search for included layouts when using merge tags.
   * @param attachToRoot true to attach and inflate the included layout appropriately, or false to let
   * the binding inflate it.
   */
  @Deprecated
  public static SonosListItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // The cast holds only when R.layout.sonos_list_item maps to a subclass of this binding.
    return (SonosListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.sonos_list_item, root, attachToRoot, bindingComponent);
  }

  @Deprecated
  public static SonosListItemBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    return (SonosListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.sonos_list_item, null, false, bindingComponent);
  }

  public static SonosListItemBinding bind(View view) {
    // bind fails when the view was not inflated from sonos_list_item.
    return bind(view, null);
  }

  /**
   * Binds the given view hierarchy to a new binding.
   *
   * @param view The view hierarchy to bind to.
   */
  @Deprecated
  public static SonosListItemBinding bind(View view, Object bindingComponent) {
    return (SonosListItemBinding)ViewDataBinding.bind(bindingComponent, view, R.layout.sonos_list_item);
  }
}
