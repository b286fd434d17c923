/*
 * Editor tool that places the package table above a horizontal split holding a navigator tree and
 * a multi-element editor for the BSP's enabled software packages. getComponent builds these views
 * and must run before model events arrive, since the change listener registered in initialize uses
 * them. BSP_SET events refill the table and the editors, while package add and delete events
 * refresh only the editors. Selecting a tree node selects the matching table row, and selecting a
 * table row selects the node.
 */
package com.torrazo.embeddedsw.bsp.editor.tools.swpackages;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.editor.BspModelProxy;
import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.elements.ISoftwarePackageElement;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.base.AbstractEditorTool;
import com.torrazo.ui.ientity.elementeditor.ElementNavigatorTree;
import com.torrazo.ui.ientity.elementeditor.MultipleElementEditor;
import com.torrazo.ui.util.UiUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class SwPackagesTool extends AbstractEditorTool<BspModelProxy>
{

    private static final int MIN_TREE_WITH = 200; // minimum width of the navigator tree before the divider is moved.
    SwPackagesPanel swPackagesPanel;

    JSplitPane splitPanel;
	private MultipleElementEditor multipleElementEditor;
	private ElementNavigatorTree elementNavigatorTree;
	private JComponent elementNavigatorTreeComponent;
	private JSplitPane settingsSplitPanel;
    private PropertyChangeListener listener;



    public SwPackagesTool()
	{
		super(EditorStrings.SWPACKAGES_TOOL_NAME.toString());
	}

	@Override
	public void setModel(BspModelProxy model)
	{
		super.setModel(model);
	}

    private void registerChangeListeners()
    {
        // Throws unless called on the event thread, because it touches Swing components. Property
        // names other than the three checked are ignored.
        listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if(!SwingUtilities.isEventDispatchThread())
                    throw new RuntimeException("Error to call this outside the AWT event dispatching thread ! Try calling from EventQueue.invokeLater()");

                if (evt.getPropertyName().equals("BSP_SET"))
                {
                    // initSwPackages queues its table fill, so the rows are rebuilt after this
                    // handler returns, while the editors are updated at once.
                    swPackagesPanel.initSwPackages();
                    updateComponentEditors();
                    splitPanel.resetToPreferredSizes();
                }
                else if (evt.getPropertyName().equals("DELETE_SW_PACKAGE"))
                {
                    updateComponentEditors();
                }
                else if (evt.getPropertyName().equals("ADD_SW_PACKAGE"))
                {
                    updateComponentEditors();
                }
            }
        };
        ((BspModelProxy)getModel()).addChangeListener(listener);
    }

	/**
	 * Shows the BSP's enabled package elements in both the navigator tree and the editor, and does
	 * nothing when there is no BSP. The divider moves to the tree's preferred width only above
	 * MIN_TREE_WITH: a 260 pixel tree moves it to 260, while a 180 pixel tree leaves it where it
	 * is.
	 */
	void updateComponentEditors()
	{
		final IBsp bsp = ((BspModelProxy)getModel()).getBsp();
        if(bsp == null) return;

		final Collection<IElement> elements = new HashSet<IElement>();
		final Set<ISoftwarePackageElement> swInts = bsp.getSoftwareElementSupport().getSoftwarePackageElements();
		for (final ISoftwarePackageElement ele: swInts)
		{
		    elements.add(ele);
		}

		elementNavigatorTree.setElements(elements);
		multipleElementEditor.setElements(elements);
		elementNavigatorTree.expandAll(true, null);
		final int width = elementNavigatorTreeComponent.getPreferredSize().width;
		if (width > MIN_TREE_WITH)
			settingsSplitPanel.setDividerLocation(width);
		elementNavigatorTree.setIcons(null, null);
	}

	/**
	 * Registers the model listener first. After pending events have run, it attaches a window
	 * listener to the editor's window, but only when both the component and its window exist.
	 */
	@Override
	public void initialize(final IEditor<BspModelProxy> editor)
	{
	    super.initialize(editor);
	    registerChangeListeners();
		EventQueue.invokeLater(new Runnable() {
            public void run()
            {
                JComponent comp = editor.getComponent();
                if (comp != null)
                {
                    if (UiUtils.getWindow(comp) != null)
                        UiUtils.getWindow(comp).addWindowListener(new WindowClosingListener());
                }
            }

        });
	}

	private class WindowClosingListener extends WindowAdapter
	{
	    public void windowClosing(WindowEvent e) {
	    }
	}

	@Override
	public List<JMenu> getMenus()
	{
		if (super.getMenus().size() == 0)
		{
		}

		return super.getMenus();
	}

	@Override
	public JComponent getComponent() {

		// Each call builds a new panel and new views and replaces the fields that the listeners
		// use.
		swPackagesPanel = new SwPackagesPanel(this);

		multipleElementEditor = MultipleElementEditor.create();
        elementNavigatorTree = ElementNavigatorTree.create(multipleElementEditor);
        elementNavigatorTreeComponent = elementNavigatorTree.getComponent();
        // The tree is created with the editor, and the editor is then given the tree, linking the
        // two both ways.
        multipleElementEditor.setElementNavigatorTreePanel(elementNavigatorTree);
        settingsSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, elementNavigatorTreeComponent, multipleElementEditor.getComponent());

		// overwrite to do a selection and update table.
		elementNavigatorTree.getParameterTree().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent evt) {
				// Only the first newly added path is used. Its full setting name picks the table
				// row, and setSelectedTableRow's flag keeps the table from sending the selection
				// back.
				TreePath[] paths = evt.getPaths();
				for (TreePath path : paths) {
					if (evt.isAddedPath(path)) {
						String settingName = elementNavigatorTree.getSettingFullName(path
								.getLastPathComponent());
						swPackagesPanel.setSelectedTableRow(settingName);
						break;
					}
				}
			}
		});

		int WIDTH = 900;
        settingsSplitPanel.setPreferredSize(new Dimension(WIDTH, 20));
        settingsSplitPanel.setDividerLocation(MIN_TREE_WITH + 50); // init
                                                                   // size
        splitPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, swPackagesPanel, settingsSplitPanel);
		splitPanel.setResizeWeight(0.0); // weight with bottom scale
		splitPanel.setPreferredSize(new Dimension(WIDTH, 200));

		return splitPanel;
	}

    /**
     * Null until getComponent has run.
     */
    public ElementNavigatorTree getElementNavigatorTree()
    {
        return this.elementNavigatorTree;
    }

}
