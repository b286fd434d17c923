# Stand-in for the kit's empty C2H makefile, copied into the app as c2h.mk: no accelerators.
