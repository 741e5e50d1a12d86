/*
 * Base binding for the transparentdialog layout that exposes the progress title and spinner views
 * and one bindable int whose setter subclasses supply. The static inflate and bind overloads that
 * take no component fill in DataBindingUtil.getDefaultComponent(), and every overload ends in
 * inflateInternal or the inherited bind with R.layout.transparentdialog.
 */
package com.garnelix.harmonyhub.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.R;

public abstract class TransparentdialogBinding extends ViewDataBinding {
  /**
   * Returned by getTestVariable; written only through the subclass setter.
   */
  @Bindable
  protected int mTestVariable;
  @NonNull
  public final TextView progressTitle;
  @NonNull
  public final ImageView spinnerProgress;

  /**
   * The views arrive already located and are stored as given; _localFieldCount passes through
   * unchanged to reserve observer slots.
   */
  public TransparentdialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView progressTitle, ImageView spinnerProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressTitle = progressTitle;
    this.spinnerProgress = spinnerProgress;
  }

  public abstract void setTestVariable(int testVariable);

  public int getTestVariable() {
    return mTestVariable;
  }

  /**
   * Shortest form: no parent and not attached, through the component overload below.
   */
  @NonNull
  public static TransparentdialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TransparentdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TransparentdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<TransparentdialogBinding>inflateInternal(inflater, R.layout.transparentdialog, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static TransparentdialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root has no parent and gets no
    // layout params from one.
    return ViewDataBinding.<TransparentdialogBinding>inflateInternal(inflater, R.layout.transparentdialog, null, false, component);
  }

  public static TransparentdialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TransparentdialogBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The inherited bind is given the transparentdialog layout id, and its result is cast to this
    // type.
    return (TransparentdialogBinding)bind(component, view, R.layout.transparentdialog);
  }
}
