#------------------------------------------------------------------------------
#                         MIPS32 ARCHITECTURE FLAGS
#------------------------------------------------------------------------------

ALT_CFLAGS += -march=mips32
ALT_ASFLAGS += -march=mips32

# Link with the BSP start-up code and linker script.
ALT_LDFLAGS += -nostartfiles '$(BSP_CRT0)' -T'$(BSP_LINKER_SCRIPT)'
