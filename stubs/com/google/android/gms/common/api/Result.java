// Stand-in for Google Play Services' Result: the outcome a PendingResult hands to its callback.
package com.google.android.gms.common.api;

public interface Result {
}
