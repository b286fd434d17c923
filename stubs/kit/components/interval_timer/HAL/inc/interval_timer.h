/* Placeholder for the interval timer driver header of the kit stand-in (included by alt_sys_init.c). */
