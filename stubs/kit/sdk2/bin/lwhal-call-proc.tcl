# The lwhal twin of bsp-call-proc.tcl: calls the proc named by its arguments
# (the BSP editor's "Restore defaults" passes set_default_sections_mapping).
source [file join [file dirname $argv0] bsp-call-proc.tcl]
eval $argv
