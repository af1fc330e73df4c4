/*
 * Behaviour shared by every screen. Screens call init after super.onCreate; it applies the app
 * language to both the activity's and the application's resources and sets the title again. The
 * shop path starts in initInapp, which creates one billing object per screen and asks for prices.
 * checkProductAndOpenCart or showUpSell then opens DialogBuy or the promo dialog, and those
 * dialogs read the billing object back through getInappObject; onDestroy releases it. Menu
 * handling, e-mail feedback, bug reports and the permission answer are routed through here as
 * well.
 */
package com.zalladex.grammarlib.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.dialog.DialogEnterPassword;
import com.zalladex.grammarlib.activity.dialog.DialogPromoImage;
import com.zalladex.grammarlib.activity.dialog.DialogReportBug;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.PromoManager;
import com.zalladex.grammarlib.inapp.InAppBilling;
import com.zalladex.grammarlib.inapp.InapFactory;
import com.zalladex.grammarlib.model.Promo;

import java.util.Locale;

/**
 * Common base of all screens: action bar, language, animated start/finish, the shop (in-app
 * billing, cart, upsell), feedback and bug report, and the menu with settings and support us.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Holds the SystemClock.elapsedRealtime() value of the last accepted click (double-click guard).
     */
    protected long mLastClickTime = 0;

    /**
     * Set by init; getPrefManager fills it in when a screen never called init.
     */
    private PrefManager prefManager;
    /**
     * At most one per screen, created in initInapp and released in onDestroy. While it is null,
     * DialogBuy shows a message instead of buying.
     */
    private InAppBilling inappObject;

    /**
     * Called by every screen right after super.onCreate, before setContentView: applies the app
     * language and sets the title of the action bar (the screen's label) in it.
     */
    protected void init() {
        prefManager = PrefManager.getInstance();
        // The language is applied first, so the title and every string loaded afterwards come out
        // in the app language.
        setLocale();
        try {
            // the title was resolved before the language was applied
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
            // Zero when the manifest gives this activity no label of its own; the title is then
            // left as it is.
            if (labelRes != 0)
                getSupportActionBar().setTitle(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ActionBar getMyActionBar() {
        return getSupportActionBar();
    }

    public PrefManager getPrefManager() {
        if (prefManager == null)
            prefManager = PrefManager.getInstance();
        return prefManager;
    }

    // *********************************************************************************************
    // **** ANIMATED START / FINISH

    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        // The new screen slides in from the right while this one slides out to the left;
        // finishWithAnim plays the reverse. The call must follow startActivity or finish directly
        // to apply to that transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void finishWithAnim() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // *********************************************************************************************
    // **** LANGUAGE

    /**
     * Applies the app language (LangManager) to the resources of this screen and of the app.
     */
    private void setLocale() {
        // Built from the language code alone, so the locale carries no country.
        Locale locale = new Locale(LangManager.getInstance().getCurrentLanguage());
        updateLocale(getResources(), locale);
        // The application's resources are updated too, so strings read through AppLib.getResource
        // or the application context also come out in the app language.
        updateLocale(getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources res, Locale locale) {
        // A copy, so the configuration held by the resources changes only through
        // updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Applies a newly chosen app language and rebuilds the screen in it.
     */
    public void refreshLocale() {
        setLocale();
        // recreate builds this activity again, and its onCreate calls init, which applies the new
        // language to the rebuilt views.
        recreate();
    }

    // *********************************************************************************************
    // **** IN-APP BILLING / CART

    /**
     * Connects to the store of this build (InapFactory) and asks for the product prices.
     * @param forceLoadProducts reload the products even when a load has just been started
     */
    public void initInapp(boolean forceLoadProducts) {
        // Created only on the first call; later calls reuse the same object and just ask for the
        // products again.
        if (inappObject == null)
            inappObject = InapFactory.getInstance().getInapObject(this);
        inappObject.loadProducts(forceLoadProducts);
    }

    public InAppBilling getInappObject() {
        return inappObject;
    }

    /**
     * Lock of the paid categories, sets and games.
     * @param paidCode product code of the item; empty for a free item
     * @return true when the item is locked; the cart is opened then
     */
    public boolean checkProductAndOpenCart(String paidCode) {
        // A free item (null or empty code) is never locked. Nothing is locked while a set is
        // temporarily unlocked, when the full product is owned, or when this product is owned.
        // Example: a code that is not owned, with no full product, opens the cart and returns
        // true.
        if (paidCode == null || paidCode.isEmpty() || AppLib.isTemporarilyUnlocked
                || ProdManager.hasFullProduct() || ProdManager.hasProduct(paidCode))
            return false;

        // The empty message selects DialogBuy's default text, and true lets a running promo take
        // its place.
        showUpSell("", true);
        return true;
    }

    /**
     * Opens the cart: the running promo when there is one (and showPromo is set), else the
     * standard offer.
     * @param message text shown in the standard offer; empty for the default text
     * @param showPromo whether a running promo may replace the standard offer
     */
    public void showUpSell(String message, boolean showPromo) {
        // Makes sure the dialogs opened below find a billing object to buy with.
        if (inappObject == null)
            initInapp(false);

        Promo promo = showPromo ? PromoManager.getInstance().getPromo() : null;
        // A promo without an enum has no image to show, so the standard offer is opened instead.
        if (promo != null && promo.getPromoEnum() != null) {
            new DialogPromoImage(this, promo, promo.getPromoEnum().getImgResource()).show();
        } else {
            new DialogBuy(this, message).show();
        }
    }

    /**
     * Called when the owned products change: the menu is built again.
     */
    public void refreshMenuItems() {
        invalidateOptionsMenu();
    }

    // *********************************************************************************************
    // **** FEEDBACK / BUG REPORT

    public void showFeedbackDialog() {
        // The subject is formatted with the app name and the body starts empty.
        sendEmail(getString(R.string.t_feedback_subject, getString(R.string.app_name)), "");
    }

    /**
     * Lets the user describe a problem with a question and sends it by e-mail together with the
     * ids of the question.
     * @param currentQuestionId id of the question shown
     * @param prevQuestionId id of the question before it, 0 if none
     * @param pressedAnswer text of the answer pressed last, may be null
     */
    public void showReportBugDialog(final int currentQuestionId, final int prevQuestionId, final String pressedAnswer) {
        final DialogReportBug dialog = new DialogReportBug(this, getString(R.string.t_report_bug_title),
                getString(R.string.t_report_bug_message), 0);
        dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
            @Override
            public void OnButtonClick(boolean pressYes) {
                if (pressYes) {
                    // The user's own text, a blank line, then one "label: value" line each.
                    // Example: current question 42, previous question 41, the pressed answer
                    // (empty when null), the app language and the version name.
                    String text = dialog.getBugDescription()
                            + "\n\n" + getString(R.string.t_report_bug_question_id) + ": " + currentQuestionId
                            + "\n" + getString(R.string.t_report_bug_prev_question_id) + ": " + prevQuestionId
                            + "\n" + getString(R.string.t_report_bug_answer) + ": " + (pressedAnswer == null ? "" : pressedAnswer)
                            + "\n" + getString(R.string.t_report_bug_language) + ": " + LangManager.getInstance().getCurrentLanguage()
                            + "\n" + getString(R.string.app_version) + ": " + getVersionName();
                    sendEmail(getString(R.string.t_report_bug_subject, getString(R.string.app_name)), text);
                }
            }
        });
        dialog.show();
    }

    private void sendEmail(String subject, String text) {
        // ACTION_SENDTO with a mailto URI limits the offered apps to those that handle e-mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppLib.COMPANY_EMAIL_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the mail app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.t_send_email)));
    }

    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info, the report shows an empty version.
            return "";
        }
    }

    // *********************************************************************************************
    // **** MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // no menu entry for the screen that is open
        menu.findItem(R.id.action_settings).setVisible(!(this instanceof PreferencesActivity));
        menu.findItem(R.id.action_support_us).setVisible(!(this instanceof SupportUsActivity));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow in the action bar closes the screen with the backward slide.
        if (id == android.R.id.home) {
            finishWithAnim();
            return true;
        } else if (id == R.id.action_settings) {
            openSettings();
            return true;
        } else if (id == R.id.action_support_us) {
            startActivityWithAnim(new Intent(this, SupportUsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the settings; when the activation key is used as settings password, only after it is
     * entered.
     */
    private void openSettings() {
        if (ActivationKeyManager.getInstance().isUseActivationKeyAsSettingsPassword()) {
            // The preferences screen is opened from the dialog's onUnlock callback, not right
            // away.
            DialogEnterPassword dialog = new DialogEnterPassword();
            dialog.setDialogEnterPasswordListener(new DialogEnterPassword.DialogEnterPasswordListener() {
                @Override
                public void onUnlock(boolean unlocked) {
                    startActivityWithAnim(new Intent(BaseActivity.this, PreferencesActivity.class));
                }
            });
            // The tag identifies this dialog in the fragment manager.
            dialog.show(getSupportFragmentManager(), "tag_dialog_enter_password");
        } else {
            startActivityWithAnim(new Intent(this, PreferencesActivity.class));
        }
    }

    /**
     * The answer to the notification permission request (NotificationPermissionManager) of any
     * screen: recorded, and the screen explaining it opened when the system asks for a reason.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded together with this activity, so whichever screen started the
        // request receives the answer.
        NotificationPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initInapp never ran on this screen, so there is nothing to release.
        if (inappObject != null)
            inappObject.destroy();
    }
}
