// Stand-in for the Dropbox Android SDK 1.x: the type of the (unused, null) upload progress
// listener argument.
package com.dropbox.client2;

public abstract class ProgressListener {
}
