/*
 * Holds constant tables for the tap game: colour lists as hex strings or parsed ints, speed
 * multipliers, score thresholds and drawable and string resource ids grouped by level range.
 * Nothing here changes at run time, so callers only read and index into these arrays.
 */
package net.tk.batchuhot.ui.fragments.thuthach.trollertap;

import android.graphics.Color;

import net.tk.doannghesi.R;

public class TrollerTapResources {

    /**
     * Kept as hex strings, so each use site must parse them; the list has 16 entries.
     */
    public static final String[] CARD_COLORS = {"#B0BEC5", "#BCAAA4", "#B39DDB", "#64B5F6", "#81C784",
            "#AFB42B", "#FFA726", "#FFAB91", "#EF9A9A", "#B71C1C", "#FF6D00",
            "#1B5E20", "#01579B", "#311B92", "#263238", "#3E2723"};


    /**
     * Four multipliers in ascending order.
     */
    public static final float[] SPEED_FACTORS = new float[]{0.5f, 0.8f, 1.0f, 1.2f};

    /**
     * Three ascending thresholds.
     */
    public static final int[] LEVEL_THRESHOLDS = new int[]{500, 700, 1000};

    /**
     * Color.parseColor runs during class initialisation, so a malformed string here would throw
     * IllegalArgumentException the first time the class is touched.
     */
    public static final int GRAY_BLUE_LIGHT = Color.parseColor("#97AAB3");
    public static final int GRAY_BLUE_MID = Color.parseColor("#7E95A0");
    public static final int GRAY_BLUE_DARK = Color.parseColor("#5B727D");
    /**
     * Ordered from lightest to darkest.
     */
    public static final int[] GRAY_BLUE_SHADES = new int[]{GRAY_BLUE_LIGHT, GRAY_BLUE_MID, GRAY_BLUE_DARK};

    public static final int GREEN_BRIGHT = Color.parseColor("#65CD07");
    public static final int GREEN_DARK = Color.parseColor("#359905");
    public static final int TEAL = Color.parseColor("#036564");
    public static final int BLUE_DEEP = Color.parseColor("#06329D");
    public static final int NAVY = Color.parseColor("#040263");
    public static final int PURPLE_DARK = Color.parseColor("#620361");
    public static final int RED = Color.parseColor("#CE0203");
    public static final int RED_ORANGE = Color.parseColor("#FD3305");
    public static final int ORANGE_BRIGHT = Color.parseColor("#FE640A");
    public static final int YELLOW_BRIGHT = Color.parseColor("#FCFD0C");
    public static final int BLUE_BRIGHT = Color.parseColor("#2A7FFF");
    public static final int PURPLE_BRIGHT = Color.parseColor("#7F55FF");
    /**
     * Twelve entries, as in MATERIAL_PALETTE, so the same index range fits both arrays.
     */
    public static final int[] RAINBOW_BRIGHT = new int[]{GREEN_BRIGHT, GREEN_DARK, TEAL, BLUE_DEEP, NAVY, PURPLE_DARK, RED, RED_ORANGE, ORANGE_BRIGHT, YELLOW_BRIGHT, BLUE_BRIGHT, PURPLE_BRIGHT};

    public static final int YELLOW = Color.parseColor("#FFEE58");

    public static final int CYAN = Color.parseColor("#26C6DA");
    public static final int LIGHT_BLUE = Color.parseColor("#29B6F6");
    public static final int TEAL_LIGHT = Color.parseColor("#26A69A");
    public static final int INDIGO = Color.parseColor("#5C6BC0");
    public static final int DEEP_PURPLE = Color.parseColor("#7E57C2");
    public static final int PURPLE_MID = Color.parseColor("#AB47BC");
    public static final int ORANGE = Color.parseColor("#FFA726");
    public static final int DEEP_ORANGE = Color.parseColor("#FF7043");
    public static final int PINK = Color.parseColor("#EC407A");
    public static final int LIME = Color.parseColor("#D4E157");
    public static final int GREEN = Color.parseColor("#66BB6A");
    public static final int BROWN = Color.parseColor("#8D6E63");

    public static final int[] MATERIAL_PALETTE = new int[]{CYAN, LIGHT_BLUE, TEAL_LIGHT, INDIGO, DEEP_PURPLE, PURPLE_MID, ORANGE, DEEP_ORANGE, PINK, LIME, GREEN, BROWN};


    //Thu thach troller tap
    public static final int[] LEVEL_1_10_ICONS = new int[]{R.drawable.t_1_10_1, R.drawable.t_1_10_2, R.drawable.t_1_10_3, R.drawable.t_1_10_4, R.drawable.t_1_10_5};
    /**
     * The icon groups hold 5, 5, 5, 6 and 2 ids, so any index must be bounded by the chosen
     * array's own length.
     */
    public static final int[] LEVEL_11_20_ICONS = new int[]{R.drawable.t_11_20_1, R.drawable.t_11_20_2, R.drawable.t_11_20_3, R.drawable.t_11_20_4, R.drawable.t_11_20_5};
    public static final int[] LEVEL_21_31_ICONS = new int[]{R.drawable.t_21_31_1, R.drawable.t_21_31_2, R.drawable.t_21_31_3, R.drawable.t_21_31_4, R.drawable.t_21_31_5};
    public static final int[] LEVEL_41_99_ICONS = new int[]{R.drawable.t_41_99_1, R.drawable.t_41_99_2, R.drawable.t_41_99_3, R.drawable.t_41_99_4, R.drawable.t_41_99_5, R.drawable.t_41_99_6};
    public static final int[] LEVEL_100_ICONS = new int[]{R.drawable.t_100_1, R.drawable.t_100_2};

    /**
     * The text groups hold 4, 4, 4, 5 and 1 ids, which differ from the icon group sizes, so an
     * icon index cannot be reused as a text index.
     */
    public static final int[] LEVEL_1_10_TEXTS = new int[]{R.string.level1_10_1, R.string.level1_10_2, R.string.level1_10_3, R.string.level1_10_4};
    public static final int[] LEVEL_11_20_TEXTS = new int[]{R.string.level11_20_1, R.string.level11_20_2, R.string.level11_20_3, R.string.level11_20_4};
    public static final int[] LEVEL_21_40_TEXTS = new int[]{R.string.level21_40_1, R.string.level21_40_2, R.string.level21_40_3, R.string.level21_40_4};
    public static final int[] LEVEL_41_99_TEXTS = new int[]{R.string.level41_99_1, R.string.level41_99_2, R.string.level41_99_3, R.string.level41_99_4, R.string.level41_99_5};
    public static final int[] LEVEL_100_TEXTS = new int[]{R.string.level100};
}
