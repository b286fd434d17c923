/*
 * Shows a modal, two-tab Swing dialog that collects a new linker memory device's name, base
 * address, size, width and options, and adds the device to the BSP model through the editor tool.
 * The tool constructor builds the widgets, and init() must then run before the dialog is shown.
 * init() creates the scratch device whose defaults fill the Advanced tab and which the name
 * handlers use to derive the memory path. Key handlers on the numeric fields check the text with
 * Long.decode and call enableOkButton, which enables OK only when the name, base address and size
 * are present and the base address and size decode. OK parses the width, asks the model to add the
 * device from the raw strings, looks it up by name to copy the Advanced settings onto it,
 * validates the model when the status model is valid, and disposes the dialog.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.device;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.generator.linker_x.DerivedMemoryDevice;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IDerivedMemoryDevice;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 *
 * The "add memory device" dialog.  This dialog enables the user to define a memory
 * device.  The initial origin and the definition of the memory device is specified here.
 * When the OK button is pressed, an instance of the memory device is added to the
 * set of defined memory devices.
 */
public class AddMemoryDeviceDlg extends JDialog
{
   /**
    * Source of the editor component (for the parent window) and of the BspModelProxy that OK
    * writes to. It is assigned only by the tool constructor, after initComponents has run.
    */
   private IEditorTool<BspModelProxy> tool;
   /**
    * Scratch device created by init() and never added to the model. It supplies the initial
    * checkbox and field values and turns the typed device name into a memory path. It is null
    * until init() runs, so the device-name handlers depend on init() having been called first.
    */
   private IDerivedMemoryDevice userMemoryDevice; 
   /**
    * Option checkboxes on the Advanced tab. Their states are read only when OK is pressed and
    * copied onto the device that the model created.
    */
   private JCheckBox byteLaneCheckBox;
   private JCheckBox connectToDataMasterCheckBox;
   private JCheckBox connectToInstMasterCheckBox;
   private JCheckBox epscFlashCheckBox;
   private JCheckBox flashMemoryCheckBox;
   private JCheckBox generateDatSymCheckBox;
   private JCheckBox generateFlashCheckBox;
   private JCheckBox generateHexCheckBox;
   /**
    * Labels and panels kept as fields only because the layout code builds them. No handler reads
    * them after construction.
    */
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel5;
   private JLabel jLabel6;
   private JLabel jLabel7;
   private JLabel jLabel8;
   private JPanel jPanel1;
   private JPanel jPanel10;
   private JPanel jPanel11;
   private JPanel jPanel12;
   private JPanel jPanel13;
   private JPanel jPanel14;
   private JPanel jPanel15;
   private JPanel jPanel17;
   private JPanel jPanel18;
   private JPanel jPanel19;
   private JPanel jPanel2;
   private JPanel jPanel20;
   private JPanel jPanel21;
   private JPanel jPanel22;
   private JPanel jPanel23;
   private JPanel jPanel24;
   private JPanel jPanel25;
   private JPanel jPanel3;
   private JPanel jPanel4;
   private JPanel jPanel5;
   private JPanel jPanel6;
   private JPanel jPanel7;
   private JPanel jPanel8;
   private JPanel jPanel9;
   /**
    * Holds the "Main" tab (name, base address, size) and the "Advanced" tab (init file, width,
    * path, parameter name and options). It is also the parent for the validation message boxes
    * raised while typing.
    */
   private JTabbedPane jTabbedPane1;
   private JPanel tab1;
   private JPanel tab2;      
   /**
    * Parsed with Long.decode, so decimal, 0x/0X/# hexadecimal and leading-zero octal are all
    * accepted. For example, "0x1000" decodes to 4096 and "010" decodes to 8.
    */
   private JTextField baseAddressTextField;
   private JButton cancelButton;
   private JTextField deviceNameTextField;
   private JTextField initFileParamNameTextField;
   private JTextField memInitFilenameTextField;
   private JTextField memoryPathTextField;
   private JButton okButton;
   private JTextField sizeTextField;
   /**
    * Checked by Long.decode while typing but parsed with Integer.decode when OK is pressed. For
    * example, "0x20" gives a width of 32.
    */
   private JTextField widthTextField;

   /**
    * The constructor.
    * 
    * @param parent The parent frame.
    * @param modal  The modal property.
    */
   public AddMemoryDeviceDlg(java.awt.Frame parent, boolean modal)
   {
      // Builds only the JDialog shell. It does not call initComponents or init(), so the widget
      // fields stay null on this path.
      super(parent, modal);
   }

