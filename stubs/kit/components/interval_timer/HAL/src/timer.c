/* Placeholder for the interval timer driver of the kit stand-in. */
