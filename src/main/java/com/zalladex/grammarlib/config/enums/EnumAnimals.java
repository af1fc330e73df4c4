/*
 * Fixed catalogue of 30 zoo animals. Each constant holds its drawables, animation resource, name
 * and five fact strings, a premium flag, and the settings of a main and an initial sound. The
 * AnimalInfo getters return these constructor values, while the shadow drawable and premium flag
 * are reachable only as public fields. Indexes run 0 to 29 in declaration order, and fromIndex
 * turns a stored index back into its constant. The first fifteen constants are free and the last
 * fifteen premium.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

import java.io.Serializable;

/**
 * Enum already implements Serializable; Java serializes an enum constant by its name, so renaming
 * a constant breaks values serialized earlier, while changing its index field does not.
 */
public enum EnumAnimals implements Serializable, AnimalInfo {

	// index image image_shadow anim name fact1 fact2 fact3 fact4 fact5 premium snd delay loop duration init_snd init_delay init_loop init_duration

    ALPACA(0, R.drawable.zoo_alpaca, R.drawable.zoo_alpaca_gr, R.raw.alpaca, R.string.name_alpaca, R.string.fact_alpaca_1, R.string.fact_alpaca_2, R.string.fact_alpaca_3, R.string.fact_alpaca_4, R.string.fact_alpaca_5, false, EnumSound.ALPACA_SCREAM, 0, true, 0, null, 0, true, 0),
    /**
     * Main sound loop flag is true with duration 0 and no initial sound; ALPACA and OSTRICH carry
     * the same loop setting.
     */
    CAMEL(1, R.drawable.zoo_camel, R.drawable.zoo_camel_gr,  R.raw.camel, R.string.name_camel, R.string.fact_camel_1, R.string.fact_camel_2, R.string.fact_camel_3, R.string.fact_camel_4, R.string.fact_camel_5, false, EnumSound.CAMEL_RUN, 0, true, 0, null, 0, false, 0),
    FLAMINGO(2, R.drawable.zoo_flamingo, R.drawable.zoo_flamingo_gr, R.raw.flamingo, R.string.name_flamingo, R.string.fact_flamingo_1, R.string.fact_flamingo_2, R.string.fact_flamingo_3, R.string.fact_flamingo_4, R.string.fact_flamingo_5, false, EnumSound.FLAMINGO_SING, 0, false, 0, null, 0, false, 0),
    HIPPO(3, R.drawable.zoo_hippo, R.drawable.zoo_hippo_gr, R.raw.hippo, R.string.name_hippo, R.string.fact_hippo_1, R.string.fact_hippo_2, R.string.fact_hippo_3, R.string.fact_hippo_4, R.string.fact_hippo_5, false, EnumSound.HIPPO_SPLASH, 0, false, 0, null, 0, false, 0),
    /**
     * One of the few rows with both sounds: getSoundDuration returns 1200 for BEAR_ROAR, and
     * getSoundInitial returns BEAR_SPRING with loop true and delay and duration 0.
     */
    BEAR(4, R.drawable.zoo_bear, R.drawable.zoo_bear_gr, R.raw.bear, R.string.name_bear, R.string.fact_bear_1, R.string.fact_bear_2, R.string.fact_bear_3, R.string.fact_bear_4, R.string.fact_bear_5, false, EnumSound.BEAR_ROAR, 0, false, 1200, EnumSound.BEAR_SPRING, 0, true, 0),
    MONKEY(5, R.drawable.zoo_monkey, R.drawable.zoo_monkey_gr,  R.raw.monkey, R.string.name_monkey, R.string.fact_monkey_1, R.string.fact_monkey_2, R.string.fact_monkey_3, R.string.fact_monkey_4, R.string.fact_monkey_5, false, EnumSound.MONKEY_CHATTER, 0, false, 0, null, 0, false, 0),
    /**
     * Drawable and raw resources here use the pengys and pengy names, while the name and facts use
     * penguin.
     */
    PENGUIN(6, R.drawable.zoo_pengys, R.drawable.zoo_pengys_gr, R.raw.pengy, R.string.name_penguin, R.string.fact_penguin_1, R.string.fact_penguin_2, R.string.fact_penguin_3, R.string.fact_penguin_4, R.string.fact_penguin_5, false, EnumSound.PENGUIN_SQUAWK, 0, false, 0, null, 0, false, 0),
    WOLF(7, R.drawable.zoo_wolf, R.drawable.zoo_wolf_gr,  R.raw.wolf, R.string.name_wolf, R.string.fact_wolf_1, R.string.fact_wolf_2, R.string.fact_wolf_3, R.string.fact_wolf_4, R.string.fact_wolf_5, false, EnumSound.WOLF_HOWL, 0, false, 0, null, 0, false, 0),
    OSTRICH(8, R.drawable.zoo_ostrich, R.drawable.zoo_ostrich_gr,  R.raw.ostrich, R.string.name_ostrich, R.string.fact_ostrich_1, R.string.fact_ostrich_2, R.string.fact_ostrich_3, R.string.fact_ostrich_4, R.string.fact_ostrich_5, false, EnumSound.OSTRICH_RUNNING, 0, true, 0, null, 0, false, 0),
    COCKATOO(9, R.drawable.zoo_cockatoo, R.drawable.zoo_cockatoo_gr,  R.raw.cockatoo, R.string.name_cockatoo, R.string.fact_cockatoo_1, R.string.fact_cockatoo_2, R.string.fact_cockatoo_3, R.string.fact_cockatoo_4, R.string.fact_cockatoo_5, false, EnumSound.COCKATOO_SING, 0, false, 0, null, 0, false, 0),
    MOOSE(10, R.drawable.zoo_moose, R.drawable.zoo_moose_gr, R.raw.moose, R.string.name_moose, R.string.fact_moose_1, R.string.fact_moose_2, R.string.fact_moose_3, R.string.fact_moose_4, R.string.fact_moose_5, false, EnumSound.MOOSE_ROAR, 0, false, 0, null, 0, false, 0),
    KIWI(11, R.drawable.zoo_kiwi, R.drawable.zoo_kiwi_gr, R.raw.kiwi, R.string.name_kiwi, R.string.fact_kiwi_1, R.string.fact_kiwi_2, R.string.fact_kiwi_3, R.string.fact_kiwi_4, R.string.fact_kiwi_5, false, EnumSound.KIWI_SING, 0, false, 0, null, 0, false, 0),
    /**
     * First nonzero main delay: getSoundDelay returns 1000 here, against 0 for every row above.
     */
    SLOTH(12, R.drawable.zoo_sloth, R.drawable.zoo_sloth_gr, R.raw.sloth, R.string.name_sloth, R.string.fact_sloth_1, R.string.fact_sloth_2, R.string.fact_sloth_3, R.string.fact_sloth_4, R.string.fact_sloth_5, false, EnumSound.SLOTH_ROAR, 1000, false, 0, null, 0, false, 0),
    KOMODO_DRAGON(13, R.drawable.zoo_komodo_dragon, R.drawable.zoo_komodo_dragon_gr, R.raw.komodo_dragon, R.string.name_komodo_dragon, R.string.fact_komodo_dragon_1, R.string.fact_komodo_dragon_2, R.string.fact_komodo_dragon_3, R.string.fact_komodo_dragon_4, R.string.fact_komodo_dragon_5, false, EnumSound.KOMODO_DRAGON_ROAR, 0, false, 0, null, 0, false, 0),
    /**
     * Last free animal; its initial SKUNK_SCREAM does not loop, unlike BEAR_SPRING, and its main
     * duration is 1000.
     */
    SKUNK(14, R.drawable.zoo_skunk, R.drawable.zoo_skunk_gr, R.raw.skunk, R.string.name_skunk, R.string.fact_skunk_1, R.string.fact_skunk_2, R.string.fact_skunk_3, R.string.fact_skunk_4, R.string.fact_skunk_5, false, EnumSound.SKUNK_SPRAY, 0, false, 1000, EnumSound.SKUNK_SCREAM, 0, false, 0),

