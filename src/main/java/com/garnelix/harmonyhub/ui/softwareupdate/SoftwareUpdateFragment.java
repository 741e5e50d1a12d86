/*
 * Shows the software update prompt in one of two layouts, chosen by an LCD-remote flag passed in
 * as an argument. getInstance stores the flag, onCreateView reads it to pick the layout, and
 * onActivityCreated fills that layout. The LCD variant builds a styled sentence whose trailing
 * link opens a dialog on the hosting activity's fragment manager.
 */
package com.garnelix.harmonyhub.ui.softwareupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseFragment;

import androidx.lifecycle.viewmodel.CreationExtras.Empty;
import androidx.lifecycle.viewmodel.CreationExtras;

public class SoftwareUpdateFragment extends BaseFragment {

    public static String TAG = "SoftwareUpdateFragment";
    private Activity parentActivity;
    private boolean isLCDRemote = false;
    public final static String EXTRAS_HAS_LCD_REMOTE = "HAS_LCD_REMOTE";
    public static final String EXTRAS_HAS_UPGRADE_NOW = "HAS_UPGRADE_NOW";

    /**
     * The flag travels through fragment arguments, so the system restores it when it recreates the
     * fragment.
     */
    public static SoftwareUpdateFragment getInstance(boolean hasLCDRemote) {
        Bundle b = new Bundle();
        b.putBoolean(EXTRAS_HAS_LCD_REMOTE, hasLCDRemote);

        SoftwareUpdateFragment frag = new SoftwareUpdateFragment();
        frag.setArguments(b);

        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity or this cast throws; the reference is kept for showDialog.
        parentActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args != null) {
            // Without arguments the flag stays false and the non-LCD layout is used.
            isLCDRemote = args.getBoolean(EXTRAS_HAS_LCD_REMOTE);
        }

         View view = inflater.inflate(isLCDRemote ?
                R.layout.fragment_software_update_lcd_remote : R.layout.fragment_software_update_nonlcd_remote, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view exists by this point, so both init methods can safely call getView().
        if(isLCDRemote) {
            initLCDRemoteUI();
        }else{
            initNonLCDRemoteUI();
        }
    }

    private void initLCDRemoteUI() {

        String ss = getString(R.string.software_update) + getString(R.string.software_goto_myharmony);
        // spos marks where the link starts. For example, if the two strings are "Ab" and "Cd" and
        // learn-more is "More", then ss is "AbCd More" and spos is 4. The clickable span covers 4
        // to 9, the underline covers 5 to 9 and skips the space, and bold covers 0 to 2.
        int spos = ss.length();
        ss = ss + " " + getString(R.string.software_update_learn_more);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showDialog();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the clickable span's own underline, so only the UnderlineSpan draws
                // one, and that span skips the leading space.
                ds.setUnderlineText(false);
            }
        };
        SpannableStringBuilder ssb = new SpannableStringBuilder(ss);
        ssb.setSpan(clickableSpan, spos, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), spos + 1, ss.length(), 0);
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, getString(R.string.software_update).length(), 0);

        TextView textView = (TextView) getView().findViewById(R.id.software_update_txt_view);
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb, TextView.BufferType.SPANNABLE);

        // Sets the color of the clickable link text.
        textView.setLinkTextColor(getActivity().getColor(R.color.btn_bgcolor_green));
    }

    /**
     * The non-LCD layout still contains these two views, so they are hidden here.
     */
    private void initNonLCDRemoteUI() {
        ((TextView)getView().findViewById(R.id.software_update_txt_view)).setVisibility(View.GONE);
        ((TextView)getView().findViewById(R.id.software_update_note)).setVisibility(View.GONE);
    }

    private void showDialog(){
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        SoftwareUpdateDialog dialog = SoftwareUpdateDialog.newInstance();
        // Uses the host activity's platform fragment manager, not the support one.
        dialog.show(parentActivity.getFragmentManager(), "dialog");
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return Empty.INSTANCE;
    }
}
