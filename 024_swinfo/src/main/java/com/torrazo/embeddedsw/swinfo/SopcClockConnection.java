/*
 * Builds a record of one clock connection point from a ConnectionPointReport: the owning module's
 * name, the connection's local name, a dotted system-wide name and the clock rate in Hz. The
 * no-argument create leaves every field at its Java default (null strings, zero frequency). After
 * construction, doYourInternalPointers links the record to its SopcModule by looking up moduleName
 * in a SopcSystem. That lookup uses moduleName, so it only gives a meaningful result once init or
 * create has set it. Until then, module stays null.
 */
package com.torrazo.embeddedsw.swinfo;

import com.torrazo.embeddedsw.swinfo.logging.ErrorLogException;
import com.torrazo.embeddedsw.swinfo.utils.EnsembleReportUtils;
import com.torrazo.sopcreport.ConnectionPointReport;

import smirnoff.XMLElementName;
import smirnoff.XMLItemDescription;

public class SopcClockConnection
{
    @XMLItemDescription("The name of the SOPC Builder module with this clock connection")
    @XMLElementName("moduleName")
    public String moduleName;

    @XMLItemDescription("The name of the clock connection as named by its associated module (e.g. clk)")
    @XMLElementName("localSlaveName")
    public String localConnectionName;

    @XMLItemDescription("The name of the clock connection as viewed by the system (e.g. cpu0.clk)")
    @XMLElementName("systemConnectionName")
    public String systemConnectionName;

    @XMLItemDescription("The frequency of the clock connection in units of Hz")
    @XMLElementName("frequency")
    public long frequency;

    public String getModuleName()
    {
        return moduleName;
    }

    public String getLocalConnectionNames()
    {
        return localConnectionName;
    }

    public String getSystemConnectionName()
    {
        return systemConnectionName;
    }

    public long getFrequency()
    {
        return frequency;
    }

    public static SopcClockConnection create()
    {
        SopcClockConnection cc = new SopcClockConnection();
        return cc;
    }

    public static SopcClockConnection create(ConnectionPointReport ccr) throws ErrorLogException
    {
        SopcClockConnection cc = new SopcClockConnection();
        cc.init(ccr);
        return cc;
    }

    public void init(ConnectionPointReport ccr) throws ErrorLogException
    {
        moduleName = ccr.getModule().getName();
        localConnectionName = ccr.getName();
        // The system name joins the module name and the local name with a dot, so module cpu0 with
        // connection clk gives cpu0.clk.
        systemConnectionName = moduleName + "." + ccr.getName();
        // Any ErrorLogException from the rate lookup propagates out of init and create, after the
        // three name fields have already been assigned.
        frequency = EnsembleReportUtils.getClockRateFromClockCP(ccr);
    }
    
    public SopcModule module;
    
    public SopcModule getModule()
    {
        return module;
    }
    
    /**
     * Call this only after moduleName is set, because the lookup is keyed on it and module keeps
     * whatever getModuleOrNull returns.
     */
    public void doYourInternalPointers(SopcSystem sys)
    {
        module = sys.getModuleOrNull( moduleName );
    }
}
