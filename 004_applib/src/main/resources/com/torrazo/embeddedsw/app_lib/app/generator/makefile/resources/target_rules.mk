#------------------------------------------------------------------------------
#                              TARGET RULES
#------------------------------------------------------------------------------

.PHONY : bsp libs clean help

all : build_pre_process bsp libs $(ELF) build_post_process

# The BSP and each library in MAKEABLE_LIBRARY_ROOT_DIRS are made by their
# own Makefiles; a BSP without a Makefile is used as it is.
bsp :
	$(if $(wildcard $(BSP_ROOT_DIR)/Makefile),$(MAKE) -C $(BSP_ROOT_DIR))

libs :
	@for d in $(sort $(MAKEABLE_LIBRARY_ROOT_DIRS)); do $(MAKE) -C $$d || exit 1; done

clean :
	$(RM) -r $(OBJ_ROOT_DIR) $(ELF) $(basename $(ELF)).map $(basename $(ELF)).objdump

help :
	@echo "Targets: all (the default), clean, help"
	@echo "ELF: $(ELF)  BSP: $(BSP_ROOT_DIR)  build configuration: $(ACTIVE_BUILD_CONFIG)"
