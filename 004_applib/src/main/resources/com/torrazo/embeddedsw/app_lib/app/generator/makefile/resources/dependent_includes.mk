#------------------------------------------------------------------------------
#                    INCLUDES THAT DEPEND ON THE SETTINGS
#------------------------------------------------------------------------------

# The BSP's public.mk adds the BSP's include directories, flags, libraries and
# linker settings to the ALT_* variables. Only "clean" and "help" work
# without it.
ifeq ($(filter clean help,$(MAKECMDGOALS)),)
ifeq ($(wildcard $(BSP_ROOT_DIR)/public.mk),)
$(error No public.mk in the BSP directory "$(BSP_ROOT_DIR)": generate the BSP first, or name its directory with nios2-app-update-makefile --set-bsp-dir)
endif
ALT_LIBRARY_ROOT_DIR := $(BSP_ROOT_DIR)
include $(BSP_ROOT_DIR)/public.mk
endif
