/*
 * Builds the app's settings screen: the activity puts one preference fragment in its content area,
 * and that fragment loads the preference XML, reads each option's current value from PrefManager
 * and writes changes back to it. Checkbox changes all go through one change listener. Clicks on
 * other options open dialogs or time pickers, and most of those call refresh() afterwards to
 * redraw the summaries. The three notification checkboxes check the OS notification permission
 * first. If it is off, the change is held back and applied in onResume once the user comes back
 * from system settings with notifications turned on.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationEventReceiver;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.activity.dialog.DialogActivationKey;
import com.zalladex.grammarlib.activity.dialog.DialogDailyQuestMaxRecommendations;
import com.zalladex.grammarlib.activity.dialog.DialogEnterName;
import com.zalladex.grammarlib.activity.dialog.DialogGradingMethod;
import com.zalladex.grammarlib.activity.dialog.DialogLanguage;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo2;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.User;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Locale;

public class PreferencesActivity extends BaseActivity {


	public static final String KEY_APP_NICKNAME 		= "nickname";
	public static final String KEY_APP_GRADING_METHOD 	= "app_grading_method";
	
	private static String FRAGMENT_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

	private static String codeFirst		= "<CODE_FIRST>";
	private static String codeSecond	= "<CODE_SECOND>";

	public static String getPb() {
		return codeSecond;
	}
	public static String getP1() {
		return codeFirst;
	}
	
	/**
	 * init() is called right after the base onCreate and before the action bar is used, since
	 * getMyActionBar() may depend on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		super.init();
		
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		
		SettingsFragment settings = new SettingsFragment();
		
		// Putting the fragment in android.R.id.content means the activity needs no layout file of
		// its own.
		getSupportFragmentManager()
			.beginTransaction()
			.replace(android.R.id.content, settings)
			.commit();
	}
	
	public static class SettingsFragment extends PreferenceFragmentCompat 
	implements Preference.OnPreferenceChangeListener {
		
		/**
		 * The preferences are built here instead of in onCreatePreferences. buildPreferenceView()
		 * must run before refresh(), because it assigns userName, appLanguage,
		 * recommendationsCount and prefActivationKey, and refresh() uses all of them.
		 */
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			buildPreferenceView();
			refresh();
		}

		/**
		 * Set when the user is sent to system notification settings. onResume reads it to know the
		 * screen is coming back from there.
		 */
		private boolean pendingNotificationSettingsReturn = false;
		/**
		 * A change that was deferred because notifications were blocked. Only onResume runs it,
		 * and only when notifications are enabled by then.
		 */
		private Runnable pendingNotificationApplyChange = null;

		@Override
		public void onResume() {
			super.onResume();

			/* refresh checkbox state even if no notification related option was changed
			  (user may removed notification permission using device settings)
			 */
			if (pendingNotificationSettingsReturn) {
				pendingNotificationSettingsReturn = false;
				if (NotificationPermissionManager.areNotificationsEnabled()) {
					if (pendingNotificationApplyChange != null) {
						pendingNotificationApplyChange.run();
						pendingNotificationApplyChange = null;
					}
				}
			}

			// The checkboxes are re-synced on every resume, because the user may have changed the
			// OS permission while the screen was hidden.
			refreshCheckboxes();
		}

		/**
		 * Each checkbox's ticked state comes from PrefManager, not from the checkbox's own stored
		 * value. So a change that was rejected or deferred shows the saved value again.
		 */
		private void refreshCheckboxes() {
			boolean notificationsEnabled = NotificationPermissionManager.areNotificationsEnabled();

			refreshNotificationCheckbox("notification_testplan_today_tests", prefMan.isNotificationTestPlanTodayTestsEnabled(), notificationsEnabled, R.string.pref_notification_testplan_today_tests_desc);
			refreshNotificationCheckbox("recommendation_notification_enabled", prefMan.isRecommendationNotificationEnabled(), notificationsEnabled, R.string.pref_recommendation_notification_enabled_desc);
			refreshNotificationCheckbox("streak_notifications", prefMan.isStreakNotificationsEnabled(), notificationsEnabled, R.string.pref_streak_notifications_summary);
		}

		/**
		 * The cast requires the key to exist in the preference XML as a CheckBoxPreference. While
		 * the OS blocks notifications, the summary shows the blocked message instead of the
		 * option's normal description.
		 */
		private void refreshNotificationCheckbox(String preferenceKey, boolean checked, boolean notificationEnabled, int summaryRes) {

			CheckBoxPreference checkBox = (CheckBoxPreference) findPreference(preferenceKey);

			checkBox.setChecked(checked);

			if (!notificationEnabled) {
				checkBox.setSummary(getString(R.string.pref_notifications_blocked_by_os));
				return;
			}

			checkBox.setSummary(summaryRes);
		}

		/**
		 * Returns true when the change was applied at once, and false when it was held back.
		 * Example: the user ticks a box while notifications are blocked, so savedValue is true.
		 * The method stores a runnable that saves true and returns false, so the box stays
		 * unticked. After the user enables notifications in settings and returns, onResume runs
		 * the runnable. If the user unticks while blocked, the stored runnable does nothing.
		 */
		private boolean handleNotificationToggle(boolean savedValue, Runnable applyChange) {
			if (!NotificationPermissionManager.areNotificationsEnabled()) {

				pendingNotificationApplyChange = () -> {
					if (savedValue) {
						applyChange.run();
					}
				};

				// Once the permission is permanently denied, only the system settings screen can
				// turn it back on, so a dialog sends the user there.
				if (NotificationPermissionManager.isNotificationPermissionPermanentlyDiasbled(getActivity())) {
					pendingNotificationSettingsReturn = true;
					showGoToSettingsDialog();
				} else {
					// In this branch the return flag is not set, so onResume applies the deferred
					// change only if a later path sets it.
					if (NotificationPermissionManager.willShowSystemPermissionPrompt(getActivity())) {
						NotificationPermissionManager.checkNotificationPermission(getActivity());
					}
				}
				return false;
			}
			applyChange.run();
			return true;
		}

		private void showGoToSettingsDialog() {

			AlertDialog.Builder builder = Helper.getAlertDialogBuider(getActivity());

			builder.setMessage(getString(R.string.t_notifications_diasbled));

			// The flag is set again on "open", in case the dialog was reached some other way.
			// onResume then picks up the result when the user comes back.
			builder.setPositiveButton(getString(R.string.t_open), (dialog, which) -> {
				pendingNotificationSettingsReturn = true;
				NotificationPermissionManager.openAppNotificationSettings(getActivity());
				dialog.dismiss();
			});

			// Choosing "no" throws away the deferred change, so coming back later never applies
			// it.
			builder.setNegativeButton(getString(R.string.dialog_no), (dialog, which) -> {
				pendingNotificationApplyChange = null;
				dialog.dismiss();
			});

			builder.show();
		}

		@Override
		public void onDisplayPreferenceDialog(Preference preference) {
			super.onDisplayPreferenceDialog(preference);
		}

		/**
		 * newValue is cast to boolean before the key is checked. This works because the listener
		 * is only attached to checkbox preferences, which report Boolean values. Returning false
		 * tells the framework to reject the change, so the checkbox keeps its previous state.
		 * Returning true lets the framework accept it.
		 */
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();
			boolean isChecked = (boolean) newValue;
			// The three notification keys go through handleNotificationToggle. The other keys
			// write straight to PrefManager.
			if (preference.getKey().equals("notification_testplan_today_tests")) {
				boolean ok = handleNotificationToggle(isChecked, () -> prefMan.setNotificationTestPlanTodayTestsEnabled(isChecked));
				if (!ok) {
					// checkbox will visually revert because isChecked change is not allowed
					return false;
				}
			} else if (preference.getKey().equals("recommendation_notification_enabled")) {
				boolean ok = handleNotificationToggle(isChecked, () -> prefMan.setRecommendationNotificationEnabled(isChecked));
				if (!ok) {
					// checkbox will visually revert because isChecked change is not allowed
					return false;
				}
			} else if (preference.getKey().equals("app_sounds")) {
				prefMan.setAppSoundsEnabled((boolean) newValue);
			} else if (preference.getKey().equals("recommendation_popup_enabled")) {
				prefMan.setRecommendationPopupEnabled((boolean) newValue);
			} else if (preference.getKey().equals("hide_completed_plans")) {
				prefMan.setHideCompletedPlansEnabled((boolean) newValue);
			} else if (preference.getKey().equals("app_test_timer")) {
				prefMan.setTestTimerEnabled((boolean) newValue);
			} else if (preference.getKey().equals("app_zoo")) {
				prefMan.setZooEnabled((boolean) newValue);
			} else if (preference.getKey().equals("streak_notifications")) {
					boolean ok = handleNotificationToggle(isChecked, () -> prefMan.setStreakNotificationsEnabled(isChecked));
					if (!ok) {
						return false;
					}
			}
			// Runs only for accepted changes, so summaries and icons match the newly saved values.
			refresh();
			return true;
		}
		
		/**
		 * Redraws the summaries that depend on saved state: nickname, activation key,
		 * recommendation icon, language and streak timezone. It is called after construction and
		 * after most dialogs close.
		 */
		private void refresh() {
			User user = AppLib.getUser_2();
			
			if (user.getNick() != null) {
				userName.setSummary(user.getNick());
			} else {
				userName.setSummary(R.string.pref_nickname_desc);
			}

			updateActivationKeyInfo();
			
			updateRecommendationsCountIcon();

			// Both branches set the summary to the current language's display name. This replaces
			// the raw value set in buildPreferenceView.
			if (prefMan.isSetAppLanguage()) {
				String currenLanguageName = LangManager.getInstance().getCurrenLanguageName(getContext());
				appLanguage.setSummary(currenLanguageName);
			} else {
				String currenLanguageName = LangManager.getInstance().getCurrenLanguageName(getContext());
				appLanguage.setSummary(currenLanguageName);
			}

			Preference streakTimezonePref = findPreference("streak_timezone");
			// The null check lets the screen work even if the XML has no streak_timezone entry.
			if (streakTimezonePref != null) {
				streakTimezonePref.setSummary(StreakManager.getInstance().getStreakTimezone());
			}
		}
		
		private void buildPreferenceView() {
			
			// The XML has to be loaded before any findPreference call below. Otherwise every
			// lookup returns null.
			addPreferencesFromResource(R.xml.preferences);
			
			prefScreen = (PreferenceScreen) findPreference("pref_screen");
			catApp = (PreferenceCategory) findPreference("app_category");
			
			userName = (Preference)this.findPreference(KEY_APP_NICKNAME);
			userName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					DialogEnterName dialog = new DialogEnterName();
					dialog.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
						@Override
						public void onClosed() {
							refresh();
						}
					});
					dialog.show(requireActivity().getSupportFragmentManager(), "tag_dialog_enter_user_info");

					// A click listener that returns false leaves the framework's default click
					// handling in place. The dialog is opened either way.
					return false;
				}
			});

			// Each checkbox gets the same pattern: it routes changes to onPreferenceChange and
			// starts with the value stored in PrefManager.
			CheckBoxPreference pref_notification_testplan_today_tests = (CheckBoxPreference) findPreference("notification_testplan_today_tests");
			pref_notification_testplan_today_tests.setOnPreferenceChangeListener(this);
			pref_notification_testplan_today_tests.setChecked(prefMan.isNotificationTestPlanTodayTestsEnabled());


			CheckBoxPreference pref_recommendation_popup_enabled = (CheckBoxPreference) findPreference("recommendation_popup_enabled");
			pref_recommendation_popup_enabled.setOnPreferenceChangeListener(this);
			pref_recommendation_popup_enabled.setChecked(prefMan.isRecommendationPopupEnabled());

			CheckBoxPreference pref_recommendation_notification_enabled = (CheckBoxPreference) findPreference("recommendation_notification_enabled");
			pref_recommendation_notification_enabled.setOnPreferenceChangeListener(this);
			pref_recommendation_notification_enabled.setChecked(prefMan.isRecommendationNotificationEnabled());

			CheckBoxPreference pref_app_sounds = (CheckBoxPreference) findPreference("app_sounds");
			pref_app_sounds.setOnPreferenceChangeListener(this);
			pref_app_sounds.setChecked(prefMan.isAppSoundsEnabled());

			CheckBoxPreference test_timer = (CheckBoxPreference) findPreference("app_test_timer");
			test_timer.setOnPreferenceChangeListener(this);
			test_timer.setChecked(prefMan.isTestTimerEnabled());

			CheckBoxPreference zooPref = (CheckBoxPreference) findPreference("app_zoo");
			zooPref.setOnPreferenceChangeListener(this);
			zooPref.setChecked(prefMan.isZooEnabled());

			CheckBoxPreference streakNotif = (CheckBoxPreference) findPreference("streak_notifications");
			streakNotif.setOnPreferenceChangeListener(this);
			streakNotif.setChecked(prefMan.isStreakNotificationsEnabled());

			findPreference("streak_reset_progress").setOnPreferenceClickListener(preference -> {
				showResetStreakConfirmDialog();
				return true;
			});


			appLanguage = findPreference("app_language");
			
			String[] list = AppLib.APP_ID.getSupportedLanguages();
			
			// With fewer than two supported languages there is nothing to choose, so the entry is
			// removed. A null list is treated the same as an empty one. The field still points to
			// the removed preference, so the setSummary calls below and in refresh() still work on
			// it.
			if (list == null || list.length < 2) {
				// fewer than two supported languages, remove this pref
				catApp.removePreference(appLanguage);
			} else {							

				appLanguage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference)  {
						DialogLanguage dlg = new DialogLanguage();
						dlg.show(requireActivity().getSupportFragmentManager(), "tag_dialog_language");
						
						return false;
					}
				});
			}

			// This is the stored language value. refresh(), which runs right after this method,
			// replaces it with the display name.
			appLanguage.setSummary(prefMan.getAppLanguage());

			appGradingMethod = findPreference(KEY_APP_GRADING_METHOD);

			appGradingMethod.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					DialogGradingMethod dlg = new DialogGradingMethod();
					dlg.show(requireActivity().getSupportFragmentManager(), "tag_dialog_grading_method");
					return false;
				}
			});

			recommendationsCount = findPreference("daily_quest_max_recommendations");
			recommendationsCount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					DialogDailyQuestMaxRecommendations dialog = new DialogDailyQuestMaxRecommendations();
					dialog.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
						@Override
						public void onClosed() {
							refresh();
						}
					});
					dialog.show(requireActivity().getSupportFragmentManager(), "tag_dialog_recommendations_count");
					return false;
				}
			});

			prefActivationKey = findPreference("pref_activation_key");
			prefActivationKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					DialogActivationKey dialog = new DialogActivationKey();
					dialog.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
						@Override
						public void onClosed() {
							refresh();
						}
					});
					dialog.show(requireActivity().getSupportFragmentManager(), "tag_dialog_activation_key");
					return false;
				}
			});
			
			updateActivationKeyInfo();

			Preference notificationTimerPref = findPreference("notification_timer");
			notificationTimerPref.setTitle(R.string.pref_notification_time);

			// The summary is filled in only while the screen is built. Choosing a new time in the
			// picker does not change it until the screen is rebuilt.
			notificationTimerPref.setSummary(getString(
					R.string.pref_reminder_time_summary,
					formatTime(prefMan.getNotificationTimerHour(), prefMan.getNotificationTimerMinute()))
			);
			notificationTimerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

					PrefManager prefManager = PrefManager.getInstance();

					int hour = prefManager.getNotificationTimerHour();
					int minute = prefManager.getNotificationTimerMinute();

					// The last argument, false, opens the picker in 12-hour mode. The summary uses
					// formatTime, which always shows 24-hour "HH:mm".
					TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							prefManager.setNotificationTimerHour(selectedHour);
							prefManager.setNotificationTimerMinute(selectedMinute);
							// After the new hour and minute are saved, the alarm is scheduled
							// again so the reminder fires at the new time.
							NotificationEventReceiver.setupAlarm(AppLib.getContext());
						}
					}, hour, minute, false);
					mTimePicker.show();
					return false;
				}
			});

			CheckBoxPreference hideCompletedPref = (CheckBoxPreference) findPreference("hide_completed_plans");
			hideCompletedPref.setOnPreferenceChangeListener(this);

			// This shortcut to system settings sets the return flag but clears any deferred
			// change. On return, onResume only re-syncs the checkboxes.
			findPreference("streak_notifications_advanced").setOnPreferenceClickListener(preference -> {
				pendingNotificationSettingsReturn = true;
				pendingNotificationApplyChange = null;

				Intent intent;
				// Android 8.0 (API 26) and later have an app-specific notification settings screen
				// that takes the package as an extra. Older versions open the general app details
				// screen through a "package:" URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
				} else {
					intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
				}
				startActivity(intent);
				return true;
			});

			findPreference("streak_timezone").setOnPreferenceClickListener(preference -> {
				onStreakTimezoneClicked();
				return true;
			});

			Preference streakReminderTimePref = findPreference("streak_reminder_time");
			streakReminderTimePref.setSummary(getString(
				R.string.pref_reminder_time_summary,
				formatTime(prefMan.getStreakReminderTimerHour(), prefMan.getStreakReminderTimerMinute())
			));
			streakReminderTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					PrefManager prefManager = PrefManager.getInstance();

					int hour = prefManager.getStreakReminderTimerHour();
					int minute = prefManager.getStreakReminderTimerMinute();

					TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
							// Only the hour and minute are saved here. Unlike the notification
							// timer above, no alarm is rescheduled in this listener.
							prefManager.setStreakReminderTimerHour(selectedHour);
							prefManager.setStreakReminderTimerMinute(selectedMinute);
						}
					}, hour, minute, false);
					mTimePicker.show();
					return false;
				}
			});
		}

		/**
		 * With a key stored, the title shows the masked key and the summary shows its status. A
		 * status above 0 means active, and 2 means active with no expiry. Anything else shows the
		 * expiry date. Example: status 1 gives "expiration: <date>", and status 0 gives "expired:
		 * <date>". With no key, only the title changes, so the summary keeps whatever it had
		 * before.
		 */
		private void updateActivationKeyInfo() {
			String sum = null;
			if (activationKeyManager.getActivationKey() != null) {

				sum = ActivationKeyManager.getMaskedKey(activationKeyManager.getActivationKey().getKey());
				prefActivationKey.setTitle(sum);

				int keyActivationStatus = activationKeyManager.getActivationKeyStatus();
				if (keyActivationStatus > 0) {
					// status 2: active without expiry
					if (keyActivationStatus == 2)
						sum = getString(R.string.t_activation_key_no_expiration);
					else
						sum = getString(R.string.t_activation_key_expiration) + ": " + activationKeyManager.getActivationKeySoftExpirationDate();

				} else {
					sum = getString(R.string.t_activation_key_expired) + ": " + activationKeyManager.getActivationKeySoftExpirationDate();
				}
				prefActivationKey.setSummary(sum);

			} else {
				prefActivationKey.setTitle(R.string.b_enter_activation_key);
			}
		}

		private void showResetStreakConfirmDialog() {
			StreakManager streakManager = StreakManager.getInstance();
			int currentStreak = streakManager.getCurrentStreakDays();
			int badgesCount = streakManager.getEarnedBadgeCount();

			// The confirmation text is the title and then the message, with a blank line between
			// them. The message is formatted with the current streak length in days.
			String message = getString(R.string.t_streak_reset_confirm_title) + "\n\n"
				+ getString(R.string.t_streak_reset_confirm_message, currentStreak);

			DialogYesNo2 dialog = new DialogYesNo2();
			Bundle args = new Bundle();
			// An image value of 0 is passed to the dialog under this key.
			args.putInt("dialog_yes_no_image", 0);
			args.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, message);
			dialog.setArguments(args);
			// Streak data is reset only on a positive answer. Declining closes the dialog without
			// changing anything.
			dialog.setOnButtonClickListener(responseOK -> {
				if (responseOK) {
					streakManager.resetAll();
					ToastHandler.showToast(requireActivity(),
						getString(R.string.t_streak_reset_done), Toast.LENGTH_SHORT);
				}
			});
			dialog.show(requireActivity().getSupportFragmentManager(), "dialog_streak_reset");
		}

		/**
		 * Each field is zero-padded to two digits. Example: hour 7 and minute 5 give "07:05", and
		 * 13 and 30 give "13:30". The default locale decides which digit characters are used.
		 */
		private String formatTime(int hour, int minute) {
			return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
		}

		private void updateRecommendationsCountIcon() {

			int setting = prefMan.getDailyQuestMaxRecommendations();
			int icon;
			// Settings 1 and 2 get their own icons. A setting of 3, or any other value such as 0
			// or 5, falls through to the 3 icon.
			switch (setting) {
				case 1:
					icon = R.drawable.quest_1_40px;
					break;
				case 2:
					icon = R.drawable.quest_2_40px;
					break;
				case 3:
				default:
					icon = R.drawable.quest_3_40px;
					break;
			}

			recommendationsCount.setIcon(icon);
		}

		/**
		 * If the streak timezone already matches the device, a toast showing the current zone is
		 * enough. The confirmation dialog opens only when they differ.
		 */
		private void onStreakTimezoneClicked() {
			StreakManager streakManager = StreakManager.getInstance();
			if (!streakManager.isTimezoneOutdated()) {
				ToastHandler.showToast(requireActivity(),
					getString(R.string.streak_timezone_already_synced, streakManager.getStreakTimezone()),
					Toast.LENGTH_SHORT);
				return;
			}

			openStreakTimezoneUpdateDialog();
		}

		private void openStreakTimezoneUpdateDialog() {
			StreakManager streakManager = StreakManager.getInstance();
			DialogYesNo2 dialog = new DialogYesNo2();
			Bundle args = new Bundle();
			// The prompt shows the stored streak timezone and the device timezone together, so the
			// user can compare them before agreeing.
			args.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE,
				getString(R.string.streak_timezone_change_message,
					streakManager.getStreakTimezone(), streakManager.getDeviceTimezone()));
			dialog.setArguments(args);
			dialog.setOnButtonClickListener(responseOK -> {
				if (responseOK) {
					streakManager.updateTimezoneToDevice();
					// After the update, the record of a dismissed timezone prompt is cleared.
					// refresh() then shows the new timezone in the summary.
					PrefManager.getInstance().setDismissedTimezonePrompt(null);
					refresh();
				}
			});
			dialog.show(requireActivity().getSupportFragmentManager(), "dialog_streak_timezone");
		}

		/**
		 * Left empty because the preferences are loaded in onCreate. The override is still needed
		 * because PreferenceFragmentCompat declares this method abstract.
		 */
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		}

		/**
		 * These preference fields stay null until buildPreferenceView assigns them in onCreate.
		 */
		Preference userName;
		Preference prefActivationKey;
		Preference appLanguage;
		Preference appGradingMethod;

		Preference recommendationsCount;
		EditTextPreference editCity;
		EditTextPreference editNickname;
		
		PreferenceScreen prefScreen;
		PreferenceCategory catApp;

		/**
		 * Both managers are fetched when the fragment object is constructed, so they are ready
		 * before onCreate reads from them.
		 */
		PrefManager prefMan = PrefManager.getInstance();
		final ActivationKeyManager activationKeyManager = ActivationKeyManager.getInstance();
	}

}
