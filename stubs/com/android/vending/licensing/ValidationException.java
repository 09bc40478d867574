// Stand-in for the Android License Verification Library: thrown when a stored value does not
// decode, or was stored under another key.
package com.android.vending.licensing;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }
}
