/*
 * Shows the result screen after a test. It reads the finished Test from the launching intent,
 * derives a grade from its error and question counts, and fills the score views from it. On
 * creation it also, when the zoo is enabled, awards nuts and picks one of several unlock or
 * keep-collecting panels. It then updates the daily streak, starts a background sync and posts
 * per-question results to the server. The Close and Back exits and the onward buttons go through
 * getRateUsDialog, which either starts the next screen or offers the streak opt-in before
 * finishing; the test and grade fields set in onCreate are read by most later methods.
 */
package com.zalladex.grammarlib.activity.test;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NotificationEventReceiver;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.RatingPanelController;
import com.zalladex.grammarlib.activity.dialog.DialogCreateStudyPlan;
import com.zalladex.grammarlib.activity.dialog.OnFragmentInteractionListener;
import com.zalladex.grammarlib.activity.results.ResultsDetailActivity;
import com.zalladex.grammarlib.activity.streak.StreakMilestoneDialogHelper;
import com.zalladex.grammarlib.activity.streak.StreakOptInFlow;
import com.zalladex.grammarlib.activity.zoo.DialogZooAnimalReward;
import com.zalladex.grammarlib.activity.zoo.ZooListActivity;
import com.zalladex.grammarlib.config.AppRatingManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.LogManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.config.enums.EnumAnimals;
import com.zalladex.grammarlib.config.enums.EnumSound;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;
import com.zalladex.grammarlib.db.UserTestQuestionDAO;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.SoundPoolPlayer;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.UserTestQuestion;
import com.zalladex.grammarlib.net.AbstractRestClientOKHttp;
import com.zalladex.grammarlib.net.DataSyncManager;
import com.zalladex.grammarlib.net.TestsRestClient;
import com.zalladex.grammarlib.net.msg.TestResultAggrRequest;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Acts as click listener for its own buttons, and as fragment listener so the study plan dialog
 * can report back through onFragmentMessage.
 */
public class TestFinishedActivity extends BaseActivity implements View.OnClickListener, OnFragmentInteractionListener {

    protected static final String TAG = "TestFinishedActivity";
    /**
     * Lowest grade value at which the study plan button is offered; buildView compares it with
     * Grade.getGradeValue(), so a value of 2 or more qualifies when the test is not already linked
     * to a plan.
     */
    public static final int MIN_GRADE_TO_OFFER_CREATE_STUDY_PLAN = 2;
    private static int SHOW_AD_DELAY = 1500;
    /**
     * Delay in milliseconds between the streak update in onCreate and showing the milestone dialog
     * for a newly earned badge.
     */
    private static final long MILESTONE_DIALOG_DELAY_MS = 1500;

