/*
 * Provides a Tcl interpreter that reads BSP settings and, unless it is built read-only, also
 * changes them, along with a printer for the command help. createBspDefaultSettingsTaf assembles
 * the command definitions from text resources and parses them. The constructors pass that
 * document, or one supplied by the caller, to the base interpreter and turn on verbose errors when
 * the logging mode is DEBUG. initHelper gives BspDefaultSettingsTclManipulator helpers a
 * back-reference to this interpreter. The BSP can be replaced later through setBsp.
 */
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
 * This class implements a Tcl based interface for manipulating BSP settings.
 */
public class BspDefaultSettingsTclInterpreter extends TafTclInterpreter {

   private IBsp bsp;


    /**
     * This constructor always builds the full read-write command set.
     */
    public BspDefaultSettingsTclInterpreter(IBsp bsp) {
        super(createBspDefaultSettingsTaf(false /* isReadOnly */));
        this.bsp = bsp;

        // The logging mode is checked only once, here, so changing it later does not affect an
        // existing interpreter.
        if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG)) {
            setVerboseError(true);
        }
    }

    /**
     * Lets the caller choose the command set, for example a read-only document from
     * createBspDefaultSettingsTaf(true).
     */
    public BspDefaultSettingsTclInterpreter(IBsp bsp, TafDocument tafDocument) {
        super(tafDocument);
        this.bsp = bsp;

        if (LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG)) {
            setVerboseError(true);
        }
    }



    /**
     * Returns null when no BSP is set, including after setBsp(null).
     */
    public SopcSystem getBspSopcSystem() {
        SopcSystem sopcSystem = null;
        if (this.bsp != null) {
            sopcSystem = this.bsp.getSopcSystem();
        }
        return sopcSystem;
    }

    /**
     * readOnly is unboxed, so it must not be null. With true, the write-command fragment is left
     * out and the document holds only the prologue and read commands. With false, all three
     * fragments are used. A closing brace follows the last fragment in both cases.
     */
    public static TafDocument createBspDefaultSettingsTaf(Boolean readOnly) {
        String taf = AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-prologue.taf");
        taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-read-commands.taf");
        if (!readOnly) {
            taf += AltFile.readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-write-commands.taf");
        }
        taf += "}\n";

        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);
        // The first parse error is thrown as a RuntimeException and later errors are not reported.
        for (Iterator<?> iterator = tafReader.getErrors().iterator(); iterator.hasNext();) {
            String error = (String) iterator.next();
            throw new RuntimeException(error);
        }
        return doc;
    }

    @Override
    protected void initHelper(Object helper, TafPackage pack) {
        // Unlike the module and callback interpreters, this one does not store the helper; it only
        // hands a BspDefaultSettingsTclManipulator a back-reference.
        if (helper instanceof BspDefaultSettingsTclManipulator) {
            ((BspDefaultSettingsTclManipulator) helper).setInterpreter(this);
        }
    }

    public IBsp getBsp() {
        return bsp;
    }

    public void setBsp(IBsp bsp) {
        this.bsp = bsp;
    }

    /**
     * Prints Tcl help to standard out, using the taf file to get the commands.
     */
    public static void printBspTclHelp() {
        TafDocument tafDocument = createBspDefaultSettingsTaf(false/*isReadOnly*/);
        printBspTclHelp(tafDocument);
    }

    /**
     * Packages are printed in document order. Within each package, commands are sorted by method
     * name, but their usage text is looked up by Tcl command name, so the printed order follows
     * the method names. A separator line comes before each command.
     */
    public static void printBspTclHelp(TafDocument tafDocument) {
        System.out.println();
        System.out.println("--------------------------------------------------");
        System.out.println("Tcl Commands for --cmd and --script options:");
        // A plain TafTclInterpreter built from the same document is used only to format the usage
        // text, so printing help needs no BSP.
        TafTclInterpreter tafInterp = new TafTclInterpreter(tafDocument);
        List<TafPackage> tafPackages = tafDocument.getPackages();
        for (TafPackage tafPackage: tafPackages) {
            // This local wrapper makes commands sortable by method name. Collections.sort is
            // stable, so commands with equal method names keep their package order.
            class TafCommandComparable implements Comparable<TafCommandComparable> {
                private TafCommand cmd;
                TafCommandComparable(TafCommand cmd) {
                    this.cmd = cmd;
                }
                public int compareTo(TafCommandComparable o) {
                    return this.cmd.getMethodName().compareTo(o.cmd.getMethodName());
                }

            }

            List<TafCommandComparable> tafComparableCommands = new ArrayList<TafCommandComparable>();
            for (TafCommand cmd: tafPackage.getCommands()) {
                tafComparableCommands.add(new TafCommandComparable(cmd));
            }
            Collections.sort(tafComparableCommands);

            for (TafCommandComparable tafCommand : tafComparableCommands) {
                System.out.println("--------------------------------------------------");
                System.out.print(tafInterp.getCommandUsage(tafCommand.cmd.getTclCommandName()));
            }
        }
    }

}
