#------------------------------------------------------------------------------
#                   VARIABLES THAT DEPEND ON THE SETTINGS
#------------------------------------------------------------------------------

# Objects of the active build configuration go below OBJ_ROOT_DIR
OBJ_DIR = $(OBJ_ROOT_DIR)/$(ACTIVE_BUILD_CONFIG)

# All sources: those named directly and those named through SRC_DIR_NN
APP_C_SRCS = $(C_SRCS) $(SDIR_C_SRCS)
APP_CXX_SRCS = $(CXX_SRCS) $(SDIR_CXX_SRCS)
APP_ASM_SRCS = $(ASM_SRCS) $(SDIR_ASM_SRCS)

# $(call object-of,SOURCE) gives the object of a source below OBJ_DIR; ".."
# in the source path becomes "__", so that every object stays in OBJ_DIR.
object-of = $(OBJ_DIR)/$(basename $(subst ..,__,$(1))).o

APP_OBJS = $(foreach s,$(APP_C_SRCS) $(APP_CXX_SRCS) $(APP_ASM_SRCS),$(call object-of,$(s)))
APP_DEPS = $(APP_OBJS:.o=.d)

# Flags of the application followed by those of the BSP and libraries
APP_CPPFLAGS = $(APP_CFLAGS_DEFINED_SYMBOLS) $(APP_CFLAGS_UNDEFINED_SYMBOLS) \
               $(addprefix -I,$(APP_INCLUDE_DIRS) $(ALT_INCLUDE_DIRS)) $(ALT_CPPFLAGS)
APP_CFLAGS = $(APP_CFLAGS_OPTIMIZATION) $(APP_CFLAGS_DEBUG_LEVEL) \
             $(APP_CFLAGS_WARNINGS) $(APP_CFLAGS_USER_FLAGS) $(ALT_CFLAGS)
APP_CXXFLAGS = $(APP_CFLAGS) $(ALT_CXXFLAGS)
APP_ASFLAGS = $(APP_ASFLAGS_USER) $(ALT_ASFLAGS)
APP_LDFLAGS = $(addprefix -L,$(APP_LIBRARY_DIRS) $(ALT_LIBRARY_DIRS)) $(ALT_LDFLAGS) $(APP_LDFLAGS_USER)
APP_LDLIBS = $(addprefix -l,$(APP_LIBRARY_NAMES) $(ALT_LIBRARY_NAMES))
