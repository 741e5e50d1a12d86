/*
 * Binds the setup-other-network screen's views to a SetupOtherNetworkViewModel through Android
 * data binding. Five observable members of the model (security text, password text, scroll
 * visibility, password-enabled flag, show-password flag) are registered under local ids 0-4. When
 * one of them changes, onFieldChange sets the matching dirty bit, and the framework later runs
 * executeBindings, which copies and clears the bits and updates only the views whose masks match.
 * Bit 0x20 marks a new view model and bit 0x40 a full invalidation; every value mask includes
 * both, so either one refreshes every bound view, and 0x40 alone also attaches the five click
 * listeners. Clicks come back through _internalCallbackOnClick, which forwards them to whatever
 * model is current at click time.
 */
package com.garnelix.harmonyhub.databinding;

import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.generated.callback.OnClickListener;
import com.garnelix.harmonyhub.ui.viewModel.BindingUtils;
import com.garnelix.harmonyhub.ui.viewModel.SetupOtherNetworkViewModel;


import logitech.HarmonyButton;
import logitech.HarmonyEditText;
import logitech.HarmonyTextView;

/**
 * Implements OnClickListener.Listener so each generated OnClickListener can report its source id
 * back to _internalCallbackOnClick instead of calling the model directly.
 */
public class SetupOtherNetworkMvBindingImpl extends SetupOtherNetworkMvBinding implements OnClickListener.Listener {

