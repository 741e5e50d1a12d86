/*
 * Shows a title-less popup about a software update. It has a close button that dismisses it, and
 * HTML text whose colour is read from a resource.
 */
package com.garnelix.harmonyhub.ui.softwareupdate;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

/**
 * SoftwareUpdateDialog is responsible for showing
 * software update popup dialog
 *
 */

public class SoftwareUpdateDialog extends DialogFragment {

    public static SoftwareUpdateDialog newInstance() {
        return new SoftwareUpdateDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A throwaway LinearLayout serves as the parent, so the layout's root parameters resolve
        // without attaching the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_software_update,
                new LinearLayout(getActivity()),false);
        initUI(view);

        Dialog softwareDialog = new Dialog(getActivity());
        softwareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        softwareDialog.setContentView(view);
        return softwareDialog;
    }

    private void initUI(View view) {
        Button closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView list1 = view.findViewById(R.id.popup_list1);
        // %X prints the ARGB colour int in uppercase hex; for example, 0xFF2EB82E becomes
        // FF2EB82E, and substring(2) drops the alpha pair to leave 2EB82E. That value fills the
        // string's format argument before the text is parsed as HTML.
        String list1Color = String.format("%X", getActivity().getColor(R.color.btn_bgcolor_green));
        list1Color = list1Color.substring(2);
        list1.setText(Utils.getHtmlText(getString(R.string.software_update_popup_list1, list1Color)));
    }
}
