/*
 * Turns each BSP setting into makefile flag lines for hal. addFlags receives a setting's display
 * name and value, and names match case-insensitively. The else-if chain runs after the parent's
 * output, so at most one branch adds lines for a setting. Boolean settings count as true for
 * "true" in any case or "1", and as false for "false" or "0". For checks without an else branch,
 * any other value adds nothing. Names not listed here get only the parent's output.
 */
package com.torrazo.embeddedsw.bsp.hal.internal.generator.makefile.public_makefile;

import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileExporter;
import com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.PublicMakefileDataSet;

public class HalPublicMakefileExporter extends AbstractPublicMakefileExporter {


    /**
     * @see com.torrazo.embeddedsw.bsp.generator.makefile.public_makefile.AbstractPublicMakefileExporter
     */
    public HalPublicMakefileExporter(PublicMakefileDataSet dataSet)
    {
        super(dataSet);
    }

    protected void addFlags(StringBuffer sBuffer,String displayName,String value) {

        // These lines are written before the parent's, so -D__hal__ comes ahead of whatever the
        // parent adds for BSP_TYPE.
        if(displayName.equalsIgnoreCase("BSP_TYPE")) {
		    sBuffer.append("ALT_CPPFLAGS += -D__hal__");
		    sBuffer.append(lineSeparator);
		}

        super.addFlags(sBuffer,displayName,value);

		// Only the name is checked, so any hal.log_port value turns logging on, even an empty one.
		if(displayName.equalsIgnoreCase("hal.log_port")) {
         		sBuffer.append("ALT_CPPFLAGS += -DALT_LOG_ENABLE");
        		sBuffer.append(lineSeparator);
        } else if (displayName.equalsIgnoreCase("hal.log_flags")) {
           	// The value is appended unchanged. For example, value 2 gives ALT_CPPFLAGS +=
           	// -DALT_LOG_FLAGS=2.
           	sBuffer.append("ALT_CPPFLAGS += -DALT_LOG_FLAGS=" + value);
            sBuffer.append(lineSeparator);
		} else if(displayName.equalsIgnoreCase("hal.enable_sim_optimize")) {
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
			{
					sBuffer.append("ALT_CPPFLAGS += -DALT_SIM_OPTIMIZE");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_runtime_stack_checking")) {
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
			{
					// The stack-limit option goes into both the link and the compile flags, and
					// the compile line also defines ALT_STACK_CHECK.
					sBuffer.append("ALT_LDFLAGS += -fstack-limit-register=et");
					sBuffer.append(lineSeparator);
					sBuffer.append("ALT_CPPFLAGS += -DALT_STACK_CHECK -fstack-limit-register=et");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_reduced_device_drivers")) {
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
			{
					sBuffer.append("ALT_CPPFLAGS += -DALT_USE_SMALL_DRIVERS");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_clean_exit")) {
			// The test is inverted here: the define is written only when clean exit is off. It
			// also maps exit(a) to _exit(a) in the preprocessor.
			if ( value.equalsIgnoreCase("false") || value.equals("0") )
			{
					sBuffer.append("ALT_CPPFLAGS += -DALT_NO_CLEAN_EXIT -D'exit(a)=_exit(a)'");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_gprof")) {
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
			{
					// This single append holds three makefile lines joined by a bare newline, so
					// only the last one ends with lineSeparator.
					sBuffer.append("ALT_CPPFLAGS += -DALT_PROVIDE_GMON\nALT_CFLAGS += -pg\nELF_PATCH_FLAG  += --profiling_enabled true");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_small_c_library")) {
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
			{
					sBuffer.append("ALT_LDFLAGS += -msmallc");
					sBuffer.append(lineSeparator);
                    sBuffer.append("ALT_CPPFLAGS += -DSMALL_C_LIB");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_mul_div_emulation")) {
			// Like clean exit, the emulation, exit and C++ settings add a define only when they
			// are switched off.
			if ( value.equalsIgnoreCase("false") || value.equals("0") )
			{
					sBuffer.append("ALT_CPPFLAGS += -DALT_NO_INSTRUCTION_EMULATION");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_exit")) {
			if ( value.equalsIgnoreCase("false") || value.equals("0") )
			{
					sBuffer.append("ALT_CPPFLAGS += -DALT_NO_EXIT");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_c_plus_plus")) {
			if ( value.equalsIgnoreCase("false") || value.equals("0") )
			{
					sBuffer.append("ALT_CPPFLAGS += -DALT_NO_C_PLUS_PLUS");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("hal.enable_lightweight_device_driver_api")) {
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
			{
					sBuffer.append("ALT_CPPFLAGS += -DALT_USE_DIRECT_DRIVERS");
					sBuffer.append(lineSeparator);
			}
		} else if(displayName.equalsIgnoreCase("HARDWARE_DIVIDE"))	{
            // One of two flags is always written: -mhw-div for a true value, and -mno-hw-div for
            // anything else, including an unrecognized string.
            if ( value.equalsIgnoreCase("true") || value.equals("1") )
				sBuffer.append("ALT_CFLAGS += -mhw-div");
            else
                sBuffer.append("ALT_CFLAGS += -mno-hw-div");
			sBuffer.append(lineSeparator);
        } else if(displayName.equalsIgnoreCase("BIG_ENDIAN")) {
			// Only a true value adds -meb, but the separator is appended either way.
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
				sBuffer.append("ALT_CFLAGS += -meb");
			sBuffer.append(lineSeparator);
        } else if(displayName.equalsIgnoreCase("FPU")) {
            // As with hardware divide, every value picks one flag: true gives -mhard-float and
            // anything else gives -msoft-float.
            if ( value.equalsIgnoreCase("true") || value.equals("1") )
				sBuffer.append("ALT_CFLAGS += -mhard-float");
            else
                sBuffer.append("ALT_CFLAGS += -msoft-float");
            sBuffer.append(lineSeparator);
	   } else if(displayName.equalsIgnoreCase("hal.enable_sopc_sysid_check")) {
			// When the sysid check is off, bad sysids are accepted through SOPC_SYSID_FLAG.
			if ( value.equalsIgnoreCase("false") || value.equals("0") )
			{
				sBuffer.append("SOPC_SYSID_FLAG += --accept-bad-sysid");
				sBuffer.append(lineSeparator);
			}
        } else if(displayName.equalsIgnoreCase("hal.stderr")) {
               // The three standard-stream settings pass their value as the device name. For
               // example, hal.stderr set to dev0 gives --stderr_dev dev0.
               sBuffer.append("ELF_PATCH_FLAG  += --stderr_dev " + value);
               sBuffer.append(lineSeparator);
        } else if(displayName.equalsIgnoreCase("hal.stdout")) {
               sBuffer.append("ELF_PATCH_FLAG  += --stdout_dev " + value);
               sBuffer.append(lineSeparator);
        } else if(displayName.equalsIgnoreCase("hal.stdin")) {
           sBuffer.append("ELF_PATCH_FLAG  += --stdin_dev " + value);
           sBuffer.append(lineSeparator);
        } else if (displayName.equalsIgnoreCase("hal.custom_newlib_flags")) {
            // The literal none, in any case, means no extra flags; any other value is appended as
            // it is.
            if(!value.equalsIgnoreCase("none")) {
		        sBuffer.append("NEWLIB_FLAGS += " + value);
		        sBuffer.append(lineSeparator);
            }
		} else if(displayName.equalsIgnoreCase("COMPILE_NEWLIB")) {
			if ( value.equalsIgnoreCase("true") || value.equals("1") )
			{
		        sBuffer.append("COMPILE_NEWLIB = 1");
		        sBuffer.append(lineSeparator);
            }
		} else if ( displayName.equalsIgnoreCase( "HAS_DEBUG_CORE" ) ) {
            // Either 1 or 0 is written, so CPU_HAS_DEBUG_CORE is always set whenever this setting
            // arrives.
            if  (value.equalsIgnoreCase("true") || value.equals("1"))
               sBuffer.append("CPU_HAS_DEBUG_CORE = 1");
            else
               sBuffer.append("CPU_HAS_DEBUG_CORE = 0");
            sBuffer.append(lineSeparator);
		} else if ( displayName.equalsIgnoreCase( "HARDWARE_FPCI_DIV" ) ) {
            // The two FPCI cases ignore the value. The setting's presence alone selects
            // configuration 60-2 here or 60-1 below, written to both compile and link flags.
            sBuffer.append("ALT_CFLAGS += -mcustom-fpu-cfg=60-2");
            sBuffer.append(lineSeparator);
		    sBuffer.append("ALT_LDFLAGS += -mcustom-fpu-cfg=60-2");
            sBuffer.append(lineSeparator);
		} else if ( displayName.equalsIgnoreCase( "HARDWARE_FPCI_NO_DIV" ) ) {
            sBuffer.append("ALT_CFLAGS += -mcustom-fpu-cfg=60-1");
            sBuffer.append(lineSeparator);
	        sBuffer.append("ALT_LDFLAGS += -mcustom-fpu-cfg=60-1");
            sBuffer.append(lineSeparator);
        } else if ( displayName.equalsIgnoreCase( "SOPC_SIMULATION_ENABLED" ) ) {
            // The value is passed through unchanged as the simulation-enabled argument.
            sBuffer.append("ELF_PATCH_FLAG  += --simulation_enabled " + value );
            sBuffer.append(lineSeparator);
        } else if ( displayName.equalsIgnoreCase( "MIPS32" ) ) {
            // The presence of this setting alone sets the variable; its value is not read.
            sBuffer.append("AVOID_NIOS2_GCC3_OPTIONS := 1");
            sBuffer.append(lineSeparator);
        } else if ( displayName.equalsIgnoreCase( "hal.make.cflags_mgpopt" ) ) {
            // The value is appended raw to ALT_CFLAGS, with no check of its contents.
            sBuffer.append("ALT_CFLAGS += " + value );
            sBuffer.append(lineSeparator);
        }
	}

}
