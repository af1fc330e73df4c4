/*
 * Shows the theory text for one question set in a WebView and lets the user start an exam-type
 * test on that set. onCreate reads the question set, its learn content, its group and a test-plan
 * id from the intent extras, wires the start button, then renders either the learn HTML or a
 * no-theory panel depending on the content's length. It also shows a completion panel when the
 * stored stats for the set count any questions. startTest builds a Test through TestFactory, hands
 * it to TestActivity and finishes this screen, and onDestroy tears the WebView down before the
 * base class cleanup runs.
 */
package com.zalladex.grammarlib.activity.learn;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StatManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.HTMLHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCompletion;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Stat;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LearnMainActivity extends BaseActivity {
  /**
   * Minimum learn HTML length, in characters, for the theory view here: a 10-character string
   * passes the check in onCreate, while a 9-character one falls back to the no-theory panel.
   */
  public static final int MIN_LEARN_LENGTH = 10;
  private static String paKey = "PA_KEY_PLACEHOLDER";
  /**
   * Fetched once per activity instance, when the field initializer runs, and used to map an error
   * count and a question count to a Grade.
   */
  GradingSystem gradingSystem = GradeManager.getGradingSystem();
  private QuestionSet questionSet;
  private Button buttonStartTest;
  /**
   * Stays 0 when the extras lack the key, because Bundle.getInt returns 0 for a missing key; only
   * positive values are passed on to the test.
   */
  private int testPlanTestId = 0;
  private QuestionSetLearn questionSetLearn;
  private QuestionSetGroup questionSetGroup;
  private QuestionSetCompletion questionSetCompletion;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.init();
    setContentView(R.layout.activity_learn_main);
    getMyActionBar().setDisplayHomeAsUpEnabled(true);

    // With no extras every model field stays null, so the no-theory panel is shown and the null
    // question set is logged below.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      questionSet = (QuestionSet) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_QUESTION_SET);
      questionSetLearn = (QuestionSetLearn) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_QUESTION_SET_LEARN);
      questionSetGroup = (QuestionSetGroup) BundleHelper.getSerializableSafe(extras, Constants.BUNDLE_OBJ_QUESTIONSETGROUP);
      testPlanTestId = extras.getInt(Constants.BUNDLE_OBJ_TEST_PLAN_TEST_ID);
    }

    // Runs before the branch so the start button is wired whether or not theory exists.
    buildView();
    // The checks short-circuit left to right, so getLearnHTML is never read from a null object and
    // length is never called on null HTML.
    if (questionSetLearn != null && questionSetLearn.getLearnHTML() != null && questionSetLearn.getLearnHTML().length() >= MIN_LEARN_LENGTH) {
      buildViewHasLearn();
    } else {
      buildViewNoLearn();
    }

    if (questionSet != null) {
      StatManager statManager = new StatManager();
      Stat stats = statManager.loadStatsForQuestionSet(questionSet.getCode());
      int totalQuestionCount = stats.getTotalQuestionCount();
      // The completion panel is shown only when the stats hold at least one question; otherwise it
      // keeps its layout default.
      if (totalQuestionCount > 0) {
        buildViewHasCompletion(stats);
      }
    } else {
      FirebaseCrashlytics.getInstance().log("LearnMain activity: question set is null!");
    }

  }


  private void buildView() {
    buttonStartTest = findViewById(R.id.ButtonStartTest);
    buttonStartTest.setTypeface(AppLib.typefaceBold);
    buttonStartTest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startTest();
      }
    });
  }


  private void buildViewHasLearn() {

    // HTML template picked by screen size and loaded below from the app's asset folder; the learn
    // text is injected into it later.
    String htmlFile = AppLib.getEnumScreenSize().getHTMLFile();

    WebView webview = findViewById(R.id.WebViewLearn);
    webview.setVisibility(View.VISIBLE);
    webview.setBackgroundColor(Color.TRANSPARENT);
    webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    webview.setScrollbarFadingEnabled(false);

    // Returning true consumes the long press, and together with setLongClickable(false) no
    // selection or context menu opens from a long press.
    webview.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });
    webview.setLongClickable(false);

    // The learn HTML is wrapped for math rendering, passed through textFormat, then has SVG
    // injected; newlines are stripped when it is wrapped in the outer div.
    String html = LangManager.textFormat(HTMLHelper.wrapJQMathBlock(questionSetLearn.getLearnHTML()));

    html = HTMLHelper.injectSVG(html);

    String finalText;
    // Dark mode omits the text-dark class, so the template's styling decides the text color.
    if (AppLib.isDarkMode()){
      finalText = "<div class=\"hol-learn\">" + HTMLHelper.stripNewLines(html) + "</div>";
    }else{
      finalText = "<div class=\"hol-learn text-dark\">" + HTMLHelper.stripNewLines(html) + "</div>";
    }

    WebSettings webSettings = webview.getSettings();
    // JavaScript is required because the content is inserted and the math re-rendered through
    // JavaScript calls after the page loads.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDefaultTextEncodingName("utf-8");

    // Posting defers loading until the view's message queue runs it; the client is set in the same
    // runnable, before control returns to the main loop that delivers page callbacks.
    webview.post(new Runnable() {
      @Override
      public void run() {
        webview.loadUrl("file:///android_asset/" + htmlFile);
        webview.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The content must be in place before the math reload, or the reload would find
            // nothing to render.
            HTMLHelper.jsReplace(webview, "content", finalText);
            HTMLHelper.jsJQMathReload(webview);
          }
        });
      }
    });
  }

  /**
   * Hides the WebView container and shows the placeholder text, styled with the bold and light
   * typefaces.
   */
  private void buildViewNoLearn() {
    ((RelativeLayout) findViewById(R.id.ContNoTheory)).setVisibility(View.VISIBLE);
    ((RelativeLayout) findViewById(R.id.ContWebView)).setVisibility(View.GONE);
    ((TextView) findViewById(R.id.TextViewNoTheory)).setTypeface(AppLib.typefaceBold);
    ((TextView) findViewById(R.id.TextViewRunTest)).setTypeface(AppLib.typefaceLite);

  }

  private void buildViewHasCompletion(Stat stat) {
    // Grade comes from the total errors and total questions stored for this set; the same grading
    // system also colors the rows in LearnSelectAdapter.
    Grade gradeItem = gradingSystem.getGrade(stat.getTotalQuestionErrors(), stat.getTotalQuestionCount());

    RelativeLayout contTestInfo = findViewById(R.id.ContTestInfo);
    contTestInfo.setVisibility(View.VISIBLE);
    ((TextView) findViewById(R.id.TextViewTestQuestionCount)).setTypeface(AppLib.typefaceNormal);
    ((TextView) findViewById(R.id.TextViewTestAvgGrade)).setTypeface(AppLib.typefaceNormal);
    TextView textViewQuestionCount = findViewById(R.id.TextViewTestCountVal);
    textViewQuestionCount.setTypeface(AppLib.typefaceBold);
    textViewQuestionCount.setText(String.valueOf(stat.getTotalQuestionCount()));

    ImageView iconImageView = findViewById(R.id.ImageViewGrade);
    // Only the count and the grade icon are filled in; the average-grade label gets just its
    // typeface.
    iconImageView.setImageResource(gradeItem.getImgResource(Grade.GRADE_RESOURCE_ORIG, false));
  }

  private void startTest() {
    TestFactory factory = new TestFactory(EnumTestType.EXAM);

    if (questionSet == null) {
      ToastHandler.showToast(this, this.getString(R.string.not_found), Toast.LENGTH_SHORT);
    } else {
      // Any mode other than 0 or 1, including a negative value, keeps the default of 30 questions.
      int questionCountMode = PrefManager.getInstance().getQuestionCountMode();
      // question count mode: 0 -> 10, 1 -> 20, otherwise 30
      int questionCount = 30;
      if (questionCountMode == 0) {
        questionCount = 10;
      } else if (questionCountMode == 1) {
        questionCount = 20;
      }
      // The test is built from this single set's code only.
      String[] active = {questionSet.getCode()};
      Test test = null;


      List<String> questionSetCodes = Arrays.asList(active);

      try {
        // When no group was passed in, it is looked up from the set's code and kept in the field,
        // so later taps reuse it.
        if (questionSetGroup == null) {
          questionSetGroup = ContentLoader.getQuestionSetCategoryByCode(questionSetCodes.get(0));
        }
        test = factory.createTest(questionSetGroup, questionSetCodes, questionCount, false);
      } catch (IOException e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        return;
      }

      // A null test is recorded with the set codes and nothing opens; the user sees no message.
      if (test == null) {
        FirebaseCrashlytics.getInstance().recordException(new Exception("Learn exception - NO TEST AVAILABLE, codes:" + Helper.getListAsString(questionSetCodes)));
      } else {
        Intent intent = new Intent(LearnMainActivity.this, TestActivity.class);
        if (this.testPlanTestId > 0) {
          test.setTestPlanTestId(testPlanTestId);
        }

        intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
        // Tells TestActivity which screen launched it, as the class's toString text.
        intent.putExtra("class", LearnMainActivity.class.toString());
        // NO_HISTORY keeps TestActivity out of the back stack once it is left, and finish removes
        // this screen, so back does not return to either.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityWithAnim(intent);
        finish();
      }
    }
  }

  @Override
  public void onDestroy() {
    WebView webView = findViewById(R.id.WebViewLearn);
    if (webView != null) {
      try {
        // Loads a blank page, detaches the view and destroys it; any exception is swallowed so
        // super.onDestroy always runs.
        webView.loadUrl("about:blank");
        if (webView.getParent() instanceof ViewGroup) {
          ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
      } catch (Exception ignored) {
      }

    }
    super.onDestroy();
  }

  public static String getPa() {
    return paKey;
  }
}
