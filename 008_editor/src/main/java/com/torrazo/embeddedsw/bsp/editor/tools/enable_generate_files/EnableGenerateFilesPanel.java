/*
 * Builds a Swing panel that lets the user switch single BSP output files between generated and
 * ignored. updateSwComponentsTree rebuilds a tree from the BSP held by the tool's model. One
 * branch lists each generator's export files; the other lists the source files each software
 * element copies, grouped by element kind and split into directory nodes. Nodes carry info objects
 * naming their owning generator or element: the renderer asks the owner whether the file is
 * ignored to pick an icon, and the popup menu passes the owner's name to
 * ignoreComponentGeneratedFile. A lower table, refilled by updateIgnoredFilesTable, lists the
 * ignored files and can re-enable one by row, after which the whole tree is rebuilt.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.enable_generate_files;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspEditorTableCellRenderer;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorIconFactory.IconType;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.TableUtils;
import com.torrazo.embeddedsw.bsp.elements.IBaseSoftwareElement;
import com.torrazo.embeddedsw.bsp.elements.IDriverElement;
import com.torrazo.embeddedsw.bsp.elements.IOsElement;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.embeddedsw.bsp.generator.IGenerator;
import com.torrazo.embeddedsw.bsp.generator.sw_package_files.SwPackageFilesGenerator;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.utilities.AltFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * UI form implementation for remove/add files tool.
 * 
 */
public class EnableGenerateFilesPanel extends javax.swing.JPanel {

	/**
	 * Labels for the tree's fixed grouping nodes. getChildNode matches nodes by their text, so the
	 * ones used as segments also serve as lookup keys when later paths are inserted under them.
	 */
	final static String BSP_GENERATOR_FILES = "Generated Files";
	final static String SOFTWARE_COMPONENT_FILES = "Software Component Copied Files";
	final static String SOFTWARE_COMPONENTS = ("Software Components");
	final static String DRIVERS = ("Drivers");
	final static String SOFTWARE_PACKAGES = ("Software Packages");
	final static String OPERATING_SYSTEM = ("Operating System");
	final static String ASSEMBLY_SOURCE = ("Assembly Source");
	final static String C_SOURCE = ("C Source");
	final static String CPP_SOURCE = ("C++ Source");
	final static String INCLUDES_SOURCE = ("Include Source");
	final static String LIBRARIES_SOURCE = ("Library Source");
	final static String SELECTED_SW_COMPONENT_LABEL = ("Selected software component:");

	/**
	 * Header text and column positions of the ignored files table. Column 1 holds the displayed
	 * path that the table popup reads back.
	 */
	final static String FILE_OWNERSHIP_COMPONENT = "Component Name";
	final static int FILE_OWNERSHIP_COMPONENT_POS = 0;
	final static String FILE_OWNERSHIP_NAME = "Source File";
	final static int FILE_OWNERSHIP_NAME_POS = 1;
	/**
	 * The platform separator as a String, used as the delimiter set that insertTreeSourceFiles
	 * passes to StringTokenizer.
	 */
	final static String delimeter = new Character(File.separatorChar)
			.toString();


	/**
	 * Source of the BspModelProxy. Its BSP is read on every rebuild, and its
	 * ignoreComponentGeneratedFile records each enable or disable.
	 */
	final IEditorTool<BspModelProxy> tool;
	JTree swComponentsTree;
	private JScrollPane swComponentsTreeScrollPane;
	private JLabel swCompRootDirValueLabel;
	private JLabel swCompNameValueLabel;
	private JLabel swCompNameLabel;
	private JLabel swCompRootDirLabel;
	JTable ignoredFilesTable;
	/**
	 * Sorts the table view by the component column, so view rows differ from model rows and must
	 * be converted before the model is read.
	 */
	private TableRowSorter<DefaultTableModel> sorter;

	static ImageIcon addPageIcon;
	static ImageIcon deletePageIcon;
	static ImageIcon copyPageIcon;
	static {
		Image addPageImage = EditorIconFactory
				.getEditorImage(IconType.PAGE_ADD);
		addPageIcon = new ImageIcon(addPageImage);
		Image deletePageImage = EditorIconFactory
				.getEditorImage(IconType.PAGE_DELETE);
		deletePageIcon = new ImageIcon(deletePageImage);
		Image copyPageImage = EditorIconFactory
				.getEditorImage(IconType.PAGE_COPY);
		copyPageIcon = new ImageIcon(copyPageImage);

	}

	/**
	 * User object for a generated file leaf: the owning generator and the export path exactly as
	 * that generator reported it. toString returns that path, so getChildNode still finds the node
	 * by its segment text.
	 */
	class GeneratedFileNodeInfo {
		public IGenerator generator;
		public String sourcePath;

		public GeneratedFileNodeInfo(IGenerator generator, String sourcePath) {
			this.generator = generator;
			this.sourcePath = sourcePath;
		}

		@Override
		public String toString() {
			if (sourcePath != null) {
				return sourcePath;
			}
			return super.toString();
		}
	}

