/*
 * Builds a Tcl interpreter for one module and its driver within a BSP. Its command set joins the
 * prologue, the read commands and the module-commands fragment, parsed once per construction.
 * Getters expose the BSP, the module and the driver. initHelper gives
 * BspDefaultSettingsTclManipulator helpers a back-reference to this interpreter and keeps the
 * helper so that isErrorLogged can query it.
 */
package com.torrazo.embeddedsw.bsp.tcl;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.swinfo.SopcSystem;
import com.torrazo.embeddedsw.swinfo.bean.SopcModuleWrapper;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.tcl.interpreter.taf.TafDocument;
import com.torrazo.tcl.interpreter.taf.TafPackage;
import com.torrazo.tcl.interpreter.taf.TafReader;
import com.torrazo.utilities.AltFile;

import java.io.StringReader;
import java.util.Iterator;

public class BspModuleTclInterpreter extends TafTclInterpreter {

    private final IBsp bsp;
    private final SopcModuleWrapper module;
    private final IBaseSoftwareElement driver;
    private Object helper;

    /**
     * bsp may be null, which getBspSopcSystem handles. module and driver are stored as given
     * without any check.
     */
    public BspModuleTclInterpreter(IBsp bsp, SopcModuleWrapper module, IBaseSoftwareElement driver) {
        super(createModuleTaf());
        this.bsp = bsp;
        this.module = module;
        this.driver = driver;
    }

    /**
     * Returns null without a BSP; otherwise it returns the BSP's system.
     */
    public SopcSystem getBspSopcSystem() {
        SopcSystem sopcSystem = null;
        if (this.bsp != null) {
            sopcSystem = this.bsp.getSopcSystem();
        }
        return sopcSystem;
    }

    private static TafDocument createModuleTaf() {
        // The fragments are read relative to BspDefaultSettingsTclInterpreter, then a closing
        // brace is appended before parsing.
        String taf = AltFile.readResource(BspDefaultSettingsTclInterpreter.class,
                "bsp-settings-prologue.taf");
        taf += AltFile
                .readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-read-commands.taf");
        taf += AltFile
                .readResource(BspDefaultSettingsTclInterpreter.class, "bsp-settings-module-commands.taf");
        taf += "}\n";

        StringReader reader = new StringReader(taf);
        TafReader tafReader = new TafReader();
        TafDocument doc = tafReader.read(reader);
        // Construction fails on the first parse error, and only that error's text is reported.
        for (Iterator<?> iterator = tafReader.getErrors().iterator(); iterator.hasNext(); ) {
            String error = (String) iterator.next();
            throw new RuntimeException(error);
        }
        return doc;
    }

    @Override
    public void initHelper(Object helperObject, TafPackage pack) {
        // Any helper is stored, but only a BspDefaultSettingsTclManipulator receives the
        // back-reference.
        helper = helperObject;
        if (helperObject instanceof BspDefaultSettingsTclManipulator) {
            ((BspDefaultSettingsTclManipulator) helperObject).setInterpreter(this);
        }
    }

    /**
     * Returns false when no helper has arrived or when the stored helper is not a
     * BspDefaultSettingsTclManipulator.
     */
    public Boolean isErrorLogged() {
        if (helper != null && helper instanceof BspDefaultSettingsTclManipulator) {
            return ((BspDefaultSettingsTclManipulator) helper).isErrorLogged();
        }
        return false;
    }

    public IBsp getBsp() {
        return bsp;
    }

    public SopcModuleWrapper getModule() {
        return module;
    }

    public IBaseSoftwareElement getDriver() {
        return driver;
    }
}
