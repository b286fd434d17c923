# The newest driver of the set, for another hardware class.
create_driver uart_driver
set_sw_property hw_class_name jtag_uart
set_sw_property version 9.0
set_sw_property min_compatible_hw_version 1.0
add_sw_property supported_bsp_type hal