   /**
    * The constructor.
    * 
    * @param tool The given editor tool (used to get the reference to the editor).
    */
   public AddMemoryDeviceDlg(IEditorTool<BspModelProxy> tool)
   {
      // Parents the dialog on the window that holds the editor component, and passes true to make
      // the dialog modal. Showing it therefore blocks the caller until OK or Cancel disposes it.
      // Widgets are built here, but the tool field is set only afterwards, and init() is still
      // needed to populate them.
      super((Frame) UiUtils.getWindow(tool.getEditor().getComponent()), true);
      initComponents();      
      this.tool = tool;
   }

   /**
    * Initializes this dialog.
    */
   public void init()
   {
      // Runs after the constructor has packed the dialog, so the null argument to
      // setLocationRelativeTo centers the already-sized window on the screen.
      setTitle("Add Memory Device"); //$NON-NLS-1$
      setLocationRelativeTo(null);

      // A fresh default device is flagged as user-defined, and its getters become the initial
      // values for every Advanced-tab control except the memory path.
      userMemoryDevice = new DerivedMemoryDevice();
      userMemoryDevice.setUserDefined(true);
      byteLaneCheckBox.setSelected(userMemoryDevice.isByteLaneEnabled());
      generateDatSymCheckBox.setSelected(userMemoryDevice.getGenerateDatSym());
      generateFlashCheckBox.setSelected(userMemoryDevice.getGenerateFlash());
      generateHexCheckBox.setSelected(userMemoryDevice.getGenerateHex());
      flashMemoryCheckBox.setSelected(userMemoryDevice.isFlash());
      // The EPCS option is usable only for flash memory. Here it follows the default flash flag;
      // afterwards flashMemoryCheckBoxActionPerformed keeps it in step with the flash checkbox.
      epscFlashCheckBox.setEnabled(userMemoryDevice.isFlash());
      epscFlashCheckBox.setSelected(userMemoryDevice.isEpcs());
      connectToDataMasterCheckBox.setSelected(userMemoryDevice.isConnectedToDataMaster());
      connectToInstMasterCheckBox.setSelected(userMemoryDevice.isConnectedToInstructionMaster());
      memInitFilenameTextField.setText(userMemoryDevice.getMemInitFilename());
      // getWidth() is dereferenced directly, so the default device must supply a non-null width.
      widthTextField.setText(userMemoryDevice.getWidth().toString());
      initFileParamNameTextField.setText(userMemoryDevice.getInitFileParameterName());
      
      // Base address, size and name all start empty, so this leaves OK disabled until the user
      // fills them in.
      enableOkButton();
   }

   /** This method is called from within the constructor to
    * initialize the form.
    */
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      // Builds the widget tree. A BorderLayout root panel has the tabbed pane in CENTER and the
      // OK/Cancel row in SOUTH. Each text row is a BoxLayout panel holding a fixed-width
      // right-aligned label and a field that stretches horizontally.
      jPanel1 = new JPanel();
      jTabbedPane1 = new JTabbedPane();
      tab1 = new JPanel();
      jPanel5 = new JPanel();
      jLabel1 = new JLabel();
      deviceNameTextField = new JTextField();
      jPanel6 = new JPanel();
      jLabel2 = new JLabel();
      baseAddressTextField = new JTextField();
      jPanel7 = new JPanel();
      jLabel3 = new JLabel();
      sizeTextField = new JTextField();
      tab2 = new JPanel();
      jPanel11 = new JPanel();
      jLabel5 = new JLabel();
      memInitFilenameTextField = new JTextField();
      jPanel19 = new JPanel();
      jLabel7 = new JLabel();
      widthTextField = new JTextField();
      jPanel12 = new JPanel();
      jLabel6 = new JLabel();
      memoryPathTextField = new JTextField();
      jPanel15 = new JPanel();
      jLabel8 = new JLabel();
      initFileParamNameTextField = new JTextField();
      jPanel9 = new JPanel();
      jPanel3 = new JPanel();
      connectToDataMasterCheckBox = new JCheckBox();
      jPanel10 = new JPanel();
      jPanel4 = new JPanel();
      connectToInstMasterCheckBox = new JCheckBox();
      jPanel13 = new JPanel();
      jPanel14 = new JPanel();
      flashMemoryCheckBox = new JCheckBox();
      epscFlashCheckBox = new JCheckBox();
      jPanel17 = new JPanel();
      jPanel18 = new JPanel();
      byteLaneCheckBox = new JCheckBox();
      jPanel20 = new JPanel();
      jPanel21 = new JPanel();
      generateHexCheckBox = new JCheckBox();
      jPanel22 = new JPanel();
      jPanel23 = new JPanel();
      generateDatSymCheckBox = new JCheckBox();
      jPanel24 = new JPanel();
      jPanel25 = new JPanel();
      generateFlashCheckBox = new JCheckBox();
      jPanel2 = new JPanel();
      jPanel8 = new JPanel();
      okButton = new JButton();
      cancelButton = new JButton();

      // Closing the window disposes the dialog without adding anything, the same outcome as
      // Cancel.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

      jPanel1.setLayout(new BorderLayout());

