# A driver with its properties, a setting with a changed property, and two BSP types.
create_driver test_uart_driver
set_sw_property hw_class_name test_uart
set_sw_property version 2.1
set_sw_property min_compatible_hw_version 1.5
set_sw_property auto_initialize true
set_sw_property bsp_subdirectory drivers
add_sw_property c_source HAL/src/test_uart.c
add_sw_property include_source HAL/inc/test_uart.h
add_sw_property supported_bsp_type HAL
add_sw_property supported_bsp_type lwhal
add_sw_setting decimal_number system_h_define baud TEST_UART_BAUD 115200 "Baud rate"
set_sw_setting_property baud description "Baud rate in bits per second"
