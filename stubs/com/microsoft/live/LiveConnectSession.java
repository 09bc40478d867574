// Stand-in for the Microsoft Live SDK for Android's LiveConnectSession: a signed-in session, which
// no account ever gets here.
package com.microsoft.live;

public class LiveConnectSession {
}
