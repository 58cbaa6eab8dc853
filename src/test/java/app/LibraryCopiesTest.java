/*
 * Checks the string and array helpers by their results: null handling and case folding in the
 * string comparisons, and how the array copies size, fill and end their targets. The array checks
 * follow the Collection.toArray rules, including a collection whose reported size disagrees with
 * what its iterator yields.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.CollectionArrays;
import kotlin.text.StringHelpers;

import org.junit.Test;

public class LibraryCopiesTest {

    /** Reports two elements but iterates over five, as a collection growing during the copy. */
    private static final AbstractCollection<String> GROWING = new AbstractCollection<String>() {
        @Override
        public Iterator<String> iterator() {
            return Arrays.asList("a", "b", "c", "d", "e").iterator();
        }

        @Override
        public int size() {
            return 2;
        }
    };

    @Test
    public void stringHelpersCompareNullsAndCase() {
        // Two nulls are equal whatever the flag, a null against a string never is, and case is
        // folded only when the flag is true.
        assertTrue(StringHelpers.equalsIgnoringCase(null, null, false));
        assertFalse(StringHelpers.equalsIgnoringCase(null, "a", true));
        assertFalse(StringHelpers.equalsIgnoringCase("a", null, true));
        assertTrue(StringHelpers.equalsIgnoringCase("Mail", "mAIL", true));
        assertFalse(StringHelpers.equalsIgnoringCase("Mail", "mAIL", false));
        // Compares the four characters at offset 1 of the first string, MAIL, with mail from
        // offset 0.
        assertTrue(StringHelpers.regionMatches("xMAILx", 1, "mail", 0, 4, true));
        assertFalse(StringHelpers.regionMatches("xMAILx", 1, "mail", 0, 4, false));
        assertTrue(StringHelpers.isBlank(""));
        assertTrue(StringHelpers.isBlank(" \t\n"));
        assertFalse(StringHelpers.isBlank(" a "));
    }

    @Test
    public void collectionArraysMarkTheEndAndGrow() {
        // Both empty inputs must give the very same array instance.
        assertSame(CollectionArrays.toArray(Collections.emptyList()), CollectionArrays.toArray(Collections.emptySet()));
        assertArrayEquals(new Object[] {"a", "b", "c", "d", "e"}, CollectionArrays.toArray(GROWING));
        // A one-slot array cannot hold the five iterated elements, so a new array of length 5 is
        // returned.
        String[] grown = CollectionArrays.toArray(GROWING, new String[1]);
        assertEquals(5, grown.length);
        assertEquals("e", grown[4]);

        String[] target = {"x", "x", "x", "x"};
        List<String> two = Arrays.asList("a", "b");
        assertSame(target, CollectionArrays.toArray(two, target));
        // The two elements fill slots 0 and 1, slot 2 gets the null end mark and slot 3 keeps its
        // old value.
        assertArrayEquals(new String[] {"a", "b", null, "x"}, target);
        String[] empty = {"x"};
        CollectionArrays.toArray(Collections.emptyList(), empty);
        assertNull(empty[0]);
    }
}
