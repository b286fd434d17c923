# The first command is misspelt, so no element is created.
create_drivr broken_driver
set_sw_property hw_class_name broken
