/* Placeholder for the lwhal main entry (alt_main) of the kit stand-in. */
