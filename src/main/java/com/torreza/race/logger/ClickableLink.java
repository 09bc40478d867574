/*
 * Makes the first occurrence of a substring in a TextView tappable: linkify places a ClickableLink
 * span over that range and makes sure the view uses LinkMovementMethod. A tap then calls the given
 * ClickCallback, unless it is null.
 */
package com.torreza.race.logger;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public final class ClickableLink extends ClickableSpan {
  private ClickCallback callback;

  private ClickableLink(ClickCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void onClick(View widget) {
    if (callback != null) callback.onLinkClick();
  }

  public static void linkify(TextView targetTextView,
                             String targetLinkText, ClickCallback targetCallback) {
    final CharSequence currentText = targetTextView.getText();
    final String sourceText = currentText.toString();
    final ClickableLink clickableLink = new ClickableLink(targetCallback);

    // Only the first match gets a span; if the text is absent, the view is left untouched.
    int start = sourceText.indexOf(targetLinkText);
    int end = start + targetLinkText.length();
    if (start == -1) return;

    // Spannable text is marked in place; plain text is copied into a SpannableString, which is set
    // back on the view.
    if (currentText instanceof Spannable) {
      ((Spannable) currentText).setSpan(clickableLink, start, end,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      SpannableString s = SpannableString.valueOf(currentText);
      s.setSpan(clickableLink, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      targetTextView.setText(s);
    }

    MovementMethod m = targetTextView.getMovementMethod();
    // ClickableSpan taps reach onClick only through LinkMovementMethod.
    if ((m == null) || !(m instanceof LinkMovementMethod)) {
      targetTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }
}
