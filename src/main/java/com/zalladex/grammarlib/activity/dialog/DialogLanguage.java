/*
 * Shows the list of app languages and switches the app to the one the user taps. buildView fills a
 * ListView from LangManager's language items through LanguageSelectionAdapter. The item click
 * handler moves the selected flag to the tapped item and stores the new language in preferences
 * and in LangManager. When the host is a BaseActivity, it also refreshes the locale and resets
 * language-dependent data. The close button only dismisses.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.main.LanguageItem;
import com.zalladex.grammarlib.activity.main.LanguageSelectionAdapter;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.SearchDAO;

import java.util.List;

public class DialogLanguage extends AbstractDialogFragment implements View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize(0.8f, 0.8f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_language, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        LangManager.getInstance();
        buildView(view);
        return view;
    }

    private void buildView(View view) {
        TextView tHeader;
        ImageView ivImg;
        // header
        tHeader = (TextView) view.findViewById(R.id.TextViewHeader);
        tHeader.setTypeface(AppLib.typefaceBold);
        // close
        ivImg = (ImageView) view.findViewById(R.id.ButtonClose);
        ivImg.setOnClickListener(this);
        LangManager lm = LangManager.getInstance();
        // The click handler below reads and changes this same list that the adapter shows, so flag
        // changes appear after notifyDataSetChanged.
        List<LanguageItem> languageItemList = lm.getLanguageItemList(getContext());
        LanguageSelectionAdapter adapter = new LanguageSelectionAdapter(getContext(), languageItemList);
        ListView lvLanguage = view.findViewById(R.id.LanguageListView);
        lvLanguage.setAdapter(adapter);
        lvLanguage.setOnItemClickListener((parent, itemView, position, id) -> {
            // Clearing every flag before setting one leaves exactly one item selected, even if
            // several were flagged before.
            for (LanguageItem item : languageItemList) {
                item.selected = false;
            }
            LanguageItem item = languageItemList.get(position);
            item.selected = true;
            adapter.notifyDataSetChanged();
            // Tapping the language that is already current only updates the highlight; no
            // preference write or reload happens.
            if ((lm.getCurrentLanguage().equals(item.id))) {
                return;
            }
            PrefManager pm = PrefManager.getInstance();
            // The preference is written before LangManager is updated, so both hold the new id by
            // the time the locale is refreshed.
            pm.setAppLanguage(item.id);
            lm.setCurrentLanguage(item.id);

            FragmentActivity activity = getActivity();
            // Outside a BaseActivity the new language is stored, but the locale refresh, the
            // ContentLoader and GradeManager invalidation and the search table rebuild are all
            // skipped. In both cases the dialog stays open after a switch.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).refreshLocale();
                ContentLoader.invalidate();
                GradeManager.invalidate();
                SearchDAO searchDAO = new SearchDAO();
                searchDAO.recreateTable(getContext());
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Same 500 ms click debounce as the other dialogs, using the inherited mLastClickTime;
        // dropped clicks do not reset the timer.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int viewID = view.getId();

        if (viewID == R.id.ButtonClose) {
            this.dismiss();
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }


}
