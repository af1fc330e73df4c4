/*
 * Base for the app's dialog fragments. It takes the host activity as its
 * OnFragmentInteractionListener on attach and drops it on detach. It holds a closed callback for
 * subclasses to call, and it sizes the dialog window, which is possible only once the dialog
 * exists.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments: sizing of the dialog window, the closed callback and the
 * message callback to the host activity.
 */
public abstract class AbstractDialogFragment extends DialogFragment {

    /**
     * Share of the screen width a dialog sized to its content takes.
     */
    private static final float DIALOG_CONTENT_WIDTH = 0.9f;

    /**
     * The host activity, when it implements OnFragmentInteractionListener.
     */
    protected OnFragmentInteractionListener listener;

    /**
     * Holds the SystemClock.elapsedRealtime() value of the last accepted click (double-click guard).
     */
    protected long mLastClickTime = 0;

    /**
     * Set by whoever shows the dialog and may stay null, so callers of onClosed must check it.
     */
    protected OnFragmentClosedListener onFragmentClosedListener;

    public interface OnFragmentClosedListener {
        void onClosed();
    }

    public void setOnFragmentClosedListener(OnFragmentClosedListener l) {
        this.onFragmentClosedListener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Left null when the host does not implement the interface, so subclasses must check it
        // before use.
        if (context instanceof OnFragmentInteractionListener)
            listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment does not keep a reference to a finished activity.
        listener = null;
    }

    /**
     * Sizes the dialog window as a share of the screen, e.g. 0.8f, 0.8f = 80 % of width and height.
     */
    protected void adjustDialogSize(float widthPercent, float heightPercent) {
        // getDialog is null until the dialog has been created, so call this from onStart or later.
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1080 x 1920 pixel screen at 0.8f, 0.8f gives 864 x 1536; fractions are cut to
        // whole pixels.
        window.setLayout((int) (metrics.widthPixels * widthPercent), (int) (metrics.heightPixels * heightPercent));
    }

    /**
     * Sizes the dialog window to most of the screen width and to the height of its content.
     */
    protected void adjustDialogSizeToContent() {
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: on a screen 1080 pixels wide the window is 972 pixels wide, and its height
        // follows the content.
        window.setLayout((int) (metrics.widthPixels * DIALOG_CONTENT_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