    /**
     * isPremium is true from this row, index 15, through FOX at 29; no free animal follows a
     * premium one.
     */
    CHAMELEON(15, R.drawable.zoo_chameleon, R.drawable.zoo_chameleon_gr, R.raw.chameleon, R.string.name_chameleon, R.string.fact_chameleon_1, R.string.fact_chameleon_2, R.string.fact_chameleon_3, R.string.fact_chameleon_4, R.string.fact_chameleon_5, true, EnumSound.CHAMELEON_SCREAM, 0, false, 0, null, 0, false, 0),
    CROCO(16, R.drawable.zoo_croco, R.drawable.zoo_croco_gr, R.raw.croco, R.string.name_crocodile, R.string.fact_croco_1, R.string.fact_croco_2, R.string.fact_croco_3, R.string.fact_croco_4, R.string.fact_croco_5, true, EnumSound.CROCO_JAW_SNAP, 1000, false, 0, null, 0, false, 0),
    /**
     * Both sounds loop here, and the main sound has the longest duration in the table, 11000, with
     * GIRAFFE_TAIL as the initial sound.
     */
    GIRAFFE(17, R.drawable.zoo_giraffe, R.drawable.zoo_giraffe_gr, R.raw.giraffe, R.string.name_giraffe,  R.string.fact_giraffe_1, R.string.fact_giraffe_2, R.string.fact_giraffe_3, R.string.fact_giraffe_4, R.string.fact_giraffe_5, true, EnumSound.GIRAFFE_WIND, 0, true, 11000, EnumSound.GIRAFFE_TAIL, 0, true, 0),
    LION(18, R.drawable.zoo_lion, R.drawable.zoo_lion_gr, R.raw.lion, R.string.name_lion, R.string.fact_lion_1, R.string.fact_lion_2, R.string.fact_lion_3, R.string.fact_lion_4, R.string.fact_lion_5, true, EnumSound.LION_ROAR, 0, false, 0, null, 0, false, 0),
    PANDA(19, R.drawable.zoo_panda, R.drawable.zoo_panda_gr, R.raw.panda, R.string.name_panda, R.string.fact_panda_1, R.string.fact_panda_2, R.string.fact_panda_3, R.string.fact_panda_4, R.string.fact_panda_5, true, EnumSound.PANDA_BAMBOO_CRACKING, 0, false, 0, null, 0, false, 0),
    /**
     * Main sound is null, so getSound returns null and callers must handle it; getSoundDuration
     * still returns 2000, and only the looping initial KOALA_SNORING is set.
     */
    KOALA(20, R.drawable.zoo_koala, R.drawable.zoo_koala_gr, R.raw.koala, R.string.name_koala, R.string.fact_koala_1, R.string.fact_koala_2, R.string.fact_koala_3, R.string.fact_koala_4, R.string.fact_koala_5, true, null, 0, false, 2000, EnumSound.KOALA_SNORING, 0, true, 0),
    KANGAROO(21, R.drawable.zoo_kangaroo, R.drawable.zoo_kangaroo_gr, R.raw.kangaroo, R.string.name_kangaroo, R.string.fact_kangaroo_1, R.string.fact_kangaroo_2, R.string.fact_kangaroo_3, R.string.fact_kangaroo_4, R.string.fact_kangaroo_5, true, EnumSound.KANGAROO_JUMP, 0, false, 0, null, 0, false, 0),
    WHITE_STORK(22, R.drawable.zoo_white_stork, R.drawable.zoo_white_stork_gr, R.raw.white_stork, R.string.name_white_stork, R.string.fact_white_stork_1, R.string.fact_white_stork_2, R.string.fact_white_stork_3, R.string.fact_white_stork_4, R.string.fact_white_stork_5, true, EnumSound.WHITE_STORK_CROAK, 800, false, 0, null, 0, false, 0),
    BISON(23, R.drawable.zoo_bison, R.drawable.zoo_bison_gr, R.raw.bison, R.string.name_bison, R.string.fact_bison_1, R.string.fact_bison_2, R.string.fact_bison_3, R.string.fact_bison_4, R.string.fact_bison_5, true, EnumSound.BISON_GRUNT, 0, false, 0, null, 0, false, 0),
    /**
     * Largest main delay, 2700; the other nonzero delays are 200, 500, 800, 1000 and 1500.
     */
    ELEPHANT(24, R.drawable.zoo_elephant, R.drawable.zoo_elephant_gr, R.raw.elephant, R.string.name_elephant, R.string.fact_elephant_1, R.string.fact_elephant_2, R.string.fact_elephant_3, R.string.fact_elephant_4, R.string.fact_elephant_5, true, EnumSound.ELEPHANT_TRUMPET, 2700, false, 0, null, 0, false, 0),
    /**
     * The name resource is name_eagle, but the fact resources use the bald_eagle prefix.
     */
    EAGLE(25, R.drawable.zoo_eagle, R.drawable.zoo_eagle_gr, R.raw.eagle, R.string.name_eagle, R.string.fact_bald_eagle_1, R.string.fact_bald_eagle_2, R.string.fact_bald_eagle_3, R.string.fact_bald_eagle_4, R.string.fact_bald_eagle_5, true, EnumSound.EAGLE_SCREECH, 500, false, 0, null, 0, false, 0),
    WOMBAT(26, R.drawable.zoo_wombat, R.drawable.zoo_wombat_gr, R.raw.wombat, R.string.name_wombat, R.string.fact_wombat_1, R.string.fact_wombat_2, R.string.fact_wombat_3, R.string.fact_wombat_4, R.string.fact_wombat_5, true, EnumSound.WOMBAT_GRUNT, 0, false, 0, null, 0, false, 0),
    FLYING_FOX(27, R.drawable.zoo_flying_fox, R.drawable.zoo_flying_fox_gr, R.raw.flying_fox, R.string.name_flying_fox, R.string.fact_flying_fox_1, R.string.fact_flying_fox_2, R.string.fact_flying_fox_3, R.string.fact_flying_fox_4, R.string.fact_flying_fox_5, true, EnumSound.FLYING_FOX_SCREAM, 200, false, 0, null, 0, false, 0),
    /**
     * Constant OWL takes every resource from the eagle_owl names.
     */
    OWL(28, R.drawable.zoo_eagle_owl, R.drawable.zoo_eagle_owl_gr, R.raw.eagle_owl, R.string.name_eagle_owl, R.string.fact_eagle_owl_1, R.string.fact_eagle_owl_2, R.string.fact_eagle_owl_3, R.string.fact_eagle_owl_4, R.string.fact_eagle_owl_5, true, EnumSound.EAGLE_OWL_HOOT, 1500, false, 0, null, 0, false, 0),
    /**
     * Second row with a null main sound, leaving only the looping FOX_FOREST; as the last constant
     * it is followed by the semicolon that ends the list.
     */
    FOX(29, R.drawable.zoo_fox, R.drawable.zoo_fox_gr, R.raw.fox, R.string.name_fox, R.string.fact_fox_1, R.string.fact_fox_2, R.string.fact_fox_3, R.string.fact_fox_4, R.string.fact_fox_5, true, null, 0, false, 0, EnumSound.FOX_FOREST, 0, true, 0)
    ;

