/* Placeholder for the hal main entry (alt_main) of the kit stand-in. */
