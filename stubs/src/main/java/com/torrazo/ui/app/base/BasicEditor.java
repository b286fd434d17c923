/* Stand-in for the maker's ui.app editor framework: the editor window with its tools, menus and background task queue. Only the members this project calls. */
package com.torrazo.ui.app.base;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.ui.app.IEditor;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.IEditorTool;
import com.torrazo.ui.components.IMessageIconProvider;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * An editor of a model: its tools are added with {@link #addTool}, their menus are put in the menu bar at
 * {@link #start()}, and tasks run one after another on one background thread.
 *
 * @param <M> the model type
 */
public class BasicEditor<M> implements IEditor<M>
{
    private final M model;
    private final List<IEditorTool<M>> tools = new ArrayList<IEditorTool<M>>();
    private final CountDownLatch finished = new CountDownLatch(1);
    private final ExecutorService taskQueue = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "editor-tasks");
        thread.setDaemon(true);
        return thread;
    });
    private JRootPane rootPane;
    private JMenuBar menuBar;
    private JComponent component;
    private String title;
    private final JLabel statusLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar();

    public BasicEditor(M model)
    {
        this.model = model;
    }

    @Override
    public M getModel()
    {
        return model;
    }

    public void setRootPane(JRootPane rootPane)
    {
        this.rootPane = rootPane;
    }

    /**
     * Remember the menu bar; it is filled from the tools' menus at {@link #start()}.
     */
    public void createDefaultMenus(JMenuBar menuBar)
    {
        this.menuBar = menuBar;
    }

    public void setTitle(String title)
    {
        this.title = title;
        Window window = getWindow();
        if (window instanceof Frame) {
            ((Frame) window).setTitle(title);
        }
    }

    /**
     * @return a copy of the tool list
     */
    @Override
    public List<IEditorTool<M>> getTools()
    {
        return new ArrayList<IEditorTool<M>>(tools);
    }

    public void addTool(IEditorTool<M> tool)
    {
        tools.add(tool);
        tool.initialize(this);
    }

    public void removeTool(IEditorTool<M> tool)
    {
        tools.remove(tool);
    }

    public void setComponent(JComponent component)
    {
        this.component = component;
    }

    @Override
    public JComponent getComponent()
    {
        return component;
    }

    /**
     * Fill the menu bar from the tools' menus, in tool order, and show the window. Runs on the event thread.
     */
    public void start()
    {
        runOnEventThread(new Runnable()
        {
            public void run()
            {
                if (menuBar != null) {
                    for (IEditorTool<M> tool : tools) {
                        for (JMenu menu : tool.getMenus()) {
                            menuBar.add(menu);
                        }
                    }
                    progressBar.setVisible(false);
                    menuBar.add(Box.createHorizontalGlue());
                    menuBar.add(statusLabel);
                    menuBar.add(progressBar);
                }
                Window window = getWindow();
                if (window != null) {
                    if (title != null && window instanceof Frame) {
                        ((Frame) window).setTitle(title);
                    }
                    window.setVisible(true);
                }
            }
        });
    }

    /**
     * Queue a task on the background thread. A failure is logged through {@link LoggingModelUtils#logError}.
     */
    @Override
    public void runTask(final IEditorTask task)
    {
        taskQueue.execute(new Runnable()
        {
            public void run()
            {
                showBusy(task.getDescription(), task.showProgress());
                try {
                    task.run(createTaskLogger());
                } catch (Throwable e) {
                    LoggingModelUtils.logError(e);
                } finally {
                    showBusy("", false);
                }
            }
        });
    }

    /**
     * Block until {@link #editorFinished()}, let the event thread finish what is queued (e.g. a save), and close the
     * window.
     */
    public void waitForFinish()
    {
        try {
            finished.await();
            runOnEventThread(new Runnable()
            {
                public void run()
                {
                    Window window = getWindow();
                    if (window != null) {
                        window.dispose();
                    }
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void editorFinished()
    {
        finished.countDown();
    }

    /**
     * @return the icons for the messages shown in the status label
     */
    protected IMessageIconProvider getMessageIconProvider()
    {
        return null;
    }

    /**
     * @return the filter of the messages shown in the status label
     */
    protected Filter getMessageFilter()
    {
        return null;
    }

    private Window getWindow()
    {
        return rootPane == null ? null : SwingUtilities.getWindowAncestor(rootPane);
    }

    private void showBusy(final String text, final boolean busy)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                statusLabel.setIcon(null);
                statusLabel.setText(text);
                progressBar.setIndeterminate(busy);
                progressBar.setVisible(busy);
            }
        });
    }

    /**
     * A logger whose records go to the status label; {@link ProgressUpdate} parameters drive the progress bar.
     */
    private Logger createTaskLogger()
    {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler()
        {
            @Override
            public void publish(final LogRecord record)
            {
                Filter filter = getMessageFilter();
                if (filter != null && !filter.isLoggable(record)) {
                    return;
                }
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        Object[] params = record.getParameters();
                        if (params != null && params.length == 1 && params[0] instanceof ProgressUpdate) {
                            ProgressUpdate update = (ProgressUpdate) params[0];
                            progressBar.setIndeterminate(false);
                            if (update.getType() == ProgressUpdate.EProgressType.MIN) {
                                progressBar.setMinimum(update.getValue());
                            } else if (update.getType() == ProgressUpdate.EProgressType.MAX) {
                                progressBar.setMaximum(update.getValue());
                            } else {
                                progressBar.setValue(update.getValue());
                            }
                            return;
                        }
                        IMessageIconProvider icons = getMessageIconProvider();
                        statusLabel.setIcon(icons == null ? null : icons.getIcon(record));
                        statusLabel.setText(record.getMessage());
                    }
                });
            }

            @Override
            public void flush()
            {
            }

            @Override
            public void close()
            {
            }
        });
        return logger;
    }

    private static void runOnEventThread(Runnable runnable)
    {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.lang.reflect.InvocationTargetException e) {
            LoggingModelUtils.logError(e.getCause());
        }
    }
}
