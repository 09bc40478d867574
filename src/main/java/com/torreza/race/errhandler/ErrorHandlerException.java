package com.torreza.race.errhandler;

/**
 * Declares no fields or constructors of its own; only the type is added.
 */
public final class ErrorHandlerException extends Exception {
}
