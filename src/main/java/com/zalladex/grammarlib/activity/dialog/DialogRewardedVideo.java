/*
 * Asks the user whether to watch a rewarded video. Tapping the play image reports true and the No
 * button reports false, and either choice dismisses the dialog. A checkbox lets the user opt out
 * of future prompts; the opt-out is saved to PrefManager only when a choice is made, and the
 * checkbox is hidden once that preference is already set.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

public class DialogRewardedVideo extends Dialog implements View.OnClickListener {
	protected OnButtonClickListener listener;
	private CheckBox chckShowDialogAgain;


	public void setOnButtonClickListener(OnButtonClickListener l) {
		this.listener = l;
	}

	public interface OnButtonClickListener {
		void OnButtonClick(boolean pressYes);
	}

	public DialogRewardedVideo(final Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_rewarded_video);
		buildView(context);
	}

	protected void buildView(Context context) {
		TextView tvTitle = findViewById(R.id.TextRewardedVideoTitle);
		tvTitle.setTypeface(AppLib.typefaceNormal);

		TextView tvDesc = findViewById(R.id.TextRewardedVideoDesc);
		tvDesc.setTypeface(AppLib.typefaceNormal);

		TextView buttonNo = findViewById(R.id.ButtonNo);
		buttonNo.setTypeface(AppLib.typefaceNormal);
		buttonNo.setOnClickListener(this);

		chckShowDialogAgain = findViewById(R.id.ChckShowNextTime);
		chckShowDialogAgain.setTypeface(AppLib.typefaceLite);

		ImageView ImgPlayVideo = findViewById(R.id.ImgPlayVideo);
		ImgPlayVideo.setOnClickListener(this);

		if(PrefManager.getInstance().getNotShowRewardedVideoDialog())
			chckShowDialogAgain.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ImgPlayVideo) {
			// Without a listener, tapping the play image does nothing: the preference is not saved
			// and the dialog stays open.
			if(listener != null) {
				setDoNotShowAgain();
				listener.OnButtonClick(true);
				dismiss();
			}
		} else if(v.getId() == R.id.ButtonNo) {
			setDoNotShowAgain();
			listener.OnButtonClick(false);
			dismiss();
		}
	}

	private void setDoNotShowAgain() {
		if(chckShowDialogAgain.isChecked()) {
			PrefManager.getInstance().setNotShowRewardedVideoDialog(true);
		}
	}

	@Override
	public void onStop() {
		// Dismisses whenever the dialog stops, without reporting any choice to the listener.
		dismiss();
	}
}
