/*
 * Shows a dialog that turns a list of question sets, a test name and a grade, all read from the
 * fragment arguments, into a saved study plan. onCreateView reads the arguments and closes the
 * dialog at once if the question set list is missing. Otherwise buildView prefills the name,
 * disables the create button unless the full product is owned, and shows a warning when a plan for
 * the same question sets exists. A click on the create button checks the name, creates the plan,
 * sets up the notification alarm and switches the view to a success state. On dismissal the
 * outcome goes to the inherited listener, and after a successful creation the notification
 * permission dialog is posted for the captured activity.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationEventReceiver;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlan;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.List;

/**
 * Dialog to enter the name of a study plan
 *
 */
public class DialogCreateStudyPlan extends AbstractDialogFragment implements OnClickListener
{
	private EditText ePlanName;
	private TextView tTestPlanDescr;

	private ImageView iCheckmark;
	private Button bCancel;
	private Button bOK;
	private Button bCreatePlan;
	private TextInputLayout tiEditText;

	private OnUserActionListener onUserActionListener;

	/**
	 * Strings taken from the arguments. Both the existence check in buildView and the plan created
	 * in createTestPlan use this list, so it must be non-null before buildView runs.
	 */
	private List<String> questionSetList;
	private String testName;
	private int grade;
	/**
	 * Captured in createTestPlan so that onDismiss can show the permission dialog without calling
	 * getActivity at that point. It is cleared the first time it is used.
	 */
	private FragmentActivity notifHostActivity;
	/**
	 * Set only in planCreated(). It is sent to the listener on dismiss and decides whether the
	 * notification dialog is posted.
	 */
	private boolean planCreated = false;

	public void setOnUserActionListener(OnUserActionListener l)
	{
		onUserActionListener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_create_study_plan, container, false);
		// requestFeature has to be called before the dialog's content is set, so it is done while
		// the view is still being created.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		Bundle args = getArguments();
		questionSetList = (List<String>) BundleHelper.getSerializableSafe(args, Constants.BUNDLE_OBJ_QUESTION_SET);
		testName = args.getString(Constants.BUNDLE_TEST_NAME);
		grade = args.getInt(Constants.BUNDLE_GRADE);

		// Without the question sets neither the prefilled view nor a plan can be built, so
		// buildView is skipped and the dialog closes. The state-loss variant avoids an exception
		// if this runs after the host's state was saved.
		if (questionSetList == null)
		{
			dismissAllowingStateLoss();
			return view;
		}

		buildView(view);

