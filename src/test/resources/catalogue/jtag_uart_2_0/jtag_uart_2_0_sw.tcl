# JTAG UART driver 2.0, beside the kit's 1.0.
create_driver jtag_uart_driver
set_sw_property hw_class_name jtag_uart
set_sw_property version 2.0
set_sw_property min_compatible_hw_version 1.0
set_sw_property bsp_subdirectory drivers
add_sw_property supported_bsp_type hal
