// Stand-in for the Microsoft Live SDK for Android: whether an upload replaces a file of that name.
package com.microsoft.live;

public enum OverwriteOption {
    Overwrite, DoNotOverwrite
}
