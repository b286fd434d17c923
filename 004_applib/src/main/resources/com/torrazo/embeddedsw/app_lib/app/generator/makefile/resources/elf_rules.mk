#------------------------------------------------------------------------------
#                                ELF RULES
#------------------------------------------------------------------------------

# The ELF is relinked when an object, a library archive (ALT_LDDEPS) or a
# .force_relink file is newer than it.
FORCE_RELINK_FILES = $(wildcard .force_relink $(OBJ_DIR)/.force_relink)
APP_MAP_FLAGS = -Wl,-Map=$(basename $(ELF)).map

$(ELF) : $(APP_OBJS) $(ALT_LDDEPS) $(FORCE_RELINK_FILES)
	$(LD) -o $@ $(APP_OBJS) $(APP_LDFLAGS) $(if $(filter 1,$(CREATE_LINKER_MAP)),$(APP_MAP_FLAGS)) $(APP_LDLIBS)
ifeq ($(CREATE_OBJDUMP),1)
	$(OBJDUMP) -d -S $@ > $(basename $@).objdump
endif

# The archives are made by the "bsp" and "libs" targets
ifneq ($(strip $(ALT_LDDEPS)),)
$(ALT_LDDEPS) : ;
endif
