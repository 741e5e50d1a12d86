/*
 * Keeps the Wi-Fi change screen's views in step with ChangeWiFiViewModel. Six observable fields of
 * the model report changes through onFieldChange, and each sets its own bit in mDirtyFlags.
 * Setting a new model sets 0x40, and invalidateAll sets 0x80. executeBindings takes and clears the
 * flags under the lock, then re-reads and re-registers only the fields whose masks match. After
 * all reads it writes text, drawables, visibility, input type and enabled state to the views.
 * Clicks on the show-password icon return through _internalCallbackOnClick to the model.
 */
package com.garnelix.harmonyhub.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnelix.harmonyhub.R;

public class ChangeWifiBindingImpl extends ChangeWifiBinding implements com.garnelix.harmonyhub.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.TITLE_Bar, 9);
        sViewsWithIds.put(R.id.SETTINGS_TITLE_Text, 10);
        sViewsWithIds.put(R.id.TITLE_MenuClose, 11);
        sViewsWithIds.put(R.id.right_command, 12);
        sViewsWithIds.put(R.id.TITLE_MenuBack, 13);
        sViewsWithIds.put(R.id.Line, 14);
        sViewsWithIds.put(R.id.STPCURNW_InnerLayout, 15);
        sViewsWithIds.put(R.id.fragment_container, 16);
        sViewsWithIds.put(R.id.fragment_switch, 17);
        sViewsWithIds.put(R.id.mainLayout, 18);
        sViewsWithIds.put(R.id.STPCURNW_Suggestion_Text, 19);
        sViewsWithIds.put(R.id.STPCURNW_HomeNetworkLayout, 20);
        sViewsWithIds.put(R.id.STPCURNW_HomeNetworkWeekSignal, 21);
        sViewsWithIds.put(R.id.popupspinner, 22);
        sViewsWithIds.put(R.id.wifi_list, 23);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * The root RelativeLayout taken from slot 0. It is kept only so its tag can be cleared.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * One listener, created once and reused across every rebind. Its source id of 1 is what
     * _internalCallbackOnClick receives.
     */
    private final android.view.View.OnClickListener mCallback11;

    /**
     * mapBindings walks the root into a 24-slot array using sViewsWithIds. The private constructor
     * then casts each slot to the matching field.
     */
    public ChangeWifiBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ChangeWifiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The value 6 is the count of tracked observables, matching local field ids 0 to 5 in
        // onFieldChange. Slot order must follow the parameter order of ChangeWifiBinding's
        // constructor. For example, slot 8 is the join button and slot 23 is the list view.
        super(bindingComponent, root, 6
            , (logitech.HarmonyButton) bindings[8]
            , (android.view.View) bindings[14]
            , (logitech.HarmonyTextView) bindings[10]
            , (android.widget.RelativeLayout) bindings[20]
            , (logitech.HarmonyTextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (logitech.HarmonyTextView) bindings[21]
            , (android.widget.RelativeLayout) bindings[15]
            , (logitech.HarmonyEditText) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (logitech.HarmonyTextView) bindings[19]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.Spinner) bindings[22]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ListView) bindings[23]
            , (android.widget.LinearLayout) bindings[4]
            );
        // Clears the tags on the views that were found by tag rather than by id, so those
        // layout-time tags do not remain on them after binding.
        this.JoinBtn.setTag(null);
        this.STPCURNWHomeNetworkName.setTag(null);
        this.STPCURNWHomeNetworkSiginal.setTag(null);
        this.STPCURNWHomeNetworkSiginalList.setTag(null);
        this.STPCURNWPasswordEditText.setTag(null);
        this.STPCURNWPasswordlayout.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.showPassword.setTag(null);
        this.wifiListlayout.setTag(null);
        // Tags the root view with this binding.
        setRootTag(root);
        mCallback11 = new com.garnelix.harmonyhub.generated.callback.OnClickListener(this, 1);
        // Starts with a full rebind so every view receives its first values on the next
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of ORing into them. Bit 0x80 is part of every mask in
                // executeBindings, so all views refresh, including the click listener, which only
                // this bit sets.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a field change that has not been bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the model. Any other id returns false and leaves the flags untouched.
        if (1 == variableId) {
            setChangeViewModel((com.garnelix.harmonyhub.ui.viewModel.ChangeWiFiViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setChangeViewModel(@Nullable com.garnelix.harmonyhub.ui.viewModel.ChangeWiFiViewModel ChangeViewModel) {
        this.mChangeViewModel = ChangeViewModel;
        synchronized(this) {
            // Bit 0x40 is in every mask except the click-listener one. A new model therefore
            // re-reads all six observables and the text watcher, but does not reattach the click
            // listener.
            mDirtyFlags |= 0x40L;
        }
        // The field is already written, so observers notified of property 1 see the new model
        // through getChangeViewModel.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the first argument of updateRegistration in executeBindings: 0
        // showPassword, 1 signalStrength, 2 ssid, 3 listVisibility, 4 passwordEnable, 5 password.
        // An unknown id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeChangeViewModelShowPassword((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeChangeViewModelSignalStrength((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeChangeViewModelSsid((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeChangeViewModelListVisibility((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeChangeViewModelPasswordEnable((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeChangeViewModelPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, meaning the observable as a whole changed, sets bit 0x1 and returns true.
     * Any other id returns false and schedules nothing. The five handlers below follow the same
     * pattern with bits 0x2, 0x4, 0x8, 0x10 and 0x20.
     */
    private boolean onChangeChangeViewModelShowPassword(androidx.databinding.ObservableBoolean ChangeViewModelShowPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeChangeViewModelSignalStrength(androidx.databinding.ObservableField<java.lang.String> ChangeViewModelSignalStrength, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeChangeViewModelSsid(androidx.databinding.ObservableField<java.lang.String> ChangeViewModelSsid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeChangeViewModelListVisibility(androidx.databinding.ObservableBoolean ChangeViewModelListVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeChangeViewModelPasswordEnable(androidx.databinding.ObservableBoolean ChangeViewModelPasswordEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeChangeViewModelPassword(androidx.databinding.ObservableField<java.lang.String> ChangeViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing the flags under the lock means a change that arrives during binding
        // sets fresh bits for the next pass instead of being cleared unseen.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable changeViewModelShowPasswordGetDrawable = null;
        androidx.databinding.ObservableBoolean changeViewModelShowPassword = null;
        boolean changeViewModelShowPasswordGet = false;
        android.graphics.drawable.Drawable androidxDatabindingViewDataBindingSafeUnboxChangeViewModelWifiIconChangeViewModelSignalStrengthGet = null;
        com.garnelix.harmonyhub.ui.viewModel.ChangeWiFiViewModel changeViewModel = mChangeViewModel;
        java.lang.String changeViewModelSsidGet = null;
        androidx.databinding.ObservableBoolean changeViewModelListVisibility = null;
        boolean changeViewModelListVisibilityGet = false;
        int changeViewModelShowPasswordGetBoolean0xInt129Int144 = 0;
        androidx.databinding.ObservableField<java.lang.String> changeViewModelPassword = null;
        java.lang.String changeViewModelPasswordGet = null;
        int changeViewModelListVisibilityViewVISIBLEViewGONE = 0;
        java.lang.String changeViewModelSignalStrengthGet = null;
        int changeViewModelListVisibilityViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> changeViewModelSsid = null;
        androidx.databinding.ObservableBoolean changeViewModelPasswordEnable = null;
        boolean changeViewModelPasswordEnableGet = false;
        androidx.databinding.ObservableField<java.lang.String> changeViewModelSignalStrength = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxChangeViewModelPasswordEnable = false;
        android.graphics.drawable.Drawable changeViewModelListVisibilitySTPCURNWHomeNetworkSiginalListAndroidDrawableArrowUpChangeViewModelListVisibilitySTPCURNWHomeNetworkSiginalListAndroidDrawableArrowDown = null;
        android.text.TextWatcher changeViewModelPasswordTextWatcher = null;

        // Mask 0xc1 covers a full rebind, a new model, or a showPassword change. With a null model
        // every read is skipped and false holds, which gives input type 129 and the
        // showpassword_off drawable.
        if ((dirtyFlags & 0xc1L) != 0) {


                if (changeViewModel != null) {
                    // read changeViewModel.showPassword
                    changeViewModelShowPassword = changeViewModel.showPassword;
                }
                // Registers the current observable under id 0, replacing any earlier one. Passing
                // null when there is no model drops the old registration, so a discarded model's
                // changes no longer mark this binding.
                updateRegistration(0, changeViewModelShowPassword);


                if (changeViewModelShowPassword != null) {
                    // read changeViewModel.showPassword.get()
                    changeViewModelShowPasswordGet = changeViewModelShowPassword.get();
                }
            // The bits ORed here change only the local copy. mDirtyFlags is not touched.
            if((dirtyFlags & 0xc1L) != 0) {
                if(changeViewModelShowPasswordGet) {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x40000L;
                }
            }
                // read changeViewModel.showPassword.get() ? @drawable/showpassword_on : @drawable/showpassword_off
                changeViewModelShowPasswordGetDrawable = getDrawableFromResource(showPassword, changeViewModelShowPasswordGet ? R.drawable.showpassword_on : R.drawable.showpassword_off);
                // read changeViewModel.showPassword.get() ? 144 : 129
                changeViewModelShowPasswordGetBoolean0xInt129Int144 = changeViewModelShowPasswordGet ? 144 : 129;
        }
        // The signal drawable comes from the model's wifiIcon, called with the current strength
        // string. That string is null when the observable or its value is unset. With no model,
        // wifiIcon is not called and the drawable stays null.
        if ((dirtyFlags & 0xc2L) != 0) {


                if (changeViewModel != null) {
                    // read changeViewModel.signalStrength
                    changeViewModelSignalStrength = changeViewModel.signalStrength;
                }
                updateRegistration(1, changeViewModelSignalStrength);


                if (changeViewModelSignalStrength != null) {
                    // read changeViewModel.signalStrength.get()
                    changeViewModelSignalStrengthGet = changeViewModelSignalStrength.get();
                }


                if (changeViewModel != null) {
                    // read changeViewModel.wifiIcon(changeViewModel.signalStrength.get())
                    androidxDatabindingViewDataBindingSafeUnboxChangeViewModelWifiIconChangeViewModelSignalStrengthGet = changeViewModel.wifiIcon(changeViewModelSignalStrengthGet);
                }
        }
        // The network name is null when there is no model, no ssid observable, or no value in it.
        if ((dirtyFlags & 0xc4L) != 0) {


                if (changeViewModel != null) {
                    // read changeViewModel.ssid
                    changeViewModelSsid = changeViewModel.ssid;
                }
                updateRegistration(2, changeViewModelSsid);


                if (changeViewModelSsid != null) {
                    // read changeViewModel.ssid.get()
                    changeViewModelSsidGet = changeViewModelSsid.get();
                }
        }
        // One boolean drives four outputs. True shows the Wi-Fi list layout, hides the join button
        // and the password layout, and picks arrow_up. False, which is also the result with no
        // model, does the reverse and picks arrow_down.
        if ((dirtyFlags & 0xc8L) != 0) {


                if (changeViewModel != null) {
                    // read changeViewModel.listVisibility
                    changeViewModelListVisibility = changeViewModel.listVisibility;
                }
                updateRegistration(3, changeViewModelListVisibility);


                if (changeViewModelListVisibility != null) {
                    // read changeViewModel.listVisibility.get()
                    changeViewModelListVisibilityGet = changeViewModelListVisibility.get();
                }
            if((dirtyFlags & 0xc8L) != 0) {
                if(changeViewModelListVisibilityGet) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x4000L;
                        dirtyFlags |= 0x10000L;
                }
            }
                // read changeViewModel.listVisibility.get() ? View.VISIBLE : View.GONE
                changeViewModelListVisibilityViewVISIBLEViewGONE = ((changeViewModelListVisibilityGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read changeViewModel.listVisibility.get() ? View.GONE : View.VISIBLE
                changeViewModelListVisibilityViewGONEViewVISIBLE = (changeViewModelListVisibilityGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE);
                // read changeViewModel.listVisibility.get() ? @drawable/arrow_up : @drawable/arrow_down
                changeViewModelListVisibilitySTPCURNWHomeNetworkSiginalListAndroidDrawableArrowUpChangeViewModelListVisibilitySTPCURNWHomeNetworkSiginalListAndroidDrawableArrowDown = (changeViewModelListVisibilityGet) ? (getDrawableFromResource(STPCURNWHomeNetworkSiginalList, R.drawable.arrow_up)) : (getDrawableFromResource(STPCURNWHomeNetworkSiginalList, R.drawable.arrow_down));
        }
        // The value kept is the negation of passwordEnable. When passwordEnable is true, both the
        // password field and the show-password icon are disabled below. With no model, both end up
        // enabled.
        if ((dirtyFlags & 0xd0L) != 0) {


                if (changeViewModel != null) {
                    // read changeViewModel.passwordEnable
                    changeViewModelPasswordEnable = changeViewModel.passwordEnable;
                }
                updateRegistration(4, changeViewModelPasswordEnable);


                if (changeViewModelPasswordEnable != null) {
                    // read changeViewModel.passwordEnable.get()
                    changeViewModelPasswordEnableGet = changeViewModelPasswordEnable.get();
                }
            if((dirtyFlags & 0xd0L) != 0) {
                if(changeViewModelPasswordEnableGet) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
                // read !changeViewModel.passwordEnable.get()
                androidxDatabindingViewDataBindingSafeUnboxChangeViewModelPasswordEnable = !changeViewModelPasswordEnableGet;
        }
        // passwordTextWatcher is a plain field, not an observable, so it is read only for a new
        // model or a full rebind.
        if ((dirtyFlags & 0xc0L) != 0) {
            if (changeViewModel != null) {
                // read changeViewModel.passwordTextWatcher
                changeViewModelPasswordTextWatcher = changeViewModel.passwordTextWatcher;
            }
        }
        // Mask 0xe0 covers a full rebind, a new model, or a password change. The string is null
        // when there is no model or no value.
        if ((dirtyFlags & 0xe0L) != 0) {


                if (changeViewModel != null) {
                    // read changeViewModel.password
                    changeViewModelPassword = changeViewModel.password;
                }
                updateRegistration(5, changeViewModelPassword);


                if (changeViewModelPassword != null) {
                    // read changeViewModel.password.get()
                    changeViewModelPasswordGet = changeViewModelPassword.get();
                }
        }
        // Views are written only after every read, each under the same mask as the values it uses.
        // For example, an ssid change (bit 0x4) touches only the network name.
        if ((dirtyFlags & 0xc8L) != 0) {

            this.JoinBtn.setVisibility(changeViewModelListVisibilityViewGONEViewVISIBLE);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.STPCURNWHomeNetworkSiginalList, changeViewModelListVisibilitySTPCURNWHomeNetworkSiginalListAndroidDrawableArrowUpChangeViewModelListVisibilitySTPCURNWHomeNetworkSiginalListAndroidDrawableArrowDown);
            this.STPCURNWPasswordlayout.setVisibility(changeViewModelListVisibilityViewGONEViewVISIBLE);
            this.wifiListlayout.setVisibility(changeViewModelListVisibilityViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.STPCURNWHomeNetworkName, changeViewModelSsidGet);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.STPCURNWHomeNetworkSiginal, androidxDatabindingViewDataBindingSafeUnboxChangeViewModelWifiIconChangeViewModelSignalStrengthGet);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            // Called with the current password string, or null, whenever the password or the model
            // changes.
            com.garnelix.harmonyhub.ui.viewModel.BindingUtils.setSelection(this.STPCURNWPasswordEditText, changeViewModelPasswordGet);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            // Adds the watcher read above each time a model is set or all bindings are
            // invalidated.
            this.STPCURNWPasswordEditText.addTextChangedListener(changeViewModelPasswordTextWatcher);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

                // The input type is applied only when the build SDK int is at least 3: 144 when
                // showPassword is true, 129 otherwise.
                if(getBuildSdkInt() >= 3) {
            this.STPCURNWPasswordEditText.setInputType(changeViewModelShowPasswordGetBoolean0xInt129Int144);
                }
            // The icon background switches between showpassword_on and showpassword_off in step
            // with the input type.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.showPassword, changeViewModelShowPasswordGetDrawable);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.STPCURNWPasswordEditText.setEnabled(androidxDatabindingViewDataBindingSafeUnboxChangeViewModelPasswordEnable);
            this.showPassword.setEnabled(androidxDatabindingViewDataBindingSafeUnboxChangeViewModelPasswordEnable);
        }
        // Only a full rebind attaches the listener. The click path reads mChangeViewModel at click
        // time, so swapping models needs no reattachment.
        if ((dirtyFlags & 0x80L) != 0) {

            this.showPassword.setOnClickListener(mCallback11);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        boolean changeViewModelJavaLangObjectNull = false;
        com.garnelix.harmonyhub.ui.viewModel.ChangeWiFiViewModel changeViewModel = mChangeViewModel;



        changeViewModelJavaLangObjectNull = (changeViewModel) != (null);
        if (changeViewModelJavaLangObjectNull) {



            changeViewModel.onShowPasswordClick(callbackArg_0);
        }
    }
}
