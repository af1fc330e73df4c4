/*
 * Lists the app features that can be shown to the user and maps each one to Android string and
 * drawable resource IDs for its title, short intro, long description, optional second description
 * and icon. Every lookup switches on the private numeric type, so adding a feature means giving it
 * a new number and a case in each switch that should return a resource. Lookups return 0 when a
 * feature has no resource of that kind, and callers must check for that before passing the value
 * on to the resource system.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

public enum EnumAppFeature {

    /**
     * Each constant's number equals its declaration position, 0 through 13. The switches below key
     * on this number, not on ordinal(), so reordering constants keeps lookups intact while
     * renumbering one changes what it resolves to.
     */
    ZOO(0),
    ANSWER_TIMER(1),
    TESTS(2),
    THEORY(3),
    STATS(4),
    RESULTS(5),
    STUDY_PLAN(6),
    CHAMPIONSHIP(7),
    PC_PROFILE(8),
    PC_STATS(9),
    PC_RESULTS(10),
    GRADING_METHODS(11),
    DAILY_QUEST(12),
    ADVENTURE(13),
    ;


    /**
     * Returns the string resource for the feature's short intro. ANSWER_TIMER (1) and
     * GRADING_METHODS (11) have none and yield 0, as does any number without a case.
     */
    public int getShortDescription() {
        switch (type) {
            case 0:
                return R.string.pref_zoo_enabled_desc;
            case 1:
                return 0;
            case 2:
                return R.string.feature_tests_intro;
            case 3:
                return R.string.feature_theory_intro;
            case 4:
                return R.string.feature_stats_intro;
            case 5:
                return R.string.feature_results_intro;
            case 6:
                return R.string.feature_studyplan_intro;
            case 7:
                return R.string.feature_championship_intro;
            case 8:
                return R.string.feature_learner_profile_intro;
            case 9:
                return R.string.feature_stats_pc_intro;
            case 10:
                return R.string.feature_results_pc_intro;
            case 11:
                return 0;
            case 12:
                return R.string.feature_daily_quest_intro;
            case 13:
                return R.string.feature_adventure_intro;
            default:
                return 0;
        }
    }

    /**
     * Returns the longer description resource. Every defined number 0 to 13 has a case, so 0 comes
     * back only for a number outside that range.
     */
    public int getDescription() {
        switch (type) {
            case 0:
                return R.string.zoo_nuts_collection_descr;
            case 1:
                return R.string.feature_hide_timer;
            case 2:
                return R.string.feature_tests_descr;
            case 3:
                return R.string.feature_theory_descr;
            case 4:
                return R.string.feature_stats_descr;
            case 5:
                return R.string.feature_results_descr;
            case 6:
                return R.string.feature_studyplan_descr;
            case 7:
                return R.string.feature_championship_descr;
            case 8:
                return R.string.feature_learner_profile_descr;
            case 9:
                return R.string.feature_stats_pc_descr;
            case 10:
                return R.string.feature_results_pc_descr;
            case 11:
                return R.string.t_grading_method_description;
            case 12:
                return R.string.feature_daily_quest_descr;
            case 13:
                return R.string.feature_adventure_descr;
            default:
                return 0;
        }
    }

    /**
     * Only TESTS (2) has a second description. Every other feature, for example THEORY (3), falls
     * to the default and returns 0.
     */
    public int getDescription2() {
        switch (type) {
            case 2: return R.string.t_grading_method_description;
            default: return 0;
        }
    }

    /**
     * Set once by the constructor and read by every switch in this enum.
     */
    private int type;

    EnumAppFeature(int type) {
        this.type = type;
    }

    public int getNumericType() {
        return type;
    }

    /**
     * STATS and PC_STATS share the same title resource, as do RESULTS and PC_RESULTS, so the title
     * alone does not tell those pairs apart.
     */
    public int getTitle() {
        switch (type) {
            case 0:
                return R.string.t_my_zoo;
            case 1:
                return R.string.pref_time_counter_enabled;
            case 2:
                return R.string.t_test;
            case 3:
                return R.string.t_learn;
            case 4:
                return R.string.t_stats;
            case 5:
                return R.string.t_results;
            case 6:
                return R.string.t_test_plan;
            case 7:
                return R.string.t_championship;
            case 8:
                return R.string.t_learner_profile;
            case 9:
                return R.string.t_stats;
            case 10:
                return R.string.t_results;
            case 11:
                return R.string.t_grading_method_label;
            case 12:
                return R.string.t_daily_quest;
            case 13:
                return R.string.t_streak;
            default:
                return 0;
        }
    }

    /**
     * Icons repeat the same way as titles: 4 and 9 both give menu_stats, and 5 and 10 both give
     * menu_results.
     */
    public int getImage() {
        switch (type) {
            case 0:
                return R.drawable.menu_zoo;
            case 1:
                return R.drawable.timer_40px;
            case 2:
                return R.drawable.menu_test;
            case 3:
                return R.drawable.menu_learn;
            case 4:
                return R.drawable.menu_stats;
            case 5:
                return R.drawable.menu_results;
            case 6:
                return R.drawable.menu_plan;
            case 7:
                return R.drawable.menu_championship;
            case 8:
                return R.drawable.parent_child_connect;
            case 9:
                return R.drawable.menu_stats;
            case 10:
                return R.drawable.menu_results;
            case 11:
                return R.drawable.star_a;
            case 12:
                return R.drawable.menu_quest;
            case 13:
                return R.drawable.menu_streak;
            default:
                return 0;
        }
    }
}
