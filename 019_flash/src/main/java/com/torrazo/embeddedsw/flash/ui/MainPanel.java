/*
 * Builds a read-only status panel that shows the current flash setup in four labelled rows: the
 * BSP settings file, the sopcinfo file, the CPU module and the hardware connection. A button
 * beside the connection row opens the connection dialog. The constructor builds the widgets in
 * initComponents before calling initBindings, because the bindings target value labels that
 * initComponents creates. Each value label is bound through JGoodies BeanAdapters to a shared
 * singleton model, so the labels follow later property changes on those models without further
 * calls from this class. Local converters turn File, SopcModule and ISystemNode values into
 * display text.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.ISystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.model.internal.utils.SystemConsoleModel;
import com.torrazo.embeddedsw.swinfo.SopcModule;
import com.torrazo.embeddedsw.swinfo.bean.ISopcSystemModel;
import com.torrazo.embeddedsw.swinfo.bean.SopcSystemModel;
import com.torrazo.systemconsole.core.ISystemNode;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class MainPanel extends JPanel
{

    /**
     * Frame given to the constructor; the connection dialog uses it as owner and as the reference
     * for centring each time it opens.
     */
    private JFrame parentView;
    /**
     * Caption column width in pixels; each caption label gets it as minimum, preferred and maximum
     * width so the four rows line up.
     */
    final private int LABEL_WIDTH = 160;

    public MainPanel(JFrame frameView)
    {
        parentView = frameView;
        initComponents();
        initBindings();

    }

    /**
     * Connects the value labels to the shared models. If SopcSystemModel.getInstance() returns
     * null, the method returns before any binding is made. All four value labels then keep the
     * text set in initComponents, including the BSP and connection labels whose models are fetched
     * later.
     */
    private void initBindings()
    {
        ISopcSystemModel sopcSystemModel = SopcSystemModel.getInstance();
        if (sopcSystemModel == null)
        {
            return;
        }

        // Passing true makes the adapter observe the bean's property changes, so the value models
        // it hands out notify bound labels when the model fires a change.
        BeanAdapter<ISopcSystemModel> sopcSystemModelAdapter = new BeanAdapter<ISopcSystemModel>(sopcSystemModel, true);


        IFlashSettingsModel flashSettingsModel = FlashSettingsModel.getInstance();

        BeanAdapter<IFlashSettingsModel> systemModelAdapter = new BeanAdapter<IFlashSettingsModel>(flashSettingsModel,true);

        // The bspFile value is bound with no converter, so the label shows the model's value as it
        // is.
        ValueModel bspSettingsModel = systemModelAdapter.getValueModel("bspFile");

        Bindings.bind(bspSettingsLabel, bspSettingsModel);

        ValueModel sopcinfoFileModel = sopcSystemModelAdapter.getValueModel("sopcinfoFile");
        // Turns the sopcinfoFile value into its path string; a null file yields null, which leaves
        // the label without text.
        class FileConverter extends AbstractConverter
        {

           public FileConverter(ValueModel subject)
            {
                super(subject);
            }

            @Override
                       public Object convertFromSubject(Object value)
                       {
                           File file = null;
                           if (value != null)
                           {
                               // The property must hold a File; any other type fails here with
                               // ClassCastException.
                               file = (File) value;
                           }
                           if (file != null)
                           {
                             return file.getPath();
                           }
                           else
                           return null;
                       }

                       /**
                        * A no-op setValue means nothing written through this converter reaches the
                        * model, so data flows only from model to label.
                        */
                       @Override
                       public void setValue(Object value)
                       {
                       }
        }
        Bindings.bind(sopcinfoLabel, new FileConverter(sopcinfoFileModel));
        ValueModel cpuModel = sopcSystemModelAdapter.getValueModel("cpuModule");


        // Shows the selected CPU module by getName(); a null module yields null and an empty
        // label.
        class SopcModuleConverter extends AbstractConverter
        {

           public SopcModuleConverter(ValueModel subject)
            {
                super(subject);
            }

            @Override
                       public Object convertFromSubject(Object value)
                       {
                           SopcModule module = null;
                           if (value != null)
                           {
                               module = (SopcModule) value;
                           }
                           if (module != null)
                           {
                             return module.getName();
                           }
                           else
                           return null;
                       }

                       /**
                        * A no-op, as in FileConverter, so the CPU label never writes back to the
                        * model.
                        */
                       @Override
                       public void setValue(Object value)
                       {
                       }
        }
        Bindings.bind(cpuLabel, new SopcModuleConverter(cpuModel));



        ISystemConsoleConnectionModel scConnectionmodel = SystemConsoleConnectionModel.getInstance();
        BeanAdapter<ISystemConsoleConnectionModel> scConnectionmodelAdapter = new BeanAdapter<ISystemConsoleConnectionModel>(scConnectionmodel, true);
        ValueModel connectedProcessor = scConnectionmodelAdapter.getValueModel("processor");

        // Builds a one-line connection summary from the connected processor node. The connection
        // model supplies the CPU name, architecture, instance ID and device ID; SystemConsoleModel
        // supplies the device family and cable name.
        class ProcessorConverter extends AbstractConverter
        {

           public ProcessorConverter(ValueModel subject)
            {
                super(subject);
            }

            @Override
                       public Object convertFromSubject(Object value)
                       {
                           ISystemNode node = null;
                           if (value != null)
                           {
                               node = (ISystemNode) value;
                           }
                           if (node != null)
                           {
                               // Looks the singleton up again on every conversion instead of using
                               // scConnectionmodel from the enclosing method.
                               ISystemConsoleConnectionModel systemConsoleConnectionModel = SystemConsoleConnectionModel.getInstance();
                               String cpuName = systemConsoleConnectionModel.getProcessorName(node);
                               String arch = systemConsoleConnectionModel.getProcessorArchitectureName(node);
                               String instanceID = systemConsoleConnectionModel.getProcessorInstanceID(node);
                               String deviceId = systemConsoleConnectionModel.getProcessorDeviceID(node);
                               String deviceFamily = SystemConsoleModel.getJtagDeviceFamily(node);
                               String cable = SystemConsoleModel.getCableName(node);
                               // Example: with cable "c1", family "f", device ID "d", instance ID
                               // "0", name "cpu" and architecture "a", the text is "Connection: c1
                               // Device: f    Device ID: d    CPU Instance ID: 0    CPU Name: cpu
                               // CPU Architecture: a". A null part is printed as "null" by string
                               // concatenation.
                               String connection = "Connection: " + cable +
                                       "    Device: " + deviceFamily +
                                       "    Device ID: " + deviceId +
                                       "    CPU Instance ID: " + instanceID +
                                       "    CPU Name: " + cpuName +
                                       "    CPU Architecture: " + arch;
                               return connection;
                           }
                           else
                           return null;
                       }

                       /**
                        * A no-op, so the connection label binding is read-only.
                        */
                       @Override
                       public void setValue(Object value)
                       {
                       }

        }
        Bindings.bind(connectionLabel, new ProcessorConverter(connectedProcessor));

    }

    /**
     * The framework exposes this method as an action under its own name, and connectionButton
     * looks it up by that name. Because the field is cleared after the dialog is shown, each call
     * builds a new ConnectionDlg.
     */
    @Action
    public void hardwareConnectionDlg()
    {
        if (hardwareConnectionDlg == null)
        {
            hardwareConnectionDlg = new ConnectionDlg(parentView, true);
        }
        // Packing before setLocationRelativeTo lets the centring use the dialog's final size.
        hardwareConnectionDlg.pack();
        hardwareConnectionDlg.setLocationRelativeTo(parentView);
        hardwareConnectionDlg.setVisible(true);
        // drop the reference so a fresh dialog is created next time
        hardwareConnectionDlg = null;

    }


    /**
     * Lets other code enable or disable the button that opens the connection dialog.
     */
    public void enableConnectionButton(boolean enable)
    {
        connectionButton.setEnabled(enable);
    }

    /**
     * Refers to the dialog only during hardwareConnectionDlg; it is reset to null once setVisible
     * returns.
     */
    private ConnectionDlg hardwareConnectionDlg;

    /**
     * Builds a titled hardwarePanel with a 4-row, 1-column GridLayout and places it at the top of
     * this BorderLayout panel. Each row is a horizontal BoxLayout of a right-aligned caption, a
     * small spacer panel and a value label. Texts and colours come from the framework ResourceMap
     * for MainPanel, looked up by keys that start with the component name.
     */
    private void initComponents()
    {
        hardwarePanel = new JPanel();
        bspPanel = new JPanel();
        jLabel6 = new JLabel();
        jPanel1 = new JPanel();
        bspSettingsLabel = new JLabel();
        sopcinfoPanel = new JPanel();
        jLabel5 = new JLabel();
        jPanel3 = new JPanel();
        sopcinfoLabel = new JLabel();
        cpuSelectPanel = new JPanel();
        jLabel4 = new JLabel();
        jPanel4 = new JPanel();
        cpuLabel = new JLabel();
        cablePanel = new JPanel();
        jLabel7 = new JLabel();
        jPanel5 = new JPanel();
        connectionLabel = new JLabel();
        jPanel6 = new JPanel();
        connectionButton = new JButton();
        setAlignmentX(0.0F);
        setName("Main"); // NOI18N
        setLayout(new BorderLayout());
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(
                MainPanel.class);

        // A null border argument gives the look-and-feel default border. Justification and
        // position 0 are TitledBorder's default constants, and font style 0 is plain.
        hardwarePanel.setBorder(BorderFactory.createTitledBorder(null, resourceMap.getString("hardwarePanel.border.title", new Object[0]), 0, 0, new Font("Tahoma", 0, 11), resourceMap.getColor("hardwarePanel.border.titleColor")));
        hardwarePanel.setAlignmentX(0.0F);
        hardwarePanel.setMaximumSize(null);
        hardwarePanel.setName("hardwarePanel"); // NOI18N
        // Four grid rows, filled in add order: BSP, sopcinfo, CPU, connection.
        hardwarePanel.setLayout(new GridLayout(4, 1));
        bspPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        bspPanel.setAlignmentX(0.0F);
        bspPanel.setName("bspPanel"); // NOI18N
        bspPanel.setLayout(new BoxLayout(bspPanel, BoxLayout.LINE_AXIS));
        jLabel6.setBackground(resourceMap.getColor("jLabel6.background"));
        // 4 is SwingConstants.RIGHT, so each caption sits against the spacer next to its value.
        jLabel6.setHorizontalAlignment(4);
        jLabel6.setText(resourceMap.getString("jLabel6.text", new Object[0]));
        jLabel6.setAlignmentX(0.5F);
        jLabel6.setMaximumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel6.setMinimumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel6.setName("jLabel6"); // NOI18N
        jLabel6.setPreferredSize(new Dimension(LABEL_WIDTH, 20));
        bspPanel.add(jLabel6);
        // A spacer capped at 10x10 pixels keeps a small fixed gap between caption and value in the
        // box layout.
        jPanel1.setMaximumSize(new Dimension(10, 10));
        jPanel1.setName("jPanel1"); // NOI18N
        bspPanel.add(jPanel1);

        bspSettingsLabel.setAlignmentX(0.5F);
        bspSettingsLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Value labels may widen up to 1000 pixels while keeping a 22-pixel height, so long paths
        // use the extra room.
        bspSettingsLabel.setMaximumSize(new Dimension(1000, 22));
        bspSettingsLabel.setMinimumSize(new Dimension(120, 22));
        bspSettingsLabel.setName("bspSettingsLabel"); // NOI18N
        bspSettingsLabel.setPreferredSize(new Dimension(120, 22));
        bspPanel.add(bspSettingsLabel);
        hardwarePanel.add(bspPanel);
        sopcinfoPanel.setAlignmentX(0.0F);
        sopcinfoPanel.setName("sopcinfoPanel"); // NOI18N
        sopcinfoPanel.setLayout(new BoxLayout(sopcinfoPanel, BoxLayout.LINE_AXIS));
        jLabel5.setBackground(resourceMap.getColor("jLabel5.background"));
        jLabel5.setHorizontalAlignment(4);
        jLabel5.setText(resourceMap.getString("jLabel5.text", new Object[0]));
        jLabel5.setAlignmentX(0.5F);
        jLabel5.setMaximumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel5.setMinimumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel5.setName("jLabel5"); // NOI18N
        jLabel5.setPreferredSize(new Dimension(LABEL_WIDTH, 20));
        sopcinfoPanel.add(jLabel5);

        jPanel3.setMaximumSize(new Dimension(10, 10));
        jPanel3.setName("jPanel3"); // NOI18N
        sopcinfoPanel.add(jPanel3);

        // Only sopcinfoLabel and cpuLabel get initial resource text; it stays shown when
        // initBindings returns without binding.
        sopcinfoLabel.setText(resourceMap.getString("sopcinfoLabel.text", new Object[0])); // NOI18N
        sopcinfoLabel.setAlignmentX(0.5F);
        sopcinfoLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sopcinfoLabel.setMaximumSize(new Dimension(1000, 22));
        sopcinfoLabel.setMinimumSize(new Dimension(120, 22));
        sopcinfoLabel.setName("sopcinfoLabel"); // NOI18N
        sopcinfoLabel.setPreferredSize(new Dimension(600, 22));
        sopcinfoPanel.add(sopcinfoLabel);

        hardwarePanel.add(sopcinfoPanel);

        cpuSelectPanel.setAlignmentX(0.0F);
        cpuSelectPanel.setName("cpuSelectPanel"); // NOI18N
        cpuSelectPanel.setOpaque(false);
        cpuSelectPanel.setLayout(new BoxLayout(cpuSelectPanel, BoxLayout.LINE_AXIS));
        jLabel4.setBackground(resourceMap.getColor("jLabel4.background"));
        jLabel4.setForeground(resourceMap.getColor("jLabel4.foreground"));
        jLabel4.setHorizontalAlignment(4);
        jLabel4.setText(resourceMap.getString("jLabel4.text", new Object[0]));
        jLabel4.setAlignmentX(0.5F);
        jLabel4.setMaximumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel4.setMinimumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel4.setName("jLabel4"); // NOI18N
        jLabel4.setPreferredSize(new Dimension(LABEL_WIDTH, 20));
        cpuSelectPanel.add(jLabel4);

        jPanel4.setMaximumSize(new Dimension(10, 10));
        jPanel4.setName("jPanel4"); // NOI18N
        cpuSelectPanel.add(jPanel4);

        cpuLabel.setText(resourceMap.getString("cpuLabel.text", new Object[0])); // NOI18N
        cpuLabel.setAlignmentX(0.5F);
        cpuLabel.setMaximumSize(new Dimension(1000, 22));
        cpuLabel.setMinimumSize(new Dimension(120, 22));
        cpuLabel.setName("cpuLabel"); // NOI18N
        cpuLabel.setPreferredSize(new Dimension(600, 22));
        cpuSelectPanel.add(cpuLabel);

        hardwarePanel.add(cpuSelectPanel);
        cablePanel.setAlignmentX(0.0F);
        cablePanel.setName("cablePanel"); // NOI18N
        cablePanel.setOpaque(false);
        cablePanel.setLayout(new BoxLayout(cablePanel, BoxLayout.LINE_AXIS));
        jLabel7.setBackground(resourceMap.getColor("jLabel7.background"));
        jLabel7.setHorizontalAlignment(4);
        jLabel7.setText(resourceMap.getString("jLabel7.text", new Object[0]));
        jLabel7.setAlignmentX(0.5F);
        jLabel7.setMaximumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel7.setMinimumSize(new Dimension(LABEL_WIDTH, 20));
        jLabel7.setName("jLabel7"); // NOI18N
        jLabel7.setPreferredSize(new Dimension(LABEL_WIDTH, 20));
        cablePanel.add(jLabel7);
        jPanel5.setMaximumSize(new Dimension(10, 10));
        jPanel5.setName("jPanel5"); // NOI18N
        cablePanel.add(jPanel5);
        connectionLabel.setAlignmentX(0.5F);
        // Only the connection label gets an etched border; the other value labels get 1-pixel
        // empty borders.
        connectionLabel.setBorder(BorderFactory.createEtchedBorder());
        connectionLabel.setMaximumSize(new Dimension(1000, 22));
        connectionLabel.setMinimumSize(new Dimension(120, 22));
        connectionLabel.setName("connectionLabel"); // NOI18N
        connectionLabel.setPreferredSize(new Dimension(600, 22));
        cablePanel.add(connectionLabel);
        jPanel6.setMaximumSize(new Dimension(10, 10));
        jPanel6.setName("jPanel6"); // NOI18N
        cablePanel.add(jPanel6);
        // Action map for this instance; it maps @Action method names to the actions the buttons
        // use.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(
                MainPanel.class, this);
        connectionButton.setAction(actionMap.get("hardwareConnectionDlg")); // NOI18N
        // setText comes after setAction so the resource text replaces the text taken from the
        // action.
        connectionButton.setText(resourceMap.getString("connectionButton.text", new Object[0])); // NOI18N
        connectionButton.setName("connectionButton"); // NOI18N
        cablePanel.add(connectionButton);
        hardwarePanel.add(cablePanel);
        // At PAGE_START the panel keeps its preferred height, and the space below it stays empty.
        add(hardwarePanel, BorderLayout.PAGE_START);
    }
    private JPanel bspPanel;
    private JLabel bspSettingsLabel;
    private JPanel cablePanel;
    private JButton connectionButton;
    private JLabel connectionLabel;
    private JLabel cpuLabel;
    private JPanel cpuSelectPanel;
    private JPanel hardwarePanel;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JLabel sopcinfoLabel;
    private JPanel sopcinfoPanel;
}
