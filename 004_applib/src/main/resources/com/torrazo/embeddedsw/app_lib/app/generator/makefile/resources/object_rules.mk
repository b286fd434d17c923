#------------------------------------------------------------------------------
#                              OBJECT RULES
#------------------------------------------------------------------------------

# One rule per source, so that a source in any directory gets its object below
# OBJ_DIR. An object is remade when its source, a header it includes (see the
# .d files) or a .force_rebuild file is newer than it.
FORCE_REBUILD_FILES = $(wildcard .force_rebuild $(OBJ_DIR)/.force_rebuild)

define c-object-rule
$(call object-of,$(1)) : $(1) $$(FORCE_REBUILD_FILES)
	@$$(MKDIR) $$(@D)
	$$(CC) -MP -MMD -c $$(APP_CPPFLAGS) $$(APP_CFLAGS) -o $$@ $$<
endef

define cxx-object-rule
$(call object-of,$(1)) : $(1) $$(FORCE_REBUILD_FILES)
	@$$(MKDIR) $$(@D)
	$$(CXX) -MP -MMD -c $$(APP_CPPFLAGS) $$(APP_CXXFLAGS) -o $$@ $$<
endef

define asm-object-rule
$(call object-of,$(1)) : $(1) $$(FORCE_REBUILD_FILES)
	@$$(MKDIR) $$(@D)
	$$(AS) -MP -MMD -c $$(APP_CPPFLAGS) $$(APP_ASFLAGS) -o $$@ $$<
endef

$(foreach s,$(APP_C_SRCS),$(eval $(call c-object-rule,$(s))))
$(foreach s,$(APP_CXX_SRCS),$(eval $(call cxx-object-rule,$(s))))
$(foreach s,$(APP_ASM_SRCS),$(eval $(call asm-object-rule,$(s))))
