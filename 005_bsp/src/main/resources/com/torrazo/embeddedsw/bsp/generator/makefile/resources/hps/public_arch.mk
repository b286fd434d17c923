#------------------------------------------------------------------------------
#                        HPS (ARM CORTEX-A) ARCHITECTURE FLAGS
#------------------------------------------------------------------------------

ALT_CFLAGS += -mcpu=cortex-a9

# Link with the BSP start-up code and linker script.
ALT_LDFLAGS += -nostartfiles '$(BSP_CRT0)' -T'$(BSP_LINKER_SCRIPT)'
