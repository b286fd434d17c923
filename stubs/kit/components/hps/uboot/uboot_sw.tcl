# The U-Boot bootloader for an Arria 10 HPS: the BSP type "uboot", made from a preloader
# settings directory. Its settings go to devicetree.dts and config.mk.
create_os uboot
set_sw_property version 1.0
set_sw_property display_name "U-Boot bootloader"
set_sw_property extends_bsp_type bootloader

add_sw_setting quoted_string device_tree_property bootargs chosen.bootargs "console=ttyS0,115200" "Kernel command line of the chosen node"
add_sw_setting boolean_define_only device_tree_property flag_true chosen.flag-true true "An empty flag property of the chosen node"
add_sw_setting boolean config_mk_variable watchdog CONFIG_WATCHDOG true "Enable the watchdog"
