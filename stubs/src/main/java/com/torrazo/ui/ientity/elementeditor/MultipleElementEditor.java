/* Stand-in for the maker's ui.ientity element editor: edits the parameters of several elements, group by group. Only the members this project calls. */
package com.torrazo.ui.ientity.elementeditor;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.sopcmodel.extensions.IParameterGroups;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One row per parameter of each parameter group of the elements: a check box for Boolean parameters, a combo box
 * when every legal range is a single value, else a text field committed on Enter or focus loss. Rows of disabled or
 * derived parameters are disabled. Selecting a node in the linked {@link ElementNavigatorTree} shows only that
 * element or group.
 */
public class MultipleElementEditor
{
    /** Groups are ordered with "Common" first, then by name. */
    static final Comparator<String> GROUP_ORDER = new Comparator<String>()
    {
        public int compare(String a, String b)
        {
            if (a.equals(b)) {
                return 0;
            }
            if (a.equals("Common")) {
                return -1;
            }
            if (b.equals("Common")) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private final JPanel rowsPanel = new JPanel(new GridBagLayout());
    private final JScrollPane component;
    private final List<IElement> elements = new ArrayList<IElement>();
    private Object shown;

    public static MultipleElementEditor create()
    {
        return new MultipleElementEditor();
    }

    protected MultipleElementEditor()
    {
        JPanel top = new JPanel(new BorderLayout());
        top.add(rowsPanel, BorderLayout.NORTH);
        component = new JScrollPane(top);
    }

    public JComponent getComponent()
    {
        return component;
    }

    public void setElements(Collection<IElement> newElements)
    {
        elements.clear();
        elements.addAll(sortedByName(newElements));
        rebuild();
    }

    /**
     * Show what is selected in the tree: an element, a group, or the group of a setting.
     */
    public void setElementNavigatorTreePanel(final ElementNavigatorTree tree)
    {
        tree.getParameterTree().addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                Object node = e.getNewLeadSelectionPath() == null ? null
                        : e.getNewLeadSelectionPath().getLastPathComponent();
                shown = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
                rebuild();
            }
        });
    }

    /**
     * Rebuild the rows, so that changed legal ranges show.
     */
    public void updateRanges()
    {
        rebuild();
    }

    static List<IElement> sortedByName(Collection<IElement> elements)
    {
        List<IElement> sorted = new ArrayList<IElement>(elements);
        sorted.sort(Comparator.comparing(IElement::getName));
        return sorted;
    }

    /**
     * @return the element's parameter groups, ordered, each sorted by parameter name
     */
    static Map<String, List<IParameterDescriptor>> groupsOf(IElement element)
    {
        Map<String, List<IParameterDescriptor>> groups = new TreeMap<String, List<IParameterDescriptor>>(GROUP_ORDER);
        if (element instanceof IParameterGroups) {
            for (Map.Entry<String, List<IParameterDescriptor>> group
                    : ((IParameterGroups) element).getParameterGroups().entrySet()) {
                if (!group.getValue().isEmpty()) {
                    List<IParameterDescriptor> descriptors = new ArrayList<IParameterDescriptor>(group.getValue());
                    descriptors.sort(Comparator.comparing(IParameterDescriptor::getName));
                    groups.put(group.getKey(), descriptors);
                }
            }
        }
        return groups;
    }

    private void rebuild()
    {
        rowsPanel.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(1, 4, 1, 4);
        c.anchor = GridBagConstraints.WEST;
        for (IElement element : elements) {
            for (Map.Entry<String, List<IParameterDescriptor>> group : groupsOf(element).entrySet()) {
                if (!isShown(element, group.getKey())) {
                    continue;
                }
                JLabel header = new JLabel(element.getName() + " : " + group.getKey());
                header.setFont(header.getFont().deriveFont(Font.BOLD));
                c.gridx = 0;
                c.gridwidth = 2;
                c.fill = GridBagConstraints.NONE;
                c.weightx = 0;
                rowsPanel.add(header, c);
                c.gridy++;
                c.gridwidth = 1;
                for (IParameterDescriptor descriptor : group.getValue()) {
                    JLabel label = new JLabel(descriptor.getName());
                    label.setToolTipText(descriptor.getDescription());
                    JComponent editor = createEditor(element, descriptor);
                    editor.setName(descriptor.getName());
                    editor.setEnabled(descriptor.isEnabled() && !descriptor.isDerived());
                    c.gridx = 0;
                    c.fill = GridBagConstraints.NONE;
                    c.weightx = 0;
                    rowsPanel.add(label, c);
                    c.gridx = 1;
                    c.fill = GridBagConstraints.HORIZONTAL;
                    c.weightx = 1;
                    rowsPanel.add(editor, c);
                    c.gridy++;
                }
            }
        }
        rowsPanel.revalidate();
        rowsPanel.repaint();
    }

    private boolean isShown(IElement element, String group)
    {
        if (shown instanceof ElementNavigatorTree.ElementNode) {
            return ((ElementNavigatorTree.ElementNode) shown).element == element;
        }
        if (shown instanceof ElementNavigatorTree.GroupNode) {
            ElementNavigatorTree.GroupNode node = (ElementNavigatorTree.GroupNode) shown;
            return node.element == element && node.group.equals(group);
        }
        return true;
    }

    private JComponent createEditor(final IElement element, IParameterDescriptor descriptor)
    {
        final String name = descriptor.getName();
        final String value = element.getValueString(name);
        if (Boolean.class.equals(descriptor.getType())) {
            final JCheckBox box = new JCheckBox();
            box.setSelected("true".equalsIgnoreCase(value) || "1".equals(value));
            box.addActionListener(e -> element.setValue(name, Boolean.valueOf(box.isSelected())));
            return box;
        }
        List<IParameterDescriptor.Range> ranges = descriptor.getLegalRanges();
        if (ranges != null && !ranges.isEmpty() && allSingleValues(ranges)) {
            final JComboBox<String> combo = new JComboBox<String>();
            for (IParameterDescriptor.Range range : ranges) {
                combo.addItem(String.valueOf(range.getLow()));
            }
            if (value != null && ((javax.swing.DefaultComboBoxModel<String>) combo.getModel()).getIndexOf(value) < 0) {
                combo.addItem(value);
            }
            combo.setSelectedItem(value);
            combo.addActionListener(e -> {
                Object selected = combo.getSelectedItem();
                if (selected != null && !selected.equals(element.getValueString(name))) {
                    element.setValue(name, selected);
                }
            });
            return combo;
        }
        final JTextField field = new JTextField(value == null ? "" : value);
        final Runnable commit = () -> {
            if (!field.getText().equals(element.getValueString(name))) {
                element.setValue(name, field.getText());
            }
        };
        field.addActionListener(e -> commit.run());
        field.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                commit.run();
            }
        });
        return field;
    }

    private static boolean allSingleValues(List<IParameterDescriptor.Range> ranges)
    {
        for (IParameterDescriptor.Range range : ranges) {
            if (range.getLow() == null || !range.getLow().equals(range.getHigh())) {
                return false;
            }
        }
        return true;
    }
}
