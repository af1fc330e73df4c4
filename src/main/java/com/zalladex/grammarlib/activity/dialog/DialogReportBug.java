/*
 * Shows a bug-report dialog built on DialogYesNo with a free-text field. The layout is set before
 * buildView runs, buildView hides the No button and wires a close icon, and callers read the typed
 * text through getBugDescription.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

public class DialogReportBug extends DialogYesNo implements View.OnClickListener {
	private EditText eBugDescription;

	public DialogReportBug(final Context context, String title, String message, int titleIconRes) {
		super(context, R.style.MyDialog);
		// requestWindowFeature has to be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.title = title;
		this.message = message;
		titleIconResource = titleIconRes;
		// This layout must contain the views that DialogYesNo.buildView looks up, and it has to be
		// set before buildView so those lookups find them.
		setContentView(R.layout.dialog_bug_report);
		buildView();
	}

	@Override
	protected void buildView() {
		super.buildView();
		TextView textViewTitle = findViewById(R.id.DialogTitle);
		textViewTitle.setTypeface(AppLib.typefaceCondensedBlack);
		eBugDescription = findViewById(R.id.EditTextBugDescription);

		ImageView bClose = findViewById(R.id.ButtonClose);
		bClose.setOnClickListener(this);

		Button buttonNo = findViewById(R.id.ButtonNo);
		buttonNo.setVisibility(View.GONE);
	}

	public String getBugDescription() {
		return eBugDescription.getText().toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == R.id.ButtonClose) {
			dismiss();
		}
	}
}
