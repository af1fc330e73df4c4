/*
 * Asks the user for a nickname, prefilled from the current user, and saves it. buildView wires the
 * OK and close controls. OK trims the input and, when the result is non-empty, stores it on the
 * user from AppLib.getUser_2 and calls persist before dismissing. Any dismissal, saved or not,
 * notifies the inherited closed listener.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.model.User;

public class DialogEnterName extends AbstractDialogFragment implements OnClickListener
{
	PrefManager prefManager = PrefManager.getInstance();

	EditText etName;

	TextView tMessage;

	@Override
	public void onStart()
	{
		super.onStart();
		// The size follows the content and is computed again after configuration changes.
		adjustDialogSizeToContent();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		adjustDialogSizeToContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_enter_name, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		getArguments();

		buildView(view);

		return view;
	}

	private void buildView(View view)
	{
		( (TextView) view.findViewById(R.id.TextViewHeader) ).setTypeface(AppLib.typefaceCondensedBlack);

		Button bOK = (Button) view.findViewById(R.id.ButtonOK);
		bOK.setTypeface(AppLib.typefaceCondensedBlack);
		bOK.setOnClickListener(this);

		String nick = AppLib.getUser_2().getNick();

		etName = (EditText) view.findViewById(R.id.EditTextName);
		etName.setText(nick);

		tMessage = (TextView) view.findViewById(R.id.TextViewMessage);

		((ImageView) view.findViewById(R.id.ButtonClose)).setOnClickListener(this);
	}


	@Override
	public void onClick(View v)
	{
		// Taps within 500 ms of the last accepted tap are dropped, so a quick double tap on OK
		// cannot run setName twice.
		if ( SystemClock.elapsedRealtime() - mLastClickTime < 500 )
			return;
		mLastClickTime = SystemClock.elapsedRealtime();

		int id = v.getId();

		if ( id == R.id.ButtonClose )
			dismiss();
		else if ( id == R.id.ButtonOK )
			setName();
	}

	private void setName()
	{
		String name = etName.getText().toString().trim();
		// On an empty name the hint text is shown in the message view, and the dialog stays
		// open.
		if ( name.isEmpty() )
		{
			tMessage.setText(R.string.pref_nickname_desc);
			tMessage.setVisibility(View.VISIBLE);
			etName.requestFocus();
			return;
		}

		// The trimmed name is stored, so "  abc " becomes "abc". persist is called before the
		// dialog is dismissed.
		User user = AppLib.getUser_2();

		user.setNick(name);

		user.persist();

		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		if ( onFragmentClosedListener != null )
			onFragmentClosedListener.onClosed();
	}
}
