/*
 * Checks that sorting categories puts negative ids first in input order. The rest follow by their
 * trimmed numeric order, with ties kept in input order, and null or non-numeric orders come last.
 * The input list is left unchanged.
 */
package com.quanotec.fixes;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CategoryOrderTest {
    /** A category as the panel gives it: text id and order. */
    public static class Category {
        public String id, order;

        Category(String id, String order) { this.id = id; this.order = order; }
    }

    @Test public void pinsNegativeIdsFirstThenOrdersWithUnparsableLast() {
        // All stays ahead of favourites even though favourites has order 0; sport's " 1 " comes
        // before news and films at 2, which keep input order; kids ("x") and music (null) come
        // last.
        Category news = new Category("5", "2"), all = new Category("-1", null),
            kids = new Category("7", "x"), sport = new Category("3", " 1 "),
            favourites = new Category("-2", "0"), films = new Category("9", "2"),
            music = new Category("4", null);
        List<Category> input = Arrays.asList(news, all, kids, sport, favourites, films, music);
        List<Category> before = new ArrayList<>(input);
        assertEquals(Arrays.asList(all, favourites, sport, news, films, kids, music), CategoryOrder.sort(input));
        assertEquals(before, input);
    }
}
