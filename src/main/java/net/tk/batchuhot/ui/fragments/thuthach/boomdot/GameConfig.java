/*
 * Holds the fixed colours of the blue-or-red challenge: ARGB ints for the dots and their bursts,
 * RGB rows for the backgrounds, and the ball colour enum. Everything is static and never changes.
 */
package net.tk.batchuhot.ui.fragments.thuthach.boomdot;

/**
 * Colours of the blue-or-red challenge.
 */
public class GameConfig {

    /**
     * The burst colours below repeat these RGB values, with only the alpha byte changed.
     */
    public static final int blueColor = 0xFF1E88E5;
    public static final int redColor = 0xFFE53935;

    /**
     * Half-transparent, so the dots still show through the burst drawn over them.
     */
    public static final int blueBurstColor = 0x801E88E5;
    /**
     * Same RGB as redColor, with alpha 0x80 in place of 0xFF.
     */
    public static final int redBurstColor = 0x80E53935;

    /**
     * Background palettes as {r, g, b} rows, one per ten points. They are light, so the blue and
     * red dots and the dark title and score text stay readable, and none is white, because the
     * score is drawn in the background colour on a white circle.
     */
    public static final int[][] backgroundColors = {
            {255, 236, 179},
            {200, 230, 201},
            {225, 190, 231},
            {178, 235, 242},
            {255, 204, 188},
            {220, 237, 200},
            {207, 216, 220},
    };

    /**
     * The colour of the falling ball; it scores when it meets the dot of the same colour.
     */
    public enum BallColor {
        BULE, RED
    }
}
