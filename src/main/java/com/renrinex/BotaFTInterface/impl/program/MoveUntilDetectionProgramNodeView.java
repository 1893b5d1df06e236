/*
 * Builds the Swing panel for the move-until-detection program node: three keypad-backed number
 * fields (maximum distance, retract distance, force threshold) and two combo boxes (frame and
 * direction). buildUI must run first, because it keeps the contribution provider and creates the
 * fields that every later call touches. User edits flow from the keypad callbacks and combo
 * listeners into the contribution through provider.get(). updateView works the other way: it
 * copies stored values into the widgets and installs the keypad range validators.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.directionnode.DirectionAxis;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MoveUntilDetectionProgramNodeView implements SwingProgramNodeView<MoveUntilDetectionProgramNodeContribution> {

	// Texts
	private static final String INFO_TEXT = "<html> Move the robot in the specified direction until the sensor detects a contact (exceed force threshold).<br></br><br></br>If an object is detected, the motion is stopped.<br></br><br></br>If no object is detected after moving the maximum distance, a pop-up is displayed to alert the user.</html>";
	/**
	 * Unit labels placed after the input fields; entered values go to the contribution unchanged,
	 * so they are taken as millimetres and newtons.
	 */
	private static final String MM_TXT = "mm";
	private static final String N_TXT = "N";

	// API
	private final KeyboardInputFactory keyboardFactory;
	/**
	 * Kept so the range validators can be built later, in setDistanceLimits and setForceLimits.
	 */
	private final ViewAPIProvider apiProvider;
	private final UIComponentFactory uiFactory;

	// UI
	private JTextField maxDistanceInputField;
	private JTextField retractInputField;
	private JTextField forceThresholdInputField;
	/**
	 * The keypad objects are kept as fields rather than only handed to the factory, so the limit
	 * setters can attach validators to them after buildUI.
	 */
	private KeyboardNumberInput<Double> keyboardDistance;
	private KeyboardNumberInput<Double> keyboardRetract;
	private KeyboardNumberInput<Double> keyboardForceThreshold;
	private JComboBox<String> directionAxisSelection;
	private JComboBox<String> frameSelection;

	// Variables
	private ContributionProvider<MoveUntilDetectionProgramNodeContribution> provider;

	/**
	 * Only API handles are prepared here; widgets are created in buildUI, so every widget field is
	 * null until then.
	 */
	public MoveUntilDetectionProgramNodeView(ViewAPIProvider apiProvider, Style style) {
		this.apiProvider = apiProvider;
		keyboardFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
		uiFactory = new UIComponentFactory(style);
	}


	@Override
	public void buildUI(JPanel panel, ContributionProvider<MoveUntilDetectionProgramNodeContribution> provider) {
		// Saved before the fields are created, because their callbacks and value providers call
		// provider.get() whenever they run.
		this.provider = provider;
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		// Panel text
		panel.add(uiFactory.createInfoSection(INFO_TEXT));
		panel.add(uiFactory.createVerticalSpacing(3));

		// User Input
		// Maximum distance input
		maxDistanceInputField = createMaxDistanceInput();
		panel.add(uiFactory.createInputSection("Maximum Distance: ", maxDistanceInputField, MM_TXT));

		// Retract distance input
		retractInputField = createRetractInput();
		panel.add(uiFactory.createInputSection("Retract Distance: ", retractInputField, MM_TXT));

		// Force threshold input
		forceThresholdInputField = createForceThresholdInput();
		panel.add(uiFactory.createInputSection("Contact Force Threshold: ", forceThresholdInputField, N_TXT));

		// Direction instructions
		directionAxisSelection = createDirectionInput();
		frameSelection = createFrameInput();
		// Frame and direction share one horizontal row; left alignment keeps the row flush with
		// the sections above it in the Y_AXIS BoxLayout.
		Box directionBox = Box.createHorizontalBox();
		directionBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		directionBox.add(uiFactory.createSmallComboBox("Frame: ", frameSelection));
		directionBox.add(uiFactory.createSmallHorizontalSpacing());
		directionBox.add(uiFactory.createSmallComboBox("Direction: ", directionAxisSelection));
		panel.add(directionBox);
	}

	// Fills the inputs with the given values
	public void updateView(double distanceInMM, double retractInMM, double forceInN, String direction, String frame) {
		// String.valueOf gives the plain double form, so 25.0 becomes "25.0".
		String distance = String.valueOf(distanceInMM);
		String retract = String.valueOf(retractInMM);
		String force = String.valueOf(forceInN);

		// Set input box values
		maxDistanceInputField.setText(distance);
		retractInputField.setText(retract);
		// Distance and retract share one validator, so both accept 0 to 400 mm. The limits are set
		// again on every call, which means updateView must follow buildUI, because the keyboards
		// are created there.
		setDistanceLimits(0, 400);

		forceThresholdInputField.setText(force);
		// The force threshold accepts 1 to 50 N.
		setForceLimits(1, 50);

		// Set direction-axis selection
		directionAxisSelection.setSelectedItem(direction);
		frameSelection.setSelectedItem(frame);
	}


	/**
	 * Every number field follows one pattern: a double keypad, an OK callback that stores the
	 * value in the contribution and then mirrors it in the text field, and a value provider that
	 * reads the stored value on demand.
	 */
	private JTextField createMaxDistanceInput() {
		keyboardDistance = keyboardFactory.createDoubleKeypadInput();
		KeyboardInputCallback<Double> callback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				// The contribution is updated first; the field text is then set from the same
				// value, because nothing else ties the field to the model.
				provider.get().setDistance(value);
				maxDistanceInputField.setText(String.valueOf(value));
			}
		};
		ValueProvider<Double> valueProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				// Read through provider.get() each time it is asked, so it reflects the current
				// contribution, not the value at the time the field was built.
				return provider.get().getDistanceInMM();
			}
		};
		return uiFactory.createNumberInputField(keyboardDistance, callback, valueProvider);
	}

	/**
	 * Same pattern as the maximum distance field, bound to the retract distance.
	 */
	private JTextField createRetractInput() {
		keyboardRetract = keyboardFactory.createDoubleKeypadInput();
		KeyboardInputCallback<Double> callback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				provider.get().setRetract(value);
				retractInputField.setText(String.valueOf(value));
			}
		};
		ValueProvider<Double> valueProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getRetractDistanceInMM();
			}
		};
		return uiFactory.createNumberInputField(keyboardRetract, callback, valueProvider);
	}

	/**
	 * Same pattern again, bound to the force threshold in newtons.
	 */
	private JTextField createForceThresholdInput() {
		keyboardForceThreshold = keyboardFactory.createDoubleKeypadInput();
		KeyboardInputCallback<Double> callback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				provider.get().setForceThreshold(value);
				forceThresholdInputField.setText(String.valueOf(value));
			}
		};
		ValueProvider<Double> valueProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getForceInN();
			}
		};
		return uiFactory.createNumberInputField(keyboardForceThreshold, callback, valueProvider);
	}

	private JComboBox<String> createDirectionInput() {

		JComboBox<String> directionSelection = new JComboBox<String>();
		directionSelection.removeAllItems();
		// The item strings come from getDirectionAxes, so setDirection receives exactly one of
		// those strings.
		directionSelection.setModel(new DefaultComboBoxModel<String>(getDirectionAxes()));
		directionSelection.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED is handled. A selection change also sends a DESELECTED event for
				// the old item, which would otherwise store the old value.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().setDirection((String) e.getItem());
				}
			}
		});

		return directionSelection;
	}

	/**
	 * Built the same way as the direction box, but holds the frame names and calls setFrame.
	 */
	private JComboBox<String> createFrameInput() {
		JComboBox<String> frameSelection = new JComboBox<String>();
		frameSelection.removeAllItems();
		frameSelection.setModel(new DefaultComboBoxModel<String>(getFrames()));
		frameSelection.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().setFrame((String) e.getItem());
				}
			}
		});

		return frameSelection;
	}

	private String[] getDirectionAxes() {
		// Uses the enum's toString names in the order X-, X+, Y-, Y+, Z-, Z+. A new
		// DefaultComboBoxModel starts with the first entry selected until updateView sets the
		// stored value.
		return new String[] { DirectionAxis.Axis.X_MINUS.toString(), DirectionAxis.Axis.X_PLUS.toString(),
		                      DirectionAxis.Axis.Y_MINUS.toString(), DirectionAxis.Axis.Y_PLUS.toString(),
		                      DirectionAxis.Axis.Z_MINUS.toString(), DirectionAxis.Axis.Z_PLUS.toString() };
	}

	private String[] getFrames() {
		// Plain labels, so setFrame receives exactly "Base" or "Tool".
		return new String[] { "Base", "Tool" };
	}

	// Sets limits for accepted values in keypad input
	public void setDistanceLimits(double min, double max) {
		// The validator is built from the user-interaction API on each call. Both keyboards must
		// already exist, so call this only after buildUI.
		UserInterfaceAPI userInterfaceAPI = apiProvider.getUserInterfaceAPI();
		UserInteraction userInteraction = userInterfaceAPI.getUserInteraction();
		InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
		InputValidator<Double> validator;
		validator = inputValidationFactory.createDoubleRangeValidator(min, max);
		keyboardDistance.setErrorValidator(validator);
		keyboardRetract.setErrorValidator(validator);
	}

	// Sets limits for accepted values in keypad input
	public void setForceLimits(double min, double max) {
		// Same as setDistanceLimits, but applies only to the force threshold keypad.
		UserInterfaceAPI userInterfaceAPI = apiProvider.getUserInterfaceAPI();
		UserInteraction userInteraction = userInterfaceAPI.getUserInteraction();
		InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
		InputValidator<Double> validator;
		validator = inputValidationFactory.createDoubleRangeValidator(min, max);
		keyboardForceThreshold.setErrorValidator(validator);
	}
}
