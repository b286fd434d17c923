# The hal operating system: the BSP type "hal" and every hal.* setting the BSP tools read.
create_os hal
set_sw_property version 1.0
set_sw_property display_name "Hardware Abstraction Layer"
set_sw_property bsp_subdirectory HAL
add_sw_property c_source HAL/src/alt_main.c
add_sw_property include_source HAL/inc/alt_types.h

# Devices, chosen by sdk2/bin/bsp-set-defaults.tcl. stdio and log_port go to public.mk by name.
foreach {name description} {
    stdin  "Slave descriptor of the STDIN character-mode device"
    stdout "Slave descriptor of the STDOUT character-mode device"
    stderr "Slave descriptor of the STDERR character-mode device"
    log_port "Slave descriptor of the device for HAL log messages, or none"
} {
    add_sw_setting unquoted_string public_mk_define $name none none $description
}
add_sw_setting unquoted_string system_h_define sys_clk_timer ALT_SYS_CLK none "Slave descriptor of the system clock timer device"
add_sw_setting unquoted_string system_h_define timestamp_timer ALT_TIMESTAMP_CLK none "Slave descriptor of the timestamp timer device"

# Options that public.mk turns into flags.
foreach {name value description} {
    enable_c_plus_plus 1 "Support C++ (constructors and destructors)"
    enable_runtime_stack_checking 0 "Check for stack overflow at run time"
    enable_small_c_library 0 "Link with the small newlib C library"
    enable_sim_optimize 0 "Optimize the BSP for RTL simulation"
} {
    add_sw_setting boolean public_mk_define $name none $value $description
}

# Linker options.
foreach {name value description} {
    linker.allow_code_at_reset 0 "Allow code at the reset address (no external boot loader)"
    linker.enable_alt_load 1 "Call alt_load() from crt0 to copy sections into RAM"
    linker.enable_alt_load_copy_rwdata 0 "alt_load() copies the .rwdata section"
    linker.enable_alt_load_copy_rodata 0 "alt_load() copies the .rodata section"
    linker.enable_alt_load_copy_exceptions 0 "alt_load() copies the .exceptions section"
    linker.enable_exception_stack 0 "Use a separate exception stack"
    linker.enable_interrupt_stack 0 "Use a separate interrupt stack"
} {
    add_sw_setting boolean system_h_define $name none $value $description
}
add_sw_setting unquoted_string system_h_define linker.exception_stack_memory_region_name none none "Memory region of the exception stack"
add_sw_setting unquoted_string system_h_define linker.interrupt_stack_memory_region_name none none "Memory region of the interrupt stack"
add_sw_setting decimal_number system_h_define linker.exception_stack_size none 1024 "Size of the exception stack in bytes"
add_sw_setting decimal_number system_h_define linker.interrupt_stack_size none 1024 "Size of the interrupt stack in bytes"

# When set, the value derived from the design is not put into public.mk.
foreach name {
    big_endian bmx_present cdx_present debug_core_present fpu_present hardware_divide_present
    hardware_fp_cust_inst_divider_present hardware_fp_cust_inst_no_divider_present
    hardware_multiplier_present hardware_mulx_present sopc_simulation_enabled
    sopc_system_base_address sopc_system_id sopc_system_timestamp
} {
    add_sw_setting boolean system_h_define make.ignore_system_derived.$name none 0 "Ignore the design's $name"
}

# Tools and flags of the BSP makefile.
foreach {name identifier value} {
    make.as AS nios2-elf-gcc
    make.ar AR nios2-elf-ar
    make.cc CC "nios2-elf-gcc -xc"
    make.cxx CXX "nios2-elf-gcc -xc++"
    make.bsp_asflags BSP_ASFLAGS -Wa,-gdwarf2
    make.bsp_cflags_debug BSP_CFLAGS_DEBUG -g
    make.bsp_cflags_warnings BSP_CFLAGS_WARNINGS -Wall
} {
    add_sw_setting unquoted_string makefile_variable $name $identifier $value "Makefile variable $identifier"
}
