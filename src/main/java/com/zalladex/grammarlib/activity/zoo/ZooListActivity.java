/*
 * Shows the zoo screen: a gate image, a six-nut meter with a count, an unlock button, and a grid
 * of animal images that appear coloured, shadowed or caged depending on collection and premium
 * state. onCreate loads the animal lists and nut count from ZooManager, then buildView wires the
 * views, fills the grid through buildAnimalsList and loadNextAnimalImage, and defers sizing to
 * matchNutMeterHeight until the gate has a height. Taps on the gate, the unlock button or an
 * animal open dialogs. A confirmed unlock records the animal in ZooManager, then
 * reloadAfterAnimaCollected refreshes the meter and that animal's image, and dismissing the reward
 * dialog may show the rating panel. iAnimals and iAnimalsLock are indexed like allAnimalsList, and
 * the refresh relies on that.
 */
package com.zalladex.grammarlib.activity.zoo;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.common.RatingPanelController;
import com.zalladex.grammarlib.activity.dialog.DialogOk;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo2;
import com.zalladex.grammarlib.config.AppRatingManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.config.enums.EnumAnimals;

import java.util.List;

public class ZooListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Every animal in display order; its indices are the indices of iAnimals and iAnimalsLock,
     * while collectedAnimalsList is re-read from ZooManager after each unlock.
     */
    protected List<EnumAnimals> allAnimalsList;
    protected List<EnumAnimals> collectedAnimalsList;

    private ImageView zooGate;
    private ImageView zooNutMeter;
    private LinearLayout nutOverlay;

    private TextView tNutsCount;
    private ListView listView;

    /**
     * One slot per animal, sized in onCreate from allAnimalsList and filled by loadNextAnimalImage
     * at the same index the animal has in that list.
     */
    private ImageView[] iAnimals;
    private ImageView[] iAnimalsLock;
    private ImageView iAnimalUnlock;

    /**
     * Cursor into allAnimalsList shared by buildAnimalsList and loadNextAnimalImage; reset to 0
     * before each build and advanced once per placed animal.
     */
    private int imageIndex = 0;

    /**
     * Cached nut total read by setNutImage; it must be refreshed before updateNutsMetter runs.
     */
    private int collectedNuts = 0;

    ZooManager zooManager = ZooManager.getInstance();
    /**
     * Read once when the activity object is created and used for the cages in the grid, while
     * onClick asks ProdManager again.
     */
    boolean hasPremium = ProdManager.hasFullProduct();

    /**
     * Created on first use in showRatingPanel and reused afterwards.
     */
    private RatingPanelController ratingPanel;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // для корректной установки размеров после поворота экрана
        zooGate.post(() -> matchNutMeterHeight());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_zoo_list);
        getIntent().getExtras();
        // up button
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // The arrays below are sized from this list, so it must be non-null here; buildView only
        // guards the grid against an empty list.
        allAnimalsList = zooManager.getAllAnimals(true);
        collectedAnimalsList = zooManager.getCollectedAnimals();

        collectedNuts = zooManager.getCollectedNuts();

        iAnimals = new ImageView[allAnimalsList.size()];
        iAnimalsLock = new ImageView[allAnimalsList.size()];

        buildView();
    }

    private void buildView() {
        // zoo gate
        zooGate = (ImageView) findViewById(R.id.ZooGate);
        zooGate.setOnClickListener(this);

        zooNutMeter = (ImageView) findViewById(R.id.ZooNutMeter);

        nutOverlay = (LinearLayout) findViewById(R.id.NutMeterOverlay);

        // Nuts metter size
        zooGate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                zooGate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = zooGate.getHeight();
                if(height > 0) {
                    matchNutMeterHeight();
                }
            }});

        // Nuts metter count
        tNutsCount = (TextView) findViewById(R.id.TextViewNutsCount);
        tNutsCount.setTypeface(AppLib.typefaceCondensedBlack);
        tNutsCount.setText(String.valueOf(collectedNuts));

        // zoo unlock button
        iAnimalUnlock = (ImageView) findViewById(R.id.ZooAnimalUnlock);
        iAnimalUnlock.setOnClickListener(this);
        // Only shown here; reloadAfterAnimaCollected both shows and hides it after each unlock.
        if(zooManager.canCollectAnimal()) {
            iAnimalUnlock.setVisibility(View.VISIBLE);
        }

        FrameLayout topContainer = (FrameLayout) findViewById(R.id.TopAnimalsContainer);
        LinearLayout middleContainer = (LinearLayout) findViewById(R.id.MiddleAnimalsContainer);
        FrameLayout bottomContainer = (FrameLayout) findViewById(R.id.BottomAnimalsContainer);

        // collected
        updateNutsMetter();

        // animals list
        if (allAnimalsList != null && allAnimalsList.size() > 0) {
            // Drops any rows already in the middle container so that only the inflated rows
            // remain.
            middleContainer.removeAllViews();
            buildAnimalsList(middleContainer);
        }
    }

    /**
     * Repaints all six nuts from collectedNuts, so callers update that field first.
     */
    private void updateNutsMetter() {
        setNutImage(R.id.Nut1, 6);
        setNutImage(R.id.Nut2, 5);
        setNutImage(R.id.Nut3, 4);
        setNutImage(R.id.Nut4, 3);
        setNutImage(R.id.Nut5, 2);
        setNutImage(R.id.Nut6, 1);
    }

    /**
     * Places animals in order: two in the fixed top slots, then inflated rows of two, then two
     * fixed bottom slots. For eight animals the top takes 0 and 1, rows take 2-3 and 4-5, then 8
     * <= 6 + 2 breaks the loop and the bottom takes 6 and 7.
     */
    private void buildAnimalsList(LinearLayout rowsContainer) {

        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        View view = findViewById(android.R.id.content);

        imageIndex = 0;

        // add top 2 items (cropped img)
        loadNextAnimalImage(view, R.id.imageAnimalTop1, R.id.imageAnimalTopLock1);
        loadNextAnimalImage(view, R.id.imageAnimalTop2, R.id.imageAnimalTopLock2);

        // add all others
        for(int count = 2; count < allAnimalsList.size(); count += 2) {

            // prepare layout
            LayoutInflater layoutInflater = getLayoutInflater();
            View itemView = layoutInflater.inflate(R.layout.activity_zoo_list_item, rowsContainer, false);

            loadNextAnimalImage(itemView, R.id.imageAnimal1, R.id.imageAnimalLock1);
            loadNextAnimalImage(itemView, R.id.imageAnimal2, R.id.imageAnimalLock2);

            // add view
            rowsContainer.addView(itemView);


            // Checked after the row is added, so the break leaves the last animals, at most two,
            // for the bottom slots instead of another row.
            if(allAnimalsList.size() <= imageIndex + 2) {
                break;
            }
        }

        // add bottom cropped img
        loadNextAnimalImage(view, R.id.imageAnimalBottom1, R.id.imageAnimalBottomLock1);
        loadNextAnimalImage(view, R.id.imageAnimalBottom2, R.id.imageAnimalBottomLock2);
    }

    /**
     * Binds the animal at imageIndex to the image and lock views found under view, then advances
     * imageIndex. When the list is exhausted it returns false and touches nothing, which leaves
     * surplus slots empty.
     */
    private boolean loadNextAnimalImage(View view, int animalViewId, int lockViewId) {
        if(allAnimalsList != null && imageIndex < allAnimalsList.size()) {

            iAnimals[imageIndex] = view.findViewById(animalViewId);
            iAnimalsLock[imageIndex] = view.findViewById(lockViewId);

            // модель животного
            final EnumAnimals animal = allAnimalsList.get(imageIndex);

            // клетка
            final boolean isLocked = !hasPremium && animal.isPremium;
            if(isLocked) {
                iAnimalsLock[imageIndex].setVisibility(View.VISIBLE);
            }

            // животное
            final boolean isCollected = collectedAnimalsList != null && collectedAnimalsList.contains(animal);

            if(isCollected) {
                iAnimalsLock[imageIndex].setVisibility(View.GONE);
                iAnimals[imageIndex].setImageResource(animal.imageResId);
            } else {
                iAnimals[imageIndex].setImageResource(animal.imageResShadowId);
            }

            // обработчик нажатий
            iAnimals[imageIndex].setOnClickListener(v -> {
                // Order of checks: a caged premium animal first, then whether an animal can be
                // collected, then the daily limit, then whether this animal may be picked or only
                // a random one; if nothing can be collected, the zoo info dialog is shown.
                if(!isCollected) {
                    if(isLocked) {
                        openUpgradeToPremiumDialog();
                    } else if (zooManager.canCollectAnimal()) {
                        // можно открыть за орешки
                        if (zooManager.canUnlockToday()) {
                            if (zooManager.canUnlockAnimalHimself()) {
                                openUnlockAnimalDialog(animal);
                            } else {
                                openUnlockAnimalDialogRandom();
                            }
                        } else {
                            openDialogOk(getString(R.string.t_zoo_daily_unlock_limit_reached_message));
                        }
                    } else {
                        openDialogZooInfo();
                    }

                } else {
                    openAnimalDetailDialog(animal);
                }
            });
            imageIndex++;
            return true;
        }
        return false;
    }

    private void setNutImage(int nutId, int requiredNuts) {
        ImageView nut = ((ImageView) findViewById(nutId));
        // A nut is coloured when collectedNuts reaches requiredNuts. Nut1 needs 6, so the column
        // fills from Nut6 upward.
        if(collectedNuts >= requiredNuts) {
            nut.setImageResource(R.drawable.nut);
        }
        else
            nut.setImageResource(R.drawable.nut_grey);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps within 500 ms of the previous one, using mLastClickTime from the base
        // class, so a double tap cannot open two dialogs or collect twice.
        if(SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.ZooGate) {
            // зоо-параметры
            openDialogZooInfo();
        } else if (id == R.id.ZooAnimalUnlock) {
            // поймать одного, если возможно
            if (zooManager.areAllAnimalsCollected()) {
                // The premium state is read fresh here rather than from hasPremium.
                if(ProdManager.hasFullProduct()) {
                    openDialogOk(getString(R.string.t_zoo_all_animals_collected_premium));
                } else {
                    openDialogOk(getString(R.string.t_zoo_all_animals_collected));
                }
            } else if (zooManager.canCollectAnimal()) {
                // можно открыть
                if (zooManager.canUnlockToday()) {
                    // When picking is allowed, the button only tells the user to tap an animal;
                    // otherwise it collects a random animal directly, without a confirmation
                    // dialog. If no animal can be collected yet, the tap does nothing.
                    if (zooManager.canUnlockAnimalHimself()) {
                        openDialogOk(getString(R.string.t_zoo_tap_to_unlock));
                    } else {
                        collectRandomAnimal();
                    }
                } else {
                    openDialogOk(getString(R.string.t_zoo_daily_unlock_limit_reached_message));
                }
            }
        }
    }

    /**
     * Обновляет счетчик орехов и картинку открытого животного,
     * показывает либо убирает кнопку открытия животного
     */
    private void reloadAfterAnimaCollected(EnumAnimals animal) {
        // обновить массив зверушек
        collectedAnimalsList = zooManager.getCollectedAnimals();
        // collectedNuts must be refreshed before updateNutsMetter, which reads it.
        collectedNuts = zooManager.getCollectedNuts();
        updateNutsMetter();
        // обновить счетчик орехов
        tNutsCount.setText(String.valueOf(zooManager.getCollectedNuts()));
        // обновить кнопку подбора зверюшки
        if(zooManager.canCollectAnimal()) {
            iAnimalUnlock.setVisibility(View.VISIBLE);
        } else {
            iAnimalUnlock.setVisibility(View.GONE);
        }
        // обновить картинку зверюшки
        ImageView iAnimal = iAnimals[allAnimalsList.indexOf(animal)];
        iAnimal.setImageResource(animal.imageResId);
        iAnimalsLock[allAnimalsList.indexOf(animal)].setVisibility(View.GONE);
        // обновить обработчик нажатия на зверюшке (на ее детальке)
        iAnimal.setOnClickListener(view -> {openAnimalDetailDialog(animal);});
    }

    /**
     * ZooManager state changes first so the refresh reads the new nuts and collection, then the
     * reward dialog is shown.
     */
    private void collectRandomAnimal() {
        EnumAnimals animal = zooManager.collectRandomAnimal();
        reloadAfterAnimaCollected(animal);
        openAnimalRewardDialog(animal);
    }

    private void openAnimalRewardDialog(EnumAnimals animal) {
        DialogZooAnimalReward dialog = new DialogZooAnimalReward();
        Bundle args = new Bundle();
        args.putSerializable("animal_object", animal);
        dialog.setArguments(args);
        dialog.setOnDismissListener(new DialogZooAnimalReward.OnDismissListener() {
            @Override
            public void onDialogDismissed() {
                // The dialog can be dismissed after the activity has begun finishing, and the
                // rating panel works on its views, so it is skipped then.
                if (!isFinishing() && !isDestroyed()) {
                    showRatingPanel();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "tag_dialog_zoo_animal_reward");
    }

    private void showRatingPanel() {
        // Don't show if less than 2 animals collected
        if (zooManager.getCollectedAnimals().size() < 2) return;

        // Built on first use from the ContRating container and reused by later calls.
        if (ratingPanel == null) {
            ratingPanel = new RatingPanelController(this,
                    findViewById(R.id.ContRating));
        }
        ratingPanel.maybeShow(AppRatingManager.RatingTrigger.ZOO_UNLOCK);
    }

    /**
     * Shows a single message with the dialog's default button; each call creates a new dialog
     * under the same tag.
     */
    private void openDialogOk(String info) {
        Bundle arguments = new Bundle();
        arguments.putString(Constants.BUNDLE_DIALOG_OK_TITLE, info);
        DialogOk dialogOk = new DialogOk();
        dialogOk.setArguments(arguments);
        dialogOk.show(getSupportFragmentManager(), "tag_dialog_ok");
    }

    private void openUpgradeToPremiumDialog() {
        Bundle arguments = new Bundle();
        arguments.putString(Constants.BUNDLE_DIALOG_OK_TITLE
                , getString(R.string.t_animal_premium_message));
        arguments.putString(Constants.BUNDLE_DIALOG_OK_BUTTON_TITLE
                , getString(R.string.b_get_premium));
        DialogOk dialogOk = new DialogOk();
        dialogOk.setArguments(arguments);
        dialogOk.setOnButtonClickListener(new DialogOk.OnButtonClickListener() {
            @Override
            public void onClick(boolean isPositive) {
                // Only the positive button leads to the upsell; any other outcome does nothing.
                if(isPositive) {
                    showUpSell("", true);
                }
            }
        });
        dialogOk.show(getSupportFragmentManager(), "tag_dialog_ok");
    }

    /**
     * Passes the enum under the same "animal_object" key used for the reward dialog.
     */
    private void openAnimalDetailDialog(EnumAnimals animal) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("animal_object", animal);
        DialogZooAnimalDetail dialog = new DialogZooAnimalDetail();
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), "tag_dialog_zoo_animal_info");
    }

    private void openUnlockAnimalDialog(EnumAnimals animal) {
        DialogYesNo2 dialogYesNo = new DialogYesNo2();
        // Nuts are spent only when the user confirms, followed by the same collect, refresh and
        // reward sequence as collectRandomAnimal, but with the chosen animal.
        dialogYesNo.setOnButtonClickListener(isPositive -> {
            if(isPositive) {
                zooManager.collectAnimal(animal);
                reloadAfterAnimaCollected(animal);
                openAnimalRewardDialog(animal);
            }
        });
        Bundle arguments = new Bundle();
        // The still-shadowed image previews the animal being unlocked.
        arguments.putInt("dialog_yes_no_image", animal.imageResShadowId);
        arguments.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, getString(R.string.t_info_use_collected_nuts));
        dialogYesNo.setArguments(arguments);

        dialogYesNo.show(getSupportFragmentManager(), "tag_dialog_yes_no");
    }

    /**
     * Shown from the gate and from taps on uncollected animals when no animal can be collected.
     */
    private void openDialogZooInfo() {
        Bundle args = new Bundle();
        args.putInt(Constants.BUNDLE_DIALOG_INFO_IMAGE, R.drawable.zoo_eda_info);
        args.putString(Constants.BUNDLE_DIALOG_INFO_TITLE, getString(R.string.pref_zoo_enabled_desc));
        args.putString(Constants.BUNDLE_DIALOG_INFO_TEXT1, "★ " + getString(R.string.zoo_nuts_collection_descr));
        DialogZooInfo dialog = new DialogZooInfo();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_dialog_zoo_info");
    }

    private void openUnlockAnimalDialogRandom() {
        DialogYesNo2 dialogYesNo = new DialogYesNo2();
        dialogYesNo.setOnButtonClickListener(isPositive -> {
            if(isPositive) {
                collectRandomAnimal();
            }
        });
        // The format string receives 1 and the current number of collected animals.
        String question = String.format(getString(R.string.t_zoo_choose_or_surprise_message)
                , 1, collectedAnimalsList.size());

        Bundle arguments = new Bundle();
        arguments.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, question);
        dialogYesNo.setArguments(arguments);

        dialogYesNo.show(getSupportFragmentManager(), "tag_dialog_yes_no");
    }

    /**
     * Выравнивает высоту шкалы орехов по высоте зоо-воротец,
     * подгоняет размер кнопки открытия зверушки и орехов
     */
    private void matchNutMeterHeight() {
        // Called only once the gate has a height, from the layout listener or a post after
        // rotation; with a zero height every size below would become 0.
        int h = zooGate.getHeight();

        ViewGroup.LayoutParams nutMeterParams = zooNutMeter.getLayoutParams();
        nutMeterParams.height = h;
        zooNutMeter.setLayoutParams(nutMeterParams);

        ViewGroup.LayoutParams overlayParams = nutOverlay.getLayoutParams();
        overlayParams.height = h;
        nutOverlay.setLayoutParams(overlayParams);

        // кнопка открыть зверушку
        ViewGroup.LayoutParams unlockButtonParams = iAnimalUnlock.getLayoutParams();
        // The unlock button is a square a third of the gate height, for example 100 x 100 px for a
        // 300 px gate.
        unlockButtonParams.width = unlockButtonParams.height = h / 3;
        iAnimalUnlock.setLayoutParams(unlockButtonParams);

        updateNutsScaling(h);
    }

    /**
     * Sizes the six nuts and the counter text from the gate height. For a 600 px portrait gate
     * each nut is 60 px square, Nut1 gets a 150 px top margin and the rest 12 px, the text aims at
     * 30 px (60 px in landscape), and its top margin is 36 px (42 px in landscape).
     */
    private void updateNutsScaling(int zooGateHeight) {
        int[] nutIds = new int[] { R.id.Nut1, R.id.Nut2, R.id.Nut3, R.id.Nut4, R.id.Nut5, R.id.Nut6 };

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Orientation is judged from the display size, not from the Configuration passed to
        // onConfigurationChanged.
        boolean isLandscape = displaymetrics.widthPixels > displaymetrics.heightPixels;

        // --- Size ---
        int nutSize = (int)(zooGateHeight * 0.1f);

        // top margin ratios
        float topMarginCoef = isLandscape ? 0.07f : 0.06f;

        for (int i = 0; i < 6; i++) {
            ImageView nut = findViewById(nutIds[i]);
            if (nut == null) continue;

            // The cast requires each nut's parent to be a LinearLayout; with another parent it
            // throws ClassCastException.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) nut.getLayoutParams();

            // Apply 10% of gate height as nut size
            lp.width = nutSize;
            lp.height = nutSize;

            // Top margin
            if (i == 0) {
                // extra space above the first nut only
                lp.topMargin = (int)(zooGateHeight * 0.25f);
            } else {
                lp.topMargin = (int)(zooGateHeight * 0.02f);
            }

            nut.setLayoutParams(lp);
        }

        // ---  Text Nuts Counter ---
        if (tNutsCount != null) {
            // The cast likewise requires the counter's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tNutsCount.getLayoutParams();

            // getDimension returns pixels, which is why the result is applied with COMPLEX_UNIT_PX
            // below.
            float minSizePx = getResources().getDimension(R.dimen.text_normal);
            float maxSizePx = getResources().getDimension(R.dimen.text_extrabig);
            // Clamps the scaled size so a small gate never takes the text below text_normal and a
            // tall one never takes it above text_extrabig.
            float textSize = Math.max(minSizePx, Math.min(zooGateHeight * (isLandscape ? 0.10f : 0.05f), maxSizePx));
            tNutsCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            lp.topMargin = (int)(zooGateHeight * topMarginCoef);
            tNutsCount.setLayoutParams(lp);
        }
    }
}
