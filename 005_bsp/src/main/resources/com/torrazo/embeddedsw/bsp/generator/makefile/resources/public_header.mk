#------------------------------------------------------------------------------
#                          BSP PUBLIC MAKEFILE FRAGMENT
#
# Application and library makefiles include this file to build against the
# BSP:
#     BSP_ROOT_DIR := <path of this BSP>
#     include $(BSP_ROOT_DIR)/public.mk
# It adds to the ALT_* variables the include directories, flags and libraries
# that the users of this BSP need.
#
# The section between the MANAGED markers below is written by
# nios2-bsp-generate-files from the BSP settings file. Change the settings
# and generate again rather than editing that section.
#------------------------------------------------------------------------------

# The root of this BSP as seen from the including makefile.
ifneq ($(BSP_ROOT_DIR),)
ALT_LIBRARY_ROOT_DIR := $(BSP_ROOT_DIR)
endif
ifeq ($(ALT_LIBRARY_ROOT_DIR),)
ALT_LIBRARY_ROOT_DIR := .
endif
ABS_BSP_ROOT_DIR := $(abspath $(ALT_LIBRARY_ROOT_DIR))

# Several public.mk files may be included one after another, each with its own
# ALT_LIBRARY_ROOT_DIR, so the paths added below are expanded at once.
ALT_INCLUDE_DIRS := $(ALT_INCLUDE_DIRS)
ALT_LIBRARY_DIRS := $(ALT_LIBRARY_DIRS)
ALT_LIBRARY_NAMES := $(ALT_LIBRARY_NAMES)
ALT_BSP_DEP_LIBRARY_NAMES := $(ALT_BSP_DEP_LIBRARY_NAMES)
ALT_LDDEPS := $(ALT_LDDEPS)
ALT_CPPFLAGS := $(ALT_CPPFLAGS)
ALT_CFLAGS := $(ALT_CFLAGS)
ALT_CXXFLAGS := $(ALT_CXXFLAGS)
ALT_ASFLAGS := $(ALT_ASFLAGS)
ALT_LDFLAGS := $(ALT_LDFLAGS)

# The linker script of this BSP.
BSP_LINKER_SCRIPT := $(ALT_LIBRARY_ROOT_DIR)/linker.x

#START MANAGED
#END MANAGED
