package com.torrazo.embeddedsw.preloader;

import java.util.Collection;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;

/**
 * This class implements the parser for the Preloader Image Tool command line.
 * It is a wrapper for the CmdLineParser with additional validation rules added.
 */
public class PreloaderImageToolCmdLineParser extends CmdLineParser {
    /**
     * The same bean args4j fills during parsing, so validation reads the parsed values from it.
     */
    private PreloaderImageToolCommandLine cmdLine;
    public PreloaderImageToolCmdLineParser(PreloaderImageToolCommandLine cmdLine) {
        super(cmdLine);
        this.cmdLine = cmdLine;
    }

    @Override
    public void parseArgument(String... args) throws CmdLineException {
        // Validation must run after the base parse has filled the bean, or it would only check
        // defaults. Both overloads do this.
        super.parseArgument(args);
        validateArgument();
    }

    @Override
    public void parseArgument(Collection<String> args) throws CmdLineException {
        super.parseArgument(args);
        validateArgument();
    }

    /**
     * Help and version skip every rule. Decoding needs only an input file plus the alignment rule,
     * which applies in every mode.
     */
    private void validateArgument() throws CmdLineException {
        // Skip the validation if -h or -v is given
        if (cmdLine.isHelp()) {
            return;
        }
        if (cmdLine.isVersion()) {
            return;
        }
        // Rule 1: input file is mandatory
        if (cmdLine.getInputFiles().isEmpty()) {
            throw new CmdLineException(this,
                    "Argument \"infile\" is required");
        }
        // Skip the validation if it's for decoding
        if (!cmdLine.isDecode()) {
            // Rule 2: output file is required
            if (cmdLine.getOutputFile() == null) {
                throw new CmdLineException(this,
                        "Option \"-o (--output)\" is required");
            }
            // Rule 3: no. of input file must be 1 or 4
            int numInputFiles = cmdLine.getInputFiles().size();
            // For example, two or three input files are rejected here.
            if (numInputFiles != 1 && numInputFiles != 4) {
                throw new CmdLineException(this, "Either 1 or 4 arguments for \"infile\" is required");
            }
            // Rule 4: Header version is mandatory
            if (cmdLine.getHeaderVersion() == null) {
                throw new CmdLineException(this,
                        "Option \"-hv (--header-version)\" is required");
            }
            // Rule 5: Header version supported is 0 or 1
            if (cmdLine.getHeaderVersion() != 0 && cmdLine.getHeaderVersion() != 1) {
                throw new CmdLineException(this,
                        String.format("Header version %d is not supported", cmdLine.getHeaderVersion()));
            }
            // Rule 6: Offset cannot be less than 0x14
            if (cmdLine.getOffset() < HeaderV1.PROGRAM_ENTRY_OFFSET) {
                throw new CmdLineException(this,
                        String.format("Program entry offset value 0x%x cannot be less than 0x%x",
                                cmdLine.getOffset(), HeaderV1.PROGRAM_ENTRY_OFFSET));
            }
        }
        // Rule 7: Alignment must be a supported value
        if (cmdLine.getAlignment() != null) {
            // A null result means the value has no matching Alignment, as the next check relies
            // on. An omitted alignment is not validated.
            Alignment alignment = Alignment.fromInteger(cmdLine.getAlignment());
            if (alignment == null) {
                throw new CmdLineException(this,
                        String.format("Alignment value %d is not supported", cmdLine.getAlignment()));
            }else if (alignment == Alignment.ALIGN_NONE && cmdLine.getInputFiles().size() != 1) {
                throw new CmdLineException(this,
                        String.format("Minimally-padded image only permitted for single image"));
            }
        }
    }
}
