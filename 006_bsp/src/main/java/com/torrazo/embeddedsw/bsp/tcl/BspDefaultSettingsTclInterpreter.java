package com.torrazo.embeddedsw.bsp.tcl;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafCommand;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Tcl interpreter for the BSP default settings commands.
 */
public class BspDefaultSettingsTclInterpreter extends TafTclInterpreter
{
    // BSP object we are manipulating.
    private IBsp bsp;

    public BspDefaultSettingsTclInterpreter(IBsp bsp)
    {
        // Passes false, so this interpreter gets the write commands as well as the read commands.
        super(createBspDefaultSettingsTaf(false));
        this.bsp = bsp;

        // Verbose errors are turned on only in DEBUG logging mode; any other mode keeps the
        // interpreter's default.
        if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG))
        {
            setVerboseError(true);
        }
    }

    /**
     * Constructor taking an already parsed TafDocument.
     */
    public BspDefaultSettingsTclInterpreter(IBsp bsp, TafDocument tafDocument)
    {
        super(tafDocument);
        this.bsp = bsp;

        if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG))
        {
            setVerboseError(true);
        }
    }

    /**
     * Returns null when no BSP is set, so callers must handle a null system.
     */
    public SopcSystem getBspSopcSystem()
    {
        SopcSystem sopcSystem = null;
        if (bsp != null)
        {
            sopcSystem = bsp.getSopcSystem();
        }
        return sopcSystem;
    }

    /**
     * Builds one Tcl command document: prologue, then read commands, then write commands unless
     * readOnly. A null readOnly throws NullPointerException when unboxed. Every call re-reads and
     * re-parses the resources.
     */
    public static TafDocument createBspDefaultSettingsTaf(Boolean readOnly)
    {
        // Create a reader to read the prologue.
        String taf = AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-prologue.taf");

        // Add read commands.  read commands are always available.
        taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-read-commands.taf");

        // Add write commands.
        if (!readOnly)
        {
            taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-write-commands.taf");
        }

        // Finish taf file.
        taf += "}\n";

        // Parse taf file into a TafDocument.
        StringReader reader = new StringReader(taf);
        // The closing brace was appended after every command resource, so a new resource must be
        // added before that line, not here.
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);
        // Only the first parse error is reported, as an unchecked exception; the rest are dropped
        // and no document is returned.
        Iterator errorIterator = tafReader.getErrors().iterator();
        if (errorIterator.hasNext())
        {
            String error = (String) errorIterator.next();
            throw new RuntimeException(error);
        }

        return doc;
    }

    /**
     * Inject this TclInterpreter into the helper object if its one of the known types.
     *
     * @param helper helper object for init.
     */
    protected void initHelper(Object helper, TafPackage pack)
    {
        // Helpers of other types are left untouched.
        if (helper instanceof BspDefaultSettingsTclManipulator)
        {
            ((BspDefaultSettingsTclManipulator) helper).setInterpreter(this);
        }
    }

    public IBsp getBsp()
    {
        return bsp;
    }

    /**
     * Unlike the other interpreters, the BSP here can be replaced after construction.
     */
    public void setBsp(IBsp bsp)
    {
        this.bsp = bsp;
    }

    /**
     * Print the BSP-related Tcl commands from BspDefaultSettingsTclInterpreter.
     */
    public static void printBspTclHelp()
    {
        // Help always includes the write commands, even for a read-only interpreter.
        TafDocument tafDocument = BspDefaultSettingsTclInterpreter.createBspDefaultSettingsTaf(false);
        printBspTclHelp(tafDocument);
    }

    /**
     * Print the usage of every command in the given TafDocument, sorted by name within each package.
     */
    public static void printBspTclHelp(TafDocument tafDocument)
    {
        System.out.println();
        System.out.println("--------------------------------------------------");
        System.out.println("Tcl Commands for --cmd and --script options:");

        // A separate interpreter is built only to produce usage text; it is never bound to a BSP.
        TafTclInterpreter tafInterp = new TafTclInterpreter(tafDocument);
        List<TafPackage> tafPackages = tafDocument.getPackages();
        // Packages print in document order; only the commands within each package are sorted.
        for (TafPackage tafPackage : tafPackages)
        {
            /*
             * In order to sort the TafCommand, we need a Comparable class
             * to wrap TafCommand objects.
             */
            class TafCommandComparable implements Comparable<TafCommandComparable>
            {
                private TafCommand cmd;

                TafCommandComparable(TafCommand cmd)
                {
                    this.cmd = cmd;
                }

                @Override
                public int compareTo(TafCommandComparable tafCmd)
                {
                    // Sorting uses the method name, but the printed usage uses the Tcl command
                    // name, so the listing is ordered by method name.
                    return cmd.getMethodName().compareTo(tafCmd.cmd.getMethodName());
                }
            }

            /*
             * Wrap each of the TafCommand objects in this package
             * in the TafCommandComparable class.
             */
            List<TafCommandComparable> tafComparableCommands = new ArrayList<TafCommandComparable>();
            for (TafCommand cmd : tafPackage.getCommands())
            {
                tafComparableCommands.add(new TafCommandComparable(cmd));
            }

            // Sort the TafCommandComparable objects.
            Collections.sort(tafComparableCommands);

            // Print the usage information for each TafCommand.
            for (TafCommandComparable tafCommand : tafComparableCommands)
            {
                System.out.println("--------------------------------------------------");
                System.out.print(tafInterp.getCommandUsage(tafCommand.cmd.getTclCommandName()));
            }
        }
    }
}
