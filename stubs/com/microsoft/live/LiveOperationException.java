// Stand-in for the Microsoft Live SDK for Android: a failed call.
package com.microsoft.live;

public class LiveOperationException extends Exception {

    public LiveOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
