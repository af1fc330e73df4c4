/*
 * Runs one quiz screen. It builds either a text layout or a WebView layout for math, fills it from
 * the current Test question, and shuffles that question's options onto up to eight buttons. On a
 * click it records the answer, shows feedback, and after questionAnimDelay either loads the next
 * question or stops and opens a result activity. Subclasses supply the three-argument onCreate
 * values, call setTest, and decide through answerHandler whether the test goes on; startWhenReady
 * is their hook once the views exist. A BackgroundTask ticks every 100 ms and refreshes the timer
 * label until onDestroy sets finishedBackgroundTask.
 */
package com.zalladex.grammarlib.activity.test;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogCalc;
import com.zalladex.grammarlib.activity.dialog.DialogExitTest;
import com.zalladex.grammarlib.activity.dialog.DialogLearn;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo;
import com.zalladex.grammarlib.activity.placement.PlacementTestFinishedActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.SVGHelper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.lib.fabricview.FabricView;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public abstract class TestBaseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Length thresholds for question text. In setViewQuestion, over 200 characters gives the small
     * size, over 50 gives normal, and anything shorter gives big; setViewMathQuestion uses 200
     * only without an attachment and 50 only with one.
     */
    private static final int TEXT_LENGTH_TO_DECREASE_FONT_SIZE = 50;
    private static final int TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE = 200;
    /**
     * Checked in setViewMathQuestion together with whether the question has an intro and whether
     * the intro is visible.
     */
    private static final int TEXT_LENGTH_TO_DECREASE_FONT_SIZE_MATH = 30; //if no intro, for math view
    /**
     * Answer length above which answerPlain drops the answer to the normal size when there is no
     * explanation.
     */
    private static final int TEXT_LENGTH_ANSWER_TO_DECREASE_FONT_SIZE = 35;
    /**
     * Lower threshold used when an explanation is also shown. A 30-character answer stays big
     * without an explanation but becomes normal with one.
     */
    private static final int TEXT_LENGTH_ANSWER_WITH_EXPL_TO_DECREASE_FONT_SIZE = 25;
    /**
     * Stroke width passed to fabricView.setSize for the note-drawing pad.
     */
    private static final int PEN_WIDTH = 8;

    protected ProgressBar progressBar;
    protected TextView tvTimer; //test duration
    private TextView tvCorrectCount;
    private TextView tvErrorCount;
    protected SoundPoolPlayer player;
    private Test test;
    private TextView tvQuestion;
    private TextView tvQuestionIntro;
    private TextView tvAnswer;
    private TextView tvExplanation;
    protected BackgroundTask backgroundTask;
    protected RelativeLayout rlErrorCountCont;
    protected RelativeLayout rlLivesContainer;
    protected RelativeLayout rlAnswerText;
    /**
     * Rebuilt for each question by getShuffledOptions and read back in answer. For example, [2, 0,
     * 1] puts original option 3 on the first button, option 1 on the second and option 2 on the
     * third.
     */
    protected List<Integer> shuffledAnswerIndices; //maps shuffled indexes to original indexes, start 0, original option 3 could be answer 4th (index 3)
    private ImageView iNext;

    private ImageView iDifficulty;

    /**
     * Must run after buildView, because progressBar is only assigned there. The bar's maximum
     * becomes the question count, and loadQuestion and stop later set the progress to
     * test.getStep().
     */
    protected void setTest(Test test) {
        this.test = test;
        progressBar.setMax(test.getQuestionCount());
    }

    // math view
    WebView vMathQuestion;
    WebView vMathAnswer;
    Animation animNotesIn;
    Animation animNotesOut;
    /**
     * Text sizes converted from dimension resources to dp once in onCreate; the size setters below
     * pick among them by text length.
     */
    private int fontSizeDefaultLarge;
    private int fontSizeDefaultSmall;
    private int fontSizeDefaultNormal;
    private int fontSizeDefaultBigPlus;
    private int fontSizeDefaultBig;
    /**
     * WebView default font sizes; buildForMath needs fontSizeWebViewLarge, so these are set before
     * buildView runs.
     */
    private int fontSizeWebViewLarge;
    private int fontSizeWebViewNormal;
    private int fontSizeWebViewSmall;
    private Button[] buttons;
    /**
     * Number of answer buttons; getButtonResourceId maps 0..7 to the ids Button1..Button8.
     */
    private final int buttonCount = 8;
    private ImageView iLearn;
    private ImageView iCalculator;
    private ImageView iYesNo;
    FabricView fabricView;
    RelativeLayout contFabricView;
    /**
     * Time of the last accepted click, shared by the answer buttons and onClick, so any click
     * within 300 ms of an accepted one is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Used both as the fade-in length of a new question and as the pause between an answer and the
     * next step.
     */
    private int questionAnimDelay = 0;
    /**
     * Polled by BackgroundTask; once true, its loop ends.
     */
    protected boolean finishedBackgroundTask = false;
    /**
     * True from an answer until the next loadQuestion, so a second option can't be chosen for the
     * same question.
     */
    private boolean answered = false;
    /**
     * When true, the next icon appears after each answer and the test only moves on when it is
     * tapped.
     */
    private boolean isNextButton = false;
    /**
     * Set directly by buildView in text mode, or by the question page's onPageFinished in math
     * mode, just before startWhenReady.
     */
    protected boolean viewsLoaded = false;
    protected boolean testPrepared = false;
    protected boolean isLastAnswerCorrect = false;
    /**
     * One-based button position of the correct option after shuffling. If the correct index isn't
     * in the list, indexOf gives -1, so this becomes 0 and no visible button matches it.
     */
    protected int correctAnswerIndex = -1;


    /**
     * Called by answer after the answer has been recorded and shown. Returning false makes the
     * test stop after questionAnimDelay; returning true lets it continue.
     */
    protected abstract boolean answerHandler(boolean isAnswerCorrect);

    /**
     * Timer ticker: doInBackground sleeps 100 ms per loop on a worker thread, and each
     * publishProgress runs callbackGUIUpdate on the UI thread.
     */
    protected class BackgroundTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Only finishedBackgroundTask ends this loop; an interrupt, such as from cancel(true),
            // is logged and the loop keeps polling.
            while (!finishedBackgroundTask) {
                try {
                    Thread.sleep(100);
                    publishProgress();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            callbackGUIUpdate();
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    private String lastUserTestChoiceStr;
    /**
     * Asset page chosen by screen size and loaded into both math WebViews.
     */
    private String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();

    /**
     * Setup order matters. The font sizes are computed before buildView because buildForMath reads
     * them. In text mode buildView calls startWhenReady itself, before player, the note animations
     * and backgroundTask are assigned, so a subclass hook can't rely on them then.
     */
    protected void onCreate(Bundle savedInstanceState, int questionAnimDelay, boolean isNextButton) {
        super.onCreate(savedInstanceState);
        super.init();
        this.isNextButton = isNextButton;
        this.questionAnimDelay = questionAnimDelay;
        setContentView(R.layout.activity_test);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // pxToDp turns the resolved pixel dimension back into a value for setTextSize.
        fontSizeDefaultLarge = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_large));
        fontSizeDefaultSmall = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_small));
        fontSizeDefaultNormal = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_normal));
        fontSizeDefaultBigPlus = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_bigplus));
        fontSizeDefaultBig = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_big));

        fontSizeWebViewLarge = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_webview_large));
        fontSizeWebViewSmall = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_webview_small));
        fontSizeWebViewNormal = Helper.pxToDp((int) getResources().getDimension(R.dimen.text_webview_normal));
        buildView();

        player = SoundPoolPlayer.getInstance();

        animNotesIn = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        animNotesOut = AnimationUtils.loadAnimation(this, R.anim.bottom_down);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //test timer thread
        backgroundTask = new BackgroundTask();
        // The timer label only changes once a running test has been set; see callbackGUIUpdate.
        backgroundTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is consumed with no action, and the up arrow asks for the same confirmation as
        // the back key.
        int i = item.getItemId();
        if (i == R.id.action_settings) {
            return true;
        } else if (i == R.id.action_support_us) {
            startActivity(new Intent(TestBaseActivity.this, SupportUsActivity.class));
            return true;
        } else if (i == android.R.id.home) {
            onBackPressed(getString(R.string.dialog_quit_test_txt));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Both WebViews are torn down and their fields nulled before the superclass runs. Then the
        // ticker is cancelled and its flag set so the loop finishes.
        vMathQuestion = destroyWebView(vMathQuestion);
        vMathAnswer = destroyWebView(vMathAnswer);
        super.onDestroy();
        backgroundTask.cancel(true);

        finishedBackgroundTask = true;
    }

    /**
     * Blanks the page, detaches the view from its parent and destroys it, skipping null. Any
     * exception is swallowed, and it returns null so the caller clears its field in the same
     * assignment.
     */
    private WebView destroyWebView(WebView wv) {
        try {
            if (wv != null) {
                wv.loadUrl("about:blank");
                if (wv.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) wv.getParent();
                    parent.removeView(wv);
                }
                wv.destroy();
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    protected void buildView() {
        RelativeLayout contQuestion = (RelativeLayout) findViewById(R.id.ContQuestion);
        RelativeLayout contAnswer = (RelativeLayout) findViewById(R.id.ContAnswer);

        // In math view, each container gets zero height and a weight, so the question takes 60
        // percent and the answer 40 percent of the shared height.
        if (AppLib.isMathView()) {
            //weight is calculated   childHeight / (sum_childrens_height)
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.6f);
            layoutParams.setMargins(5, 5, 5, 5);
            contQuestion.setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f);
            layoutParams.setMargins(5, 5, 5, 5);
            contAnswer.setLayoutParams(layoutParams);
        }

        //text with error/correct
        rlErrorCountCont = (RelativeLayout) findViewById(R.id.ErrorCountContainer);

        rlLivesContainer = (RelativeLayout) findViewById(R.id.LivesContainer);

        rlAnswerText = (RelativeLayout) findViewById(R.id.ContAnswerText);

        tvTimer = (TextView) findViewById(R.id.TextViewRoundDuration);
        tvTimer.setTypeface(AppLib.typefaceLite);

        ImageView iStopwatch = (ImageView) findViewById(R.id.IconStopwatch);
        // Only the label and icon are hidden; the ticker still runs and keeps updating the hidden
        // label.
        if (!getPrefManager().isTestTimerEnabled()) {
            tvTimer.setVisibility(View.GONE);
            iStopwatch.setVisibility(View.GONE);
        }

        tvErrorCount = (TextView) findViewById(R.id.TextViewErrorCountVal);
        tvErrorCount.setTypeface(AppLib.typefaceLite);

        tvCorrectCount = (TextView) findViewById(R.id.TextViewCorrectCountVal);
        tvCorrectCount.setTypeface(AppLib.typefaceLite);

        tvQuestion = (TextView) findViewById(R.id.TextViewQuestion);
        tvQuestion.setTypeface(AppLib.typefaceLite);

        //this solves scrolling inside scrollview !
        tvQuestion.setMovementMethod(new ScrollingMovementMethod());
        // Returning false lets the TextView still handle the event, so its scrolling movement
        // method works once the parent stops intercepting.
        tvQuestion.setOnTouchListener((v, event) -> {
            // Let the parent know we want to handle the event
            // since we are sure we need it for scrolling the TextView
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });


        tvAnswer = (TextView) findViewById(R.id.TextViewAnswer);
        tvAnswer.setTypeface(AppLib.typefaceLite);

        tvExplanation = (TextView) findViewById(R.id.TextViewExplanation);
        tvExplanation.setTypeface(AppLib.typefaceLiteItalic);

        tvQuestionIntro = (TextView) findViewById(R.id.TextViewQuestionIntro);
        tvQuestionIntro.setTypeface(AppLib.typefaceLiteItalic);

        TextView tvAnswerLabel = (TextView) findViewById(R.id.TextViewAnswerLabel);
        tvAnswerLabel.setTypeface(AppLib.typefaceLite);

        TextView tvQuestionLabel = (TextView) findViewById(R.id.TextViewQuestionLabel);
        tvQuestionLabel.setTypeface(AppLib.typefaceLite);

        TextView tvNotes = (TextView) findViewById(R.id.TextViewNotes);
        tvNotes.setTypeface(AppLib.typefaceNormal);

        //skip to next question, for math
        iNext = (ImageView) findViewById(R.id.ImgNext);
        iNext.setOnClickListener(this);

        iDifficulty = (ImageView) findViewById(R.id.ImgDifficulty);

        ImageView iBug = (ImageView) findViewById(R.id.ImageBug);
        iBug.setOnClickListener(this);

        iCalculator = (ImageView) findViewById(R.id.ImageCalculator);
        iCalculator.setOnClickListener(this);

        iLearn = (ImageView) findViewById(R.id.ImageLearn);
        iLearn.setOnClickListener(this);

        // The pen, close and rubber icons are only wired up when the pen is shown; otherwise their
        // branches in onClick are never reached.
        if (!AppLib.HIDE_TEST_PEN) { //whether pen is hidden
            ImageView iPen = (ImageView) findViewById(R.id.ImagePen);
            iPen.setVisibility(View.VISIBLE);
            iPen.setOnClickListener(this);
            ImageView iFabricClose = (ImageView) findViewById(R.id.ImageFabricClose);
            iFabricClose.setOnClickListener(this);
            ImageView iRubber = (ImageView) findViewById(R.id.ImageRubber);
            iRubber.setOnClickListener(this);
        }

        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);

        // Every button starts GONE with the bold typeface; loadQuestionSetButtons shows as many as
        // the question has options.
        buttons = new Button[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            int id = getButtonResourceId(i);
            buttons[i] = (Button) findViewById(id);
            buttons[i].setVisibility(View.GONE);
            buttons[i].setTypeface(AppLib.typefaceBold);
            buttons[i].setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //mLastClickTime - avoids double clicking and skipping dialogs
                    //answered - avoids choosing answer while animation running
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (answered || v.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    // The tag is the one-based shuffled position written by
                    // loadQuestionSetButtons; hidden buttons carry 0 but are already rejected by
                    // the visibility check.
                    int userChoice = (int) v.getTag(); //tag = value to set
                    answer(userChoice, (Button) v);
                }
            });
        }

        iYesNo = (ImageView) findViewById(R.id.ImageViewYesNo);

        // Test math questions
        if (AppLib.isMathView()) {
            buildForMath();
        } else {
            viewsLoaded = true;
            startWhenReady();
        }

        // In text mode this pad setup runs after startWhenReady has already been called above.
        contFabricView = (RelativeLayout) findViewById(R.id.ContFabricView);
        fabricView = (FabricView) findViewById(R.id.FabricView);
        fabricView.setBackgroundColor(Color.TRANSPARENT);
        fabricView.setSize(PEN_WIDTH);
    }

    /**
     * Hides the text question and answer, and enables JavaScript and no-cache loading on both
     * WebViews. Only the question view's page completion is tracked: its onPageFinished sets
     * viewsLoaded and calls startWhenReady, so the first question is drawn into an existing page.
     */
    private void buildForMath() {
        //hide text version for math
        tvQuestion.setVisibility(View.GONE);
        rlAnswerText.setVisibility(View.GONE); //hide whole answer for MathQuestionsTest, it doesn't display feedback (correct/error/instant report)

        // math question view
        vMathQuestion = (WebView) findViewById(R.id.WebViewQuestion);
        vMathQuestion.setVisibility(View.VISIBLE);
        WebSettings settings = vMathQuestion.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultFontSize(fontSizeWebViewLarge);
        settings.setDefaultTextEncodingName("utf-8");

        // Posting defers the load and client setup until after the current UI work.
        vMathQuestion.post(new Runnable() {
            @Override
            public void run() {
                vMathQuestion.loadUrl("file:///android_asset/" + htmlFile);
                vMathQuestion.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        viewsLoaded = true;
                        startWhenReady();
                    }
                });
            }
        });

        vMathAnswer = (WebView) findViewById(R.id.WebViewAnswer);
        vMathAnswer.setVisibility(View.VISIBLE);
        WebSettings answerSettings = vMathAnswer.getSettings();
        answerSettings.setJavaScriptEnabled(true);
        answerSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        answerSettings.setDefaultFontSize(fontSizeWebViewLarge);
        answerSettings.setDefaultTextEncodingName("utf-8");

        vMathAnswer.loadUrl("file:///android_asset/" + htmlFile);
    }

    /**
     * Hook with no body here; buildView or buildForMath calls it once the question view can show
     * content.
     */
    protected void startWhenReady() {

    }

    /**
     * Uses the same 300 ms debounce as the answer buttons. The next icon advances the test
     * directly, and loadQuestion stops it when no questions remain.
     */
    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.ImgNext) {
            loadQuestion(true);
        } else if (v.getId() == R.id.ImageBug) {
            reportBug();
        } else if (v.getId() == R.id.ImagePen) {
            contFabricView.setVisibility(View.VISIBLE);
            contFabricView.startAnimation(animNotesIn);
        } else if (v.getId() == R.id.ImageRubber) {
            fabricView.cleanPage();
        } else if (v.getId() == R.id.ImageFabricClose) {
            contFabricView.setVisibility(View.GONE);
            contFabricView.startAnimation(animNotesOut);
        } else if (v.getId() == R.id.ImageLearn) {
            showDialogLearn();
        } else if (v.getId() == R.id.ImageCalculator) {
            showCalculator();
        }
    }


    /**
     * The size is chosen from the length of the current question's getQuestion(true), not from the
     * string passed in. So when answerPlain passes the full answer sentence, the size still
     * follows the question. A 120-character question gets the normal size.
     */
    private void setViewQuestion(String question) {
        //text size for long answer
        int textLength = test.getCurrentQuestion().getQuestion(true).length();
        if (textLength > TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE) {
            tvQuestion.setTextSize(fontSizeDefaultSmall);
        } else if (textLength > TEXT_LENGTH_TO_DECREASE_FONT_SIZE) {
            tvQuestion.setTextSize(fontSizeDefaultNormal);
        } else {
            tvQuestion.setTextSize(fontSizeDefaultBig);
        }


        tvQuestion.setText(Helper.fromHtml(localizeNumbers(question)));
    }


    /**
     * Picks the WebView font from the length passed in, the attachment flag and the intro. For
     * example, 220 characters without an attachment gives normal, and 80 characters with an
     * attachment gives small. Every other case reaches one of the two remaining branches, and both
     * set the large size.
     */
    private void setViewMathQuestion(WebView vw, String question, int questionLength, boolean isIntroVisible) {
        boolean isAttachment = test.getCurrentQuestion().isAttachment();
        boolean isIntro = !test.getCurrentQuestion().getIntro().trim().equals("");
        if (questionLength > TEXT_LENGTH_BIG_TO_DECREASE_FONT_SIZE && !isAttachment) {
            vw.getSettings().setDefaultFontSize(fontSizeWebViewNormal);
        } else if (questionLength > TEXT_LENGTH_TO_DECREASE_FONT_SIZE && isAttachment) {
            vw.getSettings().setDefaultFontSize(fontSizeWebViewSmall);
        } else if (questionLength <= TEXT_LENGTH_TO_DECREASE_FONT_SIZE_MATH && (!isIntro || !isIntroVisible)) {
            vw.getSettings().setDefaultFontSize(fontSizeWebViewLarge);
        } else { //intro
            vw.getSettings().setDefaultFontSize(fontSizeWebViewLarge);
        }
        //jsReplace -> center same as answer
        HTMLHelper.jsReplace(vw, "content", "<center>" + question + "</center>");
        if (test.getCurrentQuestion().isJQMathQuestion()) {
            HTMLHelper.jsJQMathReload(vw);
        }
    }


    /**
     * With next true it advances the Test first and stops when loadNextQuestion reports none left;
     * with false it redraws the current question. The answer lock and last choice are reset before
     * anything is drawn. setQuestionLoaded is called at the very end, after the question, options
     * and counters are in place.
     */
    protected void loadQuestion(boolean next) {
        if (next) {
            if (!test.loadNextQuestion()) {
                stop();
                return; //correct question finishing, stop quiz
            }
        }
        answered = false;
        lastUserTestChoiceStr = null;

        if (isNextButton) {
            iNext.setVisibility(View.GONE);
        }

        // Any drawing on the open note pad is wiped so notes don't carry over to the next
        // question.
        if (!AppLib.HIDE_TEST_PEN && contFabricView != null && contFabricView.getVisibility() == View.VISIBLE) {
            fabricView.cleanPage();
        }

        // The set descriptor may be null; the learn icon is then hidden, and the calculator is
        // hidden too when HIDE_CALCULATOR is on.
        QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(test.getCurrentQuestion().getQuestionSetCode());
        if (AppLib.SHOW_QUESTIONSET_LEARN_TEXT) {
            if (qs == null || !qs.hasLearn()) {
                iLearn.setVisibility(View.GONE);
            } else {
                iLearn.setVisibility(View.VISIBLE);
            }
        }

        if (AppLib.HIDE_CALCULATOR && (qs == null || !qs.allowCalculator())) {
            iCalculator.setVisibility(View.GONE);
        } else {
            iCalculator.setVisibility(View.VISIBLE);
        }

        // Fades the question in over questionAnimDelay milliseconds; a delay of 0 shows it at
        // once.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(questionAnimDelay);

        //question
        if (AppLib.isMathView()) {
            loadQuestionMath(anim);

        } else {
            loadQuestionPlain(anim);
        }


        String intro = test.getCurrentQuestion().getIntro().trim();
        if (intro.equals("")) {
            tvQuestionIntro.setVisibility(View.GONE);
        } else {
            tvQuestionIntro.setText(Helper.fromHtml(localizeNumbers(intro)));
            tvQuestionIntro.setVisibility(View.VISIBLE);
        }
        tvExplanation.setVisibility(View.GONE);
        iYesNo.setVisibility(View.INVISIBLE);

        // The counters are read back from the user test, so they match what recordAnswer has
        // stored so far.
        tvErrorCount.setText(String.valueOf(test.getUserTest().getErrorCount()));
        tvCorrectCount.setText(String.valueOf(test.getUserTest().getCorrectCount()));
        progressBar.setProgress(test.getStep());

        loadQuestionSetButtons();

        //difficulty level
        if (test.getCurrentQuestion().getDifficulty() > 0) {
            iDifficulty.setVisibility(View.VISIBLE);
            switch (test.getCurrentQuestion().getDifficulty()) {
                case Question.DIFFICULTY_EASY:
                    iDifficulty.setImageResource(R.drawable.speedmeter_low);
                    break;
                case Question.DIFFICULTY_MEDIUM:
                    iDifficulty.setImageResource(R.drawable.speedmeter_med);
                    break;
                case Question.DIFFICULTY_HARD:
                    iDifficulty.setImageResource(R.drawable.speedmeter_hi);
                    break;
            }
        } else {
            iDifficulty.setVisibility(View.GONE);
        }

        test.setQuestionLoaded();
    }

    /**
     * Shows the question text with the fade and hides the answer line while keeping its space.
     */
    private void loadQuestionPlain(Animation anim) {
        //question heading
        setViewQuestion(test.getCurrentQuestion().getQuestion(true));
        tvQuestion.startAnimation(anim);

        //visibility = invisible will leave space there
        tvAnswer.setVisibility(View.INVISIBLE);

    }

    /**
     * Builds the question HTML plus an optional SVG attachment, wrapped by dark-mode setting:
     * light class unchanged, or darkened. A question longer than 4 characters and without an
     * attachment is wrapped in a centring div. The length passed on includes that 32-character
     * wrapper but not the attachment. The answer view is blanked to a non-breaking space until
     * answerMath fills it.
     */
    private void loadQuestionMath(Animation anim) {
        String question = localizeNumbers(test.getCurrentQuestion().getQuestionHTMLWrapped(true));
        String attachment;
        if (test.getCurrentQuestion().isAttachment()) {
            attachment = test.getCurrentQuestion().getAttachment();
            if (AppLib.isDarkMode() && AppLib.SURPRESS_ATTACHMENT_DARKENIZATION) { //without change
                attachment = "<div class='svg-light'>" + SVGHelper.resizeSVG4Test(attachment) + "</div>";
            } else if (AppLib.isDarkMode()) {
                attachment = "<div class='svg'>" + SVGHelper.resizeSVG4Test(attachment) + "</div>";
                attachment = SVGHelper.darkenize(attachment);
            } else {
                attachment = "<div class='svg'>" + SVGHelper.resizeSVG4Test(attachment) + "</div>";
            }
        } else {
            attachment = "";
        }
        if (question != null && question.length() > 4 && !test.getCurrentQuestion().isAttachment()) { //center horizontally
            question = "<div class='center-inner'>" + question + "</div>";
        }
        setViewMathQuestion(vMathQuestion, question + attachment, question.length(), true);
        vMathQuestion.startAnimation(anim);

        //visibility = invisible will leave space there
        //hide answer
        vMathAnswer.setVisibility(View.INVISIBLE);
        HTMLHelper.jsReplace(vMathAnswer, "content", "&nbsp;");


    }

    /**
     * Options are treated as lettered choices, and kept in order, when the first starts with "A"
     * and the second with "B"; this reads index 1, so at least two options are expected. Example:
     * correct option 3 (one-based) with shuffled indices [2, 0, 1] gives indexOf(2) = 0, so
     * correctAnswerIndex = 1.
     */
    private List<String> getShuffledOptions() {
        List<String> shuffledOptions = new ArrayList<>();
        List<String> originalOptions = new ArrayList<String>(test.getCurrentQuestion().getOptions());
        boolean multiChoice = originalOptions.get(0).startsWith("A") && originalOptions.get(1).startsWith("B");

        shuffledAnswerIndices = new ArrayList<>();
        for (int i = 0; i < originalOptions.size(); i++) {
            shuffledAnswerIndices.add(i);
        }

        //don't shuffle multiple choices
        if (!multiChoice) {
            Collections.shuffle(shuffledAnswerIndices);
        }

        for (Integer index : shuffledAnswerIndices) {
            shuffledOptions.add(originalOptions.get(index));
        }

        correctAnswerIndex = shuffledAnswerIndices.indexOf(test.getCurrentQuestion().getCorrect() - 1) + 1;
        return shuffledOptions;
    }

    /**
     * Medium button text is used only when all options together have at most 16 characters and
     * there are at most four of them. For example, "yes", "no" and "maybe" total 10 characters
     * over 3 options, so they get medium. Options beyond the eighth get no button.
     */
    private void loadQuestionSetButtons() {
        int totalLength = 0, buttonTextSize;
        List<String> options = getShuffledOptions();

        for (int i = 0; i < options.size(); i++) {
            totalLength += options.get(i).length();
        }
        //dynamic answer text settings, total answer text is short and there are at most 4 answers
        if (totalLength <= 16 && options.size() < 5) {
            buttonTextSize = Helper.pxToDp((int) getResources().getDimension(R.dimen.button_text_size_med));
        } else {
            buttonTextSize = Helper.pxToDp((int) getResources().getDimension(R.dimen.button_text_size_small));
        }

        //this cycle could be done for a reverted order if the clicked index is saved (v.getTag()) and reversed in the onClick answer click listener
        for (int i = 0; i < buttonCount; i++) {
            if (options.size() > i) { //set text
                String title = Test.getAnswerText(options.get(i));
                title = localizeNumbers(title);

                buttons[i].setText(Helper.fromHtml(title));
                buttons[i].setVisibility(View.VISIBLE);
                buttons[i].setTextSize(buttonTextSize);
                buttons[i].setTag(i + 1); //tag = value to set
            } else {
                buttons[i].setVisibility(View.GONE);
                buttons[i].setTag(0); //tag = value to set
            }
        }
        //reset button color
        for (int i = 0; i < buttonCount; i++) {
            buttons[i].getBackground().clearColorFilter();
        }
    }

    /**
     * userAnswer is the one-based shuffled position. With shuffledAnswerIndices [2, 0, 1],
     * pressing the first button gives originalIndex 3 for recordAnswer. The answer is recorded
     * before the counters are read at the end, so they already include it. After questionAnimDelay
     * the test stops, auto-advances, or waits for the next icon.
     */
    private void answer(int userAnswer, Button button) {
        answered = true;    //block choosing another answers
        isLastAnswerCorrect = false;

        //determine original answer index - revert shuffled index
        int originalIndex = shuffledAnswerIndices.get(userAnswer - 1) + 1;

        //report this answer into logic
        test.recordAnswer(originalIndex, userAnswer == correctAnswerIndex);

        EnumSound sound;
        if (userAnswer == correctAnswerIndex) {
            isLastAnswerCorrect = true;
            sound = EnumSound.CORRECT;
            iYesNo.setImageResource(R.drawable.yes);
            changeBtnColor(button, R.color.button2_selected_color_correct);
        } else {
            sound = EnumSound.WRONG;
            iYesNo.setImageResource(R.drawable.no);
            changeBtnColor(button, R.color.button2_selected_color_wrong);
        }

        lastUserTestChoiceStr = test.getAnswerOption(userAnswer - 1);

        if (getPrefManager().isAppSoundsEnabled()) {
            player.playSound(sound, false);
        }

        String explanation = test.getCurrentQuestion().getExplanation();
        if (AppLib.isMathView()) {
            answerMath(explanation, isLastAnswerCorrect);
        } else {
            answerPlain(explanation, isLastAnswerCorrect);
        }

        if (isNextButton) {
            iNext.setVisibility(View.VISIBLE);
        }

        // answerHandler runs after recording and display. If it returns true while isNextButton is
        // set, the delayed task does nothing and the next icon drives the test.
        final boolean isExitNow = !answerHandler(isLastAnswerCorrect);

        // Created on the UI thread in the click handler, so the delayed stop or load also runs
        // there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isExitNow) {
                    stop();
                } else {
                    if (!isNextButton) {
                        loadQuestion(true);
                    }
                }
            }
        }, questionAnimDelay);

        //visibility = invisible will leave space there
        iYesNo.setVisibility(View.VISIBLE);
        tvErrorCount.setText(String.valueOf(test.getUserTest().getErrorCount()));
        tvCorrectCount.setText(String.valueOf(test.getUserTest().getCorrectCount()));
    }


    /**
     * Without an explanation the correct answer is centred alone; with one, the explanation
     * follows in small italics. The question view's question element is then replaced by the
     * complete sentence, and jqMath is re-run where flagged.
     */
    private void answerMath(String explanation, boolean isCorrect) {
        String answer = localizeNumbers(test.getCurrentQuestion().getCorrectAnswer());

        if (explanation == null || explanation.equals("")) {
            answer = "<div class='center-inner'><div>" + answer + "</div></div>";
        } else {

            String explanationLoc = localizeNumbers(explanation);
            answer += "<div class=\"font-small-italic\">" + explanationLoc + "</div>";
        }

        //answer - webview
        vMathAnswer.setVisibility(View.VISIBLE);
        HTMLHelper.jsReplace(vMathAnswer, "content", "<center>" + answer + "</center>");

        if (Question.isJQMathQuestion(explanation)) {
            HTMLHelper.jsJQMathReload(vMathAnswer);
        }

        //question sentence with complete answer text instead of placeholder
        String questionSentence = localizeNumbers(test.getCurrentQuestion().getCorrectAnswerSentence(isCorrect));
        HTMLHelper.jsReplace(vMathQuestion, "question", questionSentence);
        if (test.getCurrentQuestion().isJQMathQuestion()) {
            HTMLHelper.jsJQMathReload(vMathQuestion);
        }

    }

    /**
     * Shows the correct answer and rewrites the question line as the full answer sentence. The
     * answer's size threshold is 35 characters alone or 25 when an explanation is also shown.
     */
    private void answerPlain(String explanation, boolean isCorrect) {
        String answer = test.getCurrentQuestion().getCorrectAnswer();
        tvAnswer.setVisibility(View.VISIBLE);
        tvAnswer.setText(Helper.fromHtml(localizeNumbers(answer)));

        //question sentence with complete answer text instead of placeholder
        setViewQuestion(test.getCurrentQuestion().getCorrectAnswerSentence(isCorrect));

        if (explanation == null || explanation.equals("")) {
            //text size for long answer
            if (answer.length() > TEXT_LENGTH_ANSWER_TO_DECREASE_FONT_SIZE) {
                tvAnswer.setTextSize(fontSizeDefaultNormal);
            } else {
                tvAnswer.setTextSize(fontSizeDefaultBig);
            }
        } else {
            tvExplanation.setVisibility(View.VISIBLE);
            tvExplanation.setText(Helper.fromHtml(localizeNumbers(explanation)));
            //text size for long answer
            if (answer.length() > TEXT_LENGTH_ANSWER_WITH_EXPL_TO_DECREASE_FONT_SIZE) {
                tvAnswer.setTextSize(fontSizeDefaultNormal);
            } else {
                tvAnswer.setTextSize(fontSizeDefaultBig);
            }
        }

    }


    /**
     * Marks the Test stopped and passes it in the intent to the placement result screen or the
     * general one. It then finishes this activity, so back doesn't return to the finished quiz.
     */
    protected void stop() {
        test.stop(true);

        progressBar.setProgress(test.getStep());
        tvQuestion.setText("");

        Intent intent;
        if (test.getTestType() == EnumTestType.PLACEMENT) {
            intent = new Intent(this, PlacementTestFinishedActivity.class);
        } else { //normal or tutorial
            intent = new Intent(this, TestFinishedActivity.class);
        }
        intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
        startActivity(intent);

        finish();
    }

    /**
     * GUI update depending on background thread
     */
    public void callbackGUIUpdate() {
        if (test != null && test.isRunning()) {
            tvTimer.setText(Helper.getTimeDurationAsString(test.getUserTest().getCurrentDurationMS(), ""));
        }
    }

    /**
     * Back closes an open note pad first; a second press asks to quit.
     */
    @Override
    public void onBackPressed() {
        if (!AppLib.HIDE_TEST_PEN && contFabricView != null && contFabricView.getVisibility() == View.VISIBLE) {
            contFabricView.setVisibility(View.GONE);
        } else {
            onBackPressed(getString(R.string.dialog_quit_test_txt));
        }
    }

    /**
     * Confirming finishes the activity with its animation and clears AppLib.isTemporarilyUnlocked;
     * declining only closes the dialog.
     */
    public void onBackPressed(String text) {
        final DialogExitTest dialog = new DialogExitTest();
        dialog.setOnButtonClickListener(new DialogYesNo.OnButtonClickListener() {
            @Override
            public void OnButtonClick(boolean isYes) {
                if (isYes) {
                    dialog.dismiss();
                    finishWithAnim();
                    AppLib.isTemporarilyUnlocked = false;
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "tag_dialog_exit");
    }

    protected Test getTest() {
        return test;
    }


    // when pressed answer with a different color, can not set new color in the answer
    private void changeBtnColor(Button button, int colorID) {
        // SRC_ATOP tints the existing background drawable; loadQuestionSetButtons clears the
        // filter for the next question.
        Drawable d = button.getBackground();
        d.setColorFilter(Helper.getColor(getBaseContext(), colorID), PorterDuff.Mode.SRC_ATOP);
        Helper.setBackground(d, button);
    }

    /**
     * Resolves ids by name, so position 0 maps to "Button1"; getIdentifier returns 0 if the layout
     * has no such id.
     */
    private int getButtonResourceId(int btnNum) {
        return this.getResources().getIdentifier("Button" + String.valueOf(btnNum + 1), "id", getPackageName());
    }

    /**
     * A null test or current question throws here; that case is reported to Crashlytics with the
     * set codes and no dialog opens. prevQuestionId stays 0 when there is no previous question.
     */
    private void reportBug() {
        int currentQuestionId = -1;
        try {
            currentQuestionId = test.getCurrentQuestion().getId();
        } catch (NullPointerException e) {
            String codes = "";
            if (test != null && test.getQuestionSetCodes() != null) {
                codes = StringUtils.join(test.getQuestionSetCodes(), " ");
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error while opening Report bug dialog, Test.getCurrentQuestion is null, codes:" + codes + ", test is null:" + (test == null ? "null" : "not null")));
            return;
        }

        int prevQuestionId = 0;

        if (test != null && test.getPrevQuestion() != null) {
            prevQuestionId = test.getPrevQuestion().getId();    //refers to the previous question, not the current one
        }

        showReportBugDialog(currentQuestionId, prevQuestionId, lastUserTestChoiceStr);
    }

    /**
     * Numbers are localised only when the app flag allows it and the current question doesn't
     * disable it, so a current question must exist.
     */
    private String localizeNumbers(String text) {
        if (AppLib.LOCALIZE_NUMBERS && !test.getCurrentQuestion().isDisableNumLoc()) {
            return LangManager.textFormat(text);
        }
        return text;
    }

    /**
     * Does nothing when the question's set has no learn entry or that entry has no HTML; otherwise
     * the HTML is handed to the dialog as an argument.
     */
    private void showDialogLearn() {
        QuestionSetLearn qsl = ContentLoader.getLearnByCode(test.getCurrentQuestion().getQuestionSetCode());
        if (qsl == null || qsl.getLearnHTML() == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable(Constants.BUNDLE_DIALOG_MESSAGE, qsl.getLearnHTML());

        DialogLearn dialog = new DialogLearn();

        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_learn");
    }


    private void showCalculator() {
        DialogCalc dialog = new DialogCalc();
        dialog.show(getSupportFragmentManager(), "tag_dialog_calc");
    }

}
