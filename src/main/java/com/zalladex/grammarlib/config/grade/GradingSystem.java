/*
 * Maps percentage scores to grades through an ordered table of inclusive score ranges.
 */
package com.zalladex.grammarlib.config.grade;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.math.IntRange;

/**
 * Grading system.
 * Contains info about certain grading system and its grades
 *
 */
public class GradingSystem {

    private HashMap<Grade, IntRange> ranges;
    private int resName;

    public GradingSystem(int gradeSystemId, HashMap<Grade, IntRange> ranges, int resName) {

        this.gradeSystemId = gradeSystemId;
        this.ranges = ranges;
        this.resName = resName;
    }

    private int gradeSystemId;

    /**
     * Walks the ranges in the map's iteration order, which is insertion order for the
     * LinkedHashMap tables GradeManager passes, and returns the first match; a score outside every
     * range gives null.
     */
    public Grade getGrade(int score) {
        for (Map.Entry<Grade, IntRange> e : ranges.entrySet()) {
            if (e.getValue().containsInteger(score)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Index 0 is the first-inserted, best grade; a negative or too large index gives null.
     */
    public Grade getGradeByIndex(int gradeIndex) {
        int i = 0;
        for (Map.Entry<Grade, IntRange> e : ranges.entrySet()) {
            if (i == gradeIndex) {
                return e.getKey();
            }
            i++;
        }
        return null;
    }

    // Lost points are turned into a percentage score (100 = nothing lost)
    public Grade getGrade(int lostPoints, int maxPoints) {
        // Integer division truncates, e.g. 1 lost of 3 gives 100 - 33 = 67; a maxPoints of zero
        // throws ArithmeticException.
        return getGrade(100 - lostPoints * 100 / maxPoints);
    }


    public int getGradesCount() {
        return ranges.size();
    }

    public int getResName() { return resName;}
}
