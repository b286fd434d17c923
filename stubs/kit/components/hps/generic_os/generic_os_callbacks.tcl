# Generation callback of generic_os: writes the tool chain prefix into <bsp-dir>/generic.mk.
proc generic_os_generate {os bsp_dir} {
    set f [open [file join $bsp_dir generic.mk] w]
    puts $f "CROSS_COMPILE := [get_setting $os.toolchain_prefix]"
    close $f
}
