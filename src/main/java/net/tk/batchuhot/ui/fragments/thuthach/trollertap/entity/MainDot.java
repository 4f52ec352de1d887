/*
 * Holds the player's dot settings as read-only values: the starting speed, two divisors and an
 * ARGB colour. The fixed serialVersionUID keeps stored copies loadable as long as the fields stay
 * the same.
 */
package net.tk.batchuhot.ui.fragments.thuthach.trollertap.entity;

import java.io.Serializable;

/**
 * The settings of the player's dot in the troller tap challenge. Serializable because it is
 * stored in the preferences.
 */
public class MainDot implements Serializable {

    private static final long serialVersionUID = 1L;

    private float initialSpeed;
    private int speedDivisor;
    private int sizeDivisor;
    private int color;

    /**
     * No values are checked, so a divisor of 0 or a negative speed is stored as given.
     */
    public MainDot(float initialSpeed, int speedDivisor, int sizeDivisor, int color) {
        this.initialSpeed = initialSpeed;
        this.speedDivisor = speedDivisor;
        this.sizeDivisor = sizeDivisor;
        this.color = color;
    }

    public float getInitialSpeed() {
        return initialSpeed;
    }

    public int getSpeedDivisor() {
        return speedDivisor;
    }

    public int getSizeDivisor() {
        return sizeDivisor;
    }

    public int getColor() {
        return color;
    }
}
