# Timer driver 3.0, for interval timers of version 5.0 and newer.
create_driver timer_driver
set_sw_property hw_class_name interval_timer
set_sw_property version 3.0
set_sw_property min_compatible_hw_version 5.0
add_sw_property supported_bsp_type hal
