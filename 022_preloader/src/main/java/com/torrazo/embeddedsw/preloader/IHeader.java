package com.torrazo.embeddedsw.preloader;

import java.nio.ByteBuffer;

/**
 * Implementations keep the fields of the last create or decode, and those are what
 * getDecodedMessage reports. Interleaved calls on one instance therefore overwrite each other's
 * results. In HeaderV0 and HeaderV1, decode's flag, when true, relaxes the size check to a range.
 */
public interface IHeader
{
    /** Creates an image and returns a ByteBuffer contaning the header and the raw image.

    @param raw image without the header
    @return ByteBuffer containing the header and raw image
    @throws UnsupportedImageSizeException if the raw image is not supported for this header
     */
    public ByteBuffer create (ByteBuffer raw) throws UnsupportedImageSizeException;

    /** Returns a string containing decoded header details of the image or a reason the image could not be decoded.

    @param image contains a header and its raw image
    @param ignoreAlignment if true, image does not need to be padded, otherwise, it must be padded
    @throws UnsupportedImageSizeException if the raw image is not supported for this header
     */
    public String decode (ByteBuffer image, boolean ignoreAlignment) throws UnsupportedImageSizeException;

    /** Returns the version of this header.

    @return this header version
     */
    public int getVersion();

    /** Returns a string containing the last decoded or created header.

    @return string containing the last decoded or created header
     */
    public String getDecodedMessage();
}