	/**
	 * User object for a component node or for one of its directory or file nodes. On the component
	 * node sourcePath is null, so toString falls back to the display name. That name equals the
	 * segment text it replaced, so later lookups by name still match.
	 */
	class CopiedFileNodeInfo {
		public IBaseSoftwareElement swElement;
		public String sourcePath;

		public CopiedFileNodeInfo(IBaseSoftwareElement swElement,
				String sourcePath) {
			this.swElement = swElement;
			this.sourcePath = sourcePath;
		}

		@Override
		public String toString() {
			if (sourcePath != null) {
				return sourcePath;
			}
			if (swElement != null) {
				return swElement.getDisplayName();
			}
			return super.toString();
		}
	}

	class IgnoreGenerateTreeCellRenderer extends
			javax.swing.tree.DefaultTreeCellRenderer {
		/**
		 * Lets the default renderer set text and colours first, then gives non-leaf nodes black
		 * text. For leaves it only swaps the icon, after asking the owner whether that node's
		 * sourcePath is ignored. Leaves with a plain String user object keep the superclass
		 * result. Because the state is read at paint time, a repaint is enough to refresh icons
		 * after a change.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);
			DefaultMutableTreeNode node;

			// set icon
			
			if (!leaf) {
				setForeground(Color.black);
			} else {
				node = (DefaultMutableTreeNode) value;
				if (node.getUserObject() != null
						&& node.getUserObject() instanceof CopiedFileNodeInfo) {
					CopiedFileNodeInfo copiedFileNodeInfo = (CopiedFileNodeInfo) node
							.getUserObject();
					if (copiedFileNodeInfo.swElement
							.isIgnoredFile(copiedFileNodeInfo.sourcePath)) {
						setIcon(deletePageIcon);
					} else {
						setIcon(addPageIcon);
					}
				} else if (node.getUserObject() != null
						&& node.getUserObject() instanceof GeneratedFileNodeInfo) {
					GeneratedFileNodeInfo generatedFileNodeInfo = (GeneratedFileNodeInfo) node
							.getUserObject();
					if (generatedFileNodeInfo.generator
							.isIgnoredFile(generatedFileNodeInfo.sourcePath)) {
						setIcon(deletePageIcon);
					} else {
						setIcon(addPageIcon);
					}
				}
				
			}

			return this;
		}
	}

	/** Creates new form for Enable Generation tool. */
	EnableGenerateFilesPanel(IEditorTool<BspModelProxy> tool) {
		this.tool = tool;
		initComponents();
	}

	/**
	 * Discards the previous tree by installing a fresh model, then rebuilds both branches and
	 * refreshes the table. Returns without touching anything when there is no BSP or no absolute
	 * generate directory.
	 */
	void updateSwComponentsTree() {
		final IBsp bsp = tool.getModel().getBsp();
		if (bsp == null) {
			return;
		}
		if (tool.getModel().getGenerateDirectory() == null) {
			return;
		}
		String genDir = tool.getModel().getGenerateDirectory()
				.toAbsolutePath();
		if (genDir == null) {
			return;
		}

		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
				"BSP Files");
		DefaultTreeModel model = new DefaultTreeModel(rootNode);
		swComponentsTree.setModel(model);
		// A single list is reused for every insert call and cleared before each one, since the
		// insert methods read it but do not keep it.
		List<String> segments = new LinkedList<String>();

		segments.clear();
		segments.add(BSP_GENERATOR_FILES);
		DefaultMutableTreeNode generatedFilesNode = insertTreeSourceFileNode(
				swComponentsTree, null, rootNode, segments);

		// Generators are copied and sorted so insertion order is stable. If two generators export
		// the same path, getChildNode finds the existing node, and the file stays with whichever
		// generator came first.
		List<IGenerator> gens = new ArrayList<IGenerator>();
		gens.addAll(bsp.getGenerators());
		Collections.sort(gens);
		for (IGenerator gen : gens) {
			// The package-files generator is matched by name and left out of this branch.
			if (gen.getName().equals(
					SwPackageFilesGenerator.SwPackageFilesGeneratorElementClassName)) {
				continue;
			}
			// Each export path is passed as one segment, so generated files form a flat list under
			// the branch instead of a directory tree.
			for (String sourcePath : gen.getExportFiles()) {
				segments.clear();
				segments.add(sourcePath);
				insertTreeGeneratedFileNode(
						swComponentsTree, gen, generatedFilesNode, segments);
			}
		}

		// a root node for software component copied files
		segments.clear();
		segments.add(SOFTWARE_COMPONENT_FILES);
		DefaultMutableTreeNode swComponentsNode = insertTreeSourceFileNode(
				swComponentsTree, null, rootNode, segments);

		// software component nodes
		List<IBaseSoftwareElement> swElements = new ArrayList<IBaseSoftwareElement>();
		// Elements are sorted before insertion; the final order among siblings also depends on
		// getInsertIndexForNode.
		swElements.addAll(bsp.getSoftwareElementSupport().getSoftwareElements());
		Collections.sort(swElements);
		// The element's kind picks the grouping segment. An element of none of the three kinds
		// gets no category node and sits directly under the copied files branch. For example, a
		// driver displayed as uart yields the segments [Drivers, uart].
		for (IBaseSoftwareElement swElement : swElements) {
			segments.clear();
			if (swElement instanceof IDriverElement) {
				segments.add(DRIVERS);
			} else if (swElement instanceof IOsElement) {
				segments.add(OPERATING_SYSTEM);
			} else if (swElement instanceof ISoftwarePackageElement) {
				segments.add(SOFTWARE_COMPONENTS);
			}
			segments.add(swElement.getDisplayName());
			DefaultMutableTreeNode parentNode = insertTreeSourceFileNode(
					swComponentsTree, null, swComponentsNode, segments);
			// Replaces the node's String with an info object that holds no path, so selecting the
			// component node fills the info panel. Two elements with the same display name share
			// this node, and the later one's info wins.
			parentNode.setUserObject(new CopiedFileNodeInfo(swElement, null));

			// All five path sets are added under the same component node, so files from different
			// sets that share directories merge into one subtree.
			if (swElement.getAsmSourcePaths().size() > 0) {
				insertTreeSourceFiles(swElement, parentNode,
						swElement.getAsmSourcePaths());
			}
			if (swElement.getCSourcePaths().size() > 0) {
				insertTreeSourceFiles(swElement, parentNode,
						swElement.getCSourcePaths());
			}
			if (swElement.getCppSourcePaths().size() > 0) {
				insertTreeSourceFiles(swElement, parentNode,
						swElement.getCppSourcePaths());
			}
			if (swElement.getIncludeSourcePaths().size() > 0) {
				insertTreeSourceFiles(swElement, parentNode,
						swElement.getIncludeSourcePaths());
			}
			if (swElement.getLibSourcePaths().size() > 0) {
				insertTreeSourceFiles(swElement, parentNode,
						swElement.getLibSourcePaths());
			}

		}
		// Depth 1 expands the root and its two branch nodes. expandAll returns before expanding
		// any deeper node that has children, so category and component nodes start collapsed.
		expandAll(swComponentsTree, (TreeNode) swComponentsTree.getModel()
				.getRoot(), true, 1);
		// Row 0 is the root, whose String user object makes the selection listener clear the info
		// labels.
		swComponentsTree.setSelectionRow(0);

		updateIgnoredFilesTable();
	}

