/*
 * Moves an EditText's cursor to the end of the given text, skipping null or empty text.
 */
package com.garnelix.harmonyhub.ui.viewModel;

import android.text.TextUtils;
import android.widget.EditText;

public class BindingUtils {

    public static void setSelection(EditText editText, String value){
        if(!TextUtils.isEmpty(value)) {
            editText.setSelection(value.length());
        }
    }
}
