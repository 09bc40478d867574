// Stand-in for the Microsoft Live SDK for Android (distributed as source only, its service
// retired): the state of a sign-in.
package com.microsoft.live;

public enum LiveStatus {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
