/*
 * Holds a static, package-visible, non-final tag string set to "Uploader".
 */
package com.torreza.race.logger;

public final class UploaderTag {

    static String tag = "Uploader";
    
}
