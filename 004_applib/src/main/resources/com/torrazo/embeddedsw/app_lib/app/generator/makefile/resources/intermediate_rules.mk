#------------------------------------------------------------------------------
#                           INTERMEDIATE RULES
#------------------------------------------------------------------------------

# Header dependencies that the compiler wrote next to the objects
-include $(APP_DEPS)

# Preprocessed (.i) or assembler (.s) output of a C source in this directory
# on request, e.g. "make obj/default/main.i"
$(OBJ_DIR)/%.i : %.c
	@$(MKDIR) $(@D)
	$(CC) -E $(APP_CPPFLAGS) $(APP_CFLAGS) -o $@ $<

$(OBJ_DIR)/%.s : %.c
	@$(MKDIR) $(@D)
	$(CC) -S $(APP_CPPFLAGS) $(APP_CFLAGS) -o $@ $<