	/**
	 * Refills the table from the current ignore lists of all generators and elements. The work is
	 * queued with EventQueue.invokeLater, so it runs later on the event dispatch thread and the
	 * table is not yet updated when this method returns.
	 */
	void updateIgnoredFilesTable() {
		final IBsp bsp = tool.getModel().getBsp();
		if (bsp == null) {
			return;
		}
		EventQueue.invokeLater(new Runnable() {

			public void run() {
				javax.swing.table.DefaultTableModel model = (DefaultTableModel) ignoredFilesTable
						.getModel();

				// first clear all
				model.setRowCount(0);

				// Rows are inserted in model order, generators first; the row sorter decides the
				// order shown. Generator rows show a fixed owner text instead of a name. Paths are
				// shown in AltFile.localSlash form, which the table popup later maps back to the
				// stored form.
				int row = 0;
				for (IGenerator gen : bsp.getGenerators()) {
					for (String sourcePath : gen.getIgnoredFiles()) {
						Object[] rowData = {
								"<generator>",
								AltFile.localSlash(sourcePath) };
						model.insertRow(row++, rowData);
					}
				}
				for (IBaseSoftwareElement swElement : bsp
						.getSoftwareElementSupport().getSoftwareElements()) {
					for (String sourcePath : swElement.getIgnoredFiles()) {
						Object[] rowData = {
								swElement.getName(),
								AltFile.localSlash(sourcePath) };
						model.insertRow(row++, rowData);
					}
				}

				// The table starts hidden. It becomes visible on its first fill, and its viewport
				// is then sized to the packed columns.
				ignoredFilesTable.setVisible(true);
				TableUtils.packColumns(ignoredFilesTable, 2);
				ignoredFilesTable
						.setPreferredScrollableViewportSize(ignoredFilesTable
								.getPreferredSize());

			}
		});

	}

	/**
	 * Expands or collapses from node. depth counts how many levels below it may be expanded; the
	 * call in updateSwComponentsTree shows the effect of depth 1.
	 */
	private void expandAll(JTree tree, TreeNode node, boolean expand, int depth) {
		expandAll(tree, new TreePath(node), expand, depth);
	}

