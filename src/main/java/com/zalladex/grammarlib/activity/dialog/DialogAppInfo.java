/*
 * Shows a paged dialog that walks through the feature list of the EnumAppInfo passed in the
 * arguments, optionally preceded by a language-picker page. featureIndex tracks the page: -1 is
 * the language list and 0 to size-1 are the features. onClick moves featureIndex with the next and
 * previous arrows, then calls loadFeature or loadLanguageListView to redraw. Picking a different
 * language stores it through PrefManager and LangManager, refreshes the locale and resets cached
 * content, grades and the search table. A preference flag set at that moment makes the next
 * creation of this dialog start on the language page again.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.main.LanguageItem;
import com.zalladex.grammarlib.activity.main.LanguageSelectionAdapter;
import com.zalladex.grammarlib.config.AppInfoManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumAppFeature;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.SearchDAO;
import com.zalladex.grammarlib.lib.BundleHelper;

import java.util.List;

public class DialogAppInfo extends AbstractDialogFragment implements View.OnClickListener {

    /**
     * Comes from the arguments and decides both the title and the list of features to page
     * through.
     */
    EnumAppInfo enumAppInfo;

    ImageView iClose;
    ImageView iNext; // Next
    ImageView iPrev; // Prev

    TextView tTitle;
    TextView featureHeader;
    TextView featureShortDescr;
    TextView featureText;
    TextView featureText2;
    ImageView featureIcon;

    Button bFinish;
    RelativeLayout contFeature;

    List<EnumAppFeature> features;
    /**
     * -1 means the language page is showing; 0 and above index into features.
     */
    int featureIndex = 0;

    ListView languageListView;
    /**
     * Set once in onCreateView; decides whether a language page comes before the first feature and
     * whether Prev can return to it.
     */
    boolean showLanguageSelection = false;

    @Override
    public void onStart() {
        super.onStart();
        // The same size factors are applied on start and after every configuration change.
        adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_info, container, false);

        Dialog dialog = getDialog();
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Bundle args = getArguments();
        enumAppInfo = (EnumAppInfo) BundleHelper.getSerializableSafe(args, Constants.BUNDLE_ENUM_APP_INFO);
        // When the argument yields null, the dialog closes without the state-loss check and
        // returns the inflated view, so nothing else in onCreateView runs.
        if (enumAppInfo == null) {
            dismissAllowingStateLoss();
            return view;
        }

        features = enumAppInfo.getFeatures();

        LangManager langManager = LangManager.getInstance();

        // The language page is shown only for the FRW dialog, and only when LangManager asks for
        // it or a language change has been flagged. The flag is cleared right after this check, so
        // it affects one creation of the dialog only.
        if (AppInfoManager.getInstance().isFRWDialog(enumAppInfo) && (langManager.showLanguageSelectionDialog() || PrefManager.getInstance().isFRWLanguageChange()))
            showLanguageSelection = true;
        PrefManager.getInstance().setFRWLanguageChange(false);

        buildView(view);

        if (showLanguageSelection) {
            featureIndex = -1;
            loadLanguageListView();
        } else {
            featureIndex = 0;
            loadFeature();
        }

        return view;
    }

    private void buildView(View view) {

        contFeature = view.findViewById(R.id.ContFeature);

        tTitle = view.findViewById(R.id.TextViewHeader);
        tTitle.setTypeface(AppLib.typefaceCondensedBlack);

        featureIcon = view.findViewById(R.id.ImageViewFeatureIcon);

        featureHeader = view.findViewById(R.id.TextViewFeatureHeader);
        featureHeader.setTypeface(AppLib.typefaceCondensedMedium);

        featureShortDescr = view.findViewById(R.id.TextViewFeatureShortText);
        featureShortDescr.setTypeface(AppLib.typefaceCondensedMedium);

        featureText = view.findViewById(R.id.TextViewFeatureText);
        featureText.setTypeface(AppLib.typefaceCondensedLight);

        featureText2 = view.findViewById(R.id.TextViewFeatureText2);
        featureText2.setTypeface(AppLib.typefaceCondensedLight);

        iClose = (ImageView) view.findViewById(R.id.ButtonClose);
        iClose.setOnClickListener(this);
        iNext = (ImageView) view.findViewById(R.id.ImgNext);
        iNext.setOnClickListener(this);
        iPrev = (ImageView) view.findViewById(R.id.ImgPrev);
        iPrev.setOnClickListener(this);

        bFinish = view.findViewById(R.id.ButtonFinish);
        bFinish.setTypeface(AppLib.typefaceCondensedBlack);
        bFinish.setOnClickListener(this);

        // Language list
        languageListView = view.findViewById(R.id.LanguageListView);
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int viewId = v.getId();
        if (viewId == R.id.ButtonClose) {
            dismiss();
            return;
        }

        if (viewId == R.id.ImgNext) {
            // From the language page (-1), Next moves to feature 0. On the last feature Next is
            // invisible, so clicks normally do not advance past it.
            if (featureIndex < features.size()) {
                featureIndex++;
                loadFeature();
            }
        } else if (viewId == R.id.ImgPrev) {
            // At feature 0, Prev returns to the language page only if there is one; otherwise the
            // click does nothing.
            if (featureIndex > 0) {
                featureIndex--;
                loadFeature();
            } else if (featureIndex == 0 && showLanguageSelection) {
                featureIndex--;
                loadLanguageListView();
            }
        } else if (viewId == R.id.ButtonFinish) {
            dismiss();
        }
    }

    /**
     * Loads a feature depending on the current feature index, fills the data
     */
    private void loadFeature() {
        iClose.setVisibility(View.VISIBLE);
        languageListView.setVisibility(View.GONE); // Not displaying language list
        contFeature.setVisibility(View.VISIBLE);

        if (AppInfoManager.getInstance().isFRWDialog(enumAppInfo))
            tTitle.setText(R.string.dialog_features_title);
        else tTitle.setText(R.string.app_info_what_is_new);
        // The modulo keeps the lookup inside the list; for example, index 3 with three features
        // reads item 0.
        EnumAppFeature feature = features.get(featureIndex % features.size());
        featureIcon.setImageResource(feature.getImage());
        featureHeader.setText(feature.getTitle());

        // A resource id of 0 means there is no short description, so the view is hidden; the
        // second description follows the same rule below.
        if (feature.getShortDescription() == 0)
            featureShortDescr.setVisibility(View.GONE);
        else {
            featureShortDescr.setVisibility(View.VISIBLE);
            featureShortDescr.setText(feature.getShortDescription());
        }

        featureText.setText(feature.getDescription());

        if (feature.getDescription2() != 0) {
            featureText2.setVisibility(View.VISIBLE);
            featureText2.setText(feature.getDescription2());
        } else
            featureText2.setVisibility(View.GONE);

        // Buttons
        if (featureIndex == 0 && !showLanguageSelection)
            iPrev.setVisibility(View.INVISIBLE);
        else
            iPrev.setVisibility(View.VISIBLE);

        // The last page swaps Next for Finish. For example, with four features this happens at
        // index 3.
        if (featureIndex == features.size() - 1) {
            iNext.setVisibility(View.INVISIBLE);
            bFinish.setVisibility(View.VISIBLE);
        } else {
            iNext.setVisibility(View.VISIBLE);
            bFinish.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Loads a list of languages
     */
    private void loadLanguageListView() {
        // On the language page Close is hidden and Prev removed, leaving Next as the only way
        // forward.
        iClose.setVisibility(View.INVISIBLE);
        languageListView.setVisibility(View.VISIBLE);
        contFeature.setVisibility(View.GONE);
        iNext.setVisibility(View.VISIBLE);
        iPrev.setVisibility(View.GONE);
        tTitle.setText(R.string.t_select_language);

        LangManager langManager = LangManager.getInstance();
        List<LanguageItem> languageItems = langManager.getLanguageItemList(getContext());
        LanguageSelectionAdapter languageSelectionAdapter = new LanguageSelectionAdapter(getContext(), languageItems);
        languageListView.setAdapter(languageSelectionAdapter);
        languageListView.setOnItemClickListener((parent, view, position, id) -> {
            // Set selected
            for (LanguageItem item : languageItems)
                item.selected = false;
            LanguageItem languageItem = languageItems.get(position);
            languageItem.selected = true;
            languageSelectionAdapter.notifyDataSetChanged();
            // Picking the language already in use only updates the highlight.
            if (!langManager.getCurrentLanguage().equals(languageItem.id)) {
                PrefManager.getInstance().setAppLanguage(languageItem.id);
                langManager.setCurrentLanguage(languageItem.id);
                FragmentActivity activity = getActivity();
                // The remaining steps run only when the host is a BaseActivity, after the new
                // language has been stored and set. They raise the flag, refresh the locale,
                // invalidate the content and grade caches and recreate the search table.
                if (activity instanceof BaseActivity) {
                    PrefManager.getInstance().setFRWLanguageChange(true);
                    ((BaseActivity) activity).refreshLocale();
                    ContentLoader.invalidate();
                    GradeManager.invalidate();

                    SearchDAO dao = new SearchDAO();
                    dao.recreateTable(getContext());

                }
            }
        });
    }
}
