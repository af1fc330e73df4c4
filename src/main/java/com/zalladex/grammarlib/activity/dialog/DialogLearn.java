/*
 * Shows a learning text in a WebView. The message comes from the fragment arguments and is turned
 * into HTML by HTMLHelper and LangManager. It is wrapped in a div whose class depends on dark
 * mode. Once a local asset page, chosen by screen size, has finished loading, the text is injected
 * into it. onDestroyView tears the WebView down before the view hierarchy goes away.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.HTMLHelper;

public class DialogLearn extends AbstractDialogFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_learn, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Reads the message stored under the dialog message key; the cast expects a String there.
        String message = (String) BundleHelper.getSerializableSafe(getArguments(), Constants.BUNDLE_DIALOG_MESSAGE);
        buildView(view, message);
        return view;
    }

    private void buildView(View view, String message) {
        String html = AppLib.getEnumScreenSize().getHTMLFile();
        final WebView webview = view.findViewById(R.id.WebViewLearn);
        webview.setVisibility(View.VISIBLE);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Returning true consumes the long press, and long clicks are then turned off, so the
        // WebView's default long-press handling does not run.
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        // Applied inside out: wrap the message in a jQMath block, format it through LangManager,
        // then inject SVG.
        message = HTMLHelper.injectSVG(LangManager.textFormat(HTMLHelper.wrapJQMathBlock(message)));
        // In dark mode the div gets only the hol-learn class; otherwise text-dark is added too.
        // Newlines are stripped from the message before it goes in.
        final String finalLearnText = ((AppLib.isDarkMode() ?
                "<div class=\"hol-learn\">" : "<div class=\"hol-learn text-dark\">")
                + HTMLHelper.stripNewLines(message) + "</div>");
        WebSettings webSettings = webview.getSettings();
        // Script must be enabled because the text is placed into the page, and math rendering is
        // reloaded, through JavaScript calls after loading.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Posted to the WebView so the load runs later on the UI thread rather than inside
        // onCreateView.
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("file:///android_asset/" + html);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        HTMLHelper.jsReplace(webview, "content", finalLearnText);
                        HTMLHelper.jsJQMathReload(webview);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView while getView still returns the view. The WebView is
        // blanked, detached from its parent and destroyed so it goes with the dialog.
        View view = getView();
        if (view != null) {
            WebView wv = view.findViewById(R.id.WebViewLearn);
            if (wv != null) {
                try {
                    wv.loadUrl("about:blank");
                    if (wv.getParent() instanceof ViewGroup) {
                        ((ViewGroup) wv.getParent()).removeView(wv);
                    }
                    wv.destroy();
                } catch (Exception ex) {}
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
