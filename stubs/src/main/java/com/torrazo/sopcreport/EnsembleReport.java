/* Stand-in for the maker's sopcreport library: reads a .sopcinfo system description (root <EnsembleReport>)
 * with the JDK DOM into modules, interfaces and connections, and resolves the slave interfaces that
 * memory blocks, interrupts, custom instructions and connections name. Only the members this project calls. */
package com.torrazo.sopcreport;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class EnsembleReport extends ElementReport {
    public String fabric;
    private final List<ModuleReport> modules = new ArrayList<ModuleReport>();
    private final List<ConnectionReport> connections = new ArrayList<ConnectionReport>();

    private EnsembleReport(Element root) {
        super(root);
        fabric = text(root, "fabric");
        for (Element m : children(root, "module")) {
            modules.add(new ModuleReport(m));
        }
        for (ModuleReport m : modules) {
            for (ConnectionPointReport cp : m.getConnectionPoints()) {
                cp.resolve(this);
            }
        }
        for (Element c : children(root, "connection")) {
            connections.add(new ConnectionReport(c, this));
        }
    }

    /** Reads a .sopcinfo file; null when it cannot be read or is not an ensemble report. */
    public static EnsembleReport create(String path) {
        try {
            return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the .sopcinfo content of a string; null when it cannot be read. */
    public static EnsembleReport fromXml(String xml) {
        try {
            return read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
        } catch (Exception e) {
            return null;
        }
    }

    private static EnsembleReport read(Document doc) {
        Element root = doc.getDocumentElement();
        return root.getTagName().equals("EnsembleReport") ? new EnsembleReport(root) : null;
    }

    public List<ModuleReport> getModules() {
        return modules;
    }

    public List<ConnectionReport> getConnections() {
        return connections;
    }

    /** The interface cpName of module moduleName, or null. */
    ConnectionPointReport findConnectionPoint(String moduleName, String cpName) {
        for (ModuleReport m : modules) {
            if (m.getName() != null && m.getName().equals(moduleName)) {
                for (ConnectionPointReport cp : m.getConnectionPoints()) {
                    if (cp.getName() != null && cp.getName().equals(cpName)) {
                        return cp;
                    }
                }
            }
        }
        return null;
    }
}
