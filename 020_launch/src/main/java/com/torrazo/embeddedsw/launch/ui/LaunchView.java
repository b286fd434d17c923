package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.flash.ui.ConnectionPanel;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Provides custom frame view to create panels for the main application window
 */
public class LaunchView extends FrameView
{
    private JDialog aboutBox;

    /**
     * Creates a new instance of LaunchView using the application provided
     * by the SingleFrameApplication interface
     * 
     * @param app
     *            a reference to the application provided by the
     *            SingleFrameApplication interface
     */
    public LaunchView(SingleFrameApplication app)
    {
        super(app);

        // initComponents() creates jTabbedPane1 and adds the ELF tab, so it must run before the
        // tabs below are added. This order also keeps the ELF tab first.
        initComponents();

        String tabTitle = "";

        ResourceMap resourceMap = getResourceMap();

        // Without a resource map the connection tab gets an empty title instead of failing.
        if (resourceMap != null) {
            tabTitle = resourceMap.getString(
                    "connectionPanel.TabConstraints.tabTitle");
        }
        ConnectionPanel connectionPanel = new ConnectionPanel(getFrame());
        connectionPanel.enableByteStreamDeviceTable(true);
        jTabbedPane1.addTab(tabTitle, connectionPanel);

        jTabbedPane1.addTab("Debug", new DebuggerPanel());

        JPanel modelSimParentPanel = new JPanel();
        modelSimParentPanel.setLayout(new BoxLayout(modelSimParentPanel,
                BoxLayout.Y_AXIS));
        // This is a second ElfPanel instance, separate from the one on the first tab. It sits
        // above the ModelSim controls in a vertical stack.
        modelSimParentPanel.add(new ElfPanel(getFrame()));
        modelSimParentPanel.add(new ModelSimPanel());
        jTabbedPane1.addTab("ModelSim", modelSimParentPanel);

        jTabbedPane1.addTab("Download", new DownloadPanel());
    }

    /**
     * An @Action showing a simple About Box for this application. This method
     * is annotated with @Action so that it gets a reference to the Application,
     * the application's ResourceMap, and so that it will be injected with the
     * mainFrame property. It has no parameters.
     */
    @Action
    public void showAboutBox()
    {
        // The About box is built on first use and then reused on every later call.
        if (aboutBox == null) {
            JFrame mainFrame = LaunchApp.getApplication().getMainFrame();
            aboutBox = new AboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        LaunchApp.getApplication().show(aboutBox);
    }

    private void initComponents() 
    {
        mainPanel = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();

        elfPanel = new ElfPanel(getFrame());

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setLayout(new BorderLayout());

        jTabbedPane1.setName("jTabbedPane1"); // NOI18N

        elfPanel.setName("elfPanel");

        LaunchApp app = Application.getInstance(LaunchApp.class);
        ResourceMap resourceMap = app.getContext().
                getResourceMap(LaunchView.class);

        String tabTitle = resourceMap.getString(
                "elfPanel.TabConstraints.tabTitle");

        jTabbedPane1.addTab(tabTitle, elfPanel);

        mainPanel.add(jTabbedPane1, BorderLayout.CENTER);

        this.setComponent(mainPanel);

        javax.swing.JMenu helpMenu = new javax.swing.JMenu(resourceMap.getString("helpMenu.text"));
        // The action is looked up by the method name "showAboutBox", so renaming that method
        // breaks this menu entry.
        helpMenu.add(app.getContext().getActionMap(LaunchView.class, this).get("showAboutBox"));
        javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
        menuBar.add(helpMenu);
        setMenuBar(menuBar);
    }

    private JTabbedPane jTabbedPane1;
    private ElfPanel elfPanel;
    private JPanel mainPanel;
}
