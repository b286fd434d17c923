#------------------------------------------------------------------------------
#                   NIOS II ARCHITECTURE FLAGS (REVISION 2)
#------------------------------------------------------------------------------

ALT_CFLAGS += -march=r2
ALT_ASFLAGS += -march=r2

# Nios II: link with the BSP linker script, start-up code and system library.
ALT_LDFLAGS += -T'$(BSP_LINKER_SCRIPT)' -msys-crt0='$(BSP_CRT0)' -msys-lib=$(BSP_SYS_LIB)
