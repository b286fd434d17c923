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

# The largest memory region on a RAM (a memory device that is not flash) that both the
# instruction and the data master reach, or "" if there is none.
proc default_code_region {} {
    set best ""
    set bestSpan -1
    foreach region [get_current_memory_regions] {
        set name [lindex $region 0]
        set slave [lindex $region 1]
        set span [lindex $region 3]
        if {[is_memory_device $slave] && ![is_flash $slave]
                && [is_connected_to_instruction_master $slave] && [is_connected_to_data_master $slave]
                && $span > $bestSpan} {
            set best $name
            set bestSpan $span
        }
    }
    return $best
}

# Maps the code, data, heap and stack sections to the default region.
proc set_default_sections_mapping {} {
    set region [default_code_region]
    if {[string equal $region ""]} {
        log_error "No RAM region reachable by both CPU masters for the default section mappings"
        return
    }
    foreach section {.text .rodata .rwdata .bss .heap .stack} {
        add_section_mapping $section $region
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
