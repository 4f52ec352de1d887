/*
 * Holds one public, static, non-final integer that any class can read or reassign.
 */
package net.tk.batchuhot.ui.constants;

public class Constants {

    public static int CODE_VALUE = 14344;
}
