/*
 * Rewrites a makefile by replacing the text between its start and end markers with a newly
 * generated fragment. It can also read back the text that currently sits between those markers.
 * updateMakefile checks that the source exists and has generateMakefile write the merged copy into
 * the generate directory under the filename the subclass supplies. It then logs the new file and
 * schedules the source for deletion when the JVM exits. extractManagedSection and isValueChanged
 * let a subclass pull the body out of an existing makefile and test, key by key, whether a
 * regenerated body differs from it. Both marker pairs, MANAGED and GENERATED, are accepted, and
 * MANAGED is searched first.
 */
package com.torrazo.embeddedsw.bsp.generator.makefile;

import com.torrazo.embeddedsw.bsp.generator.AbstractGenerator;
import com.torrazo.embeddedsw.bsp.generator.GeneratorUtils;
import com.torrazo.embeddedsw.bsp.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public abstract class MakefileGenerator extends AbstractGenerator
{
    /**
     * Name of the output makefile inside the generate directory; subclasses assign it, and
     * updateMakefile reads it when building the output path.
     */
    protected String filename;

    /**
     * The source must exist, otherwise FileNotFoundException is thrown before anything is written;
     * a missing marker in the source surfaces as an IOException from generateMakefile.
     */
    protected void updateMakefile(final String generatedFragment,
                                  final File source,
                                  final String generateDirectory) throws IOException {

        if (!source.exists()) {
            throw new FileNotFoundException(source + " not found");
        }

        // The output path is the generate directory joined to filename with a forward slash, so
        // "out" and "Makefile" give "out/Makefile".
        final File output = generateMakefile(source,
                                             new File(generateDirectory + "/" + filename),
                                             generatedFragment);

        if (output == null) {
            throw new IOException("Failed to edit Makefile... ");
        }

        LoggingModelUtils.logConsole(Level.INFO, Messages.CREATED_FILE, new Object[]{output.getCanonicalFile()});
        // The source is only marked here and is removed when the JVM terminates normally, so it
        // stays readable for the rest of the run.
        source.deleteOnExit();
    }

    /**
     * Markers that bound the replaceable body; lookups go through indexOf, so only the first
     * occurrence of each marker counts.
     */
    private static final String START_DELIMITER = "#START MANAGED";
    private static final String END_DELIMITER = "#END MANAGED";
    private static final String START_DELIMITER_GENERATED = "#START GENERATED";
    private static final String END_DELIMITER_GENERATED = "#END GENERATED";

    /**
     * Reads the whole input into memory and keeps everything before the start marker. It then
     * writes a start marker of the kind found, the fragment plus a newline, and the input from the
     * end marker onward, so the old body is dropped and the end marker is kept. For example,
     * "A\n#START MANAGED\nold\n#END MANAGED\nB" with fragment "new" becomes "A\n#START
     * MANAGED\nnew\n#END MANAGED\nB", where println supplies the platform line separator.
     */
    private File generateMakefile(final File inputFile,
                                  final File outputFile,
                                  final String fragment) throws IOException {
        String inputFileStr = GeneratorUtils.fileToString(inputFile);

        boolean generatedMakefileFragment = false;

        // A MANAGED start marker takes precedence; only when it is absent is the GENERATED one
        // searched and the flag set, so the rewritten start marker keeps the kind found in the
        // input.
        int start = inputFileStr.indexOf(START_DELIMITER);
        if (start == -1) {
            start = inputFileStr.indexOf(START_DELIMITER_GENERATED);
            generatedMakefileFragment = true;

            if (start == -1) {
                throw new IOException("Unable to find start delimiter");
            }
        }
        // The end marker is chosen independently of which start marker was found, and it is never
        // rewritten because the tail copy begins at it.
        int end_index = inputFileStr.indexOf(END_DELIMITER);

        if (end_index == -1) {
            end_index = inputFileStr.indexOf(END_DELIMITER_GENERATED);

            if (end_index == -1) {
                throw new IOException("Unable to find end delimiter");
            }
        }

        FileOutputStream outputStream = new FileOutputStream(outputFile);
        PrintWriter printWriter = new PrintWriter(outputStream);

        // write from beginning of input file to start of section
        printWriter.print(inputFileStr.substring(0, start));

        if (generatedMakefileFragment) {
            printWriter.println(START_DELIMITER_GENERATED);
        }
        else {
            printWriter.println(START_DELIMITER);
        }

        // write fragment
        printWriter.println(fragment);

        // write from end of section to end of input file
        printWriter.print(inputFileStr.substring(end_index));

        printWriter.flush();
        outputStream.close();
        printWriter.close();
        return outputFile;
    }

    /**
     * Extract managed section from an existing makefile
     */
    protected String extractManagedSection(final File existingMakefile) throws IOException {
        // Returns only the body between the markers, using the same marker search as
        // generateMakefile. The offsets skip the 14 characters of "#START MANAGED" plus two more,
        // and drop the two characters before the end marker, which matches a CRLF line ending. For
        // "#START MANAGED\r\nX=1\r\n#END MANAGED" the start is 0 and the end is 21, so
        // substring(16, 19) gives "X=1".
        String inputFileStr = GeneratorUtils.fileToString(existingMakefile);

        int start = inputFileStr.indexOf(START_DELIMITER);
        if (start == -1) {
            start = inputFileStr.indexOf(START_DELIMITER_GENERATED);

            if (start == -1) {
                throw new IOException("Unable to find start delimiter");
            }
        }

        int end_index = inputFileStr.indexOf(END_DELIMITER);
        if (end_index == -1) {
            end_index = inputFileStr.indexOf(END_DELIMITER_GENERATED);

            if (end_index == -1) {
                throw new IOException("Unable to find end delimiter");
            }
        }

        // this section contains the "#Start Managed\n" +__________* section +"#End" and we just want the _______* section
        return inputFileStr.substring(start + START_DELIMITER.length() + 2, end_index - 2);
    }

    /**
     *  Checks whether the value has changed by comparing the lines containing the key
     *  in the Makefile section and in the generated section
     * @param key key e.g. CPUFLAGS
     * @param existingSectionStr existing section
     * @param generatedSectionStr generated section
     * @return true if changed else false
     */
    protected boolean isValueChanged(final String key, final String existingSectionStr,
                                     final String generatedSectionStr) throws IOException {
        // Gathers from each section every line that contains key anywhere as a substring, so key
        // "CPUFLAGS" also picks up a line such as "EXTRA_CPUFLAGS = -g", then compares the two
        // collections.
        StringReader generatedSectionStrReader = null;
        BufferedReader generatedSectionReader = null;

        StringReader existingSectionStrReader = null;
        BufferedReader existingSectionReader = null;
         
        try {
            generatedSectionStrReader = new StringReader(generatedSectionStr);
            generatedSectionReader = new BufferedReader(generatedSectionStrReader);

            List<String> generatedKeyLines = new ArrayList<String>();

            // The loop ends through the null check once readLine reaches the end of the string.
            do {
                String generatedLine = generatedSectionReader.readLine();

                if (generatedLine == null) {
                    break;
                }

                if (generatedLine.contains(key)) {
                    generatedKeyLines.add(generatedLine);
                }
            } while (generatedSectionReader.ready());

            existingSectionStrReader = new StringReader(existingSectionStr);
            existingSectionReader = new BufferedReader(existingSectionStrReader);

            List<String> existingKeyLines = new ArrayList<String>();

            do {
                String existingLine = existingSectionReader.readLine();

                if (existingLine == null) {
                    break;
                }

                if (existingLine.contains(key)) {
                    existingKeyLines.add(existingLine);
                }
            } while (existingSectionReader.ready());

            // Lines must match exactly, whitespace included, and the check runs in both
            // directions, so order and repeat counts do not matter. For example, existing
            // "CPUFLAGS = -O2" against generated "CPUFLAGS = -O3" returns true, while identical
            // lines in a different order return false.
            for (final String existingLine : existingKeyLines) {
                if (!generatedKeyLines.contains(existingLine)) {
                    return true;
                }
            }

            for (final String generatedLine : generatedKeyLines) {
                if (!existingKeyLines.contains(generatedLine)) {
                    return true;
                }
            }
        }
        finally {
            // Closing in the finally releases the readers even when reading throws.
            if (generatedSectionStrReader != null) {
                generatedSectionStrReader.close();
            }
            if (generatedSectionReader != null) {
                generatedSectionReader.close();
            }

            if (existingSectionStrReader != null) {
                existingSectionStrReader.close();
            }
            if (existingSectionReader != null) {
                existingSectionReader.close();
            }
        }

        // Reached when every key line appears on both sides, including when neither section
        // mentions the key at all.
        return false;
    }
}
