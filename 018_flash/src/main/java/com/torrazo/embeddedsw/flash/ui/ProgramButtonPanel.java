package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.IMemoryFilesModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.MemoryFilesModel;
import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;
import com.torrazo.embeddedsw.utilities.log.model.internal.StatusModel;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.jdesktop.application.Action;
import org.jdesktop.application.Task;

/**
 * Panel to hold the Generate/Program and Exit buttons
 */
public class ProgramButtonPanel extends javax.swing.JPanel {

	/**
	 * Task to launch the command line tools.
	 */
	private class LaunchCommandsAction extends Task<Void, Void> {
		/**
		 * The task is bound to the application singleton, and the user is not offered a way to
		 * cancel it.
		 */
		LaunchCommandsAction() {
			super(org.jdesktop.application.Application.getInstance());
			setUserCanCancel(false);
		}

		@Override
		protected Void doInBackground() throws InterruptedException {
			setMessage("Launching command line tools...");

			// perform the launch
			IFlashSettingsModel model = com.torrazo.embeddedsw.flash.model.internal.FlashSettingsModel
					.getInstance();
			// This blocks the worker thread until conversion and programming return. succeeded()
			// runs only if no exception escapes.
			model.convertFilesAndProgramFlashTargets();
			return null;
		}

		@Override
		protected void succeeded(Void ignored) {
			setMessage("Done Launching command line tools.");
		}

		protected void cancelled() {
			setMessage("Canceled");
		}
	}

	/**
	 * PropertyChangeListener class used to disable the generate file/program
	 * flash buttons if the model isn't valid, or there are no memory files
	 * added, or both values (generate & program) are false.
	 */
	private PropertyChangeListener buttonEnableListener;

	/**
	 * Exit button widget
	 */
	private javax.swing.JButton exitButton;

	/**
	 * Generate file/Program Flash button widget
	 */
	private javax.swing.JButton generateButton;

