/*
 * Holds one public static array of twelve int values and has no behavior of its own.
 */
package ui.resources;

public final class AttrIds {

    // Consecutive attribute resource ids
    public static final int[] attrIds = new int[]{
            2130969918,
            2130969919,
            2130969920,
            2130969921,
            2130969922,
            2130969923,
            2130969924,
            2130969925,
            2130969926,
            2130969927,
            2130969928,
            2130969929
    };
}
