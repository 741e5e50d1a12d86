package com.garnelix.harmonyhub.installer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnelix.harmonyhub.R;
import com.garnelix.harmonyhub.ui.setup.fragment.SetupAbortFragment;
import com.garnelix.harmonyhub.widget.TitleBar;

/**
 * Full-screen error of the installer flow. The arguments give the texts: "header_title",
 * "error_title", "error_desc", "positiveButton", "negativeButton" (a button without text is
 * hidden) and "titleBarBackVisible". The buttons and the back key are reported to the registered
 * listener. A full screen like SetupAbortFragment's, whose focus set-up it takes for the back key.
 */
public class InstallerErrorFragment extends SetupAbortFragment {

	/**
	 * Receives the clicks of the error screen.
	 */
	public interface IButtonListener {
		void onBackButtonClicked();

		void onPositiveButtonClicked();

		void onNegativeButtonClicked();

		void onTitleBarBackButtonClicked();
	}

	private IButtonListener buttonListener;

	/**
	 * May be called after the fragment was handed to the activity; the listener is read on each
	 * click.
	 */
	public void registerListener(IButtonListener listener) {
		buttonListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.installer_frag_error, container, false);
		Bundle args = getArguments() != null ? getArguments() : new Bundle();

		boolean backVisible = args.getBoolean("titleBarBackVisible", false);
		TitleBar titleBar = (TitleBar) view.findViewById(R.id.header_menu);
		titleBar.setBgColor(getResources().getColor(R.color.titlebar_bg_color))
				.setTitle(args.getString("header_title", ""))
				.setTitleColor(getResources().getColor(R.color.white))
				.setDividerLineColor(getResources().getColor(R.color.title_divider_line_bgcolor))
				.setLeftIcon(backVisible ? R.drawable.arrow_back_white : -1)
				.setRightIcon(-1)
				.build();
		if (backVisible) {
			view.findViewById(R.id.left_command_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (buttonListener != null) {
						buttonListener.onTitleBarBackButtonClicked();
					}
				}
			});
		}

		setText((TextView) view.findViewById(R.id.installer_error_title), args.getString("error_title"));
		setText((TextView) view.findViewById(R.id.installer_error_desc), args.getString("error_desc"));

		Button positive = (Button) view.findViewById(R.id.installer_error_positive_btn);
		setText(positive, args.getString("positiveButton"));
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null) {
					buttonListener.onPositiveButtonClicked();
				}
			}
		});

		Button negative = (Button) view.findViewById(R.id.installer_error_negative_btn);
		setText(negative, args.getString("negativeButton"));
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null) {
					buttonListener.onNegativeButtonClicked();
				}
			}
		});

		// Consumes every touch, so touches do not reach views underneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	/**
	 * The view has taken focus (SetupAbortFragment), and the back key goes to the listener instead
	 * of to the setup.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getView() != null) {
			getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						if (buttonListener != null) {
							buttonListener.onBackButtonClicked();
						}
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Empty text hides the view rather than leaving a blank line.
	 */
	private static void setText(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}
}