		return view;
	}

	private void buildView(View view)
	{
		( (TextView) view.findViewById(R.id.TextViewStudyPlanTitle) ).setTypeface(AppLib.typefaceBold);

		TextView tFullOnly = ( (TextView) view.findViewById(R.id.TextViewFullOnly) );
		tFullOnly.setText(getString(R.string.t_full_version_only));
		tFullOnly.setTypeface(AppLib.typefaceNormal);

		( (TextView) view.findViewById(R.id.TextViewBuyFull) ).setTypeface(AppLib.typefaceBold);

		tTestPlanDescr = ( (TextView) view.findViewById(R.id.TextViewStudyPlanDesc) );
		tTestPlanDescr.setTypeface(AppLib.typefaceNormal);

		bCancel = (Button) view.findViewById(R.id.ButtonNo);
		bCancel.setTypeface(AppLib.typefaceBold);
		bCancel.setOnClickListener(this);

		bCreatePlan = (Button) view.findViewById(R.id.ButtonCreatePlan);
		bCreatePlan.setTypeface(AppLib.typefaceBold);
		bCreatePlan.setOnClickListener(this);

		bOK = (Button) view.findViewById(R.id.ButtonOK);
		bOK.setTypeface(AppLib.typefaceBold);
		bOK.setOnClickListener(this);

		ePlanName = (EditText) view.findViewById(R.id.EditTextPlanName);
		ePlanName.setTypeface(AppLib.typefaceLite);
		// the prefilled plan name is limited to 50 characters
		ePlanName.setText(testName.substring(0, Helper.min(testName.length(), 50)));

		iCheckmark = (ImageView) view.findViewById(R.id.ImageViewCheckmark);

		tiEditText = (TextInputLayout) view.findViewById(R.id.ContEditTextPlanName);

		RelativeLayout contBuyFull = (RelativeLayout) view.findViewById(R.id.ContBuyFull);
		// Without the full product the create button stays disabled and the buy banner becomes
		// visible. Taps on the banner reach onBuyPremiumClick through onClick.
		if ( ProdManager.hasFullProduct() )
		{
			bCreatePlan.setEnabled(true);
		}
		else
		{
			bCreatePlan.setEnabled(false);
			contBuyFull.setOnClickListener(this);
			contBuyFull.setVisibility(View.VISIBLE);
		}

		TextView tPlanExists = (TextView) view.findViewById(R.id.TextViewPlanExists);
		tPlanExists.setTypeface(AppLib.typefaceNormal);
		// A fresh TestPlan is used here only to ask whether a plan for these question sets already
		// exists. The notice is shown, but creating the plan is still allowed.
		TestPlan testPlan = new TestPlan();
		if ( testPlan.checkQSAlreadyExists(questionSetList) )
			tPlanExists.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.MyDialogAnimation;
	}

	@Override
	public void onClick(View v)
	{
		// A click within 500 ms of the last accepted click is ignored. For example, taps at 1000
		// ms and 1300 ms run only the first one. The timestamp is updated only for accepted
		// clicks.
		if ( SystemClock.elapsedRealtime() - mLastClickTime < 500 )
		{
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();

		int id = v.getId();

		if ( id == R.id.ButtonNo || id == R.id.ButtonOK )
		{
			dismiss();
		}
		else if ( id == R.id.ButtonCreatePlan )
		{
			// This local variable shadows the field of the same name; the field is set only inside
			// planCreated().
			boolean planCreated = createTestPlan();
			if ( planCreated )
			{
				planCreated();
			}
		}
		else if ( id == R.id.ContBuyFull )
		{
			if (onUserActionListener != null)
				onUserActionListener.onBuyPremiumClick();
		}
	}

	private boolean createTestPlan()
	{
		// A name made only of spaces, such as "   ", trims to empty and is rejected with a toast,
		// leaving the dialog in input mode. The untrimmed text is what gets saved.
		if ( ePlanName.getText().toString().trim().equals("") )
		{
			ToastHandler.showToast(getContext(), getString(R.string.msg_test_plan_name_not_entered), Toast.LENGTH_LONG);
			return false;
		}

		final TestPlan testPlan = new TestPlan();
		testPlan.initFromTestResult(ePlanName.getText().toString(), grade, questionSetList);
		testPlan.create();

		// The alarm is set up with the application context. The host activity is captured now,
		// while the fragment is still attached.
		NotificationEventReceiver.setupAlarm(AppLib.getContext());
		notifHostActivity = getActivity();

		return true;
	}

	/**
	 * Switches the dialog to its success state: the input field, Cancel and Create are hidden,
	 * only OK remains, and the checkmark animation starts. The cast requires the checkmark
	 * drawable to implement Animatable.
	 */
	private void planCreated()
	{
		planCreated = true;
		ePlanName.setVisibility(View.GONE);
		tiEditText.setVisibility(View.GONE);
		bCancel.setVisibility(View.GONE);
		bCreatePlan.setVisibility(View.GONE);
		bOK.setVisibility(View.VISIBLE);
		tTestPlanDescr.setText(R.string.t_test_plan_created);
		iCheckmark.setVisibility(View.VISIBLE);
		( (Animatable) iCheckmark.getDrawable() ).start();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// The result is reported on every dismissal. It is false when the dialog closes before a
		// plan was created.
		super.onDismiss(dialog);
		if ( listener != null )
		{
			listener.onFragmentMessage("tag_fragment_message_plan_created", planCreated);
		}
		if ( planCreated && notifHostActivity != null )
		{
			// The reference is copied and then cleared, so the permission dialog is posted at most
			// once. Posting it delays the call until the current dismissal has finished.
			final FragmentActivity hostActivity = notifHostActivity;
			notifHostActivity = null;
			new Handler().post(() -> NotificationPermissionManager.showStudyPlanNotificationDialog(hostActivity));
		}
	}

	/**
	 * Implemented by the host to react when the buy banner is tapped.
	 */
	public interface OnUserActionListener
	{
		void onBuyPremiumClick();
	}
}
