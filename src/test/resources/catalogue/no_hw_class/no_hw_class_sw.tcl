# A driver without the hardware class it serves.
create_driver orphan_driver
set_sw_property version 1.0
add_sw_property supported_bsp_type hal
