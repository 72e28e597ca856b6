/*
 * Returns a new sorted copy of a list of category objects, reading their public id and order
 * fields reflectively. Collections.sort is stable, so equal keys keep their input order.
 */
package com.quanotec.fixes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Sorts categories by their order field and pins those with a negative id first. */
public final class CategoryOrder {
    /**
     * Only public fields are read; any failure gives "", and a null value becomes "null", so both
     * then fail number parsing.
     */
    private static String field(Object category, String name) {
        try { return String.valueOf(category.getClass().getField(name).get(category)); }
        catch (Exception ignored) { return ""; }
    }

    /**
     * Missing or non-numeric order values give Long.MAX_VALUE, placing those categories last.
     */
    private static long order(Object category) {
        try {
            return Long.parseLong(field(category, "order").trim());
        } catch (Exception ignored) {
            return Long.MAX_VALUE;
        }
    }

    private static boolean special(Object category) {
        try { return Long.parseLong(field(category, "id")) < 0; }
        catch (Exception ignored) { return false; }
    }

    public static List sort(final List categories) {
        // Null passes through unchanged, and the input list itself is never reordered.
        if (categories == null) return null;
        ArrayList ordered = new ArrayList(categories);
        Collections.sort(ordered, new Comparator() {
            public int compare(Object left, Object right) {
                boolean leftSpecial = special(left), rightSpecial = special(right);
                if (leftSpecial != rightSpecial)
                    return leftSpecial ? -1 : 1;
                // Negative-id categories compare equal to each other, so they stay in their input
                // order.
                if (leftSpecial) return 0;
                return Long.compare(order(left), order(right));
            }
        });
        return ordered;
    }
}
