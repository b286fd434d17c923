#------------------------------------------------------------------------------
# Application Makefile
#
# Written by nios2-app-generate-makefile. "make" builds the ELF named in the
# generated section from the sources listed there, against the BSP in
# BSP_ROOT_DIR and the libraries whose public.mk files are included there.
# Targets: all (the default), clean, help.
#------------------------------------------------------------------------------

#------------------------------------------------------------------------------
#                 VARIABLES THAT DO NOT DEPEND ON THE SETTINGS
#------------------------------------------------------------------------------

# The BSP and the libraries add to these in their public.mk files. They are
# simply expanded, so that each += takes the ALT_LIBRARY_ROOT_DIR in force
# where its public.mk is included.
ALT_INCLUDE_DIRS :=
ALT_LIBRARY_DIRS :=
ALT_LIBRARY_NAMES :=
ALT_LDDEPS :=
ALT_CPPFLAGS :=
ALT_CFLAGS :=
ALT_CXXFLAGS :=
ALT_ASFLAGS :=
ALT_LDFLAGS :=
MAKEABLE_LIBRARY_ROOT_DIRS :=
