/*
 * Builds a titled "Start-Up" panel with two radio buttons. Both buttons are bound to the
 * `debuggerLaunch` property of the shared debug model. Choosing the first button sets the property
 * to true, and choosing the second sets it to false. Changes to the model also flow back into the
 * buttons. The constructor has to create the components before it binds them.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.launch.model.IDebugModel;
import com.torrazo.embeddedsw.launch.model.internal.DebugModel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;

import javax.swing.JRadioButton;

/**
 * Panel used on the launch tab to get user input associated with the debugger
 * start up configuration.
 */
public class DebuggerStartupPanel extends javax.swing.JPanel {

   /**
    * Constructs a new DebuggerStartupPanel.
    */
   public DebuggerStartupPanel() {
      // The buttons must exist before binding, because bindComponents reads the jRadioButton1 and
      // jRadioButton2 fields, which are still null until this call.
      initComponents();
      bindComponents();
   }

   // Set up the bindings to keep values synchronized
   private void bindComponents() {
      IDebugModel debugModel = DebugModel.getInstance();
      // A missing model is caught here with a descriptive exception, rather than failing later
      // inside the adapter.
      if (debugModel == null) {
         throw new RuntimeException(
            "IDebugModel instance returned from factory is null");
      }
      // Passing true makes the adapter observe the bean, so property changes made elsewhere update
      // the bound buttons.
      BeanAdapter<IDebugModel> modelAdapter = new BeanAdapter<IDebugModel>(
         debugModel, true);

      ValueModel debuggerLaunchModel = modelAdapter
         .getValueModel("debuggerLaunch");

      // Each button is selected only while the shared value equals its choice, so the two buttons
      // stay mutually exclusive without a ButtonGroup. Clicking this button writes TRUE, and
      // clicking the next one writes FALSE.
      Bindings.bind(jRadioButton1, debuggerLaunchModel, Boolean.TRUE);
      Bindings.bind(jRadioButton2, debuggerLaunchModel, Boolean.FALSE);
   }

   // <editor-fold defaultstate="collapsed"
   // desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      startupPanel = new javax.swing.JPanel();
      jRadioButton1 = new javax.swing.JRadioButton();
      jRadioButton2 = new javax.swing.JRadioButton();

      // Null sizes make Swing compute these sizes from the layout and contents instead of using
      // fixed values.
      setMaximumSize(null);
      setLayout(new java.awt.BorderLayout());

      startupPanel.setBorder(javax.swing.BorderFactory
         .createTitledBorder("Start-Up"));
      startupPanel.setMaximumSize(null);
      startupPanel.setMinimumSize(null);
      startupPanel.setOpaque(false);
      startupPanel.setPreferredSize(null);
      startupPanel.setLayout(new java.awt.BorderLayout());

      jRadioButton1.setText("Debugger will launch program at startup");
      jRadioButton1.setMaximumSize(new java.awt.Dimension(3333, 23));
      // Placing the buttons at NORTH and SOUTH of a BorderLayout stacks the launch option above
      // the attach option.
      startupPanel.add(jRadioButton1, java.awt.BorderLayout.NORTH);

      jRadioButton2
         .setText("Debugger will attach to existing Program at startup");
      jRadioButton2.setMaximumSize(new java.awt.Dimension(3333, 23));
      startupPanel.add(jRadioButton2, java.awt.BorderLayout.SOUTH);

      add(startupPanel, java.awt.BorderLayout.CENTER);
   }// </editor-fold>//GEN-END:initComponents

   /**
    * The button accessors let callers reach the bound controls, for example to enable them or
    * register listeners.
    */
   public JRadioButton getJRadioButton1() {
      return jRadioButton1;
   }

   public JRadioButton getJRadioButton2() {
      return jRadioButton2;
   }

   private javax.swing.JRadioButton jRadioButton1;
   private javax.swing.JRadioButton jRadioButton2;
   private javax.swing.JPanel startupPanel;

}
