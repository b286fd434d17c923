/* Placeholder for the JTAG UART driver header of the kit stand-in (included by alt_sys_init.c). */
