/*
 * Checked exception for an image size that cannot be handled; each constructor passes its message
 * and cause unchanged to Exception, so callers must catch or declare it.
 */
package com.torrazo.embeddedsw.preloader;

/**
 * Exception upon encountering an unsupported image size
 */
public class UnsupportedImageSizeException extends Exception {
    public UnsupportedImageSizeException() {
        super();
    }

    public UnsupportedImageSizeException(String message) {
        super(message);
    }

    public UnsupportedImageSizeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedImageSizeException(Throwable cause) {
        super(cause);
    }
}
