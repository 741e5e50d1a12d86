/*
 * Binds one zone row to a ZoneInfoViewModel and a ZoneInfoPresenter. The row holds a checkbox, a
 * name label, and mute, volume-down and volume-up buttons inside a container. The setters mark
 * bits in mDirtyFlags and request a rebind, and executeBindings later takes and clears those bits
 * under the lock before copying view-model values into the views. Touch and click events come back
 * through small listener objects that each carry a fixed source id, and the two _internalCallback
 * methods switch on that id to reach the presenter or the view model. The view model is observed
 * in slot 0, so its change notifications set the view-model bit again.
 */
package com.garnelix.harmonyhub.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.generated.callback.OnTouchListener;
import com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter;
import com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel;


public class ZoneControlListItemBindingImpl extends ZoneControlListItemBinding implements OnTouchListener.Listener,
        com.garnelix.harmonyhub.generated.callback.OnClickListener.Listener {

    /**
     * Both are null, so mapBindings has no included layouts and no id-only views to collect, only
     * the seven tagged views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * The numbers passed to these listeners in the constructor are the source ids matched in the
     * callback switches: 1 is the checkbox click, 2 the checkbox touch, 3 mute, 4 volume down and
     * 5 volume up.
     */
    private final View.OnClickListener mCallback12;
    private final View.OnTouchListener mCallback15;
    private final View.OnTouchListener mCallback13;
    private final View.OnTouchListener mCallback16;
    private final View.OnTouchListener mCallback14;

    public ZoneControlListItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The count 7 sizes the bindings array, and the private constructor reads indices 0 to 6
        // from it, with index 0 being the root zoneInfoView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ZoneControlListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, and only the view model uses it, in slot
        // 0.
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[3]
                , (CheckBox) bindings[1]
                , (com.garnelix.harmonyhub.widget.CustomButton) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (com.garnelix.harmonyhub.widget.CustomButton) bindings[5]
                , (com.garnelix.harmonyhub.widget.CustomButton) bindings[6]
                , (android.widget.LinearLayout) bindings[0]
                );
        // Clears the lookup tags left on the views, then stores this binding on the root view.
        this.volumeControlContainer.setTag(null);
        this.zoneCtrlCbx.setTag(null);
        this.zoneCtrlMute.setTag(null);
        this.zoneCtrlTxt.setTag(null);
        this.zoneCtrlVolDown.setTag(null);
        this.zoneCtrlVolUp.setTag(null);
        this.zoneInfoView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback15 = new OnTouchListener(this, 4);
        mCallback13 = new OnTouchListener(this, 2);
        mCallback16 = new OnTouchListener(this, 5);
        mCallback14 = new OnTouchListener(this, 3);
        mCallback12 = new com.garnelix.harmonyhub.generated.callback.OnClickListener(this, 1);
        // Must run after the listeners are built, because the first pass attaches them under bit
        // 0x4 and they would otherwise still be null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x4, which stands for everything, so the next pass both
                // refreshes the values (mask 0x5) and reattaches the listeners (mask 0x4).
                mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 5 match the ids that setPresenter and setViewModel pass to
        // notifyPropertyChanged. Any other id returns false so the caller knows this layout has no
        // such variable.
        if (2 == variableId) {
            setPresenter((ZoneInfoPresenter) variable);
        }
        else if (5 == variableId) {
            setViewModel((ZoneInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(ZoneInfoPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // No view value depends on the presenter, and executeBindings never tests bit 0x2 on
            // its own; the callbacks read mPresenter only when an event fires.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setViewModel(ZoneInfoViewModel ViewModel) {
        // Moves observation in slot 0 to the new view model so that its changes arrive in
        // onFieldChange as localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ZoneInfoViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ZoneInfoViewModel ViewModel, int fieldId) {
        // Only fieldId 0 marks the view model dirty, and returning true lets the base class
        // schedule a rebind. Changes to any other single property return false and leave the views
        // as they are.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean _internalCallbackOnTouch(int sourceId , android.view.View callbackArg_0, android.view.MotionEvent callbackArg_1) {
        // ZoneInfoPresenter
        com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter mPresenter = this.mPresenter;
        // ZoneInfoViewModel
        com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel mViewModel = this.mViewModel;
        boolean mPresenterJavaLangObjectNull = false;

        boolean result;
        switch(sourceId) {
            case 2: {

                mPresenterJavaLangObjectNull = (mPresenter) != (null);
                if (mPresenterJavaLangObjectNull) {

                    result = mPresenter.onZoneTouch(callbackArg_0, callbackArg_1, mViewModel);
                    return result;
                }
                return false;
            }
            case 3: {

                // In cases 3 to 5 this flag holds the null check of the view model, not of the
                // presenter.
                mPresenterJavaLangObjectNull = (mViewModel) != (null);
                if (mPresenterJavaLangObjectNull) {

                    result = mViewModel.onTouchMute(callbackArg_0, callbackArg_1);
                    return result;
                }
                return false;
            }
            case 4: {

                mPresenterJavaLangObjectNull = (mViewModel) != (null);
                if (mPresenterJavaLangObjectNull) {

                    result = mViewModel.onTouchVolumeDown(callbackArg_0, callbackArg_1);
                    return result;
                }
                return false;
            }
            case 5: {

                mPresenterJavaLangObjectNull = (mViewModel) != (null);
                if (mPresenterJavaLangObjectNull) {

                    result = mViewModel.onTouchVolumeUp(callbackArg_0, callbackArg_1);
                    return result;
                }
                return false;
            }
        }
        return false;
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // ZoneInfoViewModel
        com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel mViewModel = this.mViewModel;
        // ZoneInfoPresenter != null
        boolean mPresenterJavaLangObjectNull = false;
        // ZoneInfoPresenter
        com.garnelix.harmonyhub.ui.presenter.ZoneInfoPresenter mPresenter = this.mPresenter;

        switch(sourceId) {
            case 1: {

                mPresenterJavaLangObjectNull = (mPresenter) != (null);
                if (mPresenterJavaLangObjectNull) {

                    mPresenter.onChecked(callbackArg_0, mViewModel);
                }
                break;
            }
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags inside one lock, so a change that arrives during this pass
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // ZoneInfoViewModel
        com.garnelix.harmonyhub.ui.viewModel.ZoneInfoViewModel mViewModel = this.mViewModel;
        // ZoneInfoViewModel.isVolumeControlFound()
        boolean mViewModelIsVolumeControlFound = false;
        // ZoneInfoViewModel.getZoneName()
        java.lang.String mViewModelGetZoneName = null;
        // ZoneInfoViewModel.getZoneInfo()
        com.garnelix.harmonyhub.ui.model.ZoneInfo mViewModelGetZoneInfo = null;
        // ZoneInfoViewModel.getZoneInfo().isInculdeInActivity()
        boolean mViewModelGetZoneInfoIsInculdeInActivity = false;
        // ZoneInfoViewModel.isVolumeControlEnable()
        boolean mViewModelIsVolumeControlEnable = false;
        // ZoneInfoViewModel.getButtonAlpha()
        float mViewModelGetButtonAlpha = 0f;
        // ZoneInfoViewModel.isVolumeControlFound() ? View.VISIBLE : View.GONE
        int mViewModelIsVolumeControlFoundViewVISIBLEViewGONE = 0;

        // The mask 0x5 covers both the view-model bit 0x1 and the everything bit 0x4. After
        // setViewModel the flags are 0x1, so the values are refreshed but the listeners are not
        // reattached; after invalidateAll the flags are 0x4, so both blocks run.
        if ((dirtyFlags & 0x5L) != 0) {


                // With no view model the defaults stay in place: the container is GONE, the
                // checkbox unchecked, the buttons disabled, the text null and the alpha 0.
                if (mViewModel != null) {
                    // read ZoneInfoViewModel.isVolumeControlFound()
                    mViewModelIsVolumeControlFound = mViewModel.isVolumeControlFound();
                    // read ZoneInfoViewModel.getZoneName()
                    mViewModelGetZoneName = mViewModel.getZoneName();
                    // read ZoneInfoViewModel.isVolumeControlEnable()
                    mViewModelIsVolumeControlEnable = mViewModel.isVolumeControlEnable();
                    // read ZoneInfoViewModel.getZoneInfo()
                    mViewModelGetZoneInfo = mViewModel.getZoneInfo();
                    // read ZoneInfoViewModel.getButtonAlpha()
                    mViewModelGetButtonAlpha = mViewModel.getButtonAlpha();
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(mViewModelIsVolumeControlFound) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read ZoneInfoViewModel.isVolumeControlFound() ? View.VISIBLE : View.GONE
                mViewModelIsVolumeControlFoundViewVISIBLEViewGONE = ((mViewModelIsVolumeControlFound) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // A null ZoneInfo leaves the checkbox unchecked.
                if (mViewModelGetZoneInfo != null) {
                    // read ZoneInfoViewModel.getZoneInfo().isInculdeInActivity()
                    mViewModelGetZoneInfoIsInculdeInActivity = mViewModelGetZoneInfo.isInculdeInActivity();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            this.volumeControlContainer.setVisibility(mViewModelIsVolumeControlFoundViewVISIBLEViewGONE);
            // Compares first so that setChecked runs only when the state really differs.
            if (this.zoneCtrlCbx.isChecked() != mViewModelGetZoneInfoIsInculdeInActivity) {
                this.zoneCtrlCbx.setChecked(mViewModelGetZoneInfoIsInculdeInActivity);
            }
            this.zoneCtrlMute.setEnabled(mViewModelIsVolumeControlEnable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.zoneCtrlTxt, mViewModelGetZoneName);
            this.zoneCtrlVolDown.setEnabled(mViewModelIsVolumeControlEnable);
            this.zoneCtrlVolUp.setEnabled(mViewModelIsVolumeControlEnable);
            // setAlpha exists only from API level 11, so the guard keeps older builds from calling
            // it.
            if (getBuildSdkInt() >= 11) {

                    this.zoneCtrlMute.setAlpha(mViewModelGetButtonAlpha);
                    this.zoneCtrlVolDown.setAlpha(mViewModelGetButtonAlpha);
                    this.zoneCtrlVolUp.setAlpha(mViewModelGetButtonAlpha);
            }
        }
        // The callback objects are final, so they are attached only on a full invalidation, which
        // in practice comes from the constructor.
        if ((dirtyFlags & 0x4L) != 0) {

            this.zoneCtrlCbx.setOnClickListener(mCallback12);
            this.zoneCtrlCbx.setOnTouchListener(mCallback13);
            this.zoneCtrlMute.setOnTouchListener(mCallback14);
            this.zoneCtrlVolDown.setOnTouchListener(mCallback15);
            this.zoneCtrlVolUp.setOnTouchListener(mCallback16);
        }
    }
    // 0x1L: viewModel, 0x2L: presenter, 0x4L: everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
