#------------------------------------------------------------------------------
#                                BSP MAKEFILE
#
# Builds the BSP library lib$(BSP_SYS_LIB).a from the sources that
# nios2-bsp-generate-files copied into this directory.
#
# Targets: all (the default) or lib builds the library; clean removes it.
#
# The section between the MANAGED markers below is written by
# nios2-bsp-generate-files from the BSP settings file. Change the settings
# and generate again rather than editing that section.
#------------------------------------------------------------------------------

# This BSP's directory, wherever make is started from.
ABS_BSP_ROOT := $(abspath $(dir $(lastword $(MAKEFILE_LIST))))
BSP_ROOT_DIR := $(ABS_BSP_ROOT)

all:

#START MANAGED
#END MANAGED

# Tools the settings file leaves to make's defaults: take them from the
# compiler's prefix.
ifeq ($(origin AS),default)
AS := $(CC)
endif
ifeq ($(origin AR),default)
AR := $(patsubst %gcc,%ar,$(CC))
endif
ifeq ($(origin CXX),default)
CXX := $(patsubst %gcc,%g++,$(CC))
endif

# Flags, include directories and the library name published to users of
# this BSP.
include $(ABS_BSP_ROOT)/public.mk

BSP_LIB := $(ABS_BSP_ROOT)/lib$(BSP_SYS_LIB).a
OBJ_DIR := $(ABS_BSP_ROOT)/obj

C_SRCS := $(COMPONENT_C_LIB_SRCS) $(GENERATED_C_LIB_SRCS)
ASM_SRCS := $(COMPONENT_ASM_LIB_SRCS) $(GENERATED_ASM_LIB_SRCS)
CPP_SRCS := $(COMPONENT_CPP_LIB_SRCS)
OBJS := $(addprefix $(OBJ_DIR)/,$(addsuffix .o,$(basename $(C_SRCS) $(ASM_SRCS) $(CPP_SRCS))))

BSP_CPPFLAGS := $(addprefix -I,$(ALT_INCLUDE_DIRS)) $(ALT_CPPFLAGS)
BSP_CFLAGS := $(BSP_CFLAGS_DEBUG) $(BSP_CFLAGS_OPTIMIZATION) $(BSP_CFLAGS_WARNINGS) $(BSP_CFLAGS_USER_FLAGS) $(ALT_CFLAGS)
BSP_CXXFLAGS := $(BSP_CFLAGS) $(ALT_CXXFLAGS)
BSP_ALL_ASFLAGS := $(BSP_CFLAGS) $(BSP_ASFLAGS) $(ALT_ASFLAGS)

.PHONY: all lib clean
all: lib
lib: $(BSP_LIB)

$(BSP_LIB): $(OBJS)
	@rm -f $@
	$(AR) rcs $@ $^

# nios2-bsp-generate-files touches .force_rebuild when a setting changes the
# code of the BSP.
$(OBJS): $(wildcard $(ABS_BSP_ROOT)/.force_rebuild $(ABS_BSP_ROOT)/.force_rebuild_all)

$(OBJ_DIR)/%.o: $(ABS_BSP_ROOT)/%.c
	@mkdir -p $(@D)
	$(CC) -MP -MMD -c $(BSP_CPPFLAGS) $(BSP_CFLAGS) -o $@ $<

$(OBJ_DIR)/%.o: $(ABS_BSP_ROOT)/%.S
	@mkdir -p $(@D)
	$(AS) -MP -MMD -c $(BSP_CPPFLAGS) $(BSP_ALL_ASFLAGS) -o $@ $<

$(OBJ_DIR)/%.o: $(ABS_BSP_ROOT)/%.s
	@mkdir -p $(@D)
	$(AS) -c $(BSP_ALL_ASFLAGS) -o $@ $<

$(OBJ_DIR)/%.o: $(ABS_BSP_ROOT)/%.cpp
	@mkdir -p $(@D)
	$(CXX) -MP -MMD -c $(BSP_CPPFLAGS) $(BSP_CXXFLAGS) -o $@ $<

$(OBJ_DIR)/%.o: $(ABS_BSP_ROOT)/%.cc
	@mkdir -p $(@D)
	$(CXX) -MP -MMD -c $(BSP_CPPFLAGS) $(BSP_CXXFLAGS) -o $@ $<

clean:
	rm -rf $(OBJ_DIR) $(BSP_LIB)

-include $(OBJS:.o=.d)
