#------------------------------------------------------------------------------
#                      BSP LIBRARY, HEADERS AND LINKER SCRIPT
#------------------------------------------------------------------------------

# system.h and linker.h are in the BSP root.
ALT_INCLUDE_DIRS += $(ALT_LIBRARY_ROOT_DIR)

# The BSP library; the BSP Makefile builds it.
ALT_LIBRARY_DIRS += $(ALT_LIBRARY_ROOT_DIR)
ALT_LIBRARY_NAMES += $(BSP_SYS_LIB)
ALT_LDDEPS += $(ALT_LIBRARY_ROOT_DIR)/lib$(BSP_SYS_LIB).a

# Run the compiler stages through pipes, not temporary files.
ALT_CPPFLAGS += -pipe
