/*
 * Final class with no members, so it holds no state and defines no behaviour.
 */
package com.torreza.race.logger;

public final class EmptyHolder {
}
