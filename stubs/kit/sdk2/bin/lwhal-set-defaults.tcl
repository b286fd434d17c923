# Default settings of a new lwhal BSP. Run by the console's create_bsp and the editor's New BSP.
source [file join [file dirname $argv0] bsp-call-proc.tcl]
set_default_settings
