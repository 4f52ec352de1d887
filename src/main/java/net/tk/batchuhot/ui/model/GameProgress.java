/*
 * Carries no fields; the fixed serialVersionUID keeps stored copies readable.
 */
package net.tk.batchuhot.ui.model;

import java.io.Serializable;

/**
 * The player's achievements, stored in the preferences. It holds nothing yet.
 */
public class GameProgress implements Serializable {

    private static final long serialVersionUID = 1L;
}
