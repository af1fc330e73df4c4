/*
 * A general yes/no dialog. The constructors store the title, a plain or HTML message and an
 * optional icon, then inflate dialog_yes_no. buildView binds these values to the views and wires
 * both buttons to onClick, which reports the choice to the listener and dismisses. Subclasses can
 * use the theme-only constructor and call setContentView and buildView themselves, as long as
 * their layout uses the same view ids.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

public class DialogYesNo extends Dialog implements View.OnClickListener {
	protected TextView tvTitle;
	protected TextView tvMessage;
	protected String message;
	protected Button buttonYes, buttonNo;
	protected ImageView icon;
	protected String title;
	protected Spanned messageHtml;
	protected int titleIconResource;

	public interface OnButtonClickListener {
		void OnButtonClick(boolean pressYes);
	}

	protected OnButtonClickListener listener;

	public void setOnButtonClickListener(OnButtonClickListener l) {
		this.listener = l;
	}

	public DialogYesNo(Context context, int theme) {
		super(context, theme);
	}

	public DialogYesNo(Context context, String title, String message, int titleIconResource) {
		super(context, R.style.MyDialog);
		this.title = title;
		this.message = message;
		this.titleIconResource = titleIconResource;
		setContentView(R.layout.dialog_yes_no);
		buildView();
	}

	public DialogYesNo(Context context, String title, Spanned messageHtml, int titleIconResource) {
		super(context, R.style.MyDialog);
		this.title = title;
		this.messageHtml = messageHtml;
		this.titleIconResource = titleIconResource;
		setContentView(R.layout.dialog_yes_no);
		buildView();
	}

	/**
	 * A positive layoutResource is set without calling buildView, so the view fields and button
	 * listeners stay unset until the caller or a subclass binds them. A zero or negative value
	 * falls back to dialog_yes_no and calls buildView.
	 */
	public DialogYesNo(Context context, String title, int titleIconResource, int layoutResource) {
		super(context, R.style.MyDialog);
		this.title = title;
		this.titleIconResource = titleIconResource;
		if(layoutResource > 0)
			setContentView(layoutResource);
		else {
			setContentView(R.layout.dialog_yes_no);
			buildView();
		}
	}

	protected void buildView() {
		RelativeLayout headerContainer = findViewById(R.id.DialogHeaderContainer);
		tvMessage = findViewById(R.id.TextViewDialogMessage);
		// The plain message wins when both are set; the Spanned text is shown only when message is
		// null.
		tvMessage.setText(message == null ? messageHtml : message);
		tvMessage.setTypeface(AppLib.typefaceLite);

		tvTitle = findViewById(R.id.DialogTitle);
		tvTitle.setTypeface(AppLib.typefaceNormal);
		tvTitle.setText(title);

		// The header is hidden only when the title is empty and the icon id is not positive.
		// Because isEmpty is called on title, title must not be null here.
		if(title.isEmpty() && titleIconResource < 1)
			headerContainer.setVisibility(View.GONE);

		buttonYes = findViewById(R.id.ButtonYes);
		buttonYes.setOnClickListener(this);
		buttonYes.setTypeface(AppLib.typefaceBold);
		buttonNo = findViewById(R.id.ButtonNo);
		buttonNo.setOnClickListener(this);
		buttonNo.setTypeface(AppLib.typefaceBold);

		icon = findViewById(R.id.ImgTitleIcon);
		if(titleIconResource > 0) {
			icon.setImageResource(titleIconResource);
			icon.setVisibility(View.VISIBLE);
		} else icon.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ButtonYes) {
			listener.OnButtonClick(true);
			dismiss();
		} else if(v.getId() == R.id.ButtonNo) {
			listener.OnButtonClick(false);
			dismiss();
		}
	}

	/**
	 * These setters depend on buildView having run, because they use the button fields it fills.
	 */
	public void setButtonYesText(String text) {
		buttonYes.setText(text);
	}

	public void setButtonNoText(String text) {
		buttonNo.setText(text);
	}

	public void hideButtonYes() {
		buttonYes.setVisibility(View.GONE);
	}

	public void hideButtonNo() {
		buttonNo.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		dismiss();
	}
}
