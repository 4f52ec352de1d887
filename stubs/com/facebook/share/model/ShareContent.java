/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the content handed to the share dialog.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
