package com.garnelix.harmonyhub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnelix.harmonyhub.common.Session;

public class ExternalUriHandler extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The application object must be a Session. A cast failure would crash here.
        Session mSession = (Session) getApplication();
        // When there is no top activity, nothing is launched; this activity closes either way.
        if(mSession.getGlobalUIListener().getTopActivity() != null) {
            Intent i = new Intent(this, mSession.getGlobalUIListener().getTopActivity().getClass());
            /* Set the activity to singleTop */
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
        finish();
    }
}