	/**
	 * Panel constructor
	 * 
	 * @param frameView
	 */
	public ProgramButtonPanel(JFrame frameView) {
		initComponents();

		// Create/initialize a button enabler listener interface
		enableStartButton(false);

		// Only status_validate, generateFiles and programFlash events change the button. Every
		// other property name is ignored. Both branches re-read the models instead of using the
		// event's new value.
		buttonEnableListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// Model events may fire off the event thread, so the button update is deferred
				// onto it. The state is read when the runnable runs, not when the event fired.
				EventQueue.invokeLater(new Runnable() {
					public void run() {

						if (evt.getPropertyName().equals("status_validate")) {
							enableStartButton((isModelValidForStartButton()));
						} else if (evt.getPropertyName().equals("generateFiles")
								|| evt.getPropertyName().equals("programFlash")) {
							enableStartButton((isModelValidForStartButton()));
						}
					}
				});

			}
		};

		// Add a listener to the FlashSettings model to update the Generate/Program button state
		final IFlashSettingsModel model = FlashSettingsModel.getInstance();
		// A change to generate or program updates the button and re-runs validation of all models.
		// That validation can fire status_validate, which buttonEnableListener handles once it is
		// registered.
		model.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						if (evt.getPropertyName().equals("programFlash")
								|| evt.getPropertyName().equals("generateFiles")) {
							nameGenerateButton(model);
							ModelUtilities.validateModels();
						}
					}
				});
			}
		});

		// The button starts disabled, then takes the state of the models as they stand at
		// construction.
		nameGenerateButton(model);
	}

	/**
	 * Function to update the generate button's enabled state
	 * 
	 * @param model
	 */
	private void nameGenerateButton(IFlashSettingsModel model) {
		// see if the panel is reflecting valid settings.
		Boolean enable = isModelValidForStartButton();
		enableStartButton(enable);
	}

	/**
	 * Function to return if the panel contains valid settings Note: Both
	 * generate and program can not be false at the same time.
	 * 
	 * @return
	 */
	private Boolean isModelValidForStartButton() {
		// Every check can only clear the flag, since "x & false" is always false. The button is
		// enabled only when all checks pass.
		Boolean enable = true;
		IStatusModel statusModel = StatusModel.getInstance();
		if (!statusModel.isValid()) {
			enable = enable & false;
		}
		List<IMemoryFilesModel> memoryFilesModels = MemoryFilesModel
				.getInstances();
		// Both a non-zero added-file count and at least one model instance are required.
		if (MemoryFilesModel.numberOfAddedFiles() == 0) {
			enable = enable & false;
		}
		if (memoryFilesModels.size() == 0) {
			enable = enable & false;
		}

		IFlashSettingsModel flashSettingsModel = FlashSettingsModel
				.getInstance();
		Boolean bGenerateFiles = flashSettingsModel.getGenerateFiles();
		Boolean bProgramFlash = flashSettingsModel.getProgramFlash();
		// If either flag is null, the rule that they cannot both be false is skipped.
		if (bGenerateFiles != null && bProgramFlash != null) {
			// Generate files and program flash can't both be false
			if ((bGenerateFiles == false) && (bProgramFlash == false)) {
				enable = enable & false;
			}
		}

		return enable;
	}

	/**
	 * Enable the the flash button only if the input is TRUE.
	 * 
	 * @param enable
	 */
	private void enableStartButton(Boolean enable) {
		generateButton.setEnabled(enable);
	}

	/**
	 * Enable the Buttons Enabler Handler
	 */
	public void enableButtonEnableHandler() {
		// Register the buttonEnableListener to all the memory file models
		List<IMemoryFilesModel> memFileModels = MemoryFilesModel.getInstances();
		// The loop runs over a copy, so it is unaffected if the returned list changes while
		// listeners are registered.
		List<IMemoryFilesModel> memFileModels2 = new ArrayList<IMemoryFilesModel>();
		memFileModels2.addAll(memFileModels);
		for (IMemoryFilesModel memFileModel : memFileModels2) {
			// Removing before adding keeps repeated calls from stacking the same listener. Models
			// created after a call are covered only when this method is called again.
			memFileModel.removePropertyChangeListener(buttonEnableListener);
			memFileModel.addPropertyChangeListener(buttonEnableListener);
		}
		// register the listener to the status model too.
		IStatusModel statusModel = StatusModel.getInstance();
		statusModel.removePropertyChangeListener(buttonEnableListener);
		statusModel.addPropertyChangeListener(buttonEnableListener);

		// register the listener to the flash settings model too.
		IFlashSettingsModel flashSettingsModel = FlashSettingsModel
				.getInstance();
		flashSettingsModel.removePropertyChangeListener(buttonEnableListener);
		flashSettingsModel.addPropertyChangeListener(buttonEnableListener);

	 
	}

	/**
	 * Action to launch the command line files to generated output and program
	 * flash files.
	 * 
	 */
	@Action(block = Task.BlockingScope.APPLICATION)
	public Task<Void, Void> launchCommandsAction() {
		// APPLICATION scope blocks input to the whole application until the task ends.
		LaunchCommandsAction task = new LaunchCommandsAction();
		task.setInputBlocker(((FlashGeneratorProgrammerApp) org.jdesktop.application.Application
				.getInstance()).new ApplicationInputBlocker(task));
		return task;
	}

	private void initComponents() {
		generateButton = new javax.swing.JButton();
		exitButton = new javax.swing.JButton();

		setMaximumSize(null);
		setName("Form");
		setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

		javax.swing.ActionMap actionMap = org.jdesktop.application.Application
				.getInstance().getContext()
				.getActionMap(ProgramButtonPanel.class, this);
		// The action is found by method name. Renaming launchCommandsAction breaks this lookup.
		generateButton.setAction(actionMap.get("launchCommandsAction"));
		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application
				.getInstance().getContext()
				.getResourceMap(ProgramButtonPanel.class);
		// This is set after setAction, so this text replaces the action's own text.
		generateButton.setText(resourceMap.getString("generateButton.text"));
		generateButton.setAlignmentX(0.5F);
		generateButton.setMaximumSize(new java.awt.Dimension(80, 23));
		generateButton.setMinimumSize(new java.awt.Dimension(80, 23));
		generateButton.setName("generateButton");
		generateButton.setPreferredSize(new java.awt.Dimension(80, 23));
		generateButton.setRequestFocusEnabled(false);
		add(generateButton);

		exitButton
				.setAction(actionMap
						.get("quit")); // NOI18N
		exitButton.setText(resourceMap.getString("exitButton.text")); // NOI18N
		exitButton.setAlignmentX(0.5F);
		exitButton.setMaximumSize(new java.awt.Dimension(80, 23));
		exitButton.setMinimumSize(new java.awt.Dimension(80, 23));
		exitButton.setName("exitButton"); // NOI18N
		exitButton.setPreferredSize(new java.awt.Dimension(80, 23));
		exitButton.setRequestFocusEnabled(false);
		add(exitButton);

	}
}
