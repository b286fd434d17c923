# HPS UART driver 2.0, beside the kit's 1.0: also names the register interface itself.
create_driver hps_uart_driver
set_sw_property hw_class_name hps_uart
set_sw_property version 2.0
set_sw_property min_compatible_hw_version 1.0
add_sw_property supported_bsp_type uboot

set_sw_property device_tree_node true
set_sw_property device_tree_binding_type device
set_sw_property device_tree_device_type serial
set_sw_property device_tree_compatible_device snps,dw-apb-uart
add_sw_property device_tree_register_property axi_slave0:uart_if
add_sw_property device_tree_register_property axi_slave0.i_uart_0_uart.LCR:lcr
