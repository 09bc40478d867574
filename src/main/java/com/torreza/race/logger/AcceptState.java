/*
 * Three-valued accept outcome; each code equals the constant's ordinal.
 */
package com.torreza.race.logger;

public enum AcceptState {
    undefined(0), accept(1), reject(2);

    private final int code;

    AcceptState(int code) {
        this.code = code;
    }
}
