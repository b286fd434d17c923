#------------------------------------------------------------------------------
# Public makefile of a library
#
# Written by nios2-lib-generate-makefile and kept in step with the library's
# Makefile by nios2-lib-update-makefile. A Makefile that uses the library sets
# ALT_LIBRARY_ROOT_DIR to the library's directory and includes this file,
# which adds the library's include directories, directory, name and archive
# to the ALT_* variables and names the directory that makes the library.
#------------------------------------------------------------------------------

#START GENERATED
#END GENERATED
