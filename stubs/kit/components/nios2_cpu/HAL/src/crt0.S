/* Placeholder for the Nios II C runtime start-up of the kit stand-in. */
