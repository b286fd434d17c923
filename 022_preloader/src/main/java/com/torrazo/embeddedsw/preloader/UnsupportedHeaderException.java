/*
 * Checked exception for a header that cannot be handled; each constructor passes its message and
 * cause straight to Exception, so callers must catch or declare it.
 */
package com.torrazo.embeddedsw.preloader;

/**
 * Exception upon encountering an unsupported header
 */
public class UnsupportedHeaderException extends Exception {
    public UnsupportedHeaderException() {
        super();
    }

    public UnsupportedHeaderException(String message) {
        super(message);
    }

    public UnsupportedHeaderException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedHeaderException(Throwable cause) {
        super(cause);
    }
}
