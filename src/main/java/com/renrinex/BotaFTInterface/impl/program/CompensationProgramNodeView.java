/*
 * Shows a Swing panel for the compensation node with an explanatory text and one timeout field, in
 * seconds. buildUI stores the contribution provider. The contribution's openView then calls
 * updateView, which fills the field from the stored timeout. Keypad edits are checked against
 * 0.0–3.0, written back through the contribution's setTimeout and echoed into the field.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CompensationProgramNodeView implements SwingProgramNodeView<CompensationProgramNodeContribution> {

	private static final String INFO_TEXT = "<html> Perform an identification motion to estimate the tool load and the sensor bias. "
			+ "The identification motion is defined by three waypoints."
			+ "<br></br><br></br>"
			+ "It is important to choose three waypoints with distinct orientation. If possible, at each waypoint should a different sensor "
			+ "axis be aligned with gravity. Note that the robot must be mounted horizontally, either on the ground or the ceiling in order to obtain a correct identification."
			+ "<br></br><br></br>"
			+ "After the identification motion, the mass and center of gravity of the target payload is set. The identified values are printed in the log as well.</html>";

	private final ViewAPIProvider apiProvider;
	private final UserInterfaceAPI userInterfaceAPI;
	private final UIComponentFactory uiFactory;
	private ContributionProvider<CompensationProgramNodeContribution> provider;

	/**
	 * Placeholder field, replaced in buildUI by the keypad-backed field from createTimeoutInput.
	 */
	private JTextField durationDouble = new JTextField();

	public CompensationProgramNodeView(ViewAPIProvider apiProvider, Style style){
		this.apiProvider = apiProvider;
		userInterfaceAPI = apiProvider.getUserInterfaceAPI();
		uiFactory = new UIComponentFactory(style);
	}

	@Override
	public void buildUI(JPanel panel, ContributionProvider<CompensationProgramNodeContribution> provider) {
		// The provider is kept because updateView and the keypad callbacks look up the current
		// contribution through it.
		this.provider = provider;
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

		panel.add(uiFactory.createInfoSection(INFO_TEXT));
		panel.add(uiFactory.createVerticalSpacing(3));
		durationDouble = createTimeoutInput();
		Box timeoutBox = uiFactory.createInputSection("Timeout: ", durationDouble, "s");
		panel.add(timeoutBox);
	}

	public void updateView(){
		String timeout = String.valueOf(provider.get().getTimeout());
		durationDouble.setText(timeout);
	}

	private KeyboardNumberInput<Double> keyboardTimeout;

	private JTextField createTimeoutInput(){


		keyboardTimeout = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory().
				createDoubleKeypadInput();

		KeyboardInputCallback<Double> callback = new KeyboardInputCallback<Double>(){
			@Override
			public void onOk(Double value) {
				// setTimeout stores the value undoably and also reconfigures both wait nodes, so
				// the field text is updated only afterwards.
				provider.get().setTimeout(value);
				durationDouble.setText(String.valueOf(value));
			}
		};

		// Gives the input field the current stored timeout, read through the contribution on each
		// request.
		ValueProvider<Double> valueProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getTimeout();
			}
		};
		InputValidationFactory inputValidationFactory = userInterfaceAPI.getUserInteraction().getInputValidationFactory();
		// Values outside 0.0–3.0 seconds are rejected by the keypad before onOk runs.
		InputValidator<Double> validatorTimeout = inputValidationFactory.createDoubleRangeValidator(0.0, 3.0);

		keyboardTimeout.setErrorValidator(validatorTimeout);
		return uiFactory.createNumberInputField(keyboardTimeout, callback, valueProvider);
	}

}
