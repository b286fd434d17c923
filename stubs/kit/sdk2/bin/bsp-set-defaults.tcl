# Default settings of a new hal BSP. Run by the console's create_bsp and the editor's New BSP;
# give it to nios2-bsp-create-settings as --script for the same result.
source [file join [file dirname $argv0] bsp-call-proc.tcl]
set_default_settings
