/*
 * A yes/no dialog fragment that reads its icon, title and optional text from the arguments bundle
 * when its view is created, then builds the view from them. Yes and No report the choice to an
 * optional click listener and then dismiss, while the close icon dismisses without reporting. Any
 * dismissal reaches onDismiss, which notifies an optional dismiss listener.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;

public class DialogYesNo2 extends AbstractDialogFragment implements View.OnClickListener {
	private OnDismissListener onDismissListener;
	private OnButtonClickListener onButtonClickListener;
	int imageResource;
	String title, text;

	public interface OnButtonClickListener {
		void onClick(boolean yesClicked);
	}

	public void setOnButtonClickListener(OnButtonClickListener l) {
		this.onButtonClickListener = l;
	}

	public interface OnDismissListener {
		void onDialogDismissed();
	}

	public void setOnDismissListener(OnDismissListener l) {
		this.onDismissListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_yes_no_2, container, false);
		// The no-title feature is requested here, before the fragment installs the returned view
		// as the dialog's content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Arguments must be set before the dialog is shown. A missing key gives 0 for the image
		// and null for the strings.
		Bundle b = getArguments();
		imageResource = b.getInt("dialog_yes_no_image");
		title = b.getString(Constants.BUNDLE_DIALOG_YES_NO_TITLE);
		text = b.getString("dialog_yes_no_text");

		buildView(v);
		return v;
	}

	private void buildView(View v) {
		TextView textViewTitle = v.findViewById(R.id.TextViewHeader);
		textViewTitle.setTypeface(AppLib.typefaceCondensedBlack);
		textViewTitle.setText(title);

		TextView textViewText = v.findViewById(R.id.TextViewText);
		// TextViewText is checked for null, so a layout without it still works; null or empty text
		// hides it.
		if(textViewText != null) {
			if(text != null && !text.isEmpty()) {
				textViewText.setTypeface(AppLib.typefaceCondensedRegular);
				textViewText.setText(text);
				textViewText.setVisibility(View.VISIBLE);
			} else textViewText.setVisibility(View.GONE);
		}

		ImageView imgIcon = v.findViewById(R.id.ImageViewIcon);
		// An image id of 0, which is also the default when the argument is missing, hides the
		// whole icon header.
		if(imageResource != 0)
			imgIcon.setImageResource(imageResource);
		else {
			RelativeLayout headerContainer = v.findViewById(R.id.ContHeaderIcon);
			headerContainer.setVisibility(View.GONE);
		}

		ImageView bClose = v.findViewById(R.id.ButtonClose);
		bClose.setOnClickListener(this);

		final Button bButtonYes = v.findViewById(R.id.ButtonYes);
		bButtonYes.setTypeface(AppLib.typefaceCondensedBlack);
		bButtonYes.setOnClickListener(this);

		final Button bButtonNo = v.findViewById(R.id.ButtonNo);
		bButtonNo.setTypeface(AppLib.typefaceCondensedBlack);
		bButtonNo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ignore repeated clicks within 500 ms
		if(SystemClock.elapsedRealtime() - mLastClickTime < 500)
			return;
		// mLastClickTime comes from the base class and is updated only for clicks that pass the
		// guard, so a quick burst of taps triggers one action.
		mLastClickTime = SystemClock.elapsedRealtime();

		int id = v.getId();
		if(id == R.id.ButtonClose) {
			dismiss();
		} else if(id == R.id.ButtonYes) {
			if(onButtonClickListener != null)
				onButtonClickListener.onClick(true);
			dismiss();
		} else if(id == R.id.ButtonNo) {
			if(onButtonClickListener != null)
				onButtonClickListener.onClick(false);
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if(onDismissListener != null)
			onDismissListener.onDialogDismissed();
	}
}
