# Driver of the JTAG UART, the character device for stdio.
create_driver jtag_uart_driver
set_sw_property hw_class_name jtag_uart
set_sw_property version 1.0
set_sw_property min_compatible_hw_version 1.0
set_sw_property auto_initialize true
set_sw_property bsp_subdirectory drivers
add_sw_property c_source HAL/src/jtag_uart.c
add_sw_property include_source HAL/inc/jtag_uart.h
add_sw_property supported_bsp_type hal
add_sw_property supported_bsp_type lwhal
