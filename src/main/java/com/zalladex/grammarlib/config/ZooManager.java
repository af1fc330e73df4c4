/*
 * Runs the zoo reward loop on top of PrefManager: grades earn nuts, and once enough nuts are saved
 * an animal can be collected, which spends the nuts, records the animal and counts one unlock for
 * the day. All counters and dates are read from and written to PrefManager rather than kept in
 * this singleton. Days are compared as yyyyMMdd strings in the device time zone, so daily counts
 * reset when that string changes. Callers are expected to check canCollectAnimal and
 * canUnlockToday before collectAnimal or collectRandomAnimal, which do not check them.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.config.enums.EnumAnimals;
import com.zalladex.grammarlib.config.grade.Grade;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ZooManager {
    public static final int ZOO_CAN_UNLOCK_ANIMAL_HIMSELF_TRESHOLD = 1;
    public static final int MAXIMUM_ANIMAL_UNLOCKS_PER_DAY = 100;
    public static final int ZOO_NUTS_TRESHHOLD = 6;
    public static final int NUTS_PER_GAME_LEVEL = 3;

    PrefManager prefManager = PrefManager.getInstance();

    public static ZooManager getInstance() {
        if (instance == null) {
            instance = new ZooManager();
        }
        return instance;
    }

    private static ZooManager instance;

    public List<EnumAnimals> getCollectedAnimals() {
        return prefManager.getCollectedAnimals();
    }

    public List<EnumAnimals> getAllAnimals(boolean isFullAccess) {
        List<EnumAnimals> animals = new ArrayList<>();
        for (EnumAnimals animal : EnumAnimals.values()) {
            // Premium animals are kept only with full access; with isFullAccess false only
            // non-premium values remain, in enum order.
            if (isFullAccess || !animal.isPremium) {
                animals.add(animal);
            }
        }
        return animals;
    }

    public boolean isZooEnabled() {
        // Enable the zoo by default when the preference was never set
        if (!prefManager.getReader().contains(PrefManager.KEY_ZOO_ENABLED)) {
            // Persisting true stores the default, so later calls take the stored-value branch.
            prefManager.setZooEnabled(true);
            return true;
        }
        return prefManager.isZooEnabled();
    }

    public void addCollectedAnimal(EnumAnimals animal) {
        prefManager.addCollectedAnimal(animal);
    }

    public void addCollectedNuts(int count) {
        if (count <= 0) return;
        PrefManager.getInstance().addZooNutsCollected(count);
    }

    public int getGradeToNutsCount(Grade gradeStatus) {
        // A numeric type above 1 earns nothing; type 0 gives 2 nuts and type 1 gives 1.
        if (gradeStatus == null || gradeStatus.getNumericType() > 1) return 0;
        int nuts = 2 - gradeStatus.getNumericType();
        return nuts;
    }

    public boolean canCollectAnimal() {
        int nutsCollected = getCollectedNuts();
        return nutsCollected >= ZOO_NUTS_TRESHHOLD;
    }

    private void consumeNuts() {
        // Adds a negative count, so a balance of 8 drops to 2 and the remainder carries over.
        prefManager.addZooNutsCollected(-ZOO_NUTS_TRESHHOLD);
    }

    public EnumAnimals collectAnimal(EnumAnimals animalUnlockHimself) {
        // Nuts are spent before the animal is recorded and the daily unlock counted; no balance or
        // limit check happens here.
        consumeNuts();

        addCollectedAnimal(animalUnlockHimself);

        addUnlockToday();

        return animalUnlockHimself;
    }

    public EnumAnimals collectRandomAnimal() {
        List<EnumAnimals> notCollectedAnimals = getAnimalsToCollect();

        // Picks a uniform index in [0, size); when nothing is left to collect the list is empty
        // and get throws, so areAllAnimalsCollected should be checked first.
        EnumAnimals animal = notCollectedAnimals.get((int) (Math.random() * notCollectedAnimals.size()));

        return collectAnimal(animal);
    }

    public List<EnumAnimals> getAnimalsToCollect() {
        List<EnumAnimals> notCollectedAnimals = getAllAnimals(ProdManager.hasFullProduct());
        // Collected animals missing from the available list, such as premium ones without full
        // access, have no effect on the result.
        notCollectedAnimals.removeAll(getCollectedAnimals());
        return notCollectedAnimals;
    }

    public boolean areAllAnimalsCollected() {
        List<EnumAnimals> notCollectedAnimals = getAnimalsToCollect();
        return notCollectedAnimals.isEmpty();
    }

    public int getCollectedNuts() {
        return PrefManager.getInstance().getZooNutsCollected();
    }

    public boolean isFirstTestToday() {
        String lastTestDate = prefManager.getLastTestDate();
        String today = getToday();
        // The first call on a new day stores today, so a second call the same day returns false.
        boolean firstTestToday = lastTestDate == null || !today.equals(lastTestDate);
        if (firstTestToday) {
            prefManager.setLastTestDate(today);
        }
        return firstTestToday;
    }

    public boolean canUnlockAnimalHimself() {
        if (!canCollectAnimal()) {
            return false;
        }
        // Counts the animal about to be unlocked; with a threshold of 1 every count divides
        // evenly, so the result matches canCollectAnimal.
        int unlocked = getCollectedAnimals().size() + 1;
        return unlocked % ZOO_CAN_UNLOCK_ANIMAL_HIMSELF_TRESHOLD == 0;
    }

    public boolean canUnlockToday() {
        String animalLastUnlockDate = prefManager.getAnimalLastUnlockDate();
        int animalUnlocksToday = prefManager.getAnimalUnlocksToday();
        String today = getToday();

        // On a new day the stored counter is reset to 0 and the date rewritten before the limit is
        // compared.
        if (animalLastUnlockDate == null || !animalLastUnlockDate.equals(today)) {
            animalUnlocksToday = 0;
            prefManager.setAnimalUnlocksToday(animalUnlocksToday);
            prefManager.setAnimalLastUnlockDate(today);
        }
        return animalUnlocksToday < MAXIMUM_ANIMAL_UNLOCKS_PER_DAY;
    }

    public void addUnlockToday() {
        String today = getToday();
        String animalLastUnlockDate = prefManager.getAnimalLastUnlockDate();
        int animalUnlocksToday = prefManager.getAnimalUnlocksToday();

        if (animalLastUnlockDate == null || !animalLastUnlockDate.equals(today)) {
            animalUnlocksToday = 0;
        }
        // At the cap neither the counter nor the date changes.
        if (animalUnlocksToday < MAXIMUM_ANIMAL_UNLOCKS_PER_DAY) {
            animalUnlocksToday++;
            prefManager.setAnimalUnlocksToday(animalUnlocksToday);
            prefManager.setAnimalLastUnlockDate(today);
        }
    }

    private String getToday() {
        // The US locale keeps the digits ASCII, so string equality compares days reliably.
        SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        currentDateFormat.setTimeZone(TimeZone.getDefault());
        return currentDateFormat.format(new Date());
    }

    // Remembers that a bonus nut was offered today; consumeBonusNutOffer grants it once on the same day.
    public void setBonusNutOfferedToday() {
        prefManager.setZooBonusNutOfferDate(getToday());
    }

    public int consumeBonusNutOffer() {
        // Returns 1 only when the stored date is today and clears it, so a second call returns 0;
        // an offer from an earlier day returns 0 and stays stored.
        String date = prefManager.getZooBonusNutOfferDate();
        if (date != null && date.equals(getToday())) {
            prefManager.setZooBonusNutOfferDate(null);
            return 1;
        }
        return 0;
    }
}