      tab1.setPreferredSize(new Dimension(300, 200));
      tab1.setLayout(new BoxLayout(tab1, BoxLayout.Y_AXIS));

      jPanel5.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel5.setOpaque(false);
      jPanel5.setPreferredSize(new Dimension(100, 20));
      jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.LINE_AXIS));

      jLabel1.setHorizontalAlignment(JLabel.RIGHT);
      jLabel1.setText("Device Name:");
      jLabel1.setMaximumSize(new Dimension(80, 20));
      jLabel1.setPreferredSize(new Dimension(80, 20));
      jPanel5.add(jLabel1);

      // A maximum height of 20 lets the field widen with the dialog while stopping BoxLayout from
      // stretching it vertically.
      deviceNameTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
      deviceNameTextField.setName("device_name"); //$NON-NLS-1$
      // Enter fires the action listener and every keystroke fires keyReleased. Both paths
      // re-derive the memory path from the name.
      deviceNameTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            deviceNameTextFieldActionPerformed(evt);
         }
      });
      deviceNameTextField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            deviceNameTextFieldKeyReleased(evt);
         }
      });
      jPanel5.add(deviceNameTextField);

      tab1.add(jPanel5);

      jPanel6.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel6.setLayout(new BoxLayout(jPanel6, BoxLayout.X_AXIS));

      jLabel2.setHorizontalAlignment(JLabel.RIGHT);
      jLabel2.setText("Base Address: ");
      jLabel2.setMaximumSize(new Dimension(80, 20));
      jLabel2.setPreferredSize(new Dimension(80, 20));
      jPanel6.add(jLabel2);

      baseAddressTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
      baseAddressTextField.setName("base_address"); //$NON-NLS-1$
      baseAddressTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            baseAddressTextFieldActionPerformed(evt);
         }
      });
      baseAddressTextField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            baseAddressTextFieldKeyReleased(evt);
         }
      });
      jPanel6.add(baseAddressTextField);

      tab1.add(jPanel6);

      jPanel7.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel7.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
      jPanel7.setLayout(new BoxLayout(jPanel7, BoxLayout.X_AXIS));

      jLabel3.setHorizontalAlignment(JLabel.RIGHT);
      jLabel3.setText("Size:");
      jLabel3.setMaximumSize(new Dimension(80, 20));
      jLabel3.setPreferredSize(new Dimension(80, 20));
      jPanel7.add(jLabel3);

      // Capped at 32000 pixels wide instead of Integer.MAX_VALUE like the other fields. The row
      // panel is also capped at 20 pixels high, so this row stays a single line in the vertical
      // box.
      sizeTextField.setMaximumSize(new Dimension(32000, 20));
      sizeTextField.setName("size"); //$NON-NLS-1$
      sizeTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            sizeTextFieldActionPerformed(evt);
         }
      });
      sizeTextField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            sizeTextFieldKeyReleased(evt);
         }
      });
      jPanel7.add(sizeTextField);

      tab1.add(jPanel7);

      jTabbedPane1.addTab("Main", tab1);

      tab2.setLayout(new BoxLayout(tab2, BoxLayout.PAGE_AXIS));

      jPanel11.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel11.setOpaque(false);
      jPanel11.setPreferredSize(new Dimension(100, 20));
      jPanel11.setLayout(new BoxLayout(jPanel11, BoxLayout.LINE_AXIS));

      jLabel5.setHorizontalAlignment(JLabel.RIGHT);
      jLabel5.setText("Mem init filename:");
      // Advanced-tab labels are 150 to 180 pixels wide, wider than the 80 used on the Main tab, to
      // fit the longer captions such as "Mem init parameter name:".
      jLabel5.setMaximumSize(new Dimension(180, 20));
      jLabel5.setMinimumSize(new Dimension(150, 20));
      jLabel5.setPreferredSize(new Dimension(150, 20));
      jPanel11.add(jLabel5);

      memInitFilenameTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
      memInitFilenameTextField.setName("mem_init_filename"); //$NON-NLS-1$
      memInitFilenameTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            memInitFilenameTextFieldActionPerformed(evt);
         }
      });
      memInitFilenameTextField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            memInitFilenameTextFieldKeyReleased(evt);
         }
      });
      jPanel11.add(memInitFilenameTextField);

      tab2.add(jPanel11);

      jPanel19.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel19.setOpaque(false);
      jPanel19.setPreferredSize(new Dimension(100, 20));
      jPanel19.setLayout(new BoxLayout(jPanel19, BoxLayout.LINE_AXIS));

      jLabel7.setHorizontalAlignment(JLabel.RIGHT);
      jLabel7.setText(" Memory width:");
      jLabel7.setMaximumSize(new Dimension(180, 20));
      jLabel7.setMinimumSize(new Dimension(150, 20));
      jLabel7.setPreferredSize(new Dimension(150, 20));
      jPanel19.add(jLabel7);

      widthTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
      widthTextField.setName("memory_width"); //$NON-NLS-1$
      widthTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            widthTextFieldActionPerformed(evt);
         }
      });
      widthTextField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            widthTextFieldKeyReleased(evt);
         }
      });
      jPanel19.add(widthTextField);

      tab2.add(jPanel19);

      jPanel12.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel12.setOpaque(false);
      jPanel12.setPreferredSize(new Dimension(100, 20));
      jPanel12.setLayout(new BoxLayout(jPanel12, BoxLayout.LINE_AXIS));

      jLabel6.setHorizontalAlignment(JLabel.RIGHT);
      jLabel6.setText("Memory path:");
      jLabel6.setMaximumSize(new Dimension(180, 20));
      jLabel6.setMinimumSize(new Dimension(150, 20));
      jLabel6.setPreferredSize(new Dimension(150, 20));
      jPanel12.add(jLabel6);

      memoryPathTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
      memoryPathTextField.setName("memory_path"); //$NON-NLS-1$
      memoryPathTextField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            memoryPathTextFieldActionPerformed(evt);
         }
      });
      memoryPathTextField.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            memoryPathTextFieldKeyReleased(evt);
         }
      });
      jPanel12.add(memoryPathTextField);


      tab2.add(jPanel12);

      jPanel15.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel15.setOpaque(false);
      jPanel15.setPreferredSize(new Dimension(100, 20));
      jPanel15.setLayout(new BoxLayout(jPanel15, BoxLayout.LINE_AXIS));

      jLabel8.setHorizontalAlignment(JLabel.RIGHT);
      jLabel8.setText("Mem init parameter name:");
      jLabel8.setMaximumSize(new Dimension(180, 20));
      jLabel8.setMinimumSize(new Dimension(150, 20));
      jLabel8.setPreferredSize(new Dimension(150, 20));
      jPanel15.add(jLabel8);

      initFileParamNameTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
      initFileParamNameTextField.setName("mem_init_param_name"); //$NON-NLS-1$
      initFileParamNameTextField.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                  initFileParamNameTextFieldActionPerformed(evt);
              }
          });
          initFileParamNameTextField.addKeyListener(new KeyAdapter() {
              public void keyReleased(KeyEvent evt) {
                  initFileParamNameTextFieldKeyReleased(evt);
              }
          });
      jPanel15.add(initFileParamNameTextField);

      tab2.add(jPanel15);

      jPanel9.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel9.setMaximumSize(new Dimension(32767, 25));
      jPanel9.setMinimumSize(new Dimension(156, 25));
      jPanel9.setOpaque(false);
      jPanel9.setPreferredSize(new Dimension(100, 25));
      jPanel9.setLayout(new FlowLayout(FlowLayout.LEFT));

      // A fixed 20x20 empty panel, laid out with a GroupLayout gap of 0 to 20, acts as a spacer
      // that indents the following checkbox in the left-aligned FlowLayout row. Each option row
      // below repeats this pattern.
      jPanel3.setMaximumSize(new Dimension(20, 20));
      jPanel3.setPreferredSize(new Dimension(20, 20));

      javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
      jPanel3.setLayout(jPanel3Layout);
      jPanel3Layout.setHorizontalGroup(
         jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );
      jPanel3Layout.setVerticalGroup(
         jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      jPanel9.add(jPanel3);

      connectToDataMasterCheckBox.setText("Connected to data master");
      connectToDataMasterCheckBox.setName("connected_to_data_master"); //$NON-NLS-1$
      jPanel9.add(connectToDataMasterCheckBox);

      tab2.add(jPanel9);

      jPanel10.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel10.setMaximumSize(new Dimension(32767, 25));
      jPanel10.setMinimumSize(new Dimension(156, 25));
      jPanel10.setOpaque(false);
      jPanel10.setPreferredSize(new Dimension(100, 25));
      jPanel10.setLayout(new FlowLayout(FlowLayout.LEFT));

      jPanel4.setMaximumSize(new Dimension(20, 20));
      jPanel4.setPreferredSize(new Dimension(20, 20));

      javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
      jPanel4.setLayout(jPanel4Layout);
      jPanel4Layout.setHorizontalGroup(
         jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );
      jPanel4Layout.setVerticalGroup(
         jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      jPanel10.add(jPanel4);

      connectToInstMasterCheckBox.setText("Connected to instruction master");
      connectToInstMasterCheckBox.setName("connected_to_inst_master"); //$NON-NLS-1$
      jPanel10.add(connectToInstMasterCheckBox);

      tab2.add(jPanel10);

      jPanel13.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel13.setMaximumSize(new Dimension(32767, 25));
      jPanel13.setMinimumSize(new Dimension(156, 25));
      jPanel13.setOpaque(false);
      jPanel13.setPreferredSize(new Dimension(100, 25));
      jPanel13.setLayout(new FlowLayout(FlowLayout.LEFT));

      jPanel14.setMaximumSize(new Dimension(20, 20));
      jPanel14.setPreferredSize(new Dimension(20, 20));

      javax.swing.GroupLayout jPanel14Layout = new javax.swing.GroupLayout(jPanel14);
      jPanel14.setLayout(jPanel14Layout);
      jPanel14Layout.setHorizontalGroup(
         jPanel14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );
      jPanel14Layout.setVerticalGroup(
         jPanel14Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      jPanel13.add(jPanel14);

      flashMemoryCheckBox.setText("Flash memory");
      flashMemoryCheckBox.setName("flash_memory"); //$NON-NLS-1$
      // Only the flash checkbox has a listener, because toggling it changes which other options
      // are enabled.
      flashMemoryCheckBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            flashMemoryCheckBoxActionPerformed(evt);
         }
      });
      jPanel13.add(flashMemoryCheckBox);

      // The field is named epscFlashCheckBox, but the box it holds is labelled and named for EPCS.
      epscFlashCheckBox.setText("EPCS Flash");
      epscFlashCheckBox.setName("epcs_flash"); //$NON-NLS-1$
      jPanel13.add(epscFlashCheckBox);

      tab2.add(jPanel13);

      jPanel17.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel17.setMaximumSize(new Dimension(32767, 25));
      jPanel17.setMinimumSize(new Dimension(156, 25));
      jPanel17.setOpaque(false);
      jPanel17.setPreferredSize(new Dimension(100, 25));
      jPanel17.setLayout(new FlowLayout(FlowLayout.LEFT));

      jPanel18.setMaximumSize(new Dimension(20, 20));
      jPanel18.setPreferredSize(new Dimension(20, 20));

      javax.swing.GroupLayout jPanel18Layout = new javax.swing.GroupLayout(jPanel18);
      jPanel18.setLayout(jPanel18Layout);
      jPanel18Layout.setHorizontalGroup(
         jPanel18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );
      jPanel18Layout.setVerticalGroup(
         jPanel18Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      jPanel17.add(jPanel18);

      byteLaneCheckBox.setText("Enable byte lanes");
      byteLaneCheckBox.setName("enable_byte_lanes"); //$NON-NLS-1$
      jPanel17.add(byteLaneCheckBox);

      tab2.add(jPanel17);

      jPanel20.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel20.setMaximumSize(new Dimension(32767, 25));
      jPanel20.setMinimumSize(new Dimension(156, 25));
      jPanel20.setOpaque(false);
      jPanel20.setPreferredSize(new Dimension(100, 25));
      jPanel20.setLayout(new FlowLayout(FlowLayout.LEFT));

      jPanel21.setMaximumSize(new Dimension(20, 20));
      jPanel21.setPreferredSize(new Dimension(20, 20));

      javax.swing.GroupLayout jPanel21Layout = new javax.swing.GroupLayout(jPanel21);
      jPanel21.setLayout(jPanel21Layout);
      jPanel21Layout.setHorizontalGroup(
         jPanel21Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );
      jPanel21Layout.setVerticalGroup(
         jPanel21Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      jPanel20.add(jPanel21);

      generateHexCheckBox.setText("Generate hex file");
      generateHexCheckBox.setName("gen_hex_file"); //$NON-NLS-1$
      jPanel20.add(generateHexCheckBox);

      tab2.add(jPanel20);

      jPanel22.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel22.setMaximumSize(new Dimension(32767, 25));
      jPanel22.setMinimumSize(new Dimension(156, 25));
      jPanel22.setOpaque(false);
      jPanel22.setPreferredSize(new Dimension(100, 25));
      jPanel22.setLayout(new FlowLayout(FlowLayout.LEFT));

      jPanel23.setMaximumSize(new Dimension(20, 20));
      jPanel23.setPreferredSize(new Dimension(20, 20));

      javax.swing.GroupLayout jPanel23Layout = new javax.swing.GroupLayout(jPanel23);
      jPanel23.setLayout(jPanel23Layout);
      jPanel23Layout.setHorizontalGroup(
         jPanel23Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );
      jPanel23Layout.setVerticalGroup(
         jPanel23Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      jPanel22.add(jPanel23);

      generateDatSymCheckBox.setText("Generate dat/sym file");
      generateDatSymCheckBox.setName("gen_dat_sym_file"); //$NON-NLS-1$
      jPanel22.add(generateDatSymCheckBox);

      tab2.add(jPanel22);

      jPanel24.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      jPanel24.setMaximumSize(new Dimension(32767, 25));
      jPanel24.setMinimumSize(new Dimension(156, 25));
      jPanel24.setOpaque(false);
      jPanel24.setPreferredSize(new Dimension(100, 25));
      jPanel24.setLayout(new FlowLayout(FlowLayout.LEFT));

      jPanel25.setMaximumSize(new Dimension(20, 20));
      jPanel25.setPreferredSize(new Dimension(20, 20));

      javax.swing.GroupLayout jPanel25Layout = new javax.swing.GroupLayout(jPanel25);
      jPanel25.setLayout(jPanel25Layout);
      jPanel25Layout.setHorizontalGroup(
         jPanel25Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );
      jPanel25Layout.setVerticalGroup(
         jPanel25Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 20, Short.MAX_VALUE)
      );

      jPanel24.add(jPanel25);

      generateFlashCheckBox.setText("Generate flash file");
      generateFlashCheckBox.setName("gen_flash_file"); //$NON-NLS-1$
      jPanel24.add(generateFlashCheckBox);

      tab2.add(jPanel24);

      jTabbedPane1.addTab("Advanced", tab2);

      jPanel1.add(jTabbedPane1, BorderLayout.CENTER);

      jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.LINE_AXIS));

      okButton.setText("OK");
      // The component name gives the button a stable identifier independent of its label; the
      // Cancel button is given none.
      okButton.setName("ok_button"); //$NON-NLS-1$
      okButton.setMaximumSize(new Dimension(85, 25));
      okButton.setMinimumSize(new Dimension(85, 25));
      okButton.setPreferredSize(new Dimension(85, 25));
      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            okButtonActionPerformed(evt);
         }
      });
      jPanel8.add(okButton);

      cancelButton.setText("Cancel");
      cancelButton.setMaximumSize(new Dimension(85, 25));
      cancelButton.setMinimumSize(new Dimension(85, 25));
      cancelButton.setPreferredSize(new Dimension(85, 25));
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            cancelButtonActionPerformed(evt);
         }
      });
      jPanel8.add(cancelButton);

      jPanel2.add(jPanel8);

      jPanel1.add(jPanel2, BorderLayout.SOUTH);

      getContentPane().add(jPanel1, BorderLayout.CENTER);

      // Sizes the dialog from the preferred sizes above. The "Main" tab asks for 300x200, so the
      // pane is at least that size.
      pack();
   }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on Enter in the base address field and shows a message box if Long.decode rejects the
     * text. On failure it returns early, leaving the OK button's enabled state unchanged.
     */
    private void baseAddressTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_baseAddressTextFieldActionPerformed
        String value = ((JTextField) evt.getSource()).getText();
        try {
            Long.decode(value);
        } catch (java.lang.NumberFormatException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e);
            return;
        }
        enableOkButton();        
    }// GEN-LAST:event_baseAddressTextFieldActionPerformed

    private void deviceNameTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_deviceNameTextFieldActionPerformed
        ((JTextField) evt.getSource()).getText();
        // Feeds the typed name into the scratch device, then copies the device's derived memory
        // path into both the memory path field and the init filename field. Any edits the user
        // made to either field are overwritten.
        userMemoryDevice.setSlaveDesc(deviceNameTextField.getText());
        memoryPathTextField.setText(userMemoryDevice.getMemoryPath());
        memInitFilenameTextField.setText(userMemoryDevice.getMemoryPath());
        
    }// GEN-LAST:event_deviceNameTextFieldActionPerformed

    /**
     * Runs on Enter in the size field. For example, "64k" makes Long.decode throw, which shows a
     * message box, while "0x10000" passes and re-evaluates the OK button.
     */
    private void sizeTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_sizeTextFieldActionPerformed
        String value = ((JTextField) evt.getSource()).getText();
        try {
            Long.decode(value);
        } catch (java.lang.NumberFormatException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e);
            return;
        }
        enableOkButton();
    }// GEN-LAST:event_sizeTextFieldActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cancelButtonActionPerformed
        // Discards the dialog without touching the model. The scratch device is not part of the
        // model, so nothing needs to be undone.
        dispose();
    }// GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed
        ((BspModelProxy) tool.getModel()).resetMessageConsole();

        // Disabling first means that if any early return below is taken, OK stays disabled until a
        // later key release calls enableOkButton again.
        okButton.setEnabled(false);
        String sSize = sizeTextField.getText();
        // Repeats enableOkButton's empty checks because a programmatic doClick can reach this
        // handler.
        if (sSize.equals("")) //$NON-NLS-1$
        {
            return;
        }

        String sBaseAddress = baseAddressTextField.getText();
        if (sBaseAddress.equals("")) //$NON-NLS-1$
        {
            return;
        }

        String name = deviceNameTextField.getText();
        if (name.equals("")) //$NON-NLS-1$
        {
            return;
        }

        Integer width;
        try {
            // Width is the only value parsed here. On failure the button is re-enabled (subject to
            // enableOkButton's checks) so the user can correct the width and retry. A blank width
            // field also fails here, because Integer.decode rejects the empty string.
            width = Integer.decode(widthTextField.getText());
        } catch (java.lang.NumberFormatException e) {
            javax.swing.JOptionPane.showMessageDialog(this, e);
            enableOkButton();
            return;
        }

        ((BspModelProxy) tool.getModel()).addLinkerMemoryDevice(name, sSize, sBaseAddress);

        // addLinkerMemoryDevice receives only name, size and base address as strings, so the
        // remaining settings are applied afterwards to the device the generator now holds under
        // that name. If the lookup returns null, the settings are silently skipped, although the
        // device may still have been added.
        IDerivedMemoryDevice memoryDevice = (IDerivedMemoryDevice) ((BspModelProxy) tool.getModel()).getBsp()
                .getLinkerXGenerator().getMemoryDevice(name);
        if (memoryDevice != null) {
            memoryDevice.setByteLaneEnabled(byteLaneCheckBox.isSelected());
            memoryDevice.setConnectedToDataMaster(connectToDataMasterCheckBox.isSelected());
            memoryDevice.setConnectedToInstructionMaster(connectToInstMasterCheckBox.isSelected());
            memoryDevice.setGenerateDatSym(generateDatSymCheckBox.isSelected());
            memoryDevice.setGenerateFlash(generateFlashCheckBox.isSelected());
            memoryDevice.setGenerateHex(generateHexCheckBox.isSelected());
            memoryDevice.setWidth(width);
            memoryDevice.setMemoryPath(memoryPathTextField.getText());
            memoryDevice.setMemInitFilename(memInitFilenameTextField.getText());
            memoryDevice.setInitFileParameterName(initFileParamNameTextField.getText());
            memoryDevice.setFlash(flashMemoryCheckBox.isSelected());
            // The EPCS flag is copied even when its checkbox is disabled, so a box left selected
            // before flash was unticked still sets the flag.
            memoryDevice.setEpcs(epscFlashCheckBox.isSelected());
        }

        // Re-validation of the whole model runs only when the global status model reports a valid
        // state.
        if (StatusModel.getInstance().isValid()) {
            ((BspModelProxy) tool.getModel()).validate();
        }

        // Closing the modal dialog here returns control to whoever called setVisible(true).
        dispose();
    }// GEN-LAST:event_okButtonActionPerformed

    /**
     * Runs on every key release in the name field. On Enter it clicks OK, which has no effect
     * while the button is disabled. doClick runs the OK handler synchronously, which may dispose
     * the dialog before the slave description below is updated; the OK handler reads the text
     * fields, not the scratch device.
     */
    private void deviceNameTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_deviceNameTextFieldKeyReleased
        enableOkButton();
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            okButton.requestFocusInWindow();
            okButton.doClick();
        }
        userMemoryDevice.setSlaveDesc(deviceNameTextField.getText());
        memoryPathTextField.setText(userMemoryDevice.getMemoryPath());
        memInitFilenameTextField.setText(userMemoryDevice.getMemoryPath());
        
    }// GEN-LAST:event_deviceNameTextFieldKeyReleased

    private void baseAddressTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_baseAddressTextFieldKeyReleased
        // Enter submits instead of validating. It returns before re-checking, so the button state
        // from the previous keystroke decides whether the click does anything.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            okButton.requestFocusInWindow();
            okButton.doClick();
            return;
        }

        enableOkButton();
        String value = baseAddressTextField.getText();
        // An empty field or a bare "0x" prefix is a normal state while typing, so no error is
        // shown. Long.decode would reject both.
        if (value.equals("") || value.toLowerCase().equals("0x")) {
            return;
        }
        // Backspace releases are not validated, so deleting characters never raises the error box.
        // For example, removing the last digit of "0x1g" stays silent, while typing the "g" shows
        // the error.
        if (evt.getKeyChar() != '\b') {
            try {
                Long.decode(value);
            } catch (java.lang.NumberFormatException e1) {
                // The error is shown without returning, and the following enableOkButton call
                // disables OK while the text is still invalid.
                javax.swing.JOptionPane.showMessageDialog(jTabbedPane1, e1);
            }
        }
        enableOkButton();

    }// GEN-LAST:event_baseAddressTextFieldKeyReleased

    /**
     * Same flow as the base address handler: Enter submits, and empty or "0x" is skipped. A
     * non-backspace key with text that Long.decode rejects raises the error box, and the OK state
     * is then recomputed.
     */
    private void sizeTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_sizeTextFieldKeyReleased
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            okButton.requestFocusInWindow();
            okButton.doClick();
            return;
        }

        enableOkButton();
        String value = sizeTextField.getText();
        if (value.equals("") || value.toLowerCase().equals("0x")) {
            return;
        }
        if (evt.getKeyChar() != '\b') {
            try {
                Long.decode(value);
            } catch (java.lang.NumberFormatException e1) {
                javax.swing.JOptionPane.showMessageDialog(jTabbedPane1, e1);
            }
        }
        enableOkButton();
    }// GEN-LAST:event_sizeTextFieldKeyReleased

    /**
     * Empty handlers wired in initComponents. The init filename, memory path and parameter name
     * fields are read only when OK is pressed.
     */
    private void memInitFilenameTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_memInitFilenameTextFieldActionPerformed
    }// GEN-LAST:event_memInitFilenameTextFieldActionPerformed

    private void memInitFilenameTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_memInitFilenameTextFieldKeyReleased
    }// GEN-LAST:event_memInitFilenameTextFieldKeyReleased

    private void memoryPathTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_memoryPathTextFieldActionPerformed
    }// GEN-LAST:event_memoryPathTextFieldActionPerformed

    private void memoryPathTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_memoryPathTextFieldKeyReleased
    }// GEN-LAST:event_memoryPathTextFieldKeyReleased

    private void widthTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_widthTextFieldActionPerformed
    }// GEN-LAST:event_widthTextFieldActionPerformed

    /**
     * Validates the width as the user types, but enableOkButton does not check the width, so a bad
     * width still leaves OK enabled and is caught by Integer.decode in the OK handler.
     */
    private void widthTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_widthTextFieldKeyReleased
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            okButton.requestFocusInWindow();
            okButton.doClick();
            return;
        }

        String value = widthTextField.getText();
        if (value.equals("") || value.toLowerCase().equals("0x")) {
            return;
        }
        if (evt.getKeyChar() != '\b') {
            try {
                Long.decode(value);
            } catch (java.lang.NumberFormatException e) {
                javax.swing.JOptionPane.showMessageDialog(jTabbedPane1, e);
            }
        }
        enableOkButton();
    }// GEN-LAST:event_widthTextFieldKeyReleased

    private void flashMemoryCheckBoxActionPerformed(ActionEvent evt) {// GEN-FIRST:event_flashMemoryCheckBoxActionPerformed
        // The EPCS and flash-file options are enabled only while flash memory is selected.
        // Unticking flash disables them without clearing their selected state.
        JCheckBox src = (JCheckBox) evt.getSource();
        epscFlashCheckBox.setEnabled(src.isSelected());
        generateFlashCheckBox.setEnabled(src.isSelected());
    }// GEN-LAST:event_flashMemoryCheckBoxActionPerformed

    private void initFileParamNameTextFieldActionPerformed(ActionEvent evt) {// GEN-FIRST:event_initFileParamNameTextFieldActionPerformed
    }// GEN-LAST:event_initFileParamNameTextFieldActionPerformed

    private void initFileParamNameTextFieldKeyReleased(KeyEvent evt) {// GEN-FIRST:event_initFileParamNameTextFieldKeyReleased
    }// GEN-LAST:event_initFileParamNameTextFieldKeyReleased

    /**
    * Enables the ok button if the given parameters have a valid value.
    */
    protected void enableOkButton() {        
        // Recomputes the button state from scratch each time, disabling first so that every failed
        // check below can simply return. The checks run in this order: base address non-empty,
        // size non-empty, both decodable by Long.decode, then the name non-empty.
        okButton.setEnabled(false);

        String sSize = sizeTextField.getText();
        String sOffset = baseAddressTextField.getText();
        if (sOffset.equals(""))
        {
            return;
        }
        
        if (sSize.equals(""))
        {
            return;
        }
        
        try
        {
           // A value outside the long range, such as "0x10000000000000000", fails here just like
           // malformed text.
           Long.decode(sOffset);
        }
        catch (java.lang.NumberFormatException e)
        {
            return;
        }

        try
        {
           Long.decode(sSize);
        }
        catch (java.lang.NumberFormatException e)
        {
            return;
        }
        
        String name = deviceNameTextField.getText();
        if (name.equals(""))
        {
           return;
        }

        // Making OK the root pane's default button lets Enter activate it once all fields are
        // valid. It is set only after the checks pass.
        okButton.setEnabled(true);
        this.getRootPane().setDefaultButton(okButton);
    }

   /**
    * Standalone entry point that builds the dialog on the event dispatch thread with a throwaway
    * parent frame, using the constructor that neither builds the widgets nor calls init(). The JVM
    * exits when the window is closed.
    */
   public static void main(String args[])
   {
      java.awt.EventQueue.invokeLater(new Runnable()
        {
           public void run()
           {
              AddMemoryDeviceDlg dialog = new AddMemoryDeviceDlg(new javax.swing.JFrame(), true);
              dialog.addWindowListener(new java.awt.event.WindowAdapter()
                 {
                    public void windowClosing(java.awt.event.WindowEvent e)
                    {
                       System.exit(0);
                    }
                 });
              dialog.setVisible(true);
           }
        });
   }
}
