# Driver of the interval timer, the system clock timer.
create_driver timer_driver
set_sw_property hw_class_name interval_timer
set_sw_property version 1.0
set_sw_property min_compatible_hw_version 1.0
set_sw_property auto_initialize true
set_sw_property bsp_subdirectory drivers
add_sw_property c_source HAL/src/timer.c
add_sw_property include_source HAL/inc/interval_timer.h
add_sw_property supported_bsp_type hal
add_sw_property supported_bsp_type lwhal
