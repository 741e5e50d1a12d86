/*
 * Lets the user sign in to a HEOS account with an email address and password, then starts IP
 * pairing with the session's active hub using those credentials and the uid passed to getInstance.
 * The uid travels through the fragment arguments, is read in onActivityCreated and is sent with
 * the pairing request. From onResume until onDestroy the fragment is registered for
 * DeviceIPPairing events, and the result arrives through onComplete or onError. A successful
 * result finishes the host activity with RESULT_OK; an error closes the progress dialog and shows
 * a toast.
 */
package com.garnelix.harmonyhub.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.IHub;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.ui.common.CustomToast;
import com.garnelix.lip.ui.login.BaseLoginFragment;

import json.JsonException;
import json.JsonObject;

import progressdialog.FullScreenProgressDialog;


public class HeosLoginFragment extends BaseLoginFragment implements View.OnClickListener, IAsyncRequestObserver
{
    private static final String PASSWORD = "password";
    private static final String SIGNED_IN = "signed_in";
    private static final String STATUS = "status";
    /**
     * Holds the same value as the "uid" literal that getInstance writes and onActivityCreated
     * reads.
     */
    public static final String UID = "uid";
    private static final String USER_NAME = "username";
    private FullScreenProgressDialog progressDialog;
    /**
     * Stays null until onActivityCreated copies it from the arguments; it is passed unchanged to
     * startIPPairing.
     */
    private transient String uid = null;
    /**
     * showCustomToast cancels the toast held here before it stores a new one; onDestroyView
     * cancels it as well.
     */
    private CustomToast customToast;

    private void dismissCustomToast() {
        if (this.customToast != null) {
            this.customToast.cancel();
        }
    }

    private void dismissProgressDialog() {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
            this.progressDialog.dismiss();
    }

    /**
     * Does nothing if the fragment is detached or there is no active hub; the progress dialog
     * shown by the caller is then dismissed.
     */
    private void doIpPairing()
    {
        // The cast requires the application object to be a Session.
        Session localSession = (Session) getActivity().getApplicationContext();
        if ((isAdded()) && (localSession.getActiveHub() != null))
        {
            IHub localIHub = localSession.getActiveHub();
            // The request body carries the trimmed field values under the keys "username" and
            // "password".
            JsonObject localJsonObject = new JsonObject();
            String username = getEditBoxValue(R.id.ed_heos_username);
            String password = getEditBoxValue(R.id.ed_heos_password);
            try
            {
                localJsonObject.put("username", username);
                localJsonObject.put("password", password);
                // Pairing runs asynchronously. The progress dialog stays up until onComplete or
                // onError closes it.
                localIHub.startIPPairing(this.uid, localJsonObject, null);
                return;
            }
            catch (JsonException localJsonException)
            {
                return;
            }
        }
        dismissProgressDialog();
    }

    private String getEditBoxValue(int paramInt)
    {
        // getView is null before onCreateView and after onDestroyView. Callers pass a null result
        // to TextUtils.isEmpty, which treats it as empty.
        if (getView() == null)
            return null;
        return ((EditText)getView().findViewById(paramInt)).getText().toString().trim();
    }

    /**
     * The uid is stored in the arguments Bundle, which Android keeps when it recreates the
     * fragment, so onActivityCreated can still read it.
     */
    public static HeosLoginFragment getInstance(String paramString)
    {
        Bundle bundle=new Bundle();
        HeosLoginFragment localHeosLoginFragment;
        bundle.putString("uid", paramString);
        localHeosLoginFragment=new HeosLoginFragment();
        localHeosLoginFragment.setArguments(bundle);
        return localHeosLoginFragment;
    }