    private Test test;
    private RelativeLayout contNutsInfo;
    private RelativeLayout contNutsInfoLeftPanel;
    private RelativeLayout contNutsInfoRightPanel;
    private TextView tErrorCnt;
    private TextView tCorrectCnt;
    private TextView tCorrectPercent;
    private TextView tDuration;
    private TextView tResult;
    private TextView tNutsCount;
    private TextView tKeepCollectingNuts;
    private TextView tNutsRewardMsg;
    private ImageView iGrade;
    private ImageView iEduard;
    private Button bRunAgain;
    private Button bClose;
    private Button bTestResult;
    private Button bCreateStudyPlan;
    private RatingPanelController ratingPanel;
    private StreakOptInFlow streakOptInFlow;
    private LinearLayout nutContainer;
    private RelativeLayout nutContainerWrapper;
    private ImageView iNut1, iNut2, iNut3;
    private ImageView iButtonZoo;
    /**
     * Time from SystemClock.elapsedRealtime() of the last accepted click; onClick drops any click
     * that comes less than 500 ms after it.
     */
    private long mLastClickTime = 0;
    private GradingSystem gradingSystem = GradeManager.getGradingSystem();
    private ZooManager zooManager = ZooManager.getInstance();
    private StreakManager streakManager = StreakManager.getInstance();
    /**
     * Nut balance after this test's reward was added; set only when the zoo is enabled, otherwise
     * it stays 0.
     */
    private int collectedNuts = 0;
    /**
     * Grade for this test, computed once in onCreate; buildView, the zoo reward, the share text
     * and the study plan dialog all read it.
     */
    Grade grade;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_test_finished_new);

        // Without extras, or without a Test object in them, the screen logs and finishes at once;
        // each return stops the rest of onCreate, which dereferences test and grade.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogManager.getInstance().log("Missing bundle in " + getClass().getSimpleName());
            finish();
            return;
        }
        test = (Test) BundleHelper.getSerializableSafe(bundle, Constants.BUNDLE_OBJ_TEST);
        if (test == null) {
            LogManager.getInstance().log("Missing bundle object TEST in " + getClass().getSimpleName());
            finish();
            return;
        }
        // The grade must be set before buildView, which reads it for the grade image, result text
        // and study plan eligibility.
        grade = gradingSystem.getGrade(test.getUserTest().getErrorCount(), test.getUserTest().getQuestionCount());
        getMyActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_SHOW_TITLE);
        // Counts this finished test in the launched-tests total kept in preferences.
        getPrefManager().addTestsLaunchedCount();
        NotificationEventReceiver.setupAlarm(AppLib.getContext());
        buildView();
        // The inline rating panel is created here only when the rating manager allows it for this
        // grade; showRatingPanel creates it lazily for other triggers.
        if (AppRatingManager.hasShowRatingDialog(grade)) {
            ratingPanel = new RatingPanelController(this, findViewById(R.id.ContRating));
            ratingPanel.show();
        }
        if (zooManager.isZooEnabled()) {
            buildZooViews();
        }
        // Streak update, sync and result posting run after the views exist, since the streak path
        // can show a toast or schedule a dialog.
        streakUpdate();
        DataSyncManager.getInstance().sync4ParentConnect();
        postResultsAggr();
        // Clears the app-wide temporary unlock flag once the test has ended.
        AppLib.isTemporarilyUnlocked = false;
    }

    /**
     * Builds views.
     */
    private void buildView() {
        // Each view is looked up and given its typeface before buildView fills it with values from
        // test and grade.
        tResult = (TextView) findViewById(R.id.TextViewTestResult);
        tResult.setTypeface(AppLib.typefaceCondensedBlack);
        tCorrectCnt = (TextView) findViewById(R.id.TextViewCorrectCnt);
        tCorrectCnt.setTypeface(AppLib.typefaceBold);
        tCorrectPercent = (TextView) findViewById(R.id.TextViewCorrectPercent);
        tCorrectPercent.setTypeface(AppLib.typefaceBold);

        tErrorCnt = (TextView) findViewById(R.id.TextViewErrorCnt);
        tErrorCnt.setTypeface(AppLib.typefaceBold);

        tDuration = (TextView) findViewById(R.id.TextViewTestDuration);
        tDuration.setTypeface(AppLib.typefaceBold);

        tNutsCount = (TextView) findViewById(R.id.TextViewNutsCount);
        tNutsCount.setTypeface(AppLib.typefaceCondensedBlack);

        tKeepCollectingNuts = (TextView) findViewById(R.id.TextViewKeepCollecting);
        tKeepCollectingNuts.setTypeface(AppLib.typefaceCondensedMedium);

        tNutsRewardMsg = (TextView) findViewById(R.id.TextViewNutsRewardMsg);
        tNutsRewardMsg.setTypeface(AppLib.typefaceCondensedMedium);

        bRunAgain = (Button) findViewById(R.id.ButtonRunAgain);
        bRunAgain.setOnClickListener(this);
        bRunAgain.setTypeface(AppLib.typefaceBold);

        bClose = (Button) findViewById(R.id.ButtonClose);
        bClose.setOnClickListener(this);
        bClose.setTypeface(AppLib.typefaceBold);

        bTestResult = (Button) findViewById(R.id.ButtonShowTestResult);
        bTestResult.setOnClickListener(this);
        bTestResult.setTypeface(AppLib.typefaceBold);

        nutContainer = (LinearLayout) findViewById(R.id.NutContainer);
        nutContainerWrapper = (RelativeLayout) findViewById(R.id.NutsContainerWrapper);
        contNutsInfo = (RelativeLayout) findViewById(R.id.ContNutsInfo);
        contNutsInfoLeftPanel = (RelativeLayout) findViewById(R.id.ContNutsInfoLeftPanel);
        contNutsInfoRightPanel = (RelativeLayout) findViewById(R.id.ContNutsInfoRightPanel);
        iNut1 = (ImageView) findViewById(R.id.ImgNut1);
        iNut2 = (ImageView) findViewById(R.id.ImgNut2);
        iNut3 = (ImageView) findViewById(R.id.ImgNut3);
        iButtonZoo = (ImageView) findViewById(R.id.ImageViewOpenZoo);

        iGrade = (ImageView) findViewById(R.id.ImageGrade);
        // Uses the GRADE_RESOURCE_ORIG image variant of the grade.
        iGrade.setImageResource(grade.getImgResource(Grade.GRADE_RESOURCE_ORIG, false));
        tResult.setText(grade.getTextResource());
        iEduard = (ImageView) findViewById(R.id.ImageEduard);
        // The character image is replaced only when the grade supplies a positive resource id;
        // otherwise the layout's image stays.
        if (grade.getImgEduard() > 0) {
            iEduard.setImageResource(grade.getImgEduard());
        }
        // The error share is divided as integers and then subtracted from 100, so it is rounded
        // down and the correct share up: 3 errors in 7 questions gives 300 / 7 = 42, shown as "58%
        // " plus the correct label.
        String text = String.valueOf(100 - ((test.getUserTest().getErrorCount() * 100) / test.getQuestionCount())) + "% "
            + getString(R.string.correct);
        tCorrectPercent.setText(Helper.fromHtml(text));

        // Formats the stored test duration with an empty second argument to the helper.
        String timeDuration = Helper.getTimeDurationAsString(test.getUserTest().getDuration(), "");
        tDuration.setText(timeDuration);

        // Correct answers are derived as question count minus error count rather than read from a
        // stored value.
        tCorrectCnt.setText(String.valueOf(test.getQuestionCount() - test.getUserTest().getErrorCount()));
        tErrorCnt.setText(String.valueOf(test.getUserTest().getErrorCount()));
        // The study plan button is only looked up and shown when both conditions hold; otherwise
        // bCreateStudyPlan stays null.
        if (grade.getGradeValue() >= MIN_GRADE_TO_OFFER_CREATE_STUDY_PLAN
            && test.getTestPlanTestId() < 1) { // If this test is not connected to a plan
            bCreateStudyPlan = (Button) findViewById(R.id.ButtonImrpoveGrade);
            bCreateStudyPlan.setOnClickListener(this);
            bCreateStudyPlan.setTypeface(AppLib.typefaceBold);
            bCreateStudyPlan.setVisibility(View.VISIBLE);
            // A new TestPlan is used only to check whether a plan already covers these question
            // set codes, which are copied into a fresh list first.
            TestPlan testPlan = new TestPlan();
            List<String> qsCodeList = new ArrayList<>();
            qsCodeList.addAll(test.getQuestionSetCodes());
            // Without the full product, or when a plan already exists, the button stays visible
            // and clickable but its background is tinted with the disabled colour using SRC_ATOP.
            if (!ProdManager.hasFullProduct()
                || testPlan.checkQSAlreadyExists(qsCodeList)) { // No full product, or the Study Plan exists already
                Drawable background = bCreateStudyPlan.getBackground();
                background.setColorFilter(Helper.getColor(AppLib.getContext(), R.color.button_disabled),
                    PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Builds Zoo views.
     */
    private void buildZooViews() {
        // The reward is nuts for the grade, plus one for the first test of the day, plus any bonus
        // offer: a grade worth 2 on the first test of the day with a bonus of 1 gives 4 nuts.
        int nuts4Grade = zooManager.getGradeToNutsCount(grade);
        boolean isFirstTestToday = zooManager.isFirstTestToday();
        int nutCount = nuts4Grade + (isFirstTestToday ? 1 : 0);
        // Bonus Nut offer reward
        nutCount = nutCount + zooManager.consumeBonusNutOffer();

        // Add the collected nuts to the user balance
        zooManager.addCollectedNuts(nutCount);

        collectedNuts = zooManager.getCollectedNuts();
        tNutsCount.setText(String.valueOf(collectedNuts));

        // With nuts earned, the nut drop plays and the message follows the grade and first-test
        // flags; a bonus-only reward therefore shows the no-reward text. With no nuts, only the
        // no-reward message plays.
        if (nutCount > 0) {
            showAnimatedNuts(nutCount);
            showAnimatedNutsRewardMessage(nuts4Grade, isFirstTestToday);
        } else {
            showAnimatedNutsRewardMessage(0, false);
        }

        // The checks run in order of precedence: all animals collected, cannot collect, daily
        // unlock limit, then an unlock offer only if this test earned nuts; each branch returns
        // after showing its panel.
        if (zooManager.areAllAnimalsCollected()) {
            showNoMoreAnimalsToCollect();
            return;
        }

        if (!zooManager.canCollectAnimal()) {
            showNutsInfoKeepCollecting();
            return;
        }

        if (!zooManager.canUnlockToday()) {
            showMaxAnimalsCollectedToday();
            return;
        }

        if (nutCount > 0) {
            if (zooManager.canUnlockAnimalHimself()) {
                showNutsInfoUnlockSelect();
                return;
            }

            showNutsInfoUnlockRandom();
            return;
        }

        // Reached when an animal could be collected but this test earned no nuts.
        showNutsInfoKeepCollecting();
    }

    /**
     * Offers a trip to the zoo list; the click goes through getRateUsDialog with an intent, which
     * starts the zoo list and finishes this screen.
     */
    private void showNutsInfoUnlockSelect() {
        contNutsInfo.setVisibility(View.VISIBLE);
        contNutsInfoLeftPanel.setVisibility(View.VISIBLE);
        tKeepCollectingNuts.setText(R.string.t_zoo_go_to_zoo);
        iButtonZoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestFinishedActivity.this, ZooListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getRateUsDialog(intent);
            }
        });
        iButtonZoo.setVisibility(View.VISIBLE);
    }

    /**
     * Offers an immediate random unlock instead of opening the zoo.
     */
    private void showNutsInfoUnlockRandom() {
        contNutsInfo.setVisibility(View.VISIBLE);
        contNutsInfoLeftPanel.setVisibility(View.VISIBLE);
        tKeepCollectingNuts.setText(R.string.t_zoo_unlock_animal);
        // Collect a random animal and show the reward dialog on click
        iButtonZoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user has enough Nuts, pick a random animal and remove some Nuts!
                EnumAnimals collectedAnimal = zooManager.collectRandomAnimal();

                // Pass the chosen animal to the reward dialog. Show.
                DialogZooAnimalReward zooAnimalReward = new DialogZooAnimalReward();

                Bundle args = new Bundle();
                // The reward dialog receives the animal under the key animal_object.
                args.putSerializable("animal_object", collectedAnimal);
                zooAnimalReward.setArguments(args);
                zooAnimalReward.show(getSupportFragmentManager(), "tag_dialog_zoo_animal_reward");

                // Hide the panel (since user just performed his unlock action)
                contNutsInfo.setVisibility(View.GONE);
            }
        });
        iButtonZoo.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when collecting is possible but today's unlock limit is reached; the zoo button stays
     * hidden.
     */
    private void showMaxAnimalsCollectedToday() {
        contNutsInfo.setVisibility(View.VISIBLE);
        contNutsInfoLeftPanel.setVisibility(View.VISIBLE);
        tKeepCollectingNuts.setText(R.string.t_zoo_daily_unlock_limit_reached_message);
    }

    /**
     * Only this state also shows the right-hand panel of the info container.
     */
    private void showNutsInfoKeepCollecting() {
        contNutsInfo.setVisibility(View.VISIBLE);
        contNutsInfoLeftPanel.setVisibility(View.VISIBLE);
        contNutsInfoRightPanel.setVisibility(View.VISIBLE);
        tKeepCollectingNuts.setText(R.string.t_zoo_keep_collecting);
    }

    private void showNoMoreAnimalsToCollect() {
        contNutsInfo.setVisibility(View.VISIBLE);
        contNutsInfoLeftPanel.setVisibility(View.VISIBLE);
        // The all-collected message differs for users with the full product.
        if (ProdManager.hasFullProduct()) {
            tKeepCollectingNuts.setText(R.string.t_zoo_all_animals_collected_premium);
        } else {
            tKeepCollectingNuts.setText(R.string.t_zoo_all_animals_collected);
        }
    }

    /**
     * At most three nut views exist, so counts above 3 still show three. Timing: nut 1 is posted
     * at 300 ms with order 0 and drops at 300 ms; nut 2 at 300 ms with order 1 drops at 600 ms;
     * nut 3 at 600 ms with order 1 drops at 900 ms.
     */
    private void showAnimatedNuts(int nutCount) {
        // Make container visible before animations
        nutContainerWrapper.setVisibility(View.VISIBLE);

        // Staggered animation with delays
        nutContainer.postDelayed(() -> showNutsWithAnimation(iNut1, 0), 300L);

        if (nutCount > 1) {
            nutContainer.postDelayed(() -> showNutsWithAnimation(iNut2, 1), 300L);
        }
        if (nutCount > 2) {
            nutContainer.postDelayed(() -> showNutsWithAnimation(iNut3, 1), 600L);
        }
    }

    /**
     * For the first test of the day the first-test message plays first, and its end listener
     * chains to the grade reward or hides the text; otherwise the grade reward or no-reward
     * message plays directly.
     */
    private void showAnimatedNutsRewardMessage(int nuts4Grade, boolean isFirstTestToday) {
        if (isFirstTestToday) {
            Animation fadeInSlideUpAnimationFirstOfDay = AnimationUtils.loadAnimation(getBaseContext(), R.anim.nuts_reward_msg);
            fadeInSlideUpAnimationFirstOfDay.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (nuts4Grade > 0) {
                        playNutsRewardAnimation(nuts4Grade);
                    } else {
                        hideRewardMsg();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            showRewardTextAnimation(fadeInSlideUpAnimationFirstOfDay, getString(R.string.t_zoo_reward_first_test));
        } else {
            if (nuts4Grade > 0) {
                playNutsRewardAnimation(nuts4Grade);
            } else {
                playNoRewardAnimation();
            }
        }
    }

    /**
     * Each message loads its own copy of the animation because each needs its own end listener.
     */
    private void playNutsRewardAnimation(int nuts4Grade) {
        Animation fadeInSlideUpAnimationNutFromTest = AnimationUtils.loadAnimation(getBaseContext(), R.anim.nuts_reward_msg);
        fadeInSlideUpAnimationNutFromTest.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideRewardMsg();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        showRewardTextAnimation(fadeInSlideUpAnimationNutFromTest, nutsGradeRewardMessage(nuts4Grade));
    }

    private void playNoRewardAnimation() {
        Animation fadeInSlideUpAnimationNoReward = AnimationUtils.loadAnimation(getBaseContext(), R.anim.nuts_reward_msg);
        fadeInSlideUpAnimationNoReward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideRewardMsg();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        showRewardTextAnimation(fadeInSlideUpAnimationNoReward, getString(R.string.t_zoo_no_reward));
    }

    /**
     * Hides the message view and clears its text once the last message in the chain has played.
     */
    private void hideRewardMsg() {
        tNutsRewardMsg.setVisibility(View.GONE);
        tNutsRewardMsg.setText("");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Ignores clicks that come less than 500 ms after the last accepted one, so a double tap
        // cannot start two activities.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500L) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.ButtonRunAgain) {
            // With no test or zero questions, Run Again behaves like Close.
            if (test == null || test.getQuestionCount() < 1) {
                getRateUsDialog(null);
                return;
            }
            // Restarts the test screen with the same Test object and a "class" extra naming this
            // activity.
            Intent intent = new Intent(TestFinishedActivity.this, TestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
            intent.putExtra("class", TestFinishedActivity.class.toString());
            getRateUsDialog(intent);
        } else if (v.getId() == R.id.ButtonClose) {
            getRateUsDialog(null);
        } else if (v.getId() == R.id.ButtonShowTestResult) {
            Intent intent = new Intent(TestFinishedActivity.this, ResultsDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The results screen is given the user test id, not the Test object.
            intent.putExtra(Constants.BUNDLE_TEST_ID, test.getUserTest().getTestId());
            getRateUsDialog(intent);
        } else if (v.getId() == R.id.ButtonImrpoveGrade) {
            // The study plan dialog opens on top of this screen, which stays open.
            openCreateStudyPlanDialog();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back takes the same exit path as Close, so the streak opt-in can still be offered.
        getRateUsDialog(null);
    }

    /**
     * Fills the share text resource with test name, question count as text, formatted duration and
     * grade text, in that argument order.
     */
    private String getFacebookMessageContent() {
        String timeDuration = Helper.getTimeDurationAsString(test.getUserTest().getDuration(), "");
        String res = getString(R.string.t_publish_fb_text);
        String gradeAsText = grade.getTextGrade();
        return String.format(res, test.getName(), String.valueOf(test.getQuestionCount()), timeDuration, gradeAsText);
    }

    /**
     * Starts the next activity if given and finishes; otherwise offers the streak
     * opt-in if appropriate and then finishes. No rating dialog is shown here.
     *
     * @param nextActivityIntent The intent of the next activity.
     */
    private void getRateUsDialog(final Intent nextActivityIntent) {

        // With an intent, the next screen starts and this one finishes at once, and the streak
        // opt-in is not offered.
        if (nextActivityIntent != null) {
            startActivityWithAnim(nextActivityIntent);
            finish();
        } else {
            // Show streak opt-in dialog if appropriate, otherwise finish
            if (StreakOptInFlow.shouldOffer()) {
                // Kept in a field so permission results and onResume can be forwarded to the
                // running flow.
                streakOptInFlow = new StreakOptInFlow(this);
                streakOptInFlow.start(true, StreakOptInFlow.RewardType.MILESTONE, () -> {
                    // The completion callback finishes only if the activity is not already
                    // finishing or destroyed, since the flow may end after the user left.
                    if (!isFinishing() && !isDestroyed()) {
                        finishWithAnim();
                    }
                });
            } else {
                finishWithAnim();
            }
        }
    }

    /**
     * Builds one request per stored answer of this user test, each with the same app id, current
     * language, category id and category type, and posts them all in one call; an empty answer
     * list is still posted.
     */
    private void postResultsAggr() {
        UserTestQuestionDAO userTestQuestionDAO = new UserTestQuestionDAO();
        List<UserTestQuestion> userTestQuestions = userTestQuestionDAO.loadAll(test.getUserTest().getTestId());
        List<TestResultAggrRequest> resultAggrList = new ArrayList<>();
        int appId = AppLib.APP_ID.value();
        String langCode = LangManager.getInstance().getCurrentLanguage();

        int catId = test.getCategoryId();
        int catType = test.getCategoryIdType();

        for (UserTestQuestion question : userTestQuestions) {
            TestResultAggrRequest testResultAggr = new TestResultAggrRequest(
                appId,
                question.getQuestionId(),
                langCode,
                question.getQuestionSetCode(),
                catId,
                catType,
                question.isCorrect()
            );
            resultAggrList.add(testResultAggr);
        }
        TestsRestClient testsClient = new TestsRestClient(TestFinishedActivity.this);
        // The response listener does nothing, so a failed post is neither retried nor shown to the
        // user.
        testsClient.setOnResponseRetrievedListener(new AbstractRestClientOKHttp.OnResponseRetrievedListener() {
            @Override
            public void onResponse(boolean retrieved, String errorMessage, Response response) {
                // The response is ignored
            }
        });
        testsClient.postTestResultAggr(resultAggrList);

    }

    /**
     * Open the Create Study Plan dialog when {@code bCreateStudyPlan} button is clicked.
     */
    private void openCreateStudyPlanDialog() {
        // Attach arguments to the dialog
        Bundle args = new Bundle();
        // Question set codes are copied into an ArrayList, which is Serializable, before being put
        // into the arguments.
        args.putSerializable(Constants.BUNDLE_OBJ_QUESTION_SET, new ArrayList<>(test.getQuestionSetCodes()));
        args.putString(Constants.BUNDLE_TEST_NAME, test.getName());
        args.putInt(Constants.BUNDLE_GRADE, grade.getGradeValue());

        DialogCreateStudyPlan dialog = new DialogCreateStudyPlan();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_create_study_plan");
        // The listener is set after show(); buy premium dismisses the dialog and opens the upsell
        // with an empty source and false.
        dialog.setOnUserActionListener(new DialogCreateStudyPlan.OnUserActionListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onBuyPremiumClick() {
                dialog.dismiss();
                showUpSell("", false);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFragmentMessage(String tag, Object content) {
        // Hides the study plan button when the dialog reports, with a Boolean true, that a plan
        // was created.
        if (tag.equals("tag_fragment_message_plan_created")) {
            boolean created = (Boolean) content;
            if (created) {
                bCreateStudyPlan.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text is set before the animation starts, and the view is made visible so the animated text
     * can be seen.
     */
    private void showRewardTextAnimation(Animation animation, String textMsg) {
        tNutsRewardMsg.setText(textMsg);
        tNutsRewardMsg.startAnimation(animation);
        tNutsRewardMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Builds "+ " plus the plural nut string for the count, e.g. 2 gives "+ " followed by the
     * plural form for 2, and inserts it into the grade reward text.
     */
    private String nutsGradeRewardMessage(int nuts) {
        String prefix = "+ ";
        String convertNutCountToPluralStr = getBaseContext().getResources().getQuantityString(R.plurals.t_nuts_count, nuts, nuts);
        return String.format(getString(R.string.t_zoo_reward_grade), prefix + convertNutCountToPluralStr);
    }

    /**
     * Begins the drop and bounce animation for nuts
     *
     * @param view  will be the nut being animated
     * @param orderN will determine the order of dropping
     */
    private void showNutsWithAnimation(ImageView view, int orderN) {
        // The start state matches the animators' start values, so the nut is invisible and off
        // position until its animation begins.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setTranslationY(-100f);

        // Delay each subsequent one
        nutContainer.postDelayed(() -> animateNut(view), orderN * 300L);
    }

    // Animate single nut
    private void animateNut(ImageView nut) {
        // Play nut drop sound if app sounds are enabled
        if (PrefManager.getInstance().isAppSoundsEnabled()) {
            // The nut sound plays as each nut's animation starts, only when app sounds are
            // enabled.
            SoundPoolPlayer.getInstance().playSound(EnumSound.NUT_COLLECT, false);
        }

        // Create animators on the given ImageView for a specific property type
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(nut, "scaleX", 0f, 1f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(nut, "scaleY", 0f, 1f);
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(nut, "alpha", 0f, 1f);
        final ObjectAnimator translationY = ObjectAnimator.ofFloat(nut, "translationY", -100f, 0f);
        final ObjectAnimator rotation = ObjectAnimator.ofFloat(nut, "rotation", -180f, 0f);

        // Bouncy interpolator
        scaleX.setInterpolator(new OvershootInterpolator(1.5f));
        scaleY.setInterpolator(new OvershootInterpolator(1.5f));
        translationY.setInterpolator(new BounceInterpolator());

        // Combine animations
        AnimatorSet animSet = new AnimatorSet();
        // All five properties animate together over 800 ms: scale overshoots, the drop bounces,
        // alpha fades in and rotation turns from -180 to 0 degrees.
        animSet.playTogether(scaleX, scaleY, alpha, translationY, rotation);
        animSet.setDuration(800L);
        animSet.start();
    }

    private void streakUpdate() {
        // Only opted-in users get points and a streak update. A new badge schedules the milestone
        // dialog, any other state change shows the result message as a toast, and failures or
        // unchanged state show nothing.
        if (streakManager.hasOptedIn()) {
            streakManager.awardTestPoints();

            // Update streak
            StreakManager.StreakTestResult result = streakManager.completeTest();
            if (result.success && result.isStateChange) {
                if (result.newBadge != null) {
                    showMilestoneDialogDelayed(result.newBadge);
                } else {
                    showStreakNotification(result.message);
                }
            }
        }
    }

    private void showMilestoneDialogDelayed(EnumStreakBadge badge) {
        // The delayed run checks that the activity is still alive, since the user may leave within
        // the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    showMilestoneDialog(badge);
                }
            }
        }, MILESTONE_DIALOG_DELAY_MS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded to the opt-in flow only when one was started from
        // getRateUsDialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward to streak opt-in flow if active
        if (streakOptInFlow != null) {
            streakOptInFlow.onRequestPermissionsResult(requestCode);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Forward to streak opt-in flow if active
        if (streakOptInFlow != null) {
            // Lets an active opt-in flow react when the user returns to this screen.
            streakOptInFlow.onResume();
        }
    }

    private void showMilestoneDialog(EnumStreakBadge badge) {
        // After the milestone dialog closes, the rating panel is offered with the STREAK_MILESTONE
        // trigger if the activity is still alive.
        StreakMilestoneDialogHelper.show(this, badge, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    // Offer rating after streak milestone celebration
                    showRatingPanel(AppRatingManager.RatingTrigger.STREAK_MILESTONE);
                }
            }
        });
    }

    /**
     * Show rating panel for the given trigger.
     * Uses inline panel instead of dialog.
     */
    private void showRatingPanel(AppRatingManager.RatingTrigger trigger) {
        // Creates the panel on the ContRating container if onCreate did not, then leaves the
        // decision to show it to maybeShow.
        if (ratingPanel == null) {
            ratingPanel = new RatingPanelController(this, findViewById(R.id.ContRating));
        }
        ratingPanel.maybeShow(trigger);
    }

    private void showStreakNotification(String message) {
        // Shows the streak result message as a short toast through ToastHandler.
        ToastHandler.showToast(this, message, Toast.LENGTH_SHORT);
    }

}
