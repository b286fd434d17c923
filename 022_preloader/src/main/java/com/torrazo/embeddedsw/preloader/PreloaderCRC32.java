package com.torrazo.embeddedsw.preloader;

/**
 * The CRC32 of the preloader headers; the same as the buildheader CRC32
 * (MSB first, poly 0x04C11DB7).
 */
public class PreloaderCRC32 extends BuildheaderCRC32
{
}
