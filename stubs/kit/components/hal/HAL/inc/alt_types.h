/* Placeholder for the hal basic types header of the kit stand-in. */
