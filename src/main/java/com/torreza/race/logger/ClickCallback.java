/*
 * Callback fired when a span made by ClickableLink.linkify is tapped.
 */
package com.torreza.race.logger;

public interface ClickCallback {
  public void onLinkClick();
}
