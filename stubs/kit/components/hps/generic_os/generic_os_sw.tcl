# A generic operating system for a Cyclone V or Arria V HPS: the BSP type "generic_os".
# The generic BSP writes no files of its own; the generation callback writes generic.mk.
create_os generic_os
set_sw_property version 1.0
set_sw_property display_name "Generic HPS operating system"
set_sw_property extends_bsp_type generic
set_sw_property callback_source_file generic_os_callbacks.tcl
set_sw_property generation_callback generic_os_generate

add_sw_setting unquoted_string makefile_variable toolchain_prefix CROSS_COMPILE arm-eabi- "Prefix of the cross tool chain"
