/*
 * Binds one speaker row to a SonosInfoViewModel and a SonosSpeakersPresenter. The constructor
 * finds six views, builds five numbered callbacks and marks everything dirty. Setters and
 * view-model change notices only raise bits in mDirtyFlags under the object lock and request a
 * rebind, so updates are batched until executeBindings takes and clears the bits and copies
 * view-model values into the views. The numbered callbacks route touch, click and progress events
 * back into the _internalCallback methods, which read the current presenter or view model at event
 * time and forward the event. Setting the presenter never refreshes any view, because only those
 * callback methods read it.
 */
package com.garnelix.harmonyhub.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.BR;
import com.garnelix.harmonyhub.R;

public class SonosListItemBindingImpl extends SonosListItemBinding implements com.garnelix.harmonyhub.generated.callback.OnProgressChanged.Listener, com.garnelix.harmonyhub.generated.callback.OnTouchListener.Listener, com.garnelix.harmonyhub.generated.callback.OnClickListener.Listener {

    /**
     * Both are null, so mapBindings has no included layouts and no id map to use for this layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    private final androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged mCallback4;
    /**
     * Each callback holds the source id it was built with, 1 to 5, and the _internalCallback
     * methods switch on that id to tell the views apart.
     */
    private final View.OnTouchListener mCallback2;
    private final View.OnTouchListener mCallback5;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback1;

