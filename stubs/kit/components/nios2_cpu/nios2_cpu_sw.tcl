# Driver of the Nios II CPU: provides crt0.S, the C runtime start-up the BSP links first.
create_driver nios2_cpu_driver
set_sw_property hw_class_name nios2_cpu
set_sw_property version 1.0
set_sw_property min_compatible_hw_version 1.0
set_sw_property bsp_subdirectory HAL
add_sw_property asm_source HAL/src/crt0.S
add_sw_property supported_bsp_type hal
add_sw_property supported_bsp_type lwhal
