#------------------------------------------------------------------------------
#                                  TOOLS
#------------------------------------------------------------------------------

# The Nios II GNU tools; set CROSS_COMPILE for another tool prefix
CROSS_COMPILE ?= nios2-elf-
CC      := $(CROSS_COMPILE)gcc
CXX     := $(CROSS_COMPILE)g++
AS      := $(CROSS_COMPILE)gcc
LD      := $(CROSS_COMPILE)g++
OBJDUMP := $(CROSS_COMPILE)objdump
MKDIR   := mkdir -p
RM      := rm -f
