# Driver of the system ID peripheral.
create_driver sysid_driver
set_sw_property hw_class_name altera_avalon_sysid_qsys
set_sw_property version 1.0
set_sw_property min_compatible_hw_version 1.0
set_sw_property bsp_subdirectory drivers
add_sw_property include_source HAL/inc/sysid.h
add_sw_property supported_bsp_type hal
add_sw_property supported_bsp_type lwhal
