/* Placeholder for the system ID header of the kit stand-in. */
