/* Placeholder for the JTAG UART driver of the kit stand-in. */
