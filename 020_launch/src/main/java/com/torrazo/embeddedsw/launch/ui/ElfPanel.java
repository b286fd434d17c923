/*
 * Builds a panel with the launch's ELF file in a read-only text field, a Browse button next to it
 * and an ElfPropertiesPanel below. The file is held by the shared ElfQueryModel singleton. The
 * text field is bound one way to the model's elfFile property. The Browse action writes the chosen
 * file into the model and saves its path in the user preferences. The constructor builds the
 * components before the bindings, because the binding needs the text field to exist.
 */
package com.torrazo.embeddedsw.launch.ui;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.AbstractConverter;
import com.jgoodies.binding.value.ValueModel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;

/**
 * Panel choosing the ELF file of the launch: the file and a Browse button, and below
 * them the properties read from the file ({@link ElfPropertiesPanel}).
 */
public class ElfPanel extends javax.swing.JPanel
{
    private final JFrame parentFrame;
    /**
     * This per-user node of the package's preferences keeps the last chosen ELF path under the key
     * lastElfFile, and the chooser starts from that path.
     */
    private final Preferences prefNode = Preferences.userNodeForPackage(ElfPanel.class);

    public ElfPanel(JFrame parentFrame)
    {
        this.parentFrame = parentFrame;
        initComponents();
        initBindings();
    }

    private void initBindings()
    {
        IElfQueryModel elfQueryModel = ElfQueryModel.getInstance();
        // true makes the adapter observe the model's property changes, so the field follows
        // elfFile whenever it changes, including from other code.
        BeanAdapter<IElfQueryModel> elfQueryModelAdapter = new BeanAdapter<IElfQueryModel>(elfQueryModel, true);
        ValueModel elfFileModel = elfQueryModelAdapter.getValueModel("elfFile");
        // The converter shows the model's File as its path. A null File becomes null, so the field
        // is empty before any file is chosen.
        Bindings.bind(elfFileTextField, new AbstractConverter(elfFileModel)
        {
            @Override
            public Object convertFromSubject(Object value)
            {
                return value == null ? null : ((File)value).getPath();
            }

            @Override
            public void setValue(Object value)
            {
                // chosen with the Browse button only
            }
        });
    }

    @Action
    public void browseElfFile()
    {
        // A new chooser is built on each click. It lists only directories and names ending in .elf
        // (case ignored), and it starts from the saved path when there is one.
        IFileChooser fileChooser = new AbstractFileChooser(parentFrame)
        {
            @Override
            public Set<FileFilter> getFilters()
            {
                Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
                filters.add(new FileFilter()
                {
                    @Override
                    public boolean accept(File f)
                    {
                        return f.isDirectory() || f.getName().toLowerCase().endsWith(".elf");
                    }

                    @Override
                    public String getDescription()
                    {
                        return "ELF File (*.elf)";
                    }
                });
                return filters;
            }

            @Override
            public String getTitle()
            {
                return "Select ELF File";
            }

            @Override
            public String getApproveButtonStr()
            {
                return "Select";
            }

            @Override
            public String getCurrentDir()
            {
                // This is null until a file has been chosen once. After that it holds a full file
                // path, not a directory.
                return prefNode.get("lastElfFile", null);
            }

            @Override
            public void setApprovedFile(File selectedFile)
            {
                // The path is saved before the model is updated, so it is kept even if setElfFile
                // throws; that failure is only logged.
                prefNode.put("lastElfFile", selectedFile.getAbsolutePath());
                try {
                    ElfQueryModel.getInstance().setElfFile(selectedFile);
                }
                catch (Exception e) {
                    LoggingModelUtils.logError(e);
                }
            }

            @Override
            public void handleErrorApproved()
            {
            }

            @Override
            public void handleNotApproved()
            {
            }
        };
        fileChooser.showDialog(false);
    }

    private void initComponents()
    {
        JPanel elfFilePanel = new JPanel(new BorderLayout(4, 0));
        elfFilePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        elfFilePanel.setName("elfFilePanel"); // NOI18N
        elfFilePanel.add(new JLabel("ELF File:"), BorderLayout.WEST);
        elfFileTextField = new JTextField();
        // Read-only, so Browse is the only way to change the file; this matches the converter
        // ignoring writes.
        elfFileTextField.setEditable(false);
        elfFileTextField.setName("elfFileTextField"); // NOI18N
        elfFilePanel.add(elfFileTextField, BorderLayout.CENTER);
        elfBrowseButton = new JButton();
        elfBrowseButton.setAction(Application.getInstance().getContext()
                .getActionMap(ElfPanel.class, this).get("browseElfFile"));
        elfBrowseButton.setText("Browse...");
        elfBrowseButton.setName("elfBrowseButton"); // NOI18N
        elfFilePanel.add(elfBrowseButton, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(elfFilePanel, BorderLayout.NORTH);
        // The properties panel gets the result of the model's getModelSimControlsEnabled once,
        // when the panel is built.
        add(new ElfPropertiesPanel(ElfQueryModel.getInstance().getModelSimControlsEnabled()), BorderLayout.CENTER);
    }

    private JButton elfBrowseButton;
    private JTextField elfFileTextField;
}