    private void sendLoginSuccess()
    {
        // Reports success to whatever started the host activity, then closes it.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void showCustomToast(String paramString)
    {
        dismissCustomToast();
        this.customToast = new CustomToast(getActivity());
        this.customToast.showToast(paramString);
    }

    private void showErrorMessage(String paramString1, String paramString2)
    {
        String str;
        // A missing error code falls back to the generic message.
        if (paramString1 == null)
        {
            showCustomToast(getString(R.string.LOGIN_ErrorMsgGeneric));
            return;
        }
        // Only code "10" selects its own string; "6" and every other code show the generic
        // message.
        if (paramString1.equalsIgnoreCase("6"))
            str = getString(R.string.LOGIN_ErrorMsgGeneric);
        else if (paramString1.equalsIgnoreCase("10"))
            str = getString(R.string.LOGIN_Invalid_Email);
        else
        {
            boolean bool = paramString1.equalsIgnoreCase("607");
            str = getString(R.string.LOGIN_ErrorMsgGeneric);
        }
        showCustomToast(str);
    }

    private void showPassword(View paramView, boolean paramBoolean)
    {
        if (getView() == null)
            return;
        EditText usernameField = (EditText)getView().findViewById(R.id.ed_heos_username);
        EditText passwordField = (EditText)getView().findViewById(R.id.ed_heos_password);
        // Nothing changes while the password is empty, but onClick still flips the tag.
        if (!TextUtils.isEmpty(passwordField.getText()))
        {
            int i;
            if (paramBoolean)
            {
                // Makes the text visible. The typeface is copied from the username field because
                // switching password input types can change the font, for example to monospace.
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordField.setTypeface(usernameField.getTypeface());
                // The "off" icon is shown while the password is visible, and the "on" icon while
                // it is hidden.
                i = R.drawable.show_password_off;
            }
            else
            {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordField.setTypeface(usernameField.getTypeface());
                i = R.drawable.show_password_on;
            }
            paramView.setBackgroundResource(i);
            // Changing the input type can reset the selection, so the caret is put back at the end
            // of the text.
            passwordField.setSelection(passwordField.length());
        }
    }

    private void showProgressDialog(String paramString)
    {
        if (this.progressDialog == null)
        {
            this.progressDialog = new FullScreenProgressDialog(getContext(), false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage(getString(R.string.heos_signin_progress));
        }
        if (this.progressDialog != null)
        {
            this.progressDialog.setMessage(paramString);
            this.progressDialog.show();
        }


    }

    private void validateAndSignIn()
    {
        String username = getEditBoxValue(R.id.ed_heos_username);
        String password = getEditBoxValue(R.id.ed_heos_password);
        // Checks run in this order: an empty username and a malformed email both show the
        // invalid-email toast, then an empty password shows the enter-password toast.
        if (!TextUtils.isEmpty(username))
        {
            // String.matches needs the whole trimmed input to match the email pattern, not only
            // part of it.
            if (username.matches(Patterns.EMAIL_ADDRESS.pattern()))
            {
                if (!TextUtils.isEmpty(password))
                {
                    showProgressDialog(getString(R.string.heos_signin_progress));
                    doIpPairing();
                    return;
                }
                this.customToast=new CustomToast(getActivity());
                this.customToast.showToast(getString(R.string.heos_enter_pass));
            }
            else
            {
                this.customToast=new CustomToast(getActivity());
                this.customToast.showToast(getString(R.string.heos_invalid_email));
            }
        }
        else
            showCustomToast(getString(R.string.heos_invalid_email));
    }

    public androidx.lifecycle.viewmodel.CreationExtras getDefaultViewModelCreationExtras()
    {
        // Supplies no creation extras, so ViewModels get none of the fragment's arguments.
        return androidx.lifecycle.viewmodel.CreationExtras.Empty.INSTANCE;
    }

    public void hideKeyboard()
    {
        InputMethodManager localInputMethodManager = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View localView = getActivity().getWindow().getCurrentFocus();
        // Does nothing when no view in the window has focus.
        if (localView != null)
            localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle paramBundle)
    {
        // getArguments is non-null only when the fragment was built through getInstance.
        this.uid = getArguments().getString("uid");
        super.onActivityCreated(paramBundle);
    }

    @Override
    public void onAdditionalInfoRequired(SDKManager.EventType paramEventType, AsyncEventMessage paramAsyncEventMessage)
    {
    }

    @Override
    public void onClick(View paramView)
    {
        if (getView() == null)
            return;
        switch (paramView.getId())
        {
            case R.id.bt_heos_login:
                validateAndSignIn();
                hideKeyboard();
                break;
            case R.id.sign_in_show_password:
                ImageView localImageView = (ImageView)getView().findViewById(R.id.sign_in_show_password);
                // The cast works because onCreateView seeds the tag with Boolean false.
                boolean bool = ((Boolean)localImageView.getTag()).booleanValue();
                showPassword(localImageView, !bool);
                localImageView.setTag(Boolean.valueOf(!bool));
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete(SDKManager.EventType paramEventType, AsyncEventMessage paramAsyncEventMessage)
    {
        if (!isAdded())
            return;
        dismissProgressDialog();
        // Every event closes the dialog, but only DeviceIPPairing goes on to inspect the response.
        switch (paramEventType)
        {
            default:
                return;
            case DeviceIPPairing:
        }
        // If the response object is absent, every check is skipped and the code reports success.
        JsonObject localJsonObject = (JsonObject)paramAsyncEventMessage.getInfo().get("key:BTResponseString");
        if (localJsonObject != null)
        {
            String status = localJsonObject.getString("status");
            String errorCode = localJsonObject.getString("errorCode");
            // A non-blank errorCode takes priority over the status.
            if ((errorCode != null) && (errorCode.trim().length() != 0))
            {
                showErrorMessage(errorCode, paramAsyncEventMessage.getErrMsg());
                return;
            }
            // Any status other than "signed_in" ends here silently, with the dialog already
            // closed.
            if ((status == null) || (!status.equals("signed_in")))
                return;
        }
        sendLoginSuccess();
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        View localView = paramLayoutInflater.inflate(R.layout.heos_login_fragment, paramViewGroup, false);
        ViewGroup.LayoutParams localLayoutParams = localView.getLayoutParams();
        // A width of 0 keeps the width from the inflated layout.
        int i = (int)getResources().getDimension(R.dimen.container_width);
        if (i != 0)
        {
            localLayoutParams.width = i;
            localView.setLayoutParams(localLayoutParams);
        }
        EditText usernameField = (EditText)localView.findViewById(R.id.ed_heos_username);
        EditText passwordField = (EditText)localView.findViewById(R.id.ed_heos_password);
        passwordField.setTypeface(usernameField.getTypeface());
        ((Button)localView.findViewById(R.id.bt_heos_login)).setOnClickListener(this);
        ImageView localImageView = (ImageView)localView.findViewById(R.id.sign_in_show_password);
        // False means the password starts out hidden.
        localImageView.setTag(Boolean.valueOf(false));
        localImageView.setOnClickListener(this);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Unlike the button, this path does not hide the keyboard.
                if (EditorInfo.IME_ACTION_DONE == actionId)
                {
                    validateAndSignIn();
                    return true;
                }
                return false;
            }
        });
        return localView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This matches the registration in onResume. Callbacks can arrive after onPause or after
        // the view is gone, which is why the handlers check isAdded.
        SDKManager.unRegisterAsyncObserver(SDKManager.EventType.DeviceIPPairing, this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        dismissCustomToast();
        // Closes any window still attached to the view that is being torn down.
        dismissProgressDialog();
    }

    @Override
    public void onError(SDKManager.EventType paramEventType, AsyncEventMessage paramAsyncEventMessage)
    {
        if (!isAdded())
            return;
        dismissProgressDialog();
        // Without a message the dialog is closed and nothing else happens.
        if (paramAsyncEventMessage == null)
            return;
        showErrorMessage(paramAsyncEventMessage.getErrCode(), paramAsyncEventMessage.getErrMsg());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onProgress(SDKManager.EventType paramEventType, AsyncEventMessage paramAsyncEventMessage)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration repeats on every resume but is undone only in onDestroy.
        SDKManager.registerAsyncObserver(SDKManager.EventType.DeviceIPPairing, this,true);
    }

    public void showKeyboard(View paramView)
    {
        paramView.requestFocus();
        ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
