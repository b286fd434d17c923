# Device-tree driver of the HPS UART: a "serial" node with the LCR register value as "lcr".
create_driver hps_uart_driver
set_sw_property hw_class_name hps_uart
set_sw_property version 1.0
set_sw_property min_compatible_hw_version 1.0
add_sw_property supported_bsp_type uboot

set_sw_property device_tree_node true
set_sw_property device_tree_binding_type device
set_sw_property device_tree_device_type serial
set_sw_property device_tree_compatible_device snps,dw-apb-uart
add_sw_property device_tree_register_property axi_slave0.i_uart_0_uart.LCR:lcr
