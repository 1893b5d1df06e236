/*
 * Builds the Swing editor for a linear insertion program node and keeps its widgets in step with
 * an InsertionProgramNodeContribution reached through the stored provider. buildUI must run first.
 * It lays out the panel, creates each numeric keypad and text field, and hooks listeners and
 * keypad callbacks that write every edit straight into the contribution. updateView and
 * setCheckBoxes later push stored values back into the widgets. Swing selection setters raise item
 * events when the state changes, so those calls can also echo values back through the same
 * listeners.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.directionnode.DirectionAxis;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InsertionProgramNodeView implements SwingProgramNodeView<InsertionProgramNodeContribution> {

	/**
	 * HTML markup with line breaks, handed to the info section shown at the top of the panel.
	 */
	private static final String INFO_TEXT = "<html> Linear insertion motion. This method moves the end-effector in a linear manner to<br></br>"
			+ "insert an object in an opening until the maximum travel distance is reached or there is no more progress for a timeout duration.<br></br>";
	/**
	 * Unit suffixes shown beside the numeric fields. Motion timeout, lookahead time and T horizon
	 * pass an inline "s" instead, and gain passes an empty unit.
	 */
	private static final String MM_TXT = "mm";
	private static final String MM_S_TXT = "mm/s";
	private static final String N_TXT = "N";

	/**
	 * Factories fetched once in the constructor from the view API. The keypads and validators they
	 * produce are made per field while buildUI runs.
	 */
	private final KeyboardInputFactory keyboardFactory;
	private final UIComponentFactory uiFactory;
	private final InputValidationFactory inputValidationFactory;
	private final Style style;

	/**
	 * Null until buildUI creates them. After that they are filled from the contribution by
	 * updateView and by each keypad's onOk callback.
	 */
	private JTextField insertionForceInputField;
	private JTextField speedInputField;
	private JTextField maxTravelDistanceInputField;
	private JTextField motionTimeoutInputField;
	private JTextField gainInputField;
	private JTextField lookaheadTimeInputField;
	private JTextField tHorizonInputField;

	/**
	 * Each keypad pairs one-to-one with a text field above and is assigned by the matching
	 * createXInput method. The setXLimits methods replace the keypad's error validator, so a
	 * keypad must exist before its limit setter runs.
	 */
	private KeyboardNumberInput<Double> keyboardInsertionForce;
	private KeyboardNumberInput<Double> keyboardSpeedInput;
	private KeyboardNumberInput<Double> keyboardTravelDistance;
	private KeyboardNumberInput<Double> keyboardMotionTimeoutValue;
	private KeyboardNumberInput<Double> keyboardGain, keyboardLookaheadTime, keyboardTHorizon;

	/**
	 * The item listener added in buildUI keeps this box's state and the contribution's
	 * move-to-contact flag in step.
	 */
	private JCheckBox MoveToContactBox = new JCheckBox("Move to contact");

	/**
	 * Translation compliance toggles. Each forwards both selection and deselection to the matching
	 * enableTx, enableTy or enableTz call.
	 */
	private JCheckBox TxCheckBox = new JCheckBox("Tx");
	private JCheckBox TyCheckBox = new JCheckBox("Ty");
	private JCheckBox TzCheckBox = new JCheckBox("Tz");

	/**
	 * Rotation compliance toggles. buildUI disables them, so the user cannot change them, but
	 * setCheckBoxes can, and any change it makes still reaches the contribution through their
	 * listeners.
	 */
	private JCheckBox RxCheckBox = new JCheckBox("Rx");
	private JCheckBox RyCheckBox = new JCheckBox("Ry");
	private JCheckBox RzCheckBox = new JCheckBox("Rz");

	private JComboBox<String> directionAxisSelection;
	private JComboBox<String> referenceFrameSelection;

	/**
	 * Set in buildUI and read lazily by every listener and callback. Each event therefore acts on
	 * whatever contribution provider.get() returns at that moment.
	 */
	private ContributionProvider<InsertionProgramNodeContribution> provider;

	/**
	 * Only captures the style and the framework factories; no widget exists until buildUI runs.
	 */
	public InsertionProgramNodeView(final ViewAPIProvider apiProvider, Style style) {

		this.style = style;

		keyboardFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();

		uiFactory = new UIComponentFactory(style);

		inputValidationFactory = apiProvider.getUserInterfaceAPI().getUserInteraction()
				.getInputValidationFactory();
	}

	@Override
	public void buildUI(final JPanel panel, final ContributionProvider<InsertionProgramNodeContribution> provider) {

		// Stored before any widget is built, because the anonymous listeners, keypad callbacks and
		// updateView all dereference it.
		this.provider = provider;
		// Sections stack top to bottom, and alignment 0 keeps each child flush with the left edge
		// of the panel.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setAlignmentX(0f);

		// ------------------------------------------------------------------------
		// Info Section
		// ------------------------------------------------------------------------
		panel.add(uiFactory.createInfoSection(InsertionProgramNodeView.INFO_TEXT));

		panel.add(uiFactory.createVerticalSpacing(3));

		// ------------------------------------------------------------------------
		// Insertion Direction Input Section
		// ------------------------------------------------------------------------
		final Box directionBox = Box.createHorizontalBox();
		directionBox.setAlignmentX(0);

		referenceFrameSelection = createFrameInput();
		// The preferred size is copied into the maximum size so that the horizontal Box cannot
		// stretch the combo box to fill spare width.
		referenceFrameSelection.setPreferredSize(style.getSmallInputFieldSize());
		referenceFrameSelection.setMaximumSize(referenceFrameSelection.getPreferredSize());
		referenceFrameSelection.setAlignmentX(0);

		directionAxisSelection = createDirectionInput();
		directionAxisSelection.setPreferredSize(style.getSmallInputFieldSize());
		directionAxisSelection.setMaximumSize(directionAxisSelection.getPreferredSize());
		directionAxisSelection.setAlignmentX(0);

		MoveToContactBox.setFocusPainted(true);
		// Both SELECTED and DESELECTED are forwarded. A programmatic setSelected in updateView
		// that flips the state therefore also reaches enableMoveToContact.
		MoveToContactBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().enableMoveToContact(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					provider.get().enableMoveToContact(false);
				}
			}
		});
		directionBox.add(new JLabel("Direction: "));
		directionBox.add(referenceFrameSelection);
		directionBox.add(uiFactory.createSmallHorizontalSpacing());
		directionBox.add(directionAxisSelection);
		// A rigid 20-pixel gap separates the checkbox from the two combo boxes.
		directionBox.add(createHorizontalSpacing(20));
		directionBox.add(MoveToContactBox);

		panel.add(directionBox);

		panel.add(uiFactory.createVerticalSpacing(3));

		// Holds the force and speed column on the left and the compliant-direction grid on the
		// right, separated by a 40-pixel gap.
		final Box parameterBox = Box.createHorizontalBox();
		parameterBox.setAlignmentX(0);

		// ------------------------------------------------------------------------
		// Insertion Speed and Force Input Section
		// ------------------------------------------------------------------------
		final Box motionBox = Box.createVerticalBox();
		motionBox.setAlignmentX(0);
		// No range validator is attached to the force keypad here; its bounds arrive only when
		// updateView calls setForceLimits.
		insertionForceInputField = createForceInput();
		motionBox.add(uiFactory.createInputSection("Force: ", insertionForceInputField,
				InsertionProgramNodeView.N_TXT));
		motionBox.add(uiFactory.createVerticalSpacing(1));

		speedInputField = createSpeedInput();
		motionBox.add(uiFactory.createInputSection("Max Speed: ", speedInputField,
				InsertionProgramNodeView.MM_S_TXT));

		parameterBox.add(motionBox);
		// ------------------------------------------------------------------------
		// Compliant Directions Input Section
		// ------------------------------------------------------------------------
		final Box compliantBox = Box.createVerticalBox();
		compliantBox.setAlignmentX(0);

		final JLabel compliantBoxText = new JLabel("Compliant Directions:");
		compliantBoxText.setAlignmentX(0);
		compliantBox.add(compliantBoxText);

		final Box checkBox = Box.createHorizontalBox();
		checkBox.setAlignmentX(0);

		final Box translationBox = Box.createVerticalBox();
		final Box rotationBox = Box.createVerticalBox();

		// +++++++++++++++++++++++ Translation ++++++++++++++++++++++++++++++++++++
		TxCheckBox.setFocusPainted(true);
		TxCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().enableTx(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					provider.get().enableTx(false);
				}
			}
		});

		TyCheckBox.setFocusPainted(true);
		TyCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().enableTy(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					provider.get().enableTy(false);
				}
			}
		});

		TzCheckBox.setFocusPainted(true);
		TzCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().enableTz(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					provider.get().enableTz(false);
				}
			}
		});

		translationBox.add(TxCheckBox);
		translationBox.add(TyCheckBox);
		translationBox.add(TzCheckBox);
		// +++++++++++++++++++++++ Rotation ++++++++++++++++++++++++++++++++++++
		RxCheckBox.setFocusPainted(true);
		RxCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().enableRx(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					provider.get().enableRx(false);
				}
			}
		});
		// Disabled right after its listener is hooked. The user cannot toggle it, yet setSelected
		// from setCheckBoxes still fires enableRx.
		RxCheckBox.setEnabled(false);
		RyCheckBox.setFocusPainted(true);
		RyCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().enableRy(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					provider.get().enableRy(false);
				}
			}
		});
		RyCheckBox.setEnabled(false);
		RzCheckBox.setFocusPainted(true);
		RzCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().enableRz(true);
				} else if (e.getStateChange() == ItemEvent.DESELECTED) {
					provider.get().enableRz(false);
				}
			}
		});
		RzCheckBox.setEnabled(false);

		rotationBox.add(RxCheckBox);
		rotationBox.add(RyCheckBox);
		rotationBox.add(RzCheckBox);

		// Translation column, a 20-pixel gap, then the rotation column, forming a two-by-three
		// grid of toggles under the label.
		checkBox.add(translationBox);
		checkBox.add(createHorizontalSpacing(20));
		checkBox.add(rotationBox);
		compliantBox.add(checkBox);

		parameterBox.add(createHorizontalSpacing(40));
		parameterBox.add(compliantBox);
		panel.add(parameterBox);

		panel.add(uiFactory.createVerticalSpacing(3));

		// ------------------------------------------------------------------------
		// Maximum Travel Distance Section
		// ------------------------------------------------------------------------
		maxTravelDistanceInputField = createDistanceInput();
		// The distance keypad also gets its validator only later, through setDistanceLimits in
		// updateView.
		panel.add(uiFactory.createInputSection("Maximum insertion distance: ", maxTravelDistanceInputField,
				InsertionProgramNodeView.MM_TXT));
		panel.add(uiFactory.createVerticalSpacing(1));
		motionTimeoutInputField = createMotionTimeoutInput();
		panel.add(uiFactory.createInputSection("Motion timeout: ", motionTimeoutInputField, "s"));

		panel.add(uiFactory.createVerticalSpacing(2));

		// ------------------------------------------------------------------------
		// Gain, Lookahead Time and T Horizon Input Section
		// ------------------------------------------------------------------------
		gainInputField = createGainInput();
		// All three fields are created before any is added. Each create method also attaches its
		// fixed-range validator before building the field.
		lookaheadTimeInputField = createLookaheadTimeInput();
		tHorizonInputField = createTHorizonInput();
		// Gain has no physical unit here, so an empty suffix is passed.
		panel.add(uiFactory.createInputSection("Gain: ", gainInputField, ""));
		panel.add(uiFactory.createInputSection("Lookahead Time: ", lookaheadTimeInputField, "s"));
		panel.add(uiFactory.createInputSection("T Horizon: ", tHorizonInputField, "s"));
	}

	/**
	 * Refreshes every field from the contribution. Direction and frame arrive as arguments rather
	 * than from getters. Every text field, keypad and combo box is dereferenced, so this method
	 * may only run after buildUI.
	 */
	public void updateView(final String direction,
			final String frame) {
		final String force = String.valueOf(provider.get().getForceInN());
		final String speed = String.valueOf(provider.get().getSpeedInMmS());

		insertionForceInputField.setText(force);
		speedInputField.setText(speed);

		// The distance and force validators are rebuilt on every call from the contribution's MIN_
		// and MAX_ constants. Until the first call, those two keypads carry no validator set by
		// this class.
		setDistanceLimits(InsertionProgramNodeContribution.MIN_DISTANCE,
				InsertionProgramNodeContribution.MAX_DISTANCE);
		setForceLimits(InsertionProgramNodeContribution.MIN_FORCE, InsertionProgramNodeContribution.MAX_FORCE);

		// In a non-editable combo, a value not in the list leaves the current selection unchanged.
		// A real change fires the item listener, which writes the same string back through
		// setDirection or setFrame.
		directionAxisSelection.setSelectedItem(direction);
		referenceFrameSelection.setSelectedItem(frame);
		final String distance = String.valueOf(provider.get().getDistanceInMM());
		final String motionTimeout = String.valueOf(provider.get().getMotionTimeout());
		maxTravelDistanceInputField.setText(distance);
		motionTimeoutInputField.setText(motionTimeout);

		final String gain = String.valueOf(provider.get().getGain());
		final String lookaheadTime = String.valueOf(provider.get().getLookaheadTime());
		final String tHorizon = String.valueOf(provider.get().getTHorizon());

		gainInputField.setText(gain);
		lookaheadTimeInputField.setText(lookaheadTime);
		tHorizonInputField.setText(tHorizon);
		// Fires the move-to-contact listener only if the state differs, which echoes the stored
		// flag back into the contribution.
		MoveToContactBox.setSelected(provider.get().isMoveContactEnabled());
	}

	/**
	 * Separate from updateView, so refreshing the whole panel takes both calls. Each setSelected
	 * that flips a box fires its listener and rewrites the same flag. The disabled rotation boxes
	 * are set as well.
	 */
	public void setCheckBoxes()
	{
		TxCheckBox.setSelected(provider.get().isTxEnabled());
		TyCheckBox.setSelected(provider.get().isTyEnabled());
		TzCheckBox.setSelected(provider.get().isTzEnabled());
		RxCheckBox.setSelected(provider.get().isRxEnabled());
		RyCheckBox.setSelected(provider.get().isRyEnabled());
		RzCheckBox.setSelected(provider.get().isRzEnabled());
	}

	/**
	 * Builds a new double-range validator and replaces the keypad's current one, so a later call
	 * with other bounds takes over. It needs keyboardTravelDistance, which only
	 * createDistanceInput assigns.
	 */
	public void setDistanceLimits(final double minimum, final double maximum) {
		final InputValidator<Double> insertionDistanceValidator = inputValidationFactory
				.createDoubleRangeValidator(minimum, maximum);
		keyboardTravelDistance.setErrorValidator(insertionDistanceValidator);
	}

	/**
	 * Also called from createMotionTimeoutInput, which fixes timeout entries to the range 0.5 to
	 * 5.0 seconds.
	 */
	public void setMotionTimeoutLimits() {
		final InputValidator<Double> motionTimeoutValidator = inputValidationFactory
				.createDoubleRangeValidator(0.5, 5.0);
		keyboardMotionTimeoutValue.setErrorValidator(motionTimeoutValidator);
	}

	/**
	 * Called only from updateView, with the contribution's MIN_FORCE and MAX_FORCE bounds.
	 */
	private void setForceLimits(final double minimum, final double maximum) {
		final InputValidator<Double> insertionForceValidator = inputValidationFactory
				.createDoubleRangeValidator(minimum, maximum);
		keyboardInsertionForce.setErrorValidator(insertionForceValidator);
	}

	/**
	 * Speed entries are bounded to 0.0 to 20.0, matching the mm/s suffix on the field.
	 */
	private void setSpeedLimits() {
		final InputValidator<Double> speedValidator = inputValidationFactory
				.createDoubleRangeValidator(0.0, 20.0);
		keyboardSpeedInput.setErrorValidator(speedValidator);
	}

	/**
	 * Lookahead time is bounded to 0.03 to 0.2 seconds.
	 */
	private void setLookaheadTimeLimits() {
		final InputValidator<Double> lookaheadTimeValidator = inputValidationFactory
				.createDoubleRangeValidator(0.03, 0.2);
		keyboardLookaheadTime.setErrorValidator(lookaheadTimeValidator);
	}

	/**
	 * Gain is bounded to 100.0 to 2000.0.
	 */
	private void setGainLimits() {
		final InputValidator<Double> gainValidator = inputValidationFactory
				.createDoubleRangeValidator(100.0, 2000.0);
		keyboardGain.setErrorValidator(gainValidator);
	}

	/**
	 * T horizon is bounded to 0.002 to 0.05 seconds.
	 */
	private void setTHorizonLimits() {
		final InputValidator<Double> tHorizonValidator = inputValidationFactory
				.createDoubleRangeValidator(0.002, 0.05);
		keyboardTHorizon.setErrorValidator(tHorizonValidator);
	}

	/**
	 * A rigid area of fixed width and zero height adds a gap inside a horizontal Box without
	 * adding height.
	 */
	private Component createHorizontalSpacing(final int width) {
		return Box.createRigidArea(new Dimension(width, 0));
	}

	private JTextField createDistanceInput() {
		// Assigns keyboardTravelDistance as a side effect, which setDistanceLimits later relies
		// on. No validator is attached here.
		keyboardTravelDistance = keyboardFactory.createDoubleKeypadInput();

		final KeyboardInputCallback<Double> distanceCallback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(final Double value) {
				// The contribution is updated first, then the field shows String.valueOf(value);
				// for example, an entry of 25 is displayed as 25.0.
				provider.get().setDistance(value);
				maxTravelDistanceInputField.setText(String.valueOf(value));
			}
		};

		// Hands the field factory a way to read the contribution's current distance on demand,
		// instead of a value copied now.
		final ValueProvider<Double> valueProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getDistanceInMM();
			}
		};
		return uiFactory.createNumberInputField(keyboardTravelDistance, distanceCallback,
				valueProvider);
	}

	private JTextField createMotionTimeoutInput() {
		keyboardMotionTimeoutValue = keyboardFactory.createDoubleKeypadInput();

		final KeyboardInputCallback<Double> timeoutCallback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(final Double value) {

				// The same order applies in each callback: store the value in the contribution,
				// then echo it as text, so the field always shows the value just stored.
				provider.get().setMotionTimeout(value);
				motionTimeoutInputField.setText(String.valueOf(value));
			}
		};

		final ValueProvider<Double> timeoutProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getMotionTimeout();
			}
		};

		// The validator is attached before the field is built, so the keypad enforces 0.5 to 5.0
		// seconds from the first time it opens.
		setMotionTimeoutLimits();
		return uiFactory.createNumberInputField(keyboardMotionTimeoutValue, timeoutCallback,
				timeoutProvider);
	}

	private JTextField createSpeedInput() {
		keyboardSpeedInput = keyboardFactory.createDoubleKeypadInput();

		final KeyboardInputCallback<Double> speedCallback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(final Double value) {
				provider.get().setSpeed(value);
				speedInputField.setText(String.valueOf(value));

			}
		};

		final ValueProvider<Double> speedProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getSpeedInMmS();
			}
		};

		// The speed validator is set at creation, unlike force and distance, whose bounds depend
		// on updateView.
		setSpeedLimits();
		return uiFactory.createNumberInputField(keyboardSpeedInput, speedCallback, speedProvider);
	}

	private JTextField createGainInput() {
		keyboardGain = keyboardFactory.createDoubleKeypadInput();

		final KeyboardInputCallback<Double> gainCallback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(final Double value) {
				provider.get().setGain(value);
				gainInputField.setText(String.valueOf(value));

			}
		};

		final ValueProvider<Double> gainProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getGain();
			}
		};

		setGainLimits();
		return uiFactory.createNumberInputField(keyboardGain, gainCallback, gainProvider);
	}

	private JTextField createLookaheadTimeInput() {
		keyboardLookaheadTime = keyboardFactory.createDoubleKeypadInput();

		final KeyboardInputCallback<Double> lookaheadTimeCallback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(final Double value) {
				provider.get().setLookaheadTime(value);
				lookaheadTimeInputField.setText(String.valueOf(value));

			}
		};

		final ValueProvider<Double> lookaheadTimeProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getLookaheadTime();
			}
		};

		setLookaheadTimeLimits();
		return uiFactory.createNumberInputField(keyboardLookaheadTime, lookaheadTimeCallback,
				lookaheadTimeProvider);
	}

	private JTextField createTHorizonInput() {
		keyboardTHorizon = keyboardFactory.createDoubleKeypadInput();

		final KeyboardInputCallback<Double> tHorizonCallback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(final Double value) {
				provider.get().setTHorizon(value);
				tHorizonInputField.setText(String.valueOf(value));

			}
		};

		final ValueProvider<Double> tHorizonProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getTHorizon();
			}
		};

		setTHorizonLimits();
		return uiFactory.createNumberInputField(keyboardTHorizon, tHorizonCallback, tHorizonProvider);
	}

	/**
	 * Unlike the speed, timeout, gain, lookahead and T horizon inputs, this one attaches no
	 * validator at creation.
	 */
	private JTextField createForceInput() {
		keyboardInsertionForce = keyboardFactory.createDoubleKeypadInput();

		final KeyboardInputCallback<Double> forceCallback = new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(final Double value) {
				// Entries go to setForceThreshold, while the field and value provider read back
				// through getForceInN.
				provider.get().setForceThreshold(value);
				insertionForceInputField.setText(String.valueOf(value));

			}
		};

		final ValueProvider<Double> forceProvider = new ValueProvider<Double>() {
			@Override
			public Double get() {
				return provider.get().getForceInN();
			}
		};

		return uiFactory.createNumberInputField(keyboardInsertionForce, forceCallback, forceProvider);
	}

	private JComboBox<String> createDirectionInput() {

		final JComboBox<String> directionSelection = new JComboBox<String>();
		directionSelection.removeAllItems();
		// The model copies the six axis strings in getDirectionAxes order and starts with the
		// first one selected. The listener is added afterwards, so that initial selection fires
		// nothing.
		directionSelection.setModel(new DefaultComboBoxModel<String>(getDirectionAxes()));
		// Only SELECTED events are forwarded. The DESELECTED event for the old item is ignored, so
		// each change makes exactly one setDirection call, carrying the new item's string.
		directionSelection.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().setDirection((String) e.getItem());
				}
			}
		});

		return directionSelection;
	}

	private JComboBox<String> createFrameInput() {
		final JComboBox<String> frameSelection = new JComboBox<String>();
		frameSelection.removeAllItems();
		frameSelection.setModel(new DefaultComboBoxModel<String>(getFrames()));
		// Mirrors the direction listener: only the newly selected item is sent, here to setFrame.
		frameSelection.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					provider.get().setFrame((String) e.getItem());
				}
			}
		});
		return frameSelection;
	}

	/**
	 * Order is minus then plus for X, Y and Z. The strings come from the enum's toString, so
	 * updateView's direction argument must equal one of them to change the selection.
	 */
	private String[] getDirectionAxes() {
		return new String[] { DirectionAxis.Axis.X_MINUS.toString(), DirectionAxis.Axis.X_PLUS.toString(),
				DirectionAxis.Axis.Y_MINUS.toString(), DirectionAxis.Axis.Y_PLUS.toString(),
				DirectionAxis.Axis.Z_MINUS.toString(), DirectionAxis.Axis.Z_PLUS.toString() };
	}

	/**
	 * With a single entry that is already selected, choosing it again raises no item event, so
	 * setFrame is not reached from user interaction with this list.
	 */
	private String[] getFrames() {
		// only the base frame can be selected
		return new String[] { "Base" };
	}

}