    public SonosListItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots, one per view; the private constructor casts each slot to its widget type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SonosListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves observer slot 0, where setViewModel registers the view
        // model. Slot 0 is the root sonosInfoView, then 1 checkbox, 2 name text, 3 volume
        // container, 4 mute toggle and 5 volume bar.
        super(bindingComponent, root, 1
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.ToggleButton) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.SeekBar) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            );
        // Clears the tags mapBindings used to find each view; setRootTag then tags the root with
        // this binding.
        this.sonosCtrlCbx.setTag(null);
        this.sonosCtrlMute.setTag(null);
        this.sonosCtrlTxt.setTag(null);
        this.sonosInfoView.setTag(null);
        this.sonosVolumeBar.setTag(null);
        this.volumeControlContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new com.garnelix.harmonyhub.generated.callback.OnProgressChanged(this, 4);
        mCallback2 = new com.garnelix.harmonyhub.generated.callback.OnTouchListener(this, 2);
        mCallback5 = new com.garnelix.harmonyhub.generated.callback.OnTouchListener(this, 5);
        mCallback3 = new com.garnelix.harmonyhub.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.garnelix.harmonyhub.generated.callback.OnClickListener(this, 1);
        // Sets bit 0x4 so the first executeBindings both fills the views and attaches the
        // listeners.
        invalidateAll();
    }

    /**
     * Replaces the flags rather than ORing them. The single bit 0x4 passes both the 0x5
     * view-refresh test and the 0x4 listener test in executeBindings, so a full pass follows.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True from any setter or invalidateAll until the next executeBindings zeroes the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by variable id: 2 goes to setPresenter and 5 to setViewModel, and any other id is
     * ignored and reports false. The casts make a value of the wrong type throw
     * ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setPresenter((com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Marks bit 0x2 and notifies property 2, but executeBindings tests only 0x5 and 0x4. The new
     * presenter takes effect when a callback next reads mPresenter.
     */
    @Override
    public void setPresenter(@Nullable com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    /**
     * updateRegistration runs first so observer slot 0 follows the new view model. Bit 0x1 then
     * makes the next executeBindings refresh the views.
     */
    @Override
    public void setViewModel(@Nullable com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Only local slot 0, the view model, is handled; any other slot returns false, meaning nothing
     * was marked dirty.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only a notice with field id BR._all sets bit 0x1 and returns true. A notice naming a single
     * property returns false and leaves the views unchanged until another dirty bit is set.
     */
    private boolean onChangeViewModel(com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
            return false;
    }

    /**
     * Copies the flags and zeroes the field inside one lock, so bits a setter raises during the
     * pass are kept for the next pass rather than lost. The locals start at defaults, so a null
     * view model gives no name, volume 0, a hidden volume container, disabled controls with the
     * disabled drawables, and alpha 0.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSpeakerName = null;
        boolean viewModelIsVolumeControlEnable = false;
        int viewModelVolumeLevel = 0;
        boolean viewModelIsVolumeControlFound = false;
        int androidDatabindingVisibilityViewModelIsVolumeControlFound = 0;
        com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel viewModel = mViewModel;
        float androidViewViewGroupViewButtonAlphaAndroidViewViewGroupViewViewModelButtonAlphaFloat0 = 0f;
        Drawable sonosVolumeBarProgressDrawable = null;
        Drawable sonosVolumeBarThumb = null;
        boolean sonosInfoIsMute = false;
        com.garnelix.harmonyhub.ui.model.SonosInfo sonosInfo = null;
        boolean sonosInfoIncludedInList = false;

        // Mask 0x5 combines the view-model bit and the invalidate-all bit. For example, flags 0x1
        // after setViewModel pass (0x1 & 0x5 = 0x1), while flags 0x2 after setPresenter alone do
        // not (0x2 & 0x5 = 0).
        if ((dirtyFlags & 0x5L) != 0) {



                if (viewModel != null) {
                    // read viewModel.speakerName
                    viewModelSpeakerName = viewModel.getSpeakerName();
                    // read viewModel.sonosInfo
                    sonosInfo = viewModel.getSonosInfo();
                    // read viewModel.volumeLevel
                    viewModelVolumeLevel = viewModel.getVolumeLevel();
                    // read viewModel.isVolumeControlFound()
                    viewModelIsVolumeControlFound = viewModel.isVolumeControlFound();
                    // read viewModel.isVolumeControlEnable()
                    viewModelIsVolumeControlEnable = viewModel.isVolumeControlEnable();
                    // read viewModel.buttonAlpha
                    androidViewViewGroupViewButtonAlphaAndroidViewViewGroupViewViewModelButtonAlphaFloat0 = viewModel.getButtonAlpha();
                }


                if ((dirtyFlags & 0x5L) != 0) {
                        if (viewModelIsVolumeControlFound) {
                            dirtyFlags |= 0x100L;
                        }
                        else {
                            dirtyFlags |= 0x80L;
                        }
                }
                if ((dirtyFlags & 0x5L) != 0) {
                        if (viewModelIsVolumeControlEnable) {
                            dirtyFlags |= 0x10L;
                        }
                        else {
                            dirtyFlags |= 0x8L;
                        }
                        if (viewModelIsVolumeControlEnable) {
                            dirtyFlags |= 0x40L;
                        }
                        else {
                            dirtyFlags |= 0x20L;
                        }
                }

                // sonosInfo may be null even when a view model is set; then the checkbox and the
                // mute toggle are driven to unchecked.
                if (sonosInfo != null) {
                    // read sonosInfo.isIncludedInList()
                    sonosInfoIncludedInList = sonosInfo.isIncludedInList();
                    // read sonosInfo.isMute()
                    sonosInfoIsMute = sonosInfo.isMute();
                }

                // GONE rather than INVISIBLE, so a row without volume control gives the container
                // no space.
                if (viewModelIsVolumeControlFound) {
                    androidDatabindingVisibilityViewModelIsVolumeControlFound = android.view.View.VISIBLE;
                } else {
                    androidDatabindingVisibilityViewModelIsVolumeControlFound = android.view.View.GONE;
                }

                // The enable flag chooses both the thumb and the progress drawable, using the
                // disabled pair when volume control is off, to match the setEnabled calls below.
                if (viewModelIsVolumeControlEnable) {
                    sonosVolumeBarThumb = getDrawableFromResource(this.sonosVolumeBar, R.drawable.thumb);
                } else {
                    sonosVolumeBarThumb = getDrawableFromResource(this.sonosVolumeBar, R.drawable.thumb_disabled);
                }

                if (viewModelIsVolumeControlEnable) {
                    sonosVolumeBarProgressDrawable = getDrawableFromResource(this.sonosVolumeBar, R.drawable.custom_seekbar);
                } else {
                    sonosVolumeBarProgressDrawable = getDrawableFromResource(this.sonosVolumeBar, R.drawable.custom_seekbar_disabled);
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The checkbox and the mute toggle are compared first, so a state already shown is not
            // written again.
            if (this.sonosCtrlCbx.isChecked() != sonosInfoIncludedInList) {
                this.sonosCtrlCbx.setChecked(sonosInfoIncludedInList);
            }
            this.sonosCtrlMute.setEnabled(viewModelIsVolumeControlEnable);
            if (this.sonosCtrlMute.isChecked() != sonosInfoIsMute) {
                this.sonosCtrlMute.setChecked(sonosInfoIsMute);
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sonosCtrlTxt, viewModelSpeakerName);
            this.sonosVolumeBar.setEnabled(viewModelIsVolumeControlEnable);
            // The bar moves only when the level differs. A change made here is still reported to
            // the progress callback with fromUser false, and so still reaches
            // Presenter.onValueChanged.
            if (viewModelVolumeLevel != this.sonosVolumeBar.getProgress()) {
                this.sonosVolumeBar.setProgress(viewModelVolumeLevel);
            }
            this.sonosVolumeBar.setProgressDrawable(sonosVolumeBarProgressDrawable);
            this.sonosVolumeBar.setThumb(sonosVolumeBarThumb);
            this.volumeControlContainer.setVisibility(androidDatabindingVisibilityViewModelIsVolumeControlFound);
            // setAlpha needs API level 11, so on older devices the value from getButtonAlpha is
            // not applied.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.sonosCtrlMute.setAlpha(androidViewViewGroupViewButtonAlphaAndroidViewViewGroupViewViewModelButtonAlphaFloat0);
                this.sonosVolumeBar.setAlpha(androidViewViewGroupViewButtonAlphaAndroidViewViewGroupViewViewModelButtonAlphaFloat0);
            }
        }
        // Bit 0x4 comes from invalidateAll, so listeners are attached on the first pass and after
        // each invalidateAll, not on ordinary view-model updates.
        if ((dirtyFlags & 0x4L) != 0) {
            this.sonosCtrlCbx.setOnClickListener(mCallback1);
            this.sonosCtrlCbx.setOnTouchListener(mCallback2);
            this.sonosCtrlMute.setOnClickListener(mCallback3);
            this.sonosVolumeBar.setOnTouchListener(mCallback5);
            // Only the progress-changed slot gets a listener; the other adapter slots receive
            // null.
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.sonosVolumeBar, null, null, mCallback4, null);
        }
    }
    /**
     * sourceId 2 is the checkbox, whose touch goes to the presenter together with the current view
     * model; 5 is the volume bar, whose touch goes to the view model itself. A missing target or
     * an unknown id returns false, leaving the touch unconsumed.
     */
    @Override
    public final boolean _internalCallbackOnTouch(int sourceId , android.view.View callbackArg_0, android.view.MotionEvent callbackArg_1) {
        // localize variables for thread safety
        // Presenter != null
        boolean PresenterJavaLangObjectNull = false;
        // Presenter
        com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter Presenter = mPresenter;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel viewModel = mViewModel;


        switch(sourceId) {
            case 2: {
                PresenterJavaLangObjectNull = (Presenter) != (null);


                if (PresenterJavaLangObjectNull) {


                    return Presenter.onSonosTouch(callbackArg_0, callbackArg_1, viewModel);
                }
                break;
            }
            case 5: {
                viewModelJavaLangObjectNull = (viewModel) != (null);


                if (viewModelJavaLangObjectNull) {


                    return viewModel.onTouch(callbackArg_0, callbackArg_1);
                }
                break;
            }
        }
        return false;
    }
    /**
     * sourceId 1 is the checkbox and 3 the mute toggle. Both pass the view and the current view
     * model, which may be null, to the presenter, and the click is dropped while no presenter is
     * set.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // Presenter
        com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter Presenter = mPresenter;
        // Presenter != null
        boolean PresenterJavaLangObjectNull = false;
        // viewModel
        com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel viewModel = mViewModel;


        switch(sourceId) {
            case 1: {
                PresenterJavaLangObjectNull = (Presenter) != (null);


                if (PresenterJavaLangObjectNull) {


                    Presenter.onChecked(callbackArg_0, viewModel);
                }
                break;
            }
            case 3: {
                PresenterJavaLangObjectNull = (Presenter) != (null);


                if (PresenterJavaLangObjectNull) {


                    Presenter.onMutePressed(callbackArg_0, viewModel);
                }
                break;
            }
        }
    }
    /**
     * Only the volume bar is wired to this path, so sourceId is not checked. The bar, the new
     * progress and the fromUser flag go to the presenter along with the view model, or nowhere if
     * no presenter is set.
     */
    @Override
    public final void _internalCallbackOnProgressChanged(int sourceId , android.widget.SeekBar callbackArg_0, int callbackArg_1, boolean callbackArg_2) {
        // localize variables for thread safety
        // Presenter != null
        boolean PresenterJavaLangObjectNull = false;
        // Presenter
        com.garnelix.harmonyhub.ui.presenter.SonosSpeakersPresenter Presenter = mPresenter;
        // viewModel
        com.garnelix.harmonyhub.ui.viewModel.SonosInfoViewModel viewModel = mViewModel;



        PresenterJavaLangObjectNull = (Presenter) != (null);
        if (PresenterJavaLangObjectNull) {



                Presenter.onValueChanged(callbackArg_0, callbackArg_1, callbackArg_2, viewModel);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): presenter
        flag 2 (0x4L): null
    flag mapping end*/
}