    /**
     * Unique per constant and equal to declaration order here. fromIndex reads this field, not
     * ordinal(), so reordering constants keeps stored indexes valid; a duplicate would make
     * fromIndex return the earlier constant.
     */
    public final int index;
    /**
     * Shadow drawable, the _gr variant of the image; AnimalInfo has no getter for it, so callers
     * read this field directly.
     */
    public final int imageResShadowId;
    public final int imageResId;
    public final int animResId;
    public final int nameResId;
    public final int factResId1, factResId2, factResId3, factResId4, factResId5;
    /**
     * Also absent from AnimalInfo; true only for indexes 15 to 29.
     */
    public final boolean isPremium;

    /**
     * Null for KOALA and FOX; soundInitial is null for every row except BEAR, SKUNK, GIRAFFE,
     * KOALA and FOX.
     */
    public final EnumSound sound;
    public final int soundDelay;
    public final boolean soundLoop;
    public final int soundDuration;
    public final EnumSound soundInitial;
    public final int soundInitialDelay;
    public final boolean soundInitialLoop;
    public final int soundInitialDuration;

    /**
     * Arguments arrive image first and shadow second, the reverse of the field declarations; both
     * are ints, so swapping them in a row compiles and silently swaps the drawables. The
     * parameters loop, duration, initDelay, initLoop and initDuration fill the sound-prefixed
     * fields of the same meaning.
     */
    private EnumAnimals(int index, int imageResId, int imageResIdShadow, int animResId, int nameResId, int factResId1, int factResId2, int factResId3, int factResId4, int factResId5, boolean isPremium, EnumSound sound, int soundDelay, boolean loop, int duration, EnumSound soundInitial, int initDelay, boolean initLoop, int initDuration) {
        this.index = index;
        this.imageResId = imageResId;
        this.imageResShadowId = imageResIdShadow;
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
        this.soundLoop = loop;
        this.soundDuration = duration;
        this.soundInitial = soundInitial;
        this.soundInitialDelay = initDelay;
        this.soundInitialLoop = initLoop;
        this.soundInitialDuration = initDuration;
    }

    @Override
    public int getImageResId() {
        return imageResId;
    }

    @Override
    public String getRiveStateMachineName() {
        // Every animal answers with the same state machine name, whatever its own animation
        // resource.
        return "State Machine";
    }

    @Override
    public String getArtboardName(int index) {
        // Returns null for any index on every constant, so no animal supplies an artboard name.
        return null;
    }

    @Override
    public boolean getRiveAutoBind(int index) {
        // False for every index on every constant.
        return false;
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
     * Linear scan over values(), which returns a fresh array on each call; fromIndex(18) returns
     * LION, while fromIndex(30) or fromIndex(-1) matches nothing and returns null.
     */
    public static EnumAnimals fromIndex(int index) {
        for (EnumAnimals e : EnumAnimals.values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    };
}
