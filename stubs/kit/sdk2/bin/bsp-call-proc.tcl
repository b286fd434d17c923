# Procs that give a new hal or lwhal BSP its default settings. bsp-set-defaults.tcl and
# lwhal-set-defaults.tcl source this file for them. Run as a script, it calls the proc named by
# its arguments: the BSP editor's "Restore defaults" passes set_default_sections_mapping.

# The base BSP type, which names the operating system settings.
proc bsp_os_prefix {} {
    if {[is_bsp_lwhal_extension]} {
        return lwhal
    }
    return hal
}

# The first slave of the CPU for which the test command answers true, or none.
proc first_slave {test} {
    foreach slave [get_slave_descs] {
        if {[$test $slave]} {
            return $slave
        }
    }
    return none
}

# stdin, stdout and stderr (lwhal: stdout only) go to the first character device.
proc set_default_stdio {} {
    set os [bsp_os_prefix]
    set device [first_slave is_char_device]
    if {[string equal $os lwhal]} {
        set_setting lwhal.stdout $device
        return
    }
    foreach stream {stdin stdout stderr} {
        set_setting hal.$stream $device
    }
}

# The system clock of a hal BSP is the first timer device.
proc set_default_timer {} {
    if {[string equal [bsp_os_prefix] hal]} {
        set_setting hal.sys_clk_timer [first_slave is_timer_device]
    }
}

# The largest memory region on a RAM (a memory device that is not flash) that the data master
# reaches, and the instruction master too for code (code 1), or "" if there is none.
proc default_region {code} {
    set best ""
    set bestSpan -1
    foreach region [get_current_memory_regions] {
        set name [lindex $region 0]
        set slave [lindex $region 1]
        set span [lindex $region 3]
        if {[is_memory_device $slave] && ![is_flash $slave] && [is_connected_to_data_master $slave]
                && (!$code || [is_connected_to_instruction_master $slave]) && $span > $bestSpan} {
            set best $name
            set bestSpan $span
        }
    }
    return $best
}

# Maps the code section to the default code region and the data, heap and stack sections to the
# default data region. With no RAM on the instruction master (a Nios II DPX CPU runs code from its
# own instruction memory) .text is left to the BSP, which maps it to that memory.
proc set_default_sections_mapping {} {
    set data [default_region 0]
    if {[string equal $data ""]} {
        log_error "No RAM region reachable by the CPU's data master for the default section mappings"
        return
    }
    set code [default_region 1]
    if {![string equal $code ""]} {
        add_section_mapping .text $code
    }
    foreach section {.rodata .rwdata .bss .heap .stack} {
        add_section_mapping $section $data
    }
}

# All defaults of a new BSP: memory regions, stdio, system timer and section mappings.
proc set_default_settings {} {
    add_default_memory_regions
    set_default_stdio
    set_default_timer
    set_default_sections_mapping
}

if {[string equal [file tail $argv0] bsp-call-proc.tcl]} {
    eval $argv
}
