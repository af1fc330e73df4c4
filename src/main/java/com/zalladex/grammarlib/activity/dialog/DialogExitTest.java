/*
 * Confirmation dialog shown before the user leaves a test. Cancel and OK each pass their choice to
 * the listener, as false and true. The dialog does not dismiss itself in either case, so closing
 * it is left to the code that handles the answer.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

/**
 * Messagebox to confirm the exit from test
 *
 */

public class DialogExitTest extends AbstractDialogFragment implements OnClickListener
{
	private Button bCancel;
	private Button bOK;

	/**
	 * Receives true for OK and false for Cancel. Nothing is reported while it is null.
	 */
	protected DialogYesNo.OnButtonClickListener listener;

	public void setOnButtonClickListener(DialogYesNo.OnButtonClickListener listener)
	{
		this.listener = listener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_exit_test, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		buildView(view);
		return view;
	}

	private void buildView(View view)
	{
		( (TextView) view.findViewById(R.id.TextViewDialogMessage) ).setTypeface(AppLib.typefaceBold);

		bCancel = (Button) view.findViewById(R.id.ButtonCancel);
		bCancel.setTypeface(AppLib.typefaceBold);
		bCancel.setOnClickListener(this);

		bOK = (Button) view.findViewById(R.id.ButtonOK);
		bOK.setTypeface(AppLib.typefaceBold);
		bOK.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The animation style is set on the window attributes once the dialog's window exists.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}

	@Override
	public void onClick(View v)
	{
		// Clicks within 500 ms of the last accepted click are ignored, so a double tap cannot
		// report the answer twice.
		if ( SystemClock.elapsedRealtime() - mLastClickTime < 500 )
			return;
		mLastClickTime = SystemClock.elapsedRealtime();
		int id = v.getId();
		if ( id == R.id.ButtonCancel )
		{
			if ( listener != null )
				listener.OnButtonClick(false);
		}
		else if ( id == R.id.ButtonOK )
		{
			if ( listener != null )
				listener.OnButtonClick(true);
		}
	}

	public interface OnButtonClickListener
	{
		void OnButtonClick(boolean answer);
	}
}
