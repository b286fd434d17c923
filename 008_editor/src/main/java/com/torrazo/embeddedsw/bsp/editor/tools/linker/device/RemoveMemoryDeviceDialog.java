/*
 * Modal dialog that lets the user pick one user-defined linker memory device of the BSP model and
 * remove it. The constructor fills a combo box with the slave descriptors of devices flagged as
 * user defined, and enables Remove only when at least one is listed. Remove clears the message
 * console, asks the model to drop the device by that name, revalidates the model when the global
 * status model is valid, and disposes the dialog. Cancel and the window close button both just
 * dispose it without touching the model.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.linker.device;

import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.generator.linker_x.IMemoryDevice;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.util.UiUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RemoveMemoryDeviceDialog extends JDialog {

    /**
     * Editor tool whose model supplies the device list and receives the removal; kept for the
     * Remove handler.
     */
    IEditorTool<BspModelProxy> tool;

    public RemoveMemoryDeviceDialog(IEditorTool<BspModelProxy> tool) {
        // The owner is the window holding the editor component, cast to Frame; passing true makes
        // the dialog modal.
        super((Frame) UiUtils.getWindow(tool.getEditor().getComponent()), true);

        this.tool = tool;

        // The widgets must exist before the loop below adds items to removeComboBox.
        initComponents();

        Set<IMemoryDevice> devices =
                (tool.getModel()).getBsp().getLinkerXGenerator().getMemoryDevices();
        for (IMemoryDevice device : devices) {

            // Only user-defined devices are offered, so other linker devices never appear in the
            // list.
            if (device.isUserDefinedDevice()) {
                removeComboBox.addItem(device.getSlaveDesc());
            }

        }
        // With an empty list the Remove button stays disabled, so its handler only runs when an
        // item is selected; otherwise the first entry is preselected.
        removeButton.setEnabled(false);
        if (removeComboBox.getItemCount() > 0) {
            removeComboBox.setSelectedIndex(0);
            removeButton.setEnabled(true);
        }
        setTitle("Remove Memory Device");
        pack();
        setLocationRelativeTo(null); // center dialog on screen
    }


    /**
     * Stacks a panel holding the label and device combo box above a centered row of Remove and
     * Cancel buttons, each wired to its handler.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        removeComboBox = new JComboBox<String>();
        jPanel1 = new JPanel();
        removeButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes it exactly like Cancel, so nothing is removed.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanel2.setMaximumSize(new Dimension(32767, 50));
        jPanel2.setMinimumSize(new Dimension(181, 50));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setPreferredSize(new Dimension(250, 50));

        jLabel1.setText("Device Name");
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel2.add(jLabel1);

        removeComboBox.setLightWeightPopupEnabled(false);
        removeComboBox.setMaximumSize(new Dimension(32767, 20));
        removeComboBox.setMinimumSize(new Dimension(100, 20));
        removeComboBox.setName("removeComboBox"); // NOI18N
        removeComboBox.setPreferredSize(new Dimension(100, 20));
        jPanel2.add(removeComboBox);

        getContentPane().add(jPanel2);

        jPanel1.setMaximumSize(new Dimension(32767, 40));
        jPanel1.setMinimumSize(new Dimension(175, 40));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setPreferredSize(new Dimension(250, 40));
        jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER));

        removeButton.setText("Remove");
        removeButton.setMaximumSize(new Dimension(80, 23));
        removeButton.setMinimumSize(new Dimension(80, 23));
        removeButton.setName("removeButton"); // NOI18N
        removeButton.setPreferredSize(new Dimension(80, 23));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        jPanel1.add(removeButton);

        cancelButton.setText("Cancel");
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel1.add(cancelButton);

        getContentPane().add(jPanel1);

        pack();
    }//GEN-END:initComponents

    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed

        // The selected item is the slave descriptor added in the constructor, and the model uses
        // it as the device name to remove.
        String name = (String) removeComboBox.getSelectedItem();
        // An empty name returns early, leaving the dialog open and the model unchanged.
        if (name.equals("")) {
            return;
        }

        (tool.getModel()).resetMessageConsole();

        (tool.getModel()).removeLinkerMemoryDevice(name);

        // The console was reset before the removal so it shows only messages from this change; the
        // model is revalidated only when the global status is valid after removing.
        if (StatusModel.getInstance().isValid()) {
            (tool.getModel()).validate();
        }

        // Disposing ends the modal wait and returns control to the action that opened the dialog.
        dispose();

    }//GEN-LAST:event_removeButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JButton removeButton;
    private JComboBox<String> removeComboBox;
    // End of variables declaration//GEN-END:variables

}
