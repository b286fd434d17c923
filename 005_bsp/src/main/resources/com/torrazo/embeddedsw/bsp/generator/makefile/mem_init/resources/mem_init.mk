#------------------------------------------------------------------------------
#                   MEMORY INITIALIZATION FILES MAKEFILE FRAGMENT
#
# An application makefile includes this file after the BSP public.mk to make
# the memory initialization files of its ELF file:
#     ELF := <application>.elf
#     include $(BSP_ROOT_DIR)/mem_init.mk
#
# Targets:
#     mem_init_generate   the .hex, .dat, .sym and .flash files of every memory
#     mem_init_install    the same, copied into the Quartus project and the
#                         HDL simulation directories
#     mem_init_clean      removes the generated files
#     <memory name>       the files of one memory
#------------------------------------------------------------------------------

# The ELF file the memory contents are taken from.
ELF ?= $(firstword $(wildcard *.elf))

# Where the files are made and installed.
MEM_INIT_DIR ?= mem_init
HDL_SIM_DIR ?= $(MEM_INIT_DIR)/hdl_sim
QUARTUS_PROJECT_DIR ?= $(if $(SOPCINFO_FILE),$(patsubst %/,%,$(dir $(SOPCINFO_FILE))),.)
MEM_INIT_INSTALL_DIR ?= $(QUARTUS_PROJECT_DIR)
HDL_SIM_INSTALL_DIR ?= $(QUARTUS_PROJECT_DIR)/simulation

# Tools.
ELF2HEX ?= elf2hex
ELF2DAT ?= elf2dat
ELF2FLASH ?= elf2flash
FLASH2DAT ?= flash2dat
NM ?= nios2-elf-nm
MKDIR ?= mkdir
CP ?= cp

# Boot copiers put in front of the code of a flash the CPU resets from when
# the code runs from another memory.
BOOT_LOADER_DIR ?= $(SOPC_KIT_NIOS2)/components/altera_nios2/boot_loader_sources
BOOT_LOADER_CFI ?= $(BOOT_LOADER_DIR)/boot_loader_cfi.srec
BOOT_LOADER_CFI_BE ?= $(BOOT_LOADER_DIR)/boot_loader_cfi_be.srec
BOOT_LOADER_EPCS ?= $(BOOT_LOADER_DIR)/boot_loader_epcs.srec
BOOT_LOADER_EPCS_BE ?= $(BOOT_LOADER_DIR)/boot_loader_epcs_be.srec
BOOT_LOADER_EPCS_STRATIX_II ?= $(BOOT_LOADER_DIR)/boot_loader_epcs_sii.srec
BOOT_LOADER_EPCS_STRATIX_II_BE ?= $(BOOT_LOADER_DIR)/boot_loader_epcs_sii_be.srec

# The values of the memory a rule makes a file for. The generated section
# below names each memory file MEM_<n> and defines <file>_START, <file>_END,
# <file>_WIDTH and so on; byte lane files are named <file>_lane<i>.
mem_name = $(firstword $(subst _lane, ,$(basename $(notdir $@))))
mem_file = $(dir $@)$(mem_name)$(suffix $@)
mem_start = $($(mem_name)_START)
mem_end = $($(mem_name)_END)
mem_width = $($(mem_name)_WIDTH)
mem_hex_width = $($(mem_name)_HEX_DATA_WIDTH)
mem_endianness = $($(mem_name)_ENDIANNESS)
mem_create_lanes = $($(mem_name)_CREATE_LANES)
mem_pad_flag = $($(mem_name)_PAD_FLAG)
mem_reloc_input_flag = $($(mem_name)_RELOC_INPUT_FLAG)
mem_no_zero_fill_flag = $($(mem_name)_NO_ZERO_FILL_FLAG)
flash_mem_epcs_flags = $($(mem_name)_EPCS_FLAGS)
flash_mem_cfi_flags = $($(mem_name)_CFI_FLAGS)
flash_mem_boot_loader_flag = $($(mem_name)_BOOT_LOADER_FLAG)
flash2dat_extra_args = $(mem_pad_flag) $(mem_reloc_input_flag)

define post-process-info
	@echo Post-processing to create $@
endef

#BSP SPECIFIC CONTENT GOES HERE#

.PHONY: mem_init_generate mem_init_install mem_init_clean check_elf_exists

mem_init_generate: $(HEX_FILES) $(DAT_FILES) $(SYM_FILES) $(FLASH_FILES) $(FLASH_DAT_FILES)

mem_init_install: mem_init_generate $(MEM_INIT_INSTALL_FILES) $(HDL_SIM_INSTALL_FILES)

mem_init_clean:
	rm -rf $(MEM_INIT_DIR) $(HDL_SIM_DIR) $(FLASH_FILES)

check_elf_exists:
	@test -f "$(ELF)" || { echo "ELF file $(ELF) not found; build the application first." >&2; exit 1; }

%.hex: $(ELF)
	$(post-process-info)
	@$(MKDIR) -p $(@D)
	$(ELF2HEX) --input=$< --output=$@ --base=$(mem_start) --end=$(mem_end) \
		--width=$(mem_hex_width) $(mem_endianness) --create-lanes=$(mem_create_lanes) $(mem_no_zero_fill_flag)

%.dat: $(ELF)
	$(post-process-info)
	@$(MKDIR) -p $(@D)
	$(ELF2DAT) --infile=$< --outfile=$(mem_file) --base=$(mem_start) --end=$(mem_end) \
		--width=$(mem_width) $(mem_endianness) --create-lanes=$(mem_create_lanes) $(mem_pad_flag)

%.sym: $(ELF)
	$(post-process-info)
	@$(MKDIR) -p $(@D)
	$(NM) -n $< > $@

%.flash: $(ELF)
	$(post-process-info)
	@$(MKDIR) -p $(@D)
	$(ELF2FLASH) --input=$< --outfile=$@ --sim_optimize=$(SIM_OPTIMIZE) \
		$(flash_mem_epcs_flags) $(flash_mem_cfi_flags) $(flash_mem_boot_loader_flag) $(mem_no_zero_fill_flag)

$(MEM_INIT_INSTALL_DIR)/%: $(MEM_INIT_DIR)/%
	@$(MKDIR) -p $(@D)
	$(CP) $< $@

$(HDL_SIM_INSTALL_DIR)/%: $(HDL_SIM_DIR)/%
	@$(MKDIR) -p $(@D)
	$(CP) $< $@
