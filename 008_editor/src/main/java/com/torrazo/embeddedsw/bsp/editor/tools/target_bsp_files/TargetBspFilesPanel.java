/*
 * Shows, as a read-only tree, the files the BSP's generators will export under the generate
 * directory. initFileTree is reached through initGeneratorInfo on the event dispatch thread and
 * rebuilds the tree model from scratch. Each generator's export file names, except ignored ones,
 * are split on the platform separator and merged into the tree by insertSettingNode. That method
 * reuses matching children found by getChildNode and places new ones at the index from
 * getInsertIndexForNode. The tree is then fully expanded, the scroll pane is sized to its content,
 * and folder and file icons are set on the renderer.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.target_bsp_files;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.utilities.PathConvert;
import com.torrazo.embeddedsw.utilities.log.model.internal.ConsoleModel;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.utilities.AltFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TargetBspFilesPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The tool's model supplies the BSP and the generate directory, and both are read again on
     * each rebuild.
     */
    private final IEditorTool<BspModelProxy> tool;
    private JTree fileExportTree;
    private JScrollPane scrollPane;

    TargetBspFilesPanel(IEditorTool<BspModelProxy> tool) {
        this.tool = tool;
        initComponents();
    }

    /**
     * Public entry point for refreshes; it must run on the event dispatch thread because
     * initFileTree throws otherwise.
     */
    public void initGeneratorInfo() {
        initFileTree();
    }

    private void initFileTree() {
        // Calls from any other thread fail with a RuntimeException before the tree is touched.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new RuntimeException("Error to call this outside the AWT event dispatching thread ! Try calling from EventQueue.invokeLater()");
        }

        if (fileExportTree == null) {
            return;
        }
        IBsp bsp = ((BspModelProxy)this.tool.getModel()).getBsp();
        if (bsp == null) {
            return;
        }

        DefaultTreeModel model = (DefaultTreeModel) fileExportTree.getModel();
        // Clearing the root first means any early return below leaves an empty tree rather than
        // the previous file list.
        model.setRoot(null);

        PathConvert generateDirectory = ((BspModelProxy)this.tool.getModel()).getGenerateDirectory();
        if (generateDirectory == null) {
            return;
        }
        String genDir = generateDirectory.toAbsolutePath();
        if (genDir == null) {
            return;
        }

        // A new model is created on each rebuild, rooted at the generate directory path, so nodes
        // from an earlier build are dropped.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(AltFile.localSlash(genDir));
        model = new DefaultTreeModel(rootNode);
        fileExportTree.setModel(model);
        fileExportTree.setShowsRootHandles(true);


        List<String> segments = new LinkedList<String>();
        // Separator used to split each export path into one tree level per segment.
        String delimeter = new Character(File.separatorChar).toString();

        Set<IGenerator> generators = bsp.getGenerators();
        for (IGenerator generator : generators) {

            //silence console output while collecting export files
            Level oldLevel = ConsoleModel.getInstance().getLevel();
            // The console level is saved and switched off for each generator, covering its
            // getExportFiles and isIgnoredFile calls, then restored once that generator's files
            // are inserted.
            ConsoleModel.getInstance().setLevel(Level.OFF);

            Collection<String> filenames = generator.getExportFiles();
            for (String filename : filenames) {
                if (generator.isIgnoredFile(filename)) {
                    continue;
                }
                
                filename = AltFile.localSlash(filename);
                
                // The same list is reused for every file, so it is cleared before tokenizing.
                segments.clear();

                // StringTokenizer skips empty tokens, so a leading or doubled separator adds no
                // empty segment. For example, "src/uart/uart.c" with '/' as separator gives [src,
                // uart, uart.c], and an empty name gives no segments and inserts nothing.
                StringTokenizer s = new StringTokenizer(filename, delimeter);
                while (s.hasMoreTokens()) {
                    String segment = s.nextToken();
                    segments.add(segment);
                }

                insertSettingNode(segments);
            }

            //restore console level
            ConsoleModel.getInstance().setLevel(oldLevel);
        }

        //expand all
        expandAll(fileExportTree, true);

        //resize scroll panel
        Dimension preferredSize = fileExportTree.getPreferredScrollableViewportSize();
        // Widens the tree's preferred viewport size by 25 pixels before it becomes the scroll
        // pane's preferred size.
        preferredSize.width += 25;
        scrollPane.setPreferredSize(preferredSize);

        fileExportTree.setSelectionRow(0);

        Image leafIcon = EditorIconFactory.getEditorImage(EditorIconFactory.IconType.PAGE_ADD);
        Image parentIcon = EditorIconFactory.getEditorImage(EditorIconFactory.IconType.FOLDER_ADD);
        ImageIcon icon = new ImageIcon(leafIcon);

        // The cast holds for JTree's default renderer. Leaves get the page icon, and every node
        // with children gets the folder icon whether open or closed.
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) fileExportTree.getCellRenderer();
        renderer.setLeafIcon(icon);

        icon = new ImageIcon(parentIcon);
        renderer.setOpenIcon(icon);
        renderer.setClosedIcon(icon);

        // Root handles are on while the tree is built and off once it is shown.
        fileExportTree.setShowsRootHandles(false);
    }

    /**
     * Starts the recursive walk at the model root.
     */
    private void expandAll(JTree tree, boolean expand) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();

        expandAll(tree, new TreePath(root), expand);
    }

    /**
     * Depth-first: the recursive call for each child path runs before this node is expanded or
     * collapsed, so every path below it is handled first. With expand true, each node that has
     * children ends up expanded, and expandPath on a leaf has no effect.
     */
    @SuppressWarnings("rawtypes")
    private void expandAll(JTree tree, TreePath parent, boolean expand) {
        // Traverse children
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            Enumeration e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path, expand);
            }
        }

        // Expansion or collapse must be done bottom-up
        if (expand) {
            tree.expandPath(parent);
        } else {
            tree.collapsePath(parent);
        }
    }

    /**
     * Walks the segments from the root, descending through an existing child with the same text or
     * creating one. Returns the last node created: the new leaf when the path was new, or null
     * when every segment already existed or the list is empty. For example, with src/a.c present,
     * inserting [src, b.c] reuses src and creates only b.c.
     */
    private DefaultMutableTreeNode insertSettingNode(List<String> segments) {

        DefaultTreeModel model = (DefaultTreeModel) fileExportTree.getModel();

        MutableTreeNode rootNode = (MutableTreeNode) model.getRoot();
        MutableTreeNode parentNode = rootNode;
        MutableTreeNode childNode = null;
        DefaultMutableTreeNode newNode = null;

        int insertIndex = -1;
        int segmentCnt = 0;
        for (String segment : segments) {
            // Only the final segment is placed as a file; earlier segments are placed as folders.
            boolean leaf = segmentCnt == segments.size() - 1;
            childNode = getChildNode(parentNode, segment);
            if (childNode == null) {
                newNode = new DefaultMutableTreeNode(segment);
                insertIndex = getInsertIndexForNode(parentNode, leaf);
                // insertNodeInto notifies the model's listeners, so the JTree view updates as each
                // node is added.
                model.insertNodeInto(newNode, parentNode, insertIndex);
                childNode = newNode;
            }
            parentNode = childNode;
            segmentCnt++;
        }
        return newNode;
    }

    // Leaves are inserted right after the existing leaf children, other nodes at the end
    @SuppressWarnings("rawtypes")
    private int getInsertIndexForNode(MutableTreeNode parentNode, boolean leaf) {
        int childCnt = parentNode.getChildCount();
        int leafCnt = 0;
        int nonLeafCnt = 0;
        Enumeration e = parentNode.children();
        while (e.hasMoreElements()) {
            MutableTreeNode node = (MutableTreeNode) e.nextElement();
            if (node.isLeaf()) {
                leafCnt++;
            } else {
                nonLeafCnt++;
            }
        }

        if (leaf) {
            // childCnt minus nonLeafCnt is the number of childless children. With two files and
            // one folder, a new file goes to index 2 and a new folder to index 3. A folder has no
            // children when first inserted but gets its child in the next loop step, so it counts
            // as a folder by the next call.
            return childCnt - nonLeafCnt;
        } else {
            return childCnt;
        }
    }

    @SuppressWarnings("rawtypes")
    private MutableTreeNode getChildNode(TreeNode parentNode, String segment) {
        // Linear, case-sensitive search of the direct children by toString; it returns the first
        // match, or null when nothing matches or there are no children.
        if (parentNode.getChildCount() >= 0) {
            Enumeration e = parentNode.children();
            while (e.hasMoreElements()) {
                MutableTreeNode node = (MutableTreeNode) e.nextElement();
                if (node.toString().equals(segment)) {
                    return node;
                }
            }
        }
        return null;
    }

    private void initComponents() {

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(null, "List of files that will be copied or created at BSP generate time", 
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
                new Font("Tahoma", 0, 11), new Color(0, 0, 0)));

        fileExportTree = new JTree();
        fileExportTree.setName("bsp_target_files_tree");
        fileExportTree.setEditable(false);
        // With a null selection model JTree installs an empty one, so rows cannot be selected.
        fileExportTree.setSelectionModel(null);

        DefaultTreeModel model = (DefaultTreeModel) fileExportTree.getModel();
        // The tree starts empty until initGeneratorInfo builds it.
        model.setRoot(null);

        scrollPane = new JScrollPane(fileExportTree);

        JPanel scrollPanel = new JPanel();
        scrollPanel.setLayout(new BorderLayout());
        scrollPanel.add(scrollPane, BorderLayout.CENTER);

        this.add(scrollPanel, BorderLayout.CENTER);
    }
}
