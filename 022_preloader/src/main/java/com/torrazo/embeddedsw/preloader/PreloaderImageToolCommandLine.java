/*
 * Holds the Preloader Image Tool options as annotated fields that args4j fills in when a
 * CmdLineParser built on this instance parses the arguments, and the getters return them
 * unchanged. Options not named on the command line keep their initial values, so the nullable
 * Integer fields let PreloaderImageToolCmdLineParser tell an absent option from a given one. That
 * parser reads these getters right after parsing to check the rules that span several options.
 */
package com.torrazo.embeddedsw.preloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kohsuke.args4j.Argument;
import org.kohsuke.args4j.Option;

/**
 * This class defines all the command line arguments against the
 * PreloaderImageTool options.
 */
public class PreloaderImageToolCommandLine {
    @Option(name = "-h",
            aliases = {"--help"},
            usage = "Display this help message and exit")
    private boolean help = false;

    @Option(name = "-v",
            aliases = {"--version"},
            usage = "Display version and exit")
    private boolean version = false;

    /**
     * Stays null until -hv is given; outside decode mode the parser requires it and accepts only 0
     * or 1.
     */
    @Option(name = "-hv",
            aliases = {"--header-version"},
            metaVar = "<num>",
            usage = "Header version to be created (Arria/Cyclone V = 0, Arria 10 = 1)")
    private Integer headerVersion = null;

    /**
     * Stays null when -a is absent, and then the parser skips the alignment checks; a value that
     * Alignment.fromInteger maps to ALIGN_NONE is refused unless exactly one input file is given.
     */
    @Option(name = "-a",
            aliases = {"--alignment"},
            metaVar = "<num>",
            usage = "Address alignment in kilobytes for output image (64, 128, 256, etc.), " +
                    "default to 64 for header version 0 and 256 for header version 1, " +
                    "override if the NAND flash has a different block size. " +
                    "If outputting a single image, value of '0' is permitted to specify " +
                    "no flash block padding (needed for SSBL image encryption).")
    private Integer alignment = null;

    /**
     * Outside decode mode, the parser rejects any value below HeaderV1.PROGRAM_ENTRY_OFFSET.
     */
    @Option(name = "-off",
            aliases = {"--offset"},
            metaVar = "<num>",
            usage = "Program entry offset relative to start of header (0x40), " +
                    "default to 0x14. " +
                    "Used for header version 1 only")
    private Integer offset = 0x14;

    @Option(name = "-d",
            aliases = {"--decode"},
            usage = "Flag to decode the header information from input file and display it")
    private boolean decode = false;

    @Option(name = "-f",
            aliases = {"--force"},
            usage = "Flag to force decoding even if the input file is an unpadded image")
    private boolean force = false;

    @Option(name = "-o",
            aliases = {"--output"},
            metaVar = "<outfile>",
            usage = "Output file, relative and absolute path supported")
    private File outputFile;

    /**
     * Collects every positional argument in order; starting empty lets the parser test isEmpty for
     * the mandatory input, and encoding needs exactly 1 or 4 entries.
     */
    @Argument(metaVar = "<infile>")
    private List<File> inputFiles = new ArrayList<>();

    public boolean isHelp() {
        return help;
    }

    public boolean isVersion() {
        return version;
    }

    public Integer getHeaderVersion() {
        return headerVersion;
    }

    public Integer getAlignment() {
        return alignment;
    }

    public Integer getOffset() {
        return offset;
    }

    public boolean isDecode() {
        return decode;
    }

    public boolean isForce() {
        return force;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public List<File> getInputFiles() {
        return inputFiles;
    }
}
