/*
 * Defines the collectible dinosaur animals, each carrying its picture, animation file, name, five
 * facts, premium flag and two sound setups as public final resource ids and settings. The
 * constructor stores its 19 arguments in declaration order, and the overridden AnimalInfo getters
 * return them unchanged, so an animal's settings are read by matching each argument position to
 * the field list. fromIndex turns a stored index back into a constant. Animation naming is fixed
 * for every animal: one state machine name and two artboards chosen by animation index.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

import java.io.Serializable;

public enum EnumDynos implements Serializable, AnimalInfo {


    /**
     * Argument order is index, image, shadow image, animation, name, facts 1 to 5, premium, sound,
     * sound delay, sound loop, sound duration, initial sound, initial delay, initial loop and
     * initial duration. Each constant here passes the same drawable for image and shadow.
     */
    DIMETRODON(0,
            R.drawable.streak_dimetrodon,
            R.drawable.streak_dimetrodon ,
            R.raw.dimetrodon,
            R.string.name_dimetrodon,
            R.string.fact_dimetrodon_1,
            R.string.fact_dimetrodon_2,
            R.string.fact_dimetrodon_3,
            R.string.fact_dimetrodon_4,
            R.string.fact_dimetrodon_5,
            false,
            EnumSound.KOMODO_DRAGON_ROAR,
            0,
            false, 2900,
            EnumSound.GIRAFFE_WIND,
            0,
            true, 0
    ),

    COMPSOGNATHUS(1,
            R.drawable.streak_compsognathus,
            R.drawable.streak_compsognathus,
            R.raw.compsognathus,
            R.string.name_compsognathus,
            R.string.fact_compsognathus_1,
            R.string.fact_compsognathus_2,
            R.string.fact_compsognathus_3,
            R.string.fact_compsognathus_4,
            R.string.fact_compsognathus_5,
            false,
            EnumSound.COMPOUNDSOGNATHUS_SCREAM,
            0,
            false, 1560,
            EnumSound.FOX_FOREST,
            0,
            true, 0

    ),

    VELOCIRAPTOR(2,
            R.drawable.streak_velociraptor ,
            R.drawable.streak_velociraptor ,
            R.raw.velociraptor,
            R.string.name_velociraptor,
            R.string.fact_velociraptor_1,
            R.string.fact_velociraptor_2,
            R.string.fact_velociraptor_3,
            R.string.fact_velociraptor_4,
            R.string.fact_velociraptor_5,
            false,
            EnumSound.VELOCIRAPTOR_SCREAM,
            0,
            false, 1570,
            EnumSound.BEAR_SPRING,
            0,
            true, 0

    ),

    /**
     * Traced through the constructor: the sound is TRICERATOPS_SCREAM with delay 0, no loop and
     * duration 1830, and the initial sound is TRICERATOPS_BREATHING with delay 200, looping and
     * duration 0. It is the only animal with a nonzero initial delay.
     */
    TRICERATOPS(3,
            R.drawable.streak_triceraptops ,
            R.drawable.streak_triceraptops ,
            R.raw.triceraptops,
            R.string.name_triceratops,
            R.string.fact_triceratops_1,
            R.string.fact_triceratops_2,
            R.string.fact_triceratops_3,
            R.string.fact_triceratops_4,
            R.string.fact_triceratops_5,
            false,
            EnumSound.TRICERATOPS_SCREAM,
            0,
            false, 1830,
            EnumSound.TRICERATOPS_BREATHING,
            200,
            true,
            0
    ),

    PTERODAKTYL(4,
            R.drawable.streak_pterodactylus ,
            R.drawable.streak_pterodactylus ,
            R.raw.pterodactylus,
            R.string.name_pterodactyl,
            R.string.fact_pterodactyl_1,
            R.string.fact_pterodactyl_2,
            R.string.fact_pterodactyl_3,
            R.string.fact_pterodactyl_4,
            R.string.fact_pterodactyl_5,
            false,
            EnumSound.PTERODACTYLUS_SCREAM,
            0,
            false, 2760,
            EnumSound.WINGS_FLAPPING,
            0,
            true,
            0

    ),

    STEGOSAURUS(5,
            R.drawable.streak_stegosaurus ,
            R.drawable.streak_stegosaurus ,
            R.raw.stegosaurus,
            R.string.name_stegosaurus,
            R.string.fact_stegosaurus_1,
            R.string.fact_stegosaurus_2,
            R.string.fact_stegosaurus_3,
            R.string.fact_stegosaurus_4,
            R.string.fact_stegosaurus_5,
            false,
            EnumSound.STEGOSAURUS_ROCK_CRASH,
            0,
            false, 4560,
            EnumSound.STEGOSAURUS_WALKING,
            0,
            true,
            0
    ),

    /**
     * Passes null for sound, with duration 0, so code using getSound() must handle a null sound
     * for this animal; only its initial sound is set.
     */
    MOSASAURUS(6,
            R.drawable.streak_mosasaurus ,
            R.drawable.streak_mosasaurus ,
            R.raw.mosasaurus,
            R.string.name_mosasaurus,
            R.string.fact_mosasaurus_1,
            R.string.fact_mosasaurus_2,
            R.string.fact_mosasaurus_3,
            R.string.fact_mosasaurus_4,
            R.string.fact_mosasaurus_5,
            false,
            null,
            0,
            false, 0,
            EnumSound.MOSASAURUS_UNDERWATER,
            0,
            true,
            0
    ),

    /**
     * The only animal whose initial sound does not loop, and the only one with a nonzero main
     * sound delay (400).
     */
    BRONTOSAURUS(7,
            R.drawable.streak_brontosaurus ,
            R.drawable.streak_brontosaurus ,
            R.raw.brontosaurus,
            R.string.name_brontosaurus,
            R.string.fact_brontosaurus_1,
            R.string.fact_brontosaurus_2,
            R.string.fact_brontosaurus_3,
            R.string.fact_brontosaurus_4,
            R.string.fact_brontosaurus_5,
            false,
            EnumSound.PALM_EATING,
            400,
            false, 1300,
            EnumSound.BRONTOSAURUS_SCREAM,
            0,
            false, 0
    ),

    TYRANNOSAURUS(8,
            R.drawable.streak_trex      ,
            R.drawable.streak_trex      ,
            R.raw.trex,
            R.string.name_tyrannosaurus,
            R.string.fact_tyrannosaurus_1,
            R.string.fact_tyrannosaurus_2,
            R.string.fact_tyrannosaurus_3,
            R.string.fact_tyrannosaurus_4,
            R.string.fact_tyrannosaurus_5,
            false,
            EnumSound.TREX_JAWS,
            0,
            false, 3700,
            EnumSound.TREX_ROAR,
            0,
            true,
            0
    )
    ;

    /**
     * Index values match declaration order, 0 through 8, and are what fromIndex searches.
     */
    public final int index;
    public final int imageResId;
    public final int imageResShadowId;
    public final int animResId;
    public final int nameResId;
    public final int factResId1;
    public final int factResId2;
    public final int factResId3;
    public final int factResId4;
    public final int factResId5;
    /**
     * False for every animal defined here.
     */
    public final boolean isPremium;
    /**
     * The sound and soundInitial groups each hold a sound, a delay, a loop flag and a duration.
     * The numbers are passed to callers as given, with no unit conversion here.
     */
    public final EnumSound sound;
    public final int soundDelay;
    public final boolean soundLoop;
    public final int soundDuration;
    public final EnumSound soundInitial;
    public final int soundInitialDelay;
    public final boolean soundInitialLoop;
    /**
     * Zero for every animal defined here, while soundDuration varies per animal.
     */
    public final int soundInitialDuration;

    /**
     * Stores each argument unchanged and makes no checks, so a null EnumSound or a 0 resource id
     * is kept as given.
     */
    private EnumDynos(int index, int imageResId, int imageResShadowId, int animResId, int nameResId, int factResId1, int factResId2, int factResId3, int factResId4, int factResId5, boolean isPremium, EnumSound sound, int soundDelay, boolean soundLoop, int soundDuration, EnumSound soundInitial, int soundInitialDelay, boolean soundInitialLoop, int soundInitialDuration) {
        this.index = index;
        this.imageResId = imageResId;
        this.imageResShadowId = imageResShadowId;
        this.animResId = animResId;
        this.nameResId = nameResId;
        this.factResId1 = factResId1;
        this.factResId2 = factResId2;
        this.factResId3 = factResId3;
        this.factResId4 = factResId4;
        this.factResId5 = factResId5;
        this.isPremium = isPremium;
        this.sound = sound;
        this.soundDelay = soundDelay;
        this.soundLoop = soundLoop;
        this.soundDuration = soundDuration;
        this.soundInitial = soundInitial;
        this.soundInitialDelay = soundInitialDelay;
        this.soundInitialLoop = soundInitialLoop;
        this.soundInitialDuration = soundInitialDuration;
    }

