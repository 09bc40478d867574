// Stand-in for the Microsoft Live SDK for Android: a failed sign-in.
package com.microsoft.live;

public class LiveAuthException extends RuntimeException {

    public LiveAuthException(String message) {
        super(message);
    }
}
