/*
 * Shows an AddChannelFragment for adding a channel to the favorites, with the title bar's left and
 * right icons forwarding to the fragment's back and add actions. onCreate sets two base-class
 * flags, optionally narrows the fragment container to a "Width" intent extra, styles the title
 * bar, and adds the fragment only on a fresh start. When a started activity returns RESULT_OK, its
 * data goes to this screen's caller and the screen ends. onResume ends the screen and opens the
 * splash screen whenever the session has no active hub.
 */
package com.garnelix.harmonyhub.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.common.BaseActivity;
import com.garnelix.harmonyhub.ui.fragment.AddChannelFragment;

/**
 * Hosts the AddChannelFragment used to add a channel to the favorites.
 */
public class FavoriteAddChannelActivity extends BaseActivity {

    AddChannelFragment mAddChannelFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the base class's creation already runs with these
		// values in place.
		mShowMenu = false;
		mIsReconnectionRequired = true;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.add_cmd_fragment);

		// Stays 0 when the extra is absent, and 0 also means the layout's own width is kept.
		int actContentWidth = 0;
		if(getIntent().getExtras() !=null && getIntent().getExtras().containsKey("Width"))
			actContentWidth = getIntent().getExtras().getInt("Width");

		View container = findViewById(R.id.fragment_container);
		if(actContentWidth != 0){
			// The cast requires the container's parent to be a RelativeLayout, or a
			// ClassCastException is thrown here.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
			params.width = actContentWidth;
			container.setLayoutParams(params);
		}

		if(getTitleBar()!=null) {
            getTitleBar().setTitle(R.string.FAVADDCH_Title)
                    .setTitleColor(getResources().getColor(R.color.font_white))
                    .setBgColor(getResources().getColor(R.color.tab_bottom_color))
                    .setLeftIcon(R.drawable.menu_back_arrow)
                    .setDividerVisible(View.GONE)
                    .setRightIcon(R.drawable.device_add_white)
                    .build();
        }

		// Returning here skips adding the fragment, after the title bar is already styled.
		if(mShouldAbort)
			return;

		// After recreation the fragment manager restores the fragment, so it is only looked up.
		if (savedInstanceState != null) {
			mAddChannelFragment = (AddChannelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			return;
		}
		// The field keeps a reference so the title-bar click handlers and didSelectBitmap can call
		// into the fragment.
		mAddChannelFragment = new AddChannelFragment();
        addFragment(mAddChannelFragment);
    }

    /**
     * Finishes with the returned data when the started activity reports RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSession.getActiveHub() == null) {
            startSplashActivity();
            finish();
        }
    }

    private void addFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Only phones mark the transaction as not allowed on the back stack; neither path calls
        // addToBackStack.
        if(!mSession.isTablet()){
            fragmentTransaction.disallowAddToBackStack();
        }
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
	public void onRightCommandClick(View v) {
		// The fragment's add runs before the base class handles the same click.
		mAddChannelFragment.onAdd();
		super.onRightCommandClick(v);
	}

	@Override
	public void onLeftCommandClick(View v) {
		// The base handler is not called, so the fragment alone decides what back does.
		mAddChannelFragment.onBack();
	}

	public void didSelectBitmap(Bitmap bitmap, String iconPath) {
		mAddChannelFragment.didSelectBitmap(bitmap, iconPath);
	}

	@Override
	public void setTitle(int resId) {
		if (getTitleBar() != null) {
			getTitleBar().updateTitle(getResources().getString(resId));
		}
	}

	public void enableTitile(int visibility) {
		if (getTitleBar() != null) {
			getTitleBar().setRightCommandVisibility(visibility);
		}
	}

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // ViewModels created through the default factory get no application, saved-state or intent
        // extras from this activity.
        return CreationExtras.Empty.INSTANCE;
    }
}