	/**
	 * Recurses into the children first, then expands or collapses this path. Once depth is below
	 * zero, the method returns as soon as it meets a child, so that node's own expansion is
	 * skipped. A node with no children at that depth still reaches the expand call, which has no
	 * visible effect on a leaf.
	 */
	private void expandAll(JTree tree, TreePath parent, boolean expand,
			int depth) {
		// Traverse children

		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (@SuppressWarnings("unchecked")
			Enumeration<TreeNode> e = (Enumeration<TreeNode>) node.children(); e
					.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				if (depth < 0) {
					return;
				}
				expandAll(tree, path, expand, depth - 1);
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
	 * Turns each path of one element into a chain of directory and file nodes under parentNode.
	 * After AltFile.localSlash the path is split on the platform separator, and StringTokenizer
	 * drops empty tokens, so a leading or doubled separator adds no blank node. On a system using
	 * /, src/hal/io.c becomes [src, hal, io.c] and shares the src and hal nodes with any other
	 * path that starts the same way.
	 */
	private void insertTreeSourceFiles(IBaseSoftwareElement swElement,
			DefaultMutableTreeNode parentNode, Set<String> sourcePaths) {

		List<String> segments = new LinkedList<String>();
		for (String sourcePath : sourcePaths) {

			// create nodes for one file
			sourcePath = AltFile.localSlash(sourcePath);
			segments.clear();
			StringTokenizer s = new StringTokenizer(sourcePath, delimeter);
			while (s.hasMoreTokens()) {
				String segment = s.nextToken();
				segments.add(segment);
			}

			insertTreeSourceFileNode(
					swComponentsTree, swElement, parentNode, segments);
		}

	}

	/**
	 * Walks the segments down from parentNode, reusing a child whose text matches and creating the
	 * rest. Only created nodes get a GeneratedFileNodeInfo. Returns the last node it created, or
	 * null when every segment already existed.
	 */
	private DefaultMutableTreeNode insertTreeGeneratedFileNode(JTree tree,
			IGenerator generator, MutableTreeNode parentNode,
			List<String> segments) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		DefaultMutableTreeNode newNode = null;
		int segmentCnt = 0;
		for (String segment : segments) {
			MutableTreeNode childNode = getChildNode(parentNode, segment);
			if (childNode == null) {
				newNode = new DefaultMutableTreeNode(segment);
				if (generator != null) {
					newNode.setUserObject(new GeneratedFileNodeInfo(generator,
							segment));
				}
				// The last segment is placed as a file and the earlier ones as folders; see
				// getInsertIndexForNode.
				int insertIndex = getInsertIndexForNode(parentNode,
						segmentCnt == segments.size() - 1);
				model.insertNodeInto(newNode, parentNode, insertIndex);
				childNode = newNode;
			}
			parentNode = childNode;
			segmentCnt++;
		}
		return newNode;
	}

	/**
	 * Same walk as insertTreeGeneratedFileNode, but every created node, directories included, gets
	 * a CopiedFileNodeInfo whose sourcePath is only that node's own segment text. It returns the
	 * node for the last segment whether it was found or created, and callers use that node as the
	 * parent for later inserts. With an empty list it returns parentNode itself.
	 */
	private DefaultMutableTreeNode insertTreeSourceFileNode(JTree tree,
			IBaseSoftwareElement swElement, MutableTreeNode parentNode,
			List<String> segments) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		DefaultMutableTreeNode newNode = null;
		int segmentCnt = 0;
		for (String segment : segments) {
			MutableTreeNode childNode = getChildNode(parentNode, segment);
			if (childNode == null) {
				newNode = new DefaultMutableTreeNode(segment);
				if (swElement != null) {
					newNode.setUserObject(new CopiedFileNodeInfo(swElement,
							segment));
				}
				int insertIndex = getInsertIndexForNode(parentNode,
						segmentCnt == segments.size() - 1);
				model.insertNodeInto(newNode, parentNode, insertIndex);
				childNode = newNode;
			}
			parentNode = childNode;
			segmentCnt++;
		}
		return (DefaultMutableTreeNode) parentNode;
	}

	/**
	 * Keeps files ahead of folders among a node's children. A file goes at childCnt minus the
	 * folder count, which is right after the current leaves; a folder goes at the end. With 2
	 * leaves and 3 folders, a new file lands at index 2 and a new folder at index 5. Leaf means
	 * having no children at counting time, so an empty folder node counts as a leaf.
	 */
	private int getInsertIndexForNode(MutableTreeNode parentNode, boolean leaf) {
		int childCnt = parentNode.getChildCount();
		int leafCnt = 0;
		int nonLeafCnt = 0;
		for (@SuppressWarnings("unchecked")
		Enumeration<MutableTreeNode> e = (Enumeration<MutableTreeNode>) parentNode
				.children(); e.hasMoreElements();) {
			MutableTreeNode node = e.nextElement();
			if (node.isLeaf()) {
				leafCnt++;
			} else {
				nonLeafCnt++;
			}
		}
		if (leaf) {
			return childCnt - nonLeafCnt;
		}

		return childCnt;
	}