// Getteres ...

    public static EnumDynos fromIndex(int index) {
        // Does a linear scan over the nine constants by stored index and returns null for any
        // index outside 0 to 8, so callers must check before use.
        for (EnumDynos d : EnumDynos.values()) {
            if (d.index == index) {
                return d;
            }
        }
        return null;
    }

    /**
     * The AnimalInfo getters from here on each return the matching final field without change.
     */
    @Override
    public int getImageResId() {
        return imageResId;
    }

    @Override
    public int getAnimResId() {
        return animResId;
    }

    @Override
    public int getNameResId() {
        return nameResId;
    }

    @Override
    public int getFactResId1() {
        return factResId1;
    }

    @Override
    public int getFactResId2() {
        return factResId2;
    }

    @Override
    public int getFactResId3() {
        return factResId3;
    }

    @Override
    public int getFactResId4() {
        return factResId4;
    }

    @Override
    public int getFactResId5() {
        return factResId5;
    }

    @Override
    public EnumSound getSound() {
        return sound;
    }

    @Override
    public boolean isSoundLoop() {
        return soundLoop;
    }

    @Override
    public int getSoundDelay() {
        return soundDelay;
    }

    @Override
    public int getSoundDuration() {
        return soundDuration;
    }

    @Override
    public EnumSound getSoundInitial() {
        return soundInitial;
    }

    @Override
    public int getSoundInitialDelay() {
        return soundInitialDelay;
    }

    @Override
    public boolean isSoundInitialLoop() {
        return soundInitialLoop;
    }

    @Override
    public int getSoundInitialDuration() {
        return soundInitialDuration;
    }

    /**
     * Returns the same state machine name for every animal, independent of the constant.
     */
    @Override
    public String getRiveStateMachineName() {
        return "State Machine";
    }

    @Override
    public String getArtboardName(int animationIndex) {
        // Selects the artboard by animation index: 0 gives "Excavation", 1 gives "dino", and any
        // other value, such as 2 or -1, gives null, which callers must handle.
        return animationIndex == 0 ? "Excavation" : animationIndex == 1 ? "dino" : null;
    }

    /**
     * Returns true for every animal, whatever the animation index.
     */
    @Override
    public boolean getRiveAutoBind(int animationIndex) {
        return true;
    }
}