    /**
     * The layout has no included layouts, so mapBindings has none to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives views that have ids but no binding expressions fixed slots 10-19 of the bindings
     * array; slots 0-9 hold the views with expressions, which mapBindings finds through their
     * binding tags.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.TITLE_Bar, 10);
        sViewsWithIds.put(R.id.SETTINGS_TITLE_Text, 11);
        sViewsWithIds.put(R.id.TITLE_MenuClose, 12);
        sViewsWithIds.put(R.id.right_command, 13);
        sViewsWithIds.put(R.id.TITLE_MenuBack, 14);
        sViewsWithIds.put(R.id.STPOTHNW_InnerLayout, 15);
        sViewsWithIds.put(R.id.other_ntwrk_security_layout, 16);
        sViewsWithIds.put(R.id.other_ntwk_security_lstview, 17);
        sViewsWithIds.put(R.id.other_ntwrk_password_lay, 18);
        sViewsWithIds.put(R.id.join_Button, 19);
    }
    // views
    private final RelativeLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback6;
    private final View.OnClickListener mCallback9;
    private final View.OnClickListener mCallback8;
    private final View.OnClickListener mCallback10;
    private final View.OnClickListener mCallback7;

    public SetupOtherNetworkMvBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 20 is the size of the bindings array, one slot for each index 0-19 that the private
        // constructor reads.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private SetupOtherNetworkMvBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the count of observable local fields, matching localFieldId 0-4 in onFieldChange
        // and the ids passed to updateRegistration. The casts depend on the layout putting these
        // view types at these slots, e.g. slot 19 is the join button and slot 9 the show-password
        // image.
        super(bindingComponent, root, 5
            , (HarmonyTextView) bindings[4]
            , (HarmonyTextView) bindings[5]
            , (HarmonyTextView) bindings[6]
            , (HarmonyTextView) bindings[7]
            , (HarmonyTextView) bindings[11]
            , (LinearLayout) bindings[15]
            , (RelativeLayout) bindings[10]
            , (ImageView) bindings[14]
            , (RelativeLayout) bindings[12]
            , (HarmonyButton) bindings[19]
            , (ScrollView) bindings[3]
            , (LinearLayout) bindings[17]
            , (HarmonyEditText) bindings[1]
            , (HarmonyEditText) bindings[8]
            , (LinearLayout) bindings[18]
            , (HarmonyTextView) bindings[2]
            , (LinearLayout) bindings[16]
            , (ImageView) bindings[13]
            , (ImageView) bindings[9]
            );
        // Views located through binding tags have those tags cleared once they are mapped, so
        // later code sees no leftover binding tags on them.
        this.OtherNetwkSecNone.setTag(null);
        this.OtherNetwkSecWEP.setTag(null);
        this.OtherNetwkSecWPA.setTag(null);
        this.OtherNetwkSecWPA2.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.otherNtwkLstScrollview.setTag(null);
        this.otherNtwrkName.setTag(null);
        this.otherNtwrkPassword.setTag(null);
        this.otherNtwrkSecurity.setTag(null);
        this.showPassword.setTag(null);
        // Records this binding on the root view so the view can be traced back to its binding.
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 1);
        // Source ids 1-5 choose the branch in _internalCallbackOnClick: ids 1-4 are wired in
        // executeBindings to the None, WEP, WPA and WPA2 security views, and id 5 to the
        // show-password image.
        mCallback9 = new OnClickListener(this, 4);
        mCallback8 = new OnClickListener(this, 3);
        mCallback10 = new OnClickListener(this, 5);
        mCallback7 = new OnClickListener(this, 2);
        // The listeners must be created first, because the 0x40 bit set here is what makes the
        // first executeBindings pass attach them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with 0x40 only. Since every mask in executeBindings
                // includes 0x40, the next pass still re-reads all model values and also
                // re-attaches the click listeners.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; this binding has no child bindings to consult.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 3 is the variable id of the view model, the same id passed to notifyPropertyChanged. Any
        // other id returns false and leaves state untouched, while a wrong object type with id 3
        // fails on the cast.
        if (3 == variableId) {
            setSetupothernetworkviewmodel((SetupOtherNetworkViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The model is stored before bit 0x20 is set, so the pass scheduled by requestRebind reads the
     * new instance. Null is accepted, and every bound value then falls back to null or false.
     */
    public void setSetupothernetworkviewmodel(SetupOtherNetworkViewModel Setupothernetworkviewmodel) {
        this.mSetupothernetworkviewmodel = Setupothernetworkviewmodel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        // Observers of this binding are told that property 3 changed before the rebind is
        // scheduled.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was given to updateRegistration: 0 security, 1 password, 2
        // scrollVisibility, 3 passwordEnable, 4 showPassword. Each handler sets bit 1 << id, so
        // for example slot 3 sets 0x8. Unknown slots return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeSetupothernetworkviewmodelSecurity((ObservableField) object, fieldId);
            case 1 :
                return onChangeSetupothernetworkviewmodelPassword((ObservableField) object, fieldId);
            case 2 :
                return onChangeSetupothernetworkviewmodelScrollVisibility((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeSetupothernetworkviewmodelPasswordEnable((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeSetupothernetworkviewmodelShowPassword((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSetupothernetworkviewmodelSecurity(ObservableField Setupothernetworkviewmodel_security, int fieldId) {
        // fieldId 0 is the id an ObservableField or ObservableBoolean reports when its value is
        // set, so only whole-value changes mark the view dirty. Returning true tells the framework
        // that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSetupothernetworkviewmodelPassword(ObservableField Setupothernetworkviewmodel_password, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSetupothernetworkviewmodelScrollVisibility(ObservableBoolean Setupothernetworkviewmodel_scrollVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSetupothernetworkviewmodelPasswordEnable(ObservableBoolean Setupothernetworkviewmodel_passwordEnable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSetupothernetworkviewmodelShowPassword(ObservableBoolean Setupothernetworkviewmodel_showPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and then zeroing the bits under the lock means a change that arrives during the
        // pass sets a fresh bit and is bound on the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String setupothernetworkviewmodelSecurityC = null;
        String setupothernetworkviewmodelPasswordC = null;
        // The model field is read once, so the whole pass works on a single instance even if the
        // setter runs meanwhile.
        SetupOtherNetworkViewModel setupothernetworkviewmodel = mSetupothernetworkviewmodel;
        boolean setupothernetworkviewmodelScrollVisibilityC = false;
        ObservableField setupothernetworkviewmodelSecurity = null;
        ObservableField setupothernetworkviewmodelPassword = null;
        TextWatcher setupothernetworkviewmodelPasswordTextWatcher = null;
        TextWatcher setupothernetworkviewmodelSsidTextWatcher = null;
        boolean setupothernetworkviewmodelPasswordEnableC = false;
        ObservableBoolean setupothernetworkviewmodelScrollVisibility = null;
        int CompatPaddingPassword = 0;
        ObservableBoolean setupothernetworkviewmodelPasswordEnable = null;
        boolean setupothernetworkviewmodelShowPasswordC = false;
        ObservableBoolean setupothernetworkviewmodelShowPassword = null;
        int setupothernetworkviewmodelShowPasswordCInputTypePasswordTogglePasswordVisible = 0;
        Drawable setupothernetworkviewmodelShowPasswordCShowPassword = null;

        // 0x7f covers bits 0x1 through 0x40, and values are only read from the model when one of
        // those bits is set.
        if ((dirtyFlags & 0x7fL) != 0) {


            // 0x61 is the security bit plus the model (0x20) and full-invalidate (0x40) bits. For
            // example, dirtyFlags of 0x20 after setSetupothernetworkviewmodel enters this block
            // and every other value block.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (setupothernetworkviewmodel != null) {
                        // read SetupothernetworkviewmodelSecurity
                        setupothernetworkviewmodelSecurity = setupothernetworkviewmodel.security;
                    }
                    // Re-registering slot 0 moves the change listener onto the current
                    // ObservableField. With a null model the field stays null, so the slot is
                    // cleared and the security text becomes null.
                    updateRegistration(0, setupothernetworkviewmodelSecurity);


                    if (setupothernetworkviewmodelSecurity != null) {
                        // read SetupothernetworkviewmodelSecurity.c
                        setupothernetworkviewmodelSecurityC = (String) setupothernetworkviewmodelSecurity.get();
                    }
            }
            // The password follows the same pattern as security, with slot 1 and bit 0x2.
            if ((dirtyFlags & 0x62L) != 0) {

                    if (setupothernetworkviewmodel != null) {
                        // read SetupothernetworkviewmodelPassword
                        setupothernetworkviewmodelPassword = setupothernetworkviewmodel.password;
                    }
                    updateRegistration(1, setupothernetworkviewmodelPassword);


                    if (setupothernetworkviewmodelPassword != null) {
                        // read SetupothernetworkviewmodelPassword.c
                        setupothernetworkviewmodelPasswordC = (String) setupothernetworkviewmodelPassword.get();
                    }
            }
            // The two text watchers are plain fields, not observables, so they are read again only
            // when the model is replaced or everything is invalidated (0x60).
            if ((dirtyFlags & 0x60L) != 0) {

                    if (setupothernetworkviewmodel != null) {
                        // read SetupothernetworkviewmodelPasswordTextWatcher
                        setupothernetworkviewmodelPasswordTextWatcher = setupothernetworkviewmodel.passwordTextWatcher;
                        // read SetupothernetworkviewmodelSsidTextWatcher
                        setupothernetworkviewmodelSsidTextWatcher = setupothernetworkviewmodel.ssidTextWatcher;
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (setupothernetworkviewmodel != null) {
                        // read SetupothernetworkviewmodelScrollVisibility
                        setupothernetworkviewmodelScrollVisibility = setupothernetworkviewmodel.scrollVisibility;
                    }
                    // Slot 2 tracks scroll visibility. A true value maps to View.VISIBLE, while
                    // false or a missing model or field maps to View.GONE, and the result is
                    // stored in CompatPaddingPassword.
                    updateRegistration(2, setupothernetworkviewmodelScrollVisibility);


                    if (setupothernetworkviewmodelScrollVisibility != null) {
                        // read SetupothernetworkviewmodelScrollVisibility.c
                        setupothernetworkviewmodelScrollVisibilityC = setupothernetworkviewmodelScrollVisibility.get();
                    }
                if((dirtyFlags & 0x64L) != 0) {
                    if(setupothernetworkviewmodelScrollVisibilityC) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read SetupothernetworkviewmodelScrollVisibility.c ? View.VISIBLE : View.GONE
                    CompatPaddingPassword = ((setupothernetworkviewmodelScrollVisibilityC) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The passwordEnable value is negated before use. The password field and the
            // show-password image are therefore enabled when passwordEnable holds false, and also
            // when the model or field is null, because false negated becomes true.
            if ((dirtyFlags & 0x68L) != 0) {

                    if (setupothernetworkviewmodel != null) {
                        // read SetupothernetworkviewmodelPasswordEnable
                        setupothernetworkviewmodelPasswordEnable = setupothernetworkviewmodel.passwordEnable;
                    }
                    updateRegistration(3, setupothernetworkviewmodelPasswordEnable);


                    if (setupothernetworkviewmodelPasswordEnable != null) {
                        // read SetupothernetworkviewmodelPasswordEnable.c
                        setupothernetworkviewmodelPasswordEnableC = setupothernetworkviewmodelPasswordEnable.get();
                    }
                if((dirtyFlags & 0x68L) != 0) {
                    if(setupothernetworkviewmodelPasswordEnableC) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read !SetupothernetworkviewmodelPasswordEnable.c
                    setupothernetworkviewmodelPasswordEnableC = !setupothernetworkviewmodelPasswordEnableC;
            }
            // When showPassword is true, the code picks TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and
            // the showpassword_on drawable. When it is false or absent, it picks TYPE_CLASS_TEXT |
            // TYPE_TEXT_VARIATION_PASSWORD, which masks the text, together with showpassword_off.
            if ((dirtyFlags & 0x70L) != 0) {

                    if (setupothernetworkviewmodel != null) {
                        // read SetupothernetworkviewmodelShowPassword
                        setupothernetworkviewmodelShowPassword = setupothernetworkviewmodel.showPassword;
                    }
                    updateRegistration(4, setupothernetworkviewmodelShowPassword);


                    if (setupothernetworkviewmodelShowPassword != null) {
                        // read SetupothernetworkviewmodelShowPassword.c
                        setupothernetworkviewmodelShowPasswordC = setupothernetworkviewmodelShowPassword.get();
                    }
                if((dirtyFlags & 0x70L) != 0) {
                    if(setupothernetworkviewmodelShowPasswordC) {
                            dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                    }
                }


                    // read setupothernetworkviewmodelShowPassword.c ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    setupothernetworkviewmodelShowPasswordCInputTypePasswordTogglePasswordVisible = ((setupothernetworkviewmodelShowPasswordC) ? (android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD));


                    // read setupothernetworkviewmodelShowPassword.c ? getDrawableFromResource(showPassword, R.drawable.showpassword_on) : getDrawableFromResource(showPassword, R.drawable.showpassword_off)
                    setupothernetworkviewmodelShowPasswordCShowPassword = ((setupothernetworkviewmodelShowPasswordC) ? (getDrawableFromResource(showPassword, R.drawable.showpassword_on)) : (getDrawableFromResource(showPassword, R.drawable.showpassword_off)));
            }
        }
        // Click listeners are attached only on full invalidation. A new model does not need them
        // re-attached, since each click reads mSetupothernetworkviewmodel at the moment it
        // happens.
        if ((dirtyFlags & 0x40L) != 0) {

            this.OtherNetwkSecNone.setOnClickListener(mCallback6);
            this.OtherNetwkSecWEP.setOnClickListener(mCallback7);
            this.OtherNetwkSecWPA.setOnClickListener(mCallback8);
            this.OtherNetwkSecWPA2.setOnClickListener(mCallback9);
            this.showPassword.setOnClickListener(mCallback10);
        }
        // Applies the VISIBLE or GONE value worked out from scrollVisibility.
        if ((dirtyFlags & 0x64L) != 0) {

            this.otherNtwkLstScrollview.setVisibility(CompatPaddingPassword);
        }
        // Attaches the current model's watchers to the network name and password fields. This runs
        // only when the model is set or everything is invalidated.
        if ((dirtyFlags & 0x60L) != 0) {

            this.otherNtwrkName.addTextChangedListener(setupothernetworkviewmodelSsidTextWatcher);
            this.otherNtwrkPassword.addTextChangedListener(setupothernetworkviewmodelPasswordTextWatcher);
        }
        // Both views receive the same negated passwordEnable value, so they are always enabled or
        // disabled together.
        if ((dirtyFlags & 0x68L) != 0) {

            this.otherNtwrkPassword.setEnabled(setupothernetworkviewmodelPasswordEnableC);
            this.showPassword.setEnabled(setupothernetworkviewmodelPasswordEnableC);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // The input type is applied only when the build SDK level reported by getBuildSdkInt
            // is at least 3.
            if(getBuildSdkInt() >= 3) {
                this.otherNtwrkPassword.setInputType(setupothernetworkviewmodelShowPasswordCInputTypePasswordTogglePasswordVisible);
            }
            // Switches the image between the on and off drawables chosen in the showPassword
            // block.
            this.showPassword.setBackground(setupothernetworkviewmodelShowPasswordCShowPassword);
        }
        // This runs on bits 0x62, so a password change in the model reaches the field through
        // BindingUtils.setSelection.
        if ((dirtyFlags & 0x62L) != 0) {

            BindingUtils.setSelection(this.otherNtwrkPassword, setupothernetworkviewmodelPasswordC);
        }
        // The security label text is updated whenever slot 0 changes or the model is replaced.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.otherNtwrkSecurity, setupothernetworkviewmodelSecurityC);
        }
    }
    /**
     * Receives the source ids assigned in the constructor. The model is copied to a local first,
     * and a click that arrives while it is null is ignored. The four security views all call
     * onSecurityClick and differ only in the View passed in, so the model must tell the options
     * apart by that argument.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        SetupOtherNetworkViewModel setupothernetworkviewmodel = mSetupothernetworkviewmodel;
        // setupothernetworkviewmodel != null
        boolean setupothernetworkviewmodelJavaLangObjectNull = false;



        switch(sourceId) {
            case 1: {
                setupothernetworkviewmodelJavaLangObjectNull = (setupothernetworkviewmodel) != (null);
                if (setupothernetworkviewmodelJavaLangObjectNull) {


                    setupothernetworkviewmodel.onSecurityClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                setupothernetworkviewmodelJavaLangObjectNull = (setupothernetworkviewmodel) != (null);
                if (setupothernetworkviewmodelJavaLangObjectNull) {


                    setupothernetworkviewmodel.onSecurityClick(callbackArg_0);
                }
                break;
            }
            case 3: {
                setupothernetworkviewmodelJavaLangObjectNull = (setupothernetworkviewmodel) != (null);
                if (setupothernetworkviewmodelJavaLangObjectNull) {


                    setupothernetworkviewmodel.onSecurityClick(callbackArg_0);
                }
                break;
            }
            case 4: {
                setupothernetworkviewmodelJavaLangObjectNull = (setupothernetworkviewmodel) != (null);
                if (setupothernetworkviewmodelJavaLangObjectNull) {


                    setupothernetworkviewmodel.onSecurityClick(callbackArg_0);
                }
                break;
            }
            // Id 5 belongs to the show-password image and is the only id that calls
            // onShowPasswordClick.
            case 5: {
                setupothernetworkviewmodelJavaLangObjectNull = (setupothernetworkviewmodel) != (null);
                if (setupothernetworkviewmodelJavaLangObjectNull) {


                    setupothernetworkviewmodel.onShowPasswordClick(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
