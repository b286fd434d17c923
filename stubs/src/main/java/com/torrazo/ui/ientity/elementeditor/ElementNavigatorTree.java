/* Stand-in for the maker's ui.ientity element editor: a tree of elements, their parameter groups and parameters. Only the members this project calls. */
package com.torrazo.ui.ientity.elementeditor;

import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Navigator for a {@link MultipleElementEditor}: element nodes, under them their parameter groups, under those the
 * parameters.
 */
public class ElementNavigatorTree
{
    /** Tree node of an element. */
    static class ElementNode
    {
        final IElement element;

        ElementNode(IElement element)
        {
            this.element = element;
        }

        @Override
        public String toString()
        {
            return element.getName();
        }
    }

    /** Tree node of a parameter group of an element. */
    static class GroupNode extends ElementNode
    {
        final String group;

        GroupNode(IElement element, String group)
        {
            super(element);
            this.group = group;
        }

        @Override
        public String toString()
        {
            return group;
        }
    }

    /** Tree node of a parameter. */
    static class SettingNode extends GroupNode
    {
        final String setting;

        SettingNode(IElement element, String group, String setting)
        {
            super(element, group);
            this.setting = setting;
        }

        @Override
        public String toString()
        {
            return setting;
        }
    }

    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final JTree tree = new JTree(new DefaultTreeModel(root));
    private final JScrollPane component = new JScrollPane(tree);

    public ElementNavigatorTree(MultipleElementEditor editor)
    {
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
    }

    public static ElementNavigatorTree create(MultipleElementEditor editor)
    {
        return new ElementNavigatorTree(editor);
    }

    public JComponent getComponent()
    {
        return component;
    }

    public JTree getParameterTree()
    {
        return tree;
    }

    /**
     * @return the parameter name of a parameter node, else the name of the node's element
     */
    public String getSettingFullName(Object node)
    {
        Object value = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
        if (value instanceof SettingNode) {
            return ((SettingNode) value).setting;
        }
        if (value instanceof ElementNode) {
            return ((ElementNode) value).element.getName();
        }
        return "";
    }

    public void setElements(Collection<IElement> elements)
    {
        root.removeAllChildren();
        for (IElement element : MultipleElementEditor.sortedByName(elements)) {
            DefaultMutableTreeNode elementNode = new DefaultMutableTreeNode(new ElementNode(element));
            for (Map.Entry<String, List<IParameterDescriptor>> group
                    : MultipleElementEditor.groupsOf(element).entrySet()) {
                DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(new GroupNode(element, group.getKey()));
                for (IParameterDescriptor descriptor : group.getValue()) {
                    groupNode.add(new DefaultMutableTreeNode(
                            new SettingNode(element, group.getKey(), descriptor.getName()), false));
                }
                elementNode.add(groupNode);
            }
            root.add(elementNode);
        }
        ((DefaultTreeModel) tree.getModel()).reload();
    }

    /**
     * Expand (or collapse) the element nodes, and the group nodes named {@code onlyNamed} (all groups if null).
     */
    public void expandAll(boolean expand, String onlyNamed)
    {
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode elementNode = (DefaultMutableTreeNode) root.getChildAt(i);
            TreePath elementPath = new TreePath(elementNode.getPath());
            if (!expand) {
                tree.collapsePath(elementPath);
                continue;
            }
            tree.expandPath(elementPath);
            for (int j = 0; j < elementNode.getChildCount(); j++) {
                DefaultMutableTreeNode groupNode = (DefaultMutableTreeNode) elementNode.getChildAt(j);
                if (onlyNamed == null || onlyNamed.equals(groupNode.getUserObject().toString())) {
                    tree.expandPath(new TreePath(groupNode.getPath()));
                }
            }
        }
    }

    /**
     * @return the expanded paths, one per line, as node names joined by '/'
     */
    public String getExpansionState()
    {
        StringBuilder state = new StringBuilder();
        Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
        while (expanded != null && expanded.hasMoreElements()) {
            state.append(pathText(expanded.nextElement().getPath())).append('\n');
        }
        return state.toString();
    }

    /**
     * Expand the paths named in a state from {@link #getExpansionState()}.
     */
    public void setExpansionState(String state)
    {
        if (state == null) {
            return;
        }
        Set<String> paths = new HashSet<String>(List.of(state.split("\n")));
        Enumeration<TreeNode> nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (paths.contains(pathText(node.getPath()))) {
                tree.expandPath(new TreePath(node.getPath()));
            }
        }
    }

    public void setIcons(Icon leafIcon, Icon branchIcon)
    {
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(leafIcon);
        renderer.setOpenIcon(branchIcon);
        renderer.setClosedIcon(branchIcon);
        tree.setCellRenderer(renderer);
    }

    /**
     * Select the node of the element or parameter with this name; clear the selection if there is none.
     */
    public void setSelectedNode(String name)
    {
        Enumeration<TreeNode> nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object value = node.getUserObject();
            if ((value instanceof SettingNode && ((SettingNode) value).setting.equals(name))
                    || (value != null && value.getClass() == ElementNode.class
                    && ((ElementNode) value).element.getName().equals(name))) {
                TreePath path = new TreePath(node.getPath());
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return;
            }
        }
        tree.clearSelection();
    }

    private static String pathText(Object[] path)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < path.length; i++) {
            text.append('/').append(((DefaultMutableTreeNode) path[i]).getUserObject());
        }
        return text.toString();
    }
}
