/*
 * Lays out the main window as a vertical split. The upper part holds the connection panel and, at
 * first, a welcome panel. The lower part holds the output log and the program buttons. The first
 * clearTabs call replaces the welcome panel with a tabbed pane. addMemoryFilesTab then inserts
 * memory-file panels at its front. Until clearTabs has run, tabbedPanel is null and added memory
 * panels are built but not shown.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.swinfo.SopcConnectedDevice;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.utilities.log.ui.OutputPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class MainFramePanel extends JPanel {
    private ProgramButtonPanel programButtonPanel;
    private JSplitPane splitPanel;
    private JPanel southSplitPanel;
    private JPanel northSplitPanel;
    private JFrame parent;
    private WelcomePanel welcomePanel;
    private MainPanel mainPanel;
    private JTabbedPane tabbedPanel;

    public MainFramePanel(JFrame parent) {
        this.parent = parent;
        initComponents();
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());

        this.setName("MainWindow");

        // North Panel
        northSplitPanel = new JPanel();
        northSplitPanel.setLayout(new BorderLayout());
        mainPanel = new MainPanel(parent);
        mainPanel.enableConnectionButton(true);
        northSplitPanel.add(mainPanel, BorderLayout.NORTH);

        welcomePanel = new WelcomePanel(parent);
        northSplitPanel.add(welcomePanel, BorderLayout.CENTER);

        // south Panel
        southSplitPanel = new JPanel();
        southSplitPanel.setLayout(new BorderLayout());

        // output Panel
        OutputPanel outpuPanel = new OutputPanel();
        southSplitPanel.add(outpuPanel, BorderLayout.CENTER);

        // Program button panel
        programButtonPanel = new ProgramButtonPanel(parent);
        southSplitPanel.add(programButtonPanel, BorderLayout.SOUTH);

        splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, northSplitPanel,
                southSplitPanel);
        // A weight of 0.0 gives all extra height to the lower log and button area when the split
        // is resized.
        splitPanel.setResizeWeight(0.0);

        this.add(splitPanel, BorderLayout.CENTER);
        programButtonPanel.enableButtonEnableHandler();
        splitPanel.resetToPreferredSizes();
        validate();
    }

    /**
     * welcomePanel is only cleared here, in the same step that creates tabbedPanel. This means
     * tabbedPanel is never null when the removal calls below run.
     */
    public void clearTabs() {

        if (welcomePanel != null) {
            northSplitPanel.remove(welcomePanel);
            welcomePanel = null;
            tabbedPanel = new JTabbedPane();
            tabbedPanel.setName("MainTabbedPane");
            northSplitPanel.add(tabbedPanel, BorderLayout.CENTER);
        }
        removeMemoryFilesTabs();
        tabbedPanel.removeAll();
    }

    public void addMemoryFilesTab(SopcModule cpuModule,
            SopcConnectedDevice device) {
        MemoryFilesPanel memoryFilesPanel = new MemoryFilesPanel(parent);
        memoryFilesPanel.setFlashMemory(device);
        memoryFilesPanel.setCpu(cpuModule);
        memoryFilesPanel.validate();
        if (tabbedPanel != null) {
            // Inserting at index 0 and selecting it makes the newest memory panel the first and
            // visible tab.
            tabbedPanel.add(memoryFilesPanel, 0);
            tabbedPanel.setSelectedIndex(0);
        }
        programButtonPanel.enableButtonEnableHandler();
        mainPanel.enableConnectionButton(true);
        splitPanel.resetToPreferredSizes();
        validate();

    }

    public void removeMemoryFilesTabs() {
        if (tabbedPanel == null) {
            return;
        }

        // getComponents returns an array copy, so removing tabs while looping over it does not
        // skip entries.
        for (Component component : tabbedPanel.getComponents()) {
            if (component instanceof MemoryFilesPanel) {
                tabbedPanel.remove(component);
            }
        }
        validate();
    }
}
