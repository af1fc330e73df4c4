package com.zalladex.grammarlib.activity.quest;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.rive.runtime.kotlin.RiveAnimationView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.learn.LearnMainActivity;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.DailyQuestManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.RiveMascotManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestFactory;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity displaying the Daily Quest cards.
 *
 * <p>Holds the slot lists ({@link #planSlots}, {@link #recommendedSlots}) and the
 * current card indices. Data is loaded once recommendations are initialized and
 * reloaded on every resume afterwards ({@link #dataLoaded}). Card content is built
 * in buildView via bindCard.</p>
 */
public class DailyQuestActivity extends BaseActivity {

    /**
     * Intent extra key under which createIntent stores the entry-source tag, such as one of the
     * SOURCE_* values below.
     */
    private static final String EXTRA_SOURCE = "source";
    public static final String SOURCE_NOTIFICATION = "notification";
    public static final String SOURCE_HOME = "home";
    public static final String SOURCE_STREAK = "streak";

    private RiveAnimationView riveMascot;
    private RiveMascotManager riveMascotManager;

    private DailyQuestManager dqManager;

    /** Plan slots. */
    private List<DailyQuestManager.DailyQuestSlot> planSlots = new ArrayList<>();
    /** Recommended slots. */
    private List<DailyQuestManager.DailyQuestSlot> recommendedSlots = new ArrayList<>();

    /** Current plan-card slot index (for pager). */
    private int planIdx = 0;
    /** Current recommended-card slot index (for pager). */
    private int recIdx = 0;

    /** true = initial data load complete; false = still loading. */
    private boolean dataLoaded = false;

    /**
     * Builds the daily quest intent.
     *
     * @param context source context
     * @param source entry source tag (home, notification, streak, ...)
     * @return configured intent
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String source) {
        Intent intent = new Intent(context, DailyQuestActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        return intent;
    }

    /**
     * Builds a PendingIntent for the daily quest reminder notification.
     *
     * @param context source context
     * @param requestCode per-request code
     * @return PendingIntent opening the daily quest screen
     */
    public static PendingIntent createNotificationPendingIntent(@NonNull Context context,
                                                                int requestCode) {
      Intent i = createIntent(context, SOURCE_NOTIFICATION);
      // CLEAR_TOP together with SINGLE_TOP removes activities above an existing instance of this
      // screen and reuses that instance, so tapping the notification does not stack a second Daily
      // Quest screen.
      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. UPDATE_CURRENT
      // replaces the extras of an existing PendingIntent that has the same requestCode, instead of
      // keeping the old ones.
      return PendingIntent.getActivity(context, requestCode, i,
                      PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // The theme must be set before super.onCreate so it applies when the window and layout are
      // inflated.
      setTheme(R.style.AppThemeWithoutShadow);
      super.onCreate(savedInstanceState);
      init();
      setContentView(R.layout.activity_daily_quest);
      getMyActionBar().setDisplayHomeAsUpEnabled(true);

      dqManager = DailyQuestManager.getInstance();

      setupMascot();
      showLoadingState();

      // Recommendations may not be initialized yet — async load without blocking the main thread.
      TestRecommendationBuilder.getInstance().initRecomendationsAsync(() -> {
        // The callback can arrive after the user has left the screen. Touching views of a
        // finishing or destroyed activity would fail, so the callback returns early.
        if (isFinishing() || isDestroyed()) {
          return;
        }
        loadData();
        // Each card starts on its first unfinished slot. When every slot is done, it starts on
        // slot 0.
        planIdx = firstPendingIdx(planSlots);
        recIdx = firstPendingIdx(recommendedSlots);
        buildView();
        // This is set only after the first build. onResume runs right after onCreate, before this
        // callback fires, and must not render the lists while they are still empty.
        dataLoaded = true;
      }, TestRecommendationBuilder.InitMode.DAILY_QUEST);
    }

    @Override
    protected void onResume() {
      super.onResume();
      // After the first load, data is reloaded on every return to the screen, so slots finished in
      // a test or theory screen show as completed.
      if (dataLoaded) {
        loadData();
        planIdx = firstPendingIdx(planSlots);
        recIdx = firstPendingIdx(recommendedSlots);
        buildView();
      }
      if (riveMascotManager != null) {
        riveMascotManager.resume();
      }
    }

    @Override
    protected void onPause() {
      super.onPause();
      if (riveMascotManager != null) {
        riveMascotManager.pause();
      }
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      if (riveMascotManager != null) {
        riveMascotManager.destroy();
        // Clearing the field makes any later null check skip the destroyed manager.
        riveMascotManager = null;
      }
    }

    /** Sets up the Rive mascot, or shows the static ImageView fallback when Rive is unavailable. */
    private void setupMascot() {
      // Without Rive the stub is never inflated and riveMascotManager stays null. The lifecycle
      // callbacks check for that.
      if (!AppLib.isRiveAvailable()) {
        ImageView iv = findViewById(R.id.ImageViewMascot);
        if (iv != null) {
          iv.setVisibility(View.VISIBLE);
        }
        return;
      }
      ViewStub stub = findViewById(R.id.ViewStubRiveMascot);
      if (stub == null) {
        return;
      }
      riveMascot = (RiveAnimationView) stub.inflate();
      riveMascotManager = RiveMascotManager.pal(riveMascot);
      riveMascotManager.init();
    }

    /** Shows loading spinner, hides other states until data load completes. */
    private void showLoadingState() {
      View loading = findViewById(R.id.LoadingProgress);
      if (loading != null) {
        loading.setVisibility(View.VISIBLE);
      }
      View emptyText = findViewById(R.id.TextViewEmpty);
      if (emptyText != null) {
        emptyText.setVisibility(View.GONE);
      }
      View pickerEntry = findViewById(R.id.LinearLayoutPickerEntry);
      if (pickerEntry != null) {
        pickerEntry.setVisibility(View.GONE);
      }
      View cardPlan = findViewById(R.id.CardPlan);
      if (cardPlan != null) {
        cardPlan.setVisibility(View.GONE);
      }
      View cardRec = findViewById(R.id.CardRecommended);
      if (cardRec != null) {
        cardRec.setVisibility(View.GONE);
      }
    }

    /**
     * Loads the plan slots, then the recommended slots, passing the codes of the
     * plan slots to the recommended lookup.
     */
    private void loadData() {
      planSlots = dqManager.loadPlanSlots();

      List<String> planCodes = new ArrayList<>();
      for (DailyQuestManager.DailyQuestSlot s : planSlots) {
        // Slots without a recommendation add no code. Only codes of plan slots that have one are
        // passed on.
        if (s.rec != null) {
          planCodes.add(s.rec.getCode());
        }
      }
      recommendedSlots = dqManager.loadRecommendedSlots(planCodes);
    }

    /**
     * Returns the index of the first uncompleted slot; 0 when all are completed.
     *
     * @param slots slot list
     * @return first pending index or 0
     */
    private int firstPendingIdx(List<DailyQuestManager.DailyQuestSlot> slots) {
      for (int i = 0; i < slots.size(); i++) {
        if (!slots.get(i).completed) {
          return i;
        }
      }
      // Also returns 0 for an empty list. buildView never binds an empty list, so index 0 is never
      // read from it.
      return 0;
    }

    /** Builds and (re)renders view using slot lists and pager indices. */
    private void buildView() {
      View loading = findViewById(R.id.LoadingProgress);
      if (loading != null) {
        loading.setVisibility(View.GONE);
      }

      TextView tvTitle = findViewById(R.id.TextViewMainTitle);
      tvTitle.setTypeface(AppLib.typefaceBold);

      boolean hasNoPlans = planSlots.isEmpty();
      boolean hasNoRec = recommendedSlots.isEmpty();

      // Ask for the Daily Quest reminder permission once, only when there is something to show.
      boolean allEmpty = hasNoPlans && hasNoRec;
      // The prompt is skipped when both lists are empty, because there is no card to be reminded
      // about.
      maybeAskDailyQuestNotifications(!allEmpty);

      // All done = at least one slot exists and every non-empty list is fully completed.
      boolean allCompleted = !allEmpty
              && (hasNoPlans || allCompleted(planSlots))
              && (hasNoRec || allCompleted(recommendedSlots));

      // Update subtitle
      TextView tvSubtitle = findViewById(R.id.TextViewSubtitle);
      tvSubtitle.setTypeface(AppLib.typefaceNormal);
      tvSubtitle.setText(allCompleted ? R.string.t_daily_quest_subtitle_all_done
              : R.string.t_daily_quest_subtitle);

      TextView tvEmpty = findViewById(R.id.TextViewEmpty);
      // The empty text and the picker entry use the same allEmpty condition, so they always show
      // or hide together.
      tvEmpty.setVisibility(allEmpty ? View.VISIBLE : View.GONE);

      // Manual picker entry — visible only when there are no slots
      View pickerEntry = findViewById(R.id.LinearLayoutPickerEntry);
      if (pickerEntry != null) {
        pickerEntry.setVisibility(allEmpty ? View.VISIBLE : View.GONE);
        if (allEmpty) {
          TextView tvOr = findViewById(R.id.TextViewOr);
          if (tvOr != null) {
            tvOr.setTypeface(AppLib.typefaceNormal);
          }
          Button btnGrade = findViewById(R.id.ButtonChooseGrade);
          if (btnGrade != null) {
            btnGrade.setTypeface(AppLib.typefaceCondensedMedium);
            btnGrade.setOnClickListener(v -> openPickerWizard());
          }
        }
      }

      // Card 1: Plan
      View cardPlan = findViewById(R.id.CardPlan);
      // bindCard reads list.get(idx), so it must only be called for a non-empty list.
      if (!planSlots.isEmpty()) {
        cardPlan.setVisibility(View.VISIBLE);
        bindCard(cardPlan, planSlots, planIdx, SlotKind.PLAN,
                R.drawable.books2, R.drawable.ribbon_purple, Color.WHITE);
      } else {
        cardPlan.setVisibility(View.GONE);
      }

      // Card 2: Recommended
      View cardRec = findViewById(R.id.CardRecommended);
      if (!recommendedSlots.isEmpty()) {
        cardRec.setVisibility(View.VISIBLE);
        bindCard(cardRec, recommendedSlots, recIdx, SlotKind.RECOMMENDED,
                R.drawable.books2, R.drawable.ribbon_green, Color.BLACK);
      } else {
        cardRec.setVisibility(View.GONE);
      }
    }

    /**
     * Returns true if all slots in list are completed.
     *
     * @param slots slot list
     * @return true if no uncompleted slot exists
     */
    private boolean allCompleted(List<DailyQuestManager.DailyQuestSlot> slots) {
      for (DailyQuestManager.DailyQuestSlot s : slots) {
        if (!s.completed) {
          return false;
        }
      }
      return true;
    }

    /**
     * Populates card rows using the given slot category and index.
     *
     * <p>Shows paid info/purchase button only if the set has a paidCode that is
     * not purchased or unlocked. Shows check icon and dims content if completed.</p>
     *
     * @param kind slot category
     */
    private void bindCard(View card, List<DailyQuestManager.DailyQuestSlot> list, int idx,
                          SlotKind kind,
                          int iconRes, int ribbonBg, int ribbonTextColor) {
      // idx must be in the range 0 to list.size()-1. slot.rec is dereferenced without a null
      // check, so every slot shown here must carry a recommendation.
      DailyQuestManager.DailyQuestSlot slot = list.get(idx);
      TestRecommendation rec = slot.rec;

      TextView tvRibbon = card.findViewById(R.id.TextViewRibbon);
      tvRibbon.setTypeface(AppLib.typefaceCondensedMedium);
      tvRibbon.setText(ribbonTextFor(kind, rec));
      tvRibbon.setTextColor(ribbonTextColor);
      tvRibbon.setBackgroundResource(ribbonBg);

      ImageView img = card.findViewById(R.id.ImageViewIcon);
      img.setImageResource(iconRes);

      // Pager — counter (1/3) always visible
      LinearLayout pagerLayout = card.findViewById(R.id.LinearLayoutPager);
      TextView tvCounter = card.findViewById(R.id.TextViewPagerCounter);
      ImageView btnPrev = card.findViewById(R.id.ImageViewPagerPrev);
      ImageView btnNext = card.findViewById(R.id.ImageViewPagerNext);

      pagerLayout.setVisibility(View.VISIBLE);
      tvCounter.setTypeface(AppLib.typefaceBold);
      // Shows a 1-based position. For example, idx 0 in a list of 3 shows "1/3".
      tvCounter.setText((idx + 1) + "/" + list.size());

      // Arrows only when 2+ items
      if (list.size() > 1) {
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnPrev.setOnClickListener(v -> cycleSlot(kind, -1));
        btnNext.setOnClickListener(v -> cycleSlot(kind, +1));
      } else {
        btnPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
      }

      // Body
      TextView tvCategory = card.findViewById(R.id.TextViewCategory);
      tvCategory.setTypeface(AppLib.typefaceBold);
      tvCategory.setText(rec.getCategory());

      TextView tvTitle = card.findViewById(R.id.TextViewTitle);
      tvTitle.setTypeface(AppLib.typefaceBold);
      tvTitle.setText(rec.getTestName());

      TextView tvDesc = card.findViewById(R.id.TextViewDescription);
      tvDesc.setTypeface(AppLib.typefaceNormal);
      if (rec.getDescription() != null && !rec.getDescription().isEmpty()) {
        tvDesc.setVisibility(View.VISIBLE);
        tvDesc.setText(Helper.fromHtml(rec.getDescription()));
      } else {
        tvDesc.setVisibility(View.GONE);
      }

      View cardContentAreaView = card.findViewById(R.id.CardContent);
      View buttonsLayout = card.findViewById(R.id.LinearLayoutButtons);
      Button buttonTheory = card.findViewById(R.id.ButtonTheory);
      Button buttonTest = card.findViewById(R.id.ButtonStartTest);
      Button buttonPurchase = card.findViewById(R.id.ButtonPurchase);
      ImageView imgCheck = card.findViewById(R.id.ImageViewCheck);
      TextView tvPaidInfo = card.findViewById(R.id.TextViewPaidInfo);

      // The same card view is rebound on every page change and resume. Every state set by the
      // branches below is reset here first, so nothing carries over from the previous slot.
      cardContentAreaView.setAlpha(1.0f);
      imgCheck.setVisibility(View.GONE);
      buttonsLayout.setVisibility(View.VISIBLE);
      buttonPurchase.setVisibility(View.GONE);
      tvPaidInfo.setVisibility(View.GONE);
      cardContentAreaView.setOnClickListener(null);
      cardContentAreaView.setClickable(false);

      // Case 1: Completed — dim strongly + check mark + tap whole content to review
      if (slot.completed) {
        cardContentAreaView.setAlpha(0.5f);
        imgCheck.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        // A completed slot is tappable only when it has a stored test id greater than 0. The id is
        // copied into a local variable so the lambda captures this slot's value.
        if (slot.testId > 0) {
          int testId = slot.testId;
          cardContentAreaView.setClickable(true);
          cardContentAreaView.setOnClickListener(v -> openTestResult(testId));
        }
        return;
      }

      QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(rec.getCode());
      // A null question set, or an empty or missing paidCode, counts as free. Temporary unlock,
      // the full product, or owning this specific product also makes the set free.
      boolean isPaid = qs != null
              && qs.getPaidCode() != null && !qs.getPaidCode().isEmpty()
              && !AppLib.isTemporarilyUnlocked
              && !ProdManager.hasFullProduct()
              && !ProdManager.hasProduct(qs.getPaidCode());

      // Case 2: Paid product not purchased — purchase button, normal
      if (isPaid) {
        buttonsLayout.setVisibility(View.GONE);
        buttonPurchase.setVisibility(View.VISIBLE);
        buttonPurchase.setTypeface(AppLib.typefaceCondensedMedium);
        tvPaidInfo.setTypeface(AppLib.typefaceNormal);
        tvPaidInfo.setVisibility(View.VISIBLE);
        // qs is non-null here, because isPaid is only true when qs != null.
        String paidCode = qs.getPaidCode();
        buttonPurchase.setOnClickListener(v -> checkProductAndOpenCart(paidCode));
        return;
      }

      // Case 3: Normal — theory (only if learn exists) + start test buttons
      buttonTest.setTypeface(AppLib.typefaceCondensedMedium);
      buttonTest.setOnClickListener(v -> launchTest(rec));

      buttonTheory.setTypeface(AppLib.typefaceCondensedMedium);
      if (qs != null && qs.hasLearn()) {
        buttonTheory.setVisibility(View.VISIBLE);
        buttonTheory.setOnClickListener(v -> launchTheory(rec));
      } else {
        buttonTheory.setVisibility(View.GONE);
      }
    }

    /**
     * Returns the ribbon label text for a slot category.
     *
     * @param kind slot category
     * @return label text
     */
    private String ribbonTextFor(SlotKind kind, TestRecommendation rec) {
      if (kind == SlotKind.PLAN) {
        return getString(R.string.t_daily_quest_ribbon_plan);
      }
      if (rec.getReasonType() == TestRecommendation.ReasonType.CORRECTION) {
        return getString(R.string.t_daily_quest_ribbon_weak_spot);
      }
      return getString(R.string.t_daily_quest_ribbon_recommended);
    }

    /**
     * Cycles the slot index (step: -1 or +1) and rebinds the affected card.
     *
     * <p>Ignores the action if at most 1 item exists.</p>
     *
     * @param kind slot category
     * @param step -1 or +1
     */
    private void cycleSlot(SlotKind kind, int step) {
      if (kind == SlotKind.PLAN) {
        int n = planSlots.size();
        if (n <= 1) {
          return;
        }
        // Adding n before the modulo keeps the value non-negative, because Java's % keeps the sign
        // of the dividend. For example, n=3, planIdx=0, step=-1 gives (0-1+3)%3 = 2, so it wraps
        // to the last slot.
        planIdx = (planIdx + step + n) % n;
        bindCard(findViewById(R.id.CardPlan), planSlots, planIdx,
                SlotKind.PLAN, R.drawable.books2,
                R.drawable.ribbon_purple, Color.WHITE);
      } else {
        int n = recommendedSlots.size();
        if (n <= 1) {
          return;
        }
        // Same wrap-around as the plan card. For example, recIdx=2, step=+1, n=3 gives 0.
        recIdx = (recIdx + step + n) % n;
        bindCard(findViewById(R.id.CardRecommended), recommendedSlots, recIdx,
                SlotKind.RECOMMENDED, R.drawable.books2,
                R.drawable.ribbon_green, Color.BLACK);
      }
    }

    /**
     * Opens the theory screen (LearnMainActivity) for the recommendation.
     *
     * <p>Shows a "not found" toast if the question set cannot be resolved.</p>
     *
     * @param rec recommendation
     */
    private void launchTheory(TestRecommendation rec) {
      QuestionSet questionSet = ContentLoader.getQuestionSetDescriptorFromCode(rec.getCode());
      if (questionSet == null) {
        ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
        return;
      }
      QuestionSetLearn learn = ContentLoader.getLearnByCode(questionSet.getCode());
      QuestionSetCategory category = ContentLoader.getQuestionSetCategoryByCode(
              questionSet.getCode());
      Intent nextIntent = new Intent(this, LearnMainActivity.class);
      nextIntent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET, questionSet);
      nextIntent.putExtra(Constants.BUNDLE_OBJ_QUESTION_SET_LEARN, learn);
      nextIntent.putExtra(Constants.BUNDLE_OBJ_QUESTIONSETGROUP, category);
      // Pass the plan test id along when present
      if (rec.getTestPlanTestId() > 0) {
        nextIntent.putExtra(Constants.BUNDLE_OBJ_TEST_PLAN_TEST_ID, rec.getTestPlanTestId());
      }
      startActivityWithAnim(nextIntent);
    }

    /**
     * Builds an exam and launches TestActivity for the recommendation.
     *
     * @param rec recommendation
     */
    private void launchTest(TestRecommendation rec) {
      // The question set is checked up front so the user gets a "not found" toast instead of a
      // silent return from the test builder.
      if (ContentLoader.loadQuestionSetFromCode(rec.getCode()) == null) {
        ToastHandler.showToast(this, getString(R.string.not_found), Toast.LENGTH_SHORT);
        return;
      }

      TestFactory factory = new TestFactory(EnumTestType.EXAM);
      Test test;
      try {
        test = factory.createTest(
                rec.getTestName(),
                rec.getCategoryId(),
                rec.getCategoryIdType(),
                Arrays.asList(rec.getCode()),
                rec.getQuestionCount(),
                false, false, false
        );
      } catch (IOException e) {
        // An IO failure is only logged, and the screen stays as it is with no message to the user.
        FirebaseCrashlytics.getInstance().recordException(e);
        return;
      }

      // A null test is logged with the code so the failing set can be identified. The user sees no
      // message.
      if (test == null) {
        FirebaseCrashlytics.getInstance().recordException(
                new Exception("DailyQuest — no test available, code: " + rec.getCode()));
        return;
      }

      // Pass the plan test id along when present
      if (rec.getTestPlanTestId() > 0) {
        test.setTestPlanTestId(rec.getTestPlanTestId());
      }

      Intent nextIntent = new Intent(this, TestActivity.class);
      nextIntent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
      // The caller's class name is sent under the "class" key.
      nextIntent.putExtra("class", DailyQuestActivity.class.toString());
      // With NO_HISTORY, TestActivity is not kept in the back stack once the user leaves it, so
      // returning lands back here.
      nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      startActivityWithAnim(nextIntent);
    }

    /**
     * Opens the completed test's result detail screen.
     *
     * @param testId DB test id
     */
    private void openTestResult(int testId) {
      Intent nextIntent = new Intent(this, ResultsDetailActivity.class);
      nextIntent.putExtra(Constants.BUNDLE_TEST_ID, testId);
      startActivityWithAnim(nextIntent);
    }

    /** Opens the manual picker wizard. */
    private void openPickerWizard() {
      startActivityWithAnim(new Intent(this, DailyQuestPickerWizardActivity.class));
    }

    /**
     * Asks for Daily Quest reminder notification permission once.
     *
     * <p>The prompt is gated by a one-time flag (isDailyQuestNotifPromptShown), which is
     * set before the dialog is posted, and is skipped when notifications are already
     * enabled. The dialog is posted to a handler so the screen is drawn first.</p>
     *
     * @param shouldAsk true if at least one slot is displayed
     */
    private void maybeAskDailyQuestNotifications(boolean shouldAsk) {
      if (!shouldAsk || getPrefManager().isDailyQuestNotifPromptShown()
              || NotificationPermissionManager.areNotificationsEnabled()) {
        return;
      }
      // The flag is saved before the dialog is posted. A rebuild from onResume while the dialog is
      // pending then cannot queue a second prompt.
      getPrefManager().setDailyQuestNotifPromptShown(true);
      // The dialog is posted to the main looper, so it runs after the current layout pass has
      // finished.
      new Handler().post(() -> NotificationPermissionManager.showReminderPermissionDialog(
              this, R.string.dailyquest_notif_title, R.string.dailyquest_notif_explain));
    }

    @Override
    public boolean onSupportNavigateUp() {
      finishWithAnim();
      return true;
    }

    /** Slot category types (pager cycling + bindCard parameters). */
    private enum SlotKind {
        /** Plan slot. */
        PLAN,
        /** Recommended slot. */
        RECOMMENDED
    }
}
