/*
 * Declares a public class with no fields, methods or behavior of its own.
 */
package com.torreza.race.logger;

public class Empty {

}
