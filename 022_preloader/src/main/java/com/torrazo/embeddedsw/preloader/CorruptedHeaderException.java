package com.torrazo.embeddedsw.preloader;

/**
 * Thrown when detecting corrupted header data such as versions or checksums that are not supported.
 * This happen when the header does not match the content's version or is simply corrupted.
 */
public class CorruptedHeaderException extends Exception
{
    /**
     * Constructs an CorruptedHeaderException with null
     * as its error detail message.
     */
    public CorruptedHeaderException()
    {
        // Leaves both the message and the cause null, so getMessage returns null.
        super();
    }

    /**
     * Constructs an CorruptedHeaderException with the specified detail message.
     *
     * @param message
     *        The detail message (which is saved for later retrieval
     *        by the {@link #getMessage()} method)
     */
    public CorruptedHeaderException(String message) {
        super(message);
    }

    /**
     * Constructs an CorruptedHeaderException with the specified detail message and cause.
     *
     * <p>  Note that the detail message associated with <code>cause</code> is
     * <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param message
     *        The detail message (which is saved for later retrieval
     *        by the {@link #getMessage()} method)
     *
     * @param cause
     *        The cause (which is saved for later retrieval by the
     *        {@link #getCause()} method).  (A <tt>null</tt> value is
     *        permitted, and indicates that the cause is nonexistent or
     *        unknown.)
     */
    public CorruptedHeaderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs with the given cause. The detail message becomes the cause's toString, or null
     * when the cause is null.
     */
    public CorruptedHeaderException(Throwable cause)
    {
        super(cause);
    }
}
