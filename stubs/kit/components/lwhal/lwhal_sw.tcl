# The lightweight hal operating system: the BSP type "lwhal" and every lwhal.* setting the BSP tools read.
create_os lwhal
set_sw_property version 1.0
set_sw_property display_name "Lightweight Hardware Abstraction Layer"
set_sw_property bsp_subdirectory LWHAL
add_sw_property c_source LWHAL/src/alt_main.c

add_sw_setting unquoted_string public_mk_define stdout none none "Slave descriptor of the STDOUT character-mode device"
add_sw_setting boolean public_mk_define enable_small_stack none 0 "Allow a thread stack smaller than printf needs"
add_sw_setting decimal_number public_mk_define thread_stack_size none 1024 "Size of each thread's stack in bytes"

foreach {name value description} {
    linker.allow_code_at_reset 0 "Allow code at the reset address (no external boot loader)"
    linker.enable_alt_load 1 "Call alt_load() from crt0 to copy sections into RAM"
    linker.enable_alt_load_copy_rwdata 0 "alt_load() copies the .rwdata section"
} {
    add_sw_setting boolean system_h_define $name none $value $description
}

foreach name {
    bmx_present cdx_present debug_core_present hardware_multiplier_present hardware_mulx_present
    sopc_system_base_address sopc_system_id sopc_system_timestamp
} {
    add_sw_setting boolean system_h_define make.ignore_system_derived.$name none 0 "Ignore the design's $name"
}

foreach {name identifier value} {
    make.cc CC "nios2-elf-gcc -xc"
    make.bsp_asflags BSP_ASFLAGS -Wa,-gdwarf2
    make.bsp_cflags_debug BSP_CFLAGS_DEBUG -g
    make.bsp_cflags_warnings BSP_CFLAGS_WARNINGS -Wall
} {
    add_sw_setting unquoted_string makefile_variable $name $identifier $value "Makefile variable $identifier"
}