	/**
	 * Linear search of the direct children by toString, returning the first match or null. This is
	 * why the info objects return their path or name as their text.
	 */
	private MutableTreeNode getChildNode(TreeNode parentNode, String segment) {
		if (parentNode.getChildCount() >= 0) {
			for (@SuppressWarnings("unchecked")
			Enumeration<MutableTreeNode> e = (Enumeration<MutableTreeNode>) parentNode
					.children(); e.hasMoreElements();) {
				MutableTreeNode node = e.nextElement();
				if (node.toString().equals(segment)) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Configures whatever renderer the tree holds at the time of the call, so it must run after
	 * setCellRenderer. Null images clear the default leaf, open and closed icons, leaving only the
	 * icons the custom renderer sets on file leaves. Also sets black text and a plain 12 point
	 * font in the renderer's current font family.
	 */
	private void setIcons(JTree tree, Image parentImage, Image leafImage) {
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree
				.getCellRenderer();

		if (leafImage != null) {
			ImageIcon leafIcon = new javax.swing.ImageIcon(leafImage);
			renderer.setLeafIcon(leafIcon);
		} else {
			renderer.setLeafIcon(null);
		}

		if (parentImage != null) {
			ImageIcon parentIcon = new javax.swing.ImageIcon(parentImage);
			renderer.setOpenIcon(parentIcon);
			renderer.setClosedIcon(parentIcon);

			renderer.setForeground(Color.BLACK);
		} else {
			renderer.setOpenIcon(null);
			renderer.setClosedIcon(null);

			renderer.setForeground(Color.BLACK);

		}

		if (renderer.getFont() != null) {
			Font font = new Font(renderer.getFont().getFontName(), Font.PLAIN,
					12);
			renderer.setFont(font);

		}

	}

	/**
	 * Places the info labels above the tree in the upper half of a vertical split pane, puts the
	 * ignored files table in the lower half, and gives this panel a titled border.
	 */
	private void initComponents() {

		setLayout(new java.awt.BorderLayout());

		// component/file name info

		JPanel pathsPanel = new JPanel();
		setBorder(BorderFactory.createTitledBorder(null,
				EditorStrings.IGNORE_FILES_TREE_BORDER.toString(),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0,
						11), new java.awt.Color(0, 0, 0)));
		pathsPanel.setLayout(new BoxLayout(pathsPanel, BoxLayout.Y_AXIS));

		JPanel swCompNamePanel = new JPanel();
		swCompNamePanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		swCompNamePanel
				.setMaximumSize(new java.awt.Dimension(10000, 25));
		swCompNamePanel.setMinimumSize(new java.awt.Dimension(600, 20));
		swCompNamePanel.setPreferredSize(new java.awt.Dimension(600, 20));
		swCompNamePanel.setLayout(new BoxLayout(
				swCompNamePanel, BoxLayout.LINE_AXIS));

		// Both caption labels have a fixed width of 180, so they line up, and each value label
		// sits to the right of its caption.
		swCompNameLabel = new javax.swing.JLabel();
		
		swCompNameLabel.setBackground(new java.awt.Color(0, 0, 0));
		swCompNameLabel
				.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		swCompNameLabel.setText(SELECTED_SW_COMPONENT_LABEL);
		swCompNameLabel
				.setMaximumSize(new java.awt.Dimension(180, 20));
		swCompNameLabel
				.setMinimumSize(new java.awt.Dimension(180, 20));
		swCompNameLabel.setPreferredSize(new java.awt.Dimension(
				180, 20));

		swCompNameValueLabel = new javax.swing.JLabel();
		swCompNameValueLabel.setBorder(BorderFactory.createEmptyBorder(1, 1,
				1, 1));
		swCompNameValueLabel.setMaximumSize(new java.awt.Dimension(1000,
				22));
		swCompNameValueLabel.setMinimumSize(new java.awt.Dimension(600,
				22));
		swCompNameValueLabel.setPreferredSize(new java.awt.Dimension(600,
				22));

		swCompNamePanel.add(swCompNameLabel);
		swCompNamePanel.add(Box.createHorizontalStrut(10));
		swCompNamePanel.add(swCompNameValueLabel);

		JPanel swCompRootDirPanel = new JPanel();
		swCompRootDirPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		swCompRootDirPanel
				.setMaximumSize(new java.awt.Dimension(10000, 25));
		swCompRootDirPanel.setMinimumSize(new java.awt.Dimension(600, 20));
		swCompRootDirPanel.setPreferredSize(new java.awt.Dimension(600, 20));
		swCompRootDirPanel.setLayout(new BoxLayout(
				swCompRootDirPanel, BoxLayout.LINE_AXIS));

		swCompRootDirLabel = new javax.swing.JLabel();
		
		swCompRootDirLabel.setBackground(new java.awt.Color(0, 0, 0));
		swCompRootDirLabel
				.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		swCompRootDirLabel.setText("Component root directory:");
		swCompRootDirLabel
				.setMaximumSize(new java.awt.Dimension(180, 20));
		swCompRootDirLabel
				.setMinimumSize(new java.awt.Dimension(180, 20));
		swCompRootDirLabel.setPreferredSize(new java.awt.Dimension(
				180, 20));

		swCompRootDirValueLabel = new javax.swing.JLabel();
		swCompRootDirValueLabel.setBorder(BorderFactory.createEmptyBorder(1, 1,
				1, 1));
		swCompRootDirValueLabel.setMaximumSize(new java.awt.Dimension(1000,
				22));
		swCompRootDirValueLabel.setMinimumSize(new java.awt.Dimension(600,
				22));
		swCompRootDirValueLabel.setPreferredSize(new java.awt.Dimension(600,
				22));

		swCompRootDirPanel.add(swCompRootDirLabel);
		swCompRootDirPanel.add(Box.createHorizontalStrut(10));
		swCompRootDirPanel.add(swCompRootDirValueLabel);

		pathsPanel.add(swCompNamePanel);
		pathsPanel.add(swCompRootDirPanel);

		
		JPanel treePanel = new JPanel();
		treePanel.setLayout(new BorderLayout());
		treePanel.add(pathsPanel, BorderLayout.NORTH);
		treePanel.add(getSwComponentsTreePanel(), BorderLayout.CENTER);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, getSwComponentFilesTablePanel());
		this.add(splitPane, BorderLayout.CENTER);

	}

	/** Make the generator files tree panel. */
	private JPanel getSwComponentsTreePanel() {

		// The tree starts without a root; updateSwComponentsTree supplies a model.
		swComponentsTree = new JTree();
		swComponentsTree.setName("enable_generation_tree");
		swComponentsTree.setEditable(false);
		swComponentsTree.setShowsRootHandles(true);
		DefaultTreeModel model = (DefaultTreeModel) swComponentsTree.getModel();
		model.setRoot(null);

		// The custom renderer is installed before setIcons runs, since setIcons configures the
		// renderer the tree holds at that moment.
		swComponentsTree.setCellRenderer(new IgnoreGenerateTreeCellRenderer());
		swComponentsTree
				.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
					public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
						// A null new lead path, as when the selection is cleared, leaves the
						// labels unchanged. Any node with a CopiedFileNodeInfo, including a
						// component's directory nodes, shows that element's name and root
						// directory; any other node clears the labels.
						TreePath path = evt.getNewLeadSelectionPath();
						if (path != null) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
									.getLastPathComponent();
							if (node.getUserObject() != null
									&& node.getUserObject() instanceof CopiedFileNodeInfo) {
								updateInfoPanel((CopiedFileNodeInfo) node
										.getUserObject());
							} else {
								updateInfoPanel(null);
							}
						}
					}
				});
		swComponentsTree.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			// The trigger is checked on both press and release because platforms differ in which
			// event reports the popup trigger. createPopupMenu returns null when no leaf is
			// selected.
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {

					JPopupMenu popup = createPopupMenu();
					if (popup != null) {
						popup.setVisible(true);
						popup.show((java.awt.Component) e.getSource(),
								e.getX(), e.getY());
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					JPopupMenu popup = createPopupMenu();
					if (popup != null) {
						popup.setVisible(true);
						popup.show((java.awt.Component) e.getSource(),
								e.getX(), e.getY());
					}
				}

			}

		});

		setIcons(swComponentsTree, null, null);

		swComponentsTreeScrollPane = new JScrollPane(swComponentsTree);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(swComponentsTreeScrollPane, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(200, 250));
		return panel;
	}

	/**
	 * Builds the enable and disable menu for the leaves in the current tree selection; selected
	 * folders are skipped. Returns null when no leaf is selected or reading the selection throws,
	 * and the error is logged. The node list is fixed when the menu is built, so the actions apply
	 * to the selection seen when the menu opened.
	 */
	JPopupMenu createPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();

		TreePath[] selPaths = swComponentsTree.getSelectionPaths();
		final List<DefaultMutableTreeNode> selectedNodes = new ArrayList<DefaultMutableTreeNode>();
		if (selPaths != null) {
			try {
				for (TreePath selPath : selPaths) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
							.getLastPathComponent();
					if (node.isLeaf()) {
						selectedNodes.add(node);
					}
				}
			} catch (Exception ex) {
				LoggingModelUtils.logError(ex);
				return null;
			}
		}
		if (selectedNodes.size() == 0) {
			return null;
		}

		JMenuItem removeItem = new JMenuItem(
				EditorStrings.IGNORE_FILES_DISABLE_GENERATION_MENU_ITEM
						.toString(), KeyEvent.VK_R);
		// Marks each selected file as ignored in the model, using the element or generator name as
		// the owner. Leaves with a plain String user object are skipped. The repaint is queued so
		// the renderer re-reads the ignore state, and then the table is refilled.
		removeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (DefaultMutableTreeNode node : selectedNodes) {
					if (node.getUserObject() != null
							&& node.getUserObject() instanceof CopiedFileNodeInfo) {
						CopiedFileNodeInfo copiedFileNodeInfo = (CopiedFileNodeInfo) node
								.getUserObject();
						tool.getModel().ignoreComponentGeneratedFile(
								copiedFileNodeInfo.swElement.getName(),
								copiedFileNodeInfo.sourcePath, true);

					} else if (node.getUserObject() != null
							&& node.getUserObject() instanceof GeneratedFileNodeInfo) {
						GeneratedFileNodeInfo generatedFileNodeInfo = (GeneratedFileNodeInfo) node
								.getUserObject();
						tool.getModel().ignoreComponentGeneratedFile(
								generatedFileNodeInfo.generator.getName(),
								generatedFileNodeInfo.sourcePath, true);

					}
				}

				EventQueue.invokeLater(new Runnable() {
					public void run() {
						swComponentsTree.repaint();
					}
				});

				updateIgnoredFilesTable();
			}
		});
		popupMenu.add(removeItem);

		JMenuItem addItem = new JMenuItem(
				EditorStrings.IGNORE_FILES_ENABLE_GENERATION_MENU_ITEM
						.toString(), KeyEvent.VK_A);
		// Mirrors the disable action, passing false to clear the ignored state.
		addItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (DefaultMutableTreeNode node : selectedNodes) {
					if (node.getUserObject() != null
							&& node.getUserObject() instanceof CopiedFileNodeInfo) {
						CopiedFileNodeInfo copiedFileNodeInfo = (CopiedFileNodeInfo) node
								.getUserObject();
						tool.getModel().ignoreComponentGeneratedFile(
								copiedFileNodeInfo.swElement.getName(),
								copiedFileNodeInfo.sourcePath, false);

					} else if (node.getUserObject() != null
							&& node.getUserObject() instanceof GeneratedFileNodeInfo) {
						GeneratedFileNodeInfo generatedFileNodeInfo = (GeneratedFileNodeInfo) node
								.getUserObject();
						tool.getModel().ignoreComponentGeneratedFile(
								generatedFileNodeInfo.generator.getName(),
								generatedFileNodeInfo.sourcePath, false);

					}
				}

				EventQueue.invokeLater(new Runnable() {
					public void run() {
						swComponentsTree.repaint();
					}
				});

				updateIgnoredFilesTable();
			}
		});

		popupMenu.add(addItem);

		// With a single leaf selected, only the action that changes its current state is enabled.
		// With several leaves, both actions stay enabled, because their states may differ.
		if (selectedNodes.size() == 1) {
			DefaultMutableTreeNode node = selectedNodes.get(0);
			if (node.getUserObject() != null
					&& node.getUserObject() instanceof CopiedFileNodeInfo) {
				CopiedFileNodeInfo copiedFileNodeInfo = (CopiedFileNodeInfo) node
						.getUserObject();
				if (copiedFileNodeInfo.swElement
						.isIgnoredFile(copiedFileNodeInfo.sourcePath)) {
					addItem.setEnabled(true);
					removeItem.setEnabled(false);
				} else {
					addItem.setEnabled(false);
					removeItem.setEnabled(true);
				}
			}
			if (node.getUserObject() != null
					&& node.getUserObject() instanceof GeneratedFileNodeInfo) {
				GeneratedFileNodeInfo generatedFileNodeInfo = (GeneratedFileNodeInfo) node
						.getUserObject();
				if (generatedFileNodeInfo.generator
						.isIgnoredFile(generatedFileNodeInfo.sourcePath)) {
					addItem.setEnabled(true);
					removeItem.setEnabled(false);
				} else {
					addItem.setEnabled(false);
					removeItem.setEnabled(true);
				}
			}
		}
		return popupMenu;
	}

	/** Update the component information panel based on the selected tree node */
	protected void updateInfoPanel(CopiedFileNodeInfo copiedFileNodeInfo) {
		// The component node and its file nodes hold info for the same element, so the labels read
		// the same for any node under one component.
		if (copiedFileNodeInfo != null) {
			swCompNameValueLabel.setText(copiedFileNodeInfo.swElement
					.getDisplayName());
			swCompRootDirValueLabel.setText(copiedFileNodeInfo.swElement
					.getRootDirectoryPath());
		} else {
			swCompNameValueLabel.setText("");
			swCompRootDirValueLabel.setText("");
		}

	}

	/**
	 * Rejects every cell edit, so the table only displays data.
	 */
	class IgnoredFilesTableModel extends DefaultTableModel {

		public IgnoredFilesTableModel(String[] columns) {
			super(new Object[][] {}, columns);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}

	// ignored files
	private JPanel getSwComponentFilesTablePanel() {

		// ignored files table
		ignoredFilesTable = new JTable();
		ignoredFilesTable.setName("ignored_files_table");
		ignoredFilesTable.setShowGrid(false);
		ignoredFilesTable.setShowVerticalLines(true);
		ignoredFilesTable.setIntercellSpacing(new Dimension(1, 0));
		ignoredFilesTable.setBorder(BorderFactory.createEtchedBorder());
		ignoredFilesTable.setFont(new Font("Monospaced", Font.PLAIN, 12));

		// Replace the default table model with a read-only model
		DefaultTableModel model = new IgnoredFilesTableModel(new String[] {
				(FILE_OWNERSHIP_COMPONENT), (FILE_OWNERSHIP_NAME) });
		ignoredFilesTable.setModel(model);

		// Sort
		sorter = new TableRowSorter<DefaultTableModel>(
				model);
		// A single toggle sorts the component column in ascending order.
		sorter.toggleSortOrder(0);

		ignoredFilesTable.setRowSorter(sorter);
		// Columns come from the model set above and are not rebuilt if the model's structure
		// changes later.
		ignoredFilesTable.setAutoCreateColumnsFromModel(false);

		// Delegates to BspEditorTableCellRenderer; both branches return the component the
		// superclass produced.
		DefaultTableCellRenderer cellRenderer = new BspEditorTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			public java.awt.Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				Component ret = super.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);;
				JLabel label = null;
				if (ret instanceof javax.swing.JLabel) {
					label = (JLabel) ret;
				}

				if (label != null) {
					return label;
				} else {
					return ret;
				}
			}
		};

		ignoredFilesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ignoredFilesTable.setDefaultRenderer(Object.class, cellRenderer);

		ignoredFilesTable.setDefaultRenderer(Long.class, cellRenderer);
		ignoredFilesTable.setDefaultRenderer(Boolean.class, cellRenderer);

		// Kept hidden until updateIgnoredFilesTable fills it for the first time.
		ignoredFilesTable.setVisible(false);

		ignoredFilesTable.addMouseListener(new java.awt.event.MouseListener() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				// Uses mouseClicked with BUTTON3 instead of isPopupTrigger, unlike the tree.
				// rowAtPoint returns -1 outside the rows, and the row it gives is a view index
				// that createPopupMenu converts.
				JTable table = (JTable) e.getSource();
				int row = table.rowAtPoint(e.getPoint());

				// only rows that exist can be re-enabled
				if (e.getButton() == MouseEvent.BUTTON3 && row >= 0) {

					JPopupMenu menu = createPopupMenu(row);
					menu.setVisible(true);

					menu.show(table, e.getPoint().x, e.getPoint().y);
				}
			}

			public void mousePressed(java.awt.event.MouseEvent e) {
			}

			public void mouseReleased(java.awt.event.MouseEvent e) {
			}

			public void mouseEntered(java.awt.event.MouseEvent e) {
			}

			public void mouseExited(java.awt.event.MouseEvent e) {
			}

		});

		JScrollPane scrollPane = new javax.swing.JScrollPane();
		scrollPane.setViewportView(ignoredFilesTable);

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(200, 100));

		panel.setBorder(BorderFactory.createTitledBorder(null,
				EditorStrings.IGNORE_FILES_TABLE_BORDER.toString(),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 0,
						11), new java.awt.Color(0, 0, 0)));

		return panel;
	}

	/**
	 * Builds a one-item menu for a view row. The row is converted to a model index at once because
	 * the sorter reorders view rows. The action reads the displayed path, maps it back to the path
	 * as stored, looks up its owner and clears its ignored state; nothing changes if no owner is
	 * found. It then rebuilds the tree, which also refills the table when a BSP and generate
	 * directory are present.
	 */
	JPopupMenu createPopupMenu(final int row) {
		final int modelrow = ignoredFilesTable.convertRowIndexToModel(row);
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem addItem = new JMenuItem(
				EditorStrings.IGNORE_FILES_ENABLE_GENERATION_MENU_ITEM
						.toString(), KeyEvent.VK_A);
		addItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String fileName = getIgnoredFileStoredPath((String) ignoredFilesTable.getModel()
						.getValueAt(modelrow, 1));
				// The owner comes from a search by path, not from the owner column. A path ignored
				// by more than one owner therefore resolves to the first generator, then the first
				// element, that lists it.
				String componentName = getIgnoredFileComponentOwnerName(fileName);
				if (componentName != null) {
					tool.getModel().ignoreComponentGeneratedFile(
							componentName, fileName, false);
				}
				updateSwComponentsTree();
			}
		});
		popupMenu.add(addItem);

		return popupMenu;
	}
	/**
	 * Reverses the AltFile.localSlash applied for display. Returns the first ignored path,
	 * checking generators before elements, whose local form equals filename. Returns filename
	 * itself when nothing matches or there is no BSP.
	 */
	private String getIgnoredFileStoredPath(String filename) {
		IBsp bsp = tool.getModel().getBsp();
		if (bsp != null) {
			for (IGenerator gen : bsp.getGenerators()) {
				for (String sourcePath : gen.getIgnoredFiles()) {
					if (AltFile.localSlash(sourcePath).equals(filename)) {
						return sourcePath;
					}
				}
			}
			for (IBaseSoftwareElement swElement : bsp
					.getSoftwareElementSupport().getSoftwareElements()) {
				for (String sourcePath : swElement.getIgnoredFiles()) {
					if (AltFile.localSlash(sourcePath).equals(filename)) {
						return sourcePath;
					}
				}
			}
		}
		return filename;
	}
	/**
	 * Matches the stored path exactly, so it expects the output of getIgnoredFileStoredPath.
	 * Returns the name of the generator or element that lists the file, or null when none does or
	 * there is no BSP.
	 */
	protected String getIgnoredFileComponentOwnerName(String filename) {
		IBsp bsp = tool.getModel().getBsp();
		if (bsp != null) {
			for (IGenerator gen : bsp.getGenerators()) {
				for (String sourcePath : gen.getIgnoredFiles()) {
					if (sourcePath.equals(filename)) {
						return gen.getName();
					}
				}
			}
			for (IBaseSoftwareElement swElement : bsp
					.getSoftwareElementSupport().getSoftwareElements()) {
				for (String sourcePath : swElement.getIgnoredFiles()) {
					if (sourcePath.equals(filename)) {
						return swElement.getName();
					}
				}
			}
		}
		return null;
	}
}
