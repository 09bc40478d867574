// Stand-in for android.security.MessageDigestTester, which is not part of the Android framework
// jar: tells whether the platform offers a SHA-1 message digest, and the provider that serves it.
package android.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigestTester {

    public static final String messageDigestInternal = provider();

    private MessageDigestTester() {
    }

    public static boolean isLibraryAvailable() {
        return messageDigestInternal != null;
    }

    private static String provider() {
        try {
            return MessageDigest.getInstance("SHA-1").getProvider().getName();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
