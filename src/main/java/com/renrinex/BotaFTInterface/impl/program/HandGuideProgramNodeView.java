/*
 * Builds the Swing panel for a hand-guide program node. It holds up to three keypad-driven number
 * fields (timeout, force mode damping and, on software major version 5 or later, force mode
 * scaling), a Base/Tool frame combo box and six compliant-axis checkboxes. Field presses open a
 * numeric keypad whose OK callback writes the value into the contribution obtained from
 * provider.get() and then redraws the field text. The combo and checkbox listeners push each
 * change to the contribution at once. The public setters let the contribution push its state back
 * into the widgets; setFrame relies on buildUI having created frameSelection first.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.renrinex.BotaFTInterface.impl.V3Style;
import com.renrinex.BotaFTInterface.impl.V5Style;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The type argument makes every provider.get() in this view return a
 * HandGuideProgramNodeContribution, so the listeners can call its setters directly.
 */
public class HandGuideProgramNodeView implements SwingProgramNodeView<HandGuideProgramNodeContribution> {
	
	/**
	 * Kept after construction because buildUI asks for the software version again to decide
	 * whether the scaling field is shown.
	 */
	private final ViewAPIProvider apiProvider;
	private final UserInterfaceAPI userInterfaceAPI;
	private final KeyboardInputFactory keyboardInputFactory;
	private final Style style;
	private final UIComponentFactory uiFactory;

    /**
     * Caps the decimals drawn by the three field setters, for example 0.456 is shown as "0.46" and
     * 3.0 as "3".
     */
    private static final int MAXIMUM_FRACTION_DIGITS = 2;
	
	/**
	 * The three text fields are created here rather than in buildUI, so the setters can write to
	 * them even before the panel is built.
	 */
	private JTextField durationDouble = new JTextField();
	private JTextField forceModeDampingDouble = new JTextField(); 
	private JTextField forceModeScalingDouble = new JTextField(); 
	/**
	 * Stays null until buildUI runs, so setFrame must not be called before that.
	 */
	private JComboBox<String> frameSelection;
	private JCheckBox TxCheckBox = new JCheckBox("Tx");
	private JCheckBox TyCheckBox = new JCheckBox("Ty");
	private JCheckBox TzCheckBox = new JCheckBox("Tz");
	private JCheckBox RxCheckBox = new JCheckBox("Rx");
	private JCheckBox RyCheckBox = new JCheckBox("Ry");
	private JCheckBox RzCheckBox = new JCheckBox("Rz");
	
	public HandGuideProgramNodeView(ViewAPIProvider apiProvider) {
		this.apiProvider = apiProvider;
		userInterfaceAPI = apiProvider.getUserInterfaceAPI();
		keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory(); 
		// Major version 5 or higher gets V5Style, anything lower gets V3Style; uiFactory is built
		// from the same style so that field and combo sizes match.
		style = apiProvider.getSystemAPI().getSoftwareVersion().getMajorVersion() >= 5 ? new V5Style() : new V3Style();
		uiFactory = new UIComponentFactory(style);
    }
	
    public void buildUI(JPanel panel, final ContributionProvider<HandGuideProgramNodeContribution> provider) {

        // Children are stacked top to bottom: the input box, a small gap, the compliant-direction
        // label and then the checkbox columns.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);

        
    	// Obtained once here and captured by the three mouse handlers, which build a new validator
    	// on each press.
    	final InputValidationFactory inputValidationFactory = userInterfaceAPI.getUserInteraction().getInputValidationFactory();
    
        
    	/* INPUT FIELDS BOX */
    	Box inputBox = Box.createVerticalBox();
    	
    	/*
    	 * duration box
    	 */
        final Box inputBoxDuration = createUnitInputField("Timeout: ", durationDouble, "s  (0.0 = no timeout)",new MouseAdapter() {
    		@Override
    		public void mousePressed(MouseEvent e) {
				// Each press creates a fresh keypad seeded with the contribution's current
				// duration rather than the text shown in the field.
				final KeyboardNumberInput<Double> keyboardInputDuration = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputDuration.setInitialValue(provider.get().getDuration());
                keyboardInputDuration.show(durationDouble, getDurationInput(provider)); 
				// Accepts 0 to 600; per the unit label, 0 means the guide has no timeout.
				InputValidator<Double> validatorDuration = inputValidationFactory.createDoubleRangeValidator(0, 600);
				keyboardInputDuration.setErrorValidator(validatorDuration);
    		}
    	});
    	
    	/*
    	 * forceModeDamping box
    	 */
    	final Box inputBoxForceModeDamping = createInputField("Force Mode Damping: ", forceModeDampingDouble, new MouseAdapter() {
    		@Override
    		public void mousePressed(MouseEvent e) {
				final KeyboardNumberInput<Double> keyboardInputDamping = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputDamping.setInitialValue(provider.get().getForceModeDamping());
                keyboardInputDamping.show(forceModeDampingDouble, getForceModeDampingInput(provider)); 
				// Damping is limited to the range 0 to 1.
				InputValidator<Double> validatorDamping = inputValidationFactory.createDoubleRangeValidator(0, 1);
				keyboardInputDamping.setErrorValidator(validatorDamping);
    		}
    	});
    
       	/*
    	 * forceModeScaling box
    	 */
    	final Box inputBoxForceModeScaling = createInputField("Force Mode Scaling: ", forceModeScalingDouble, new MouseAdapter() {
    		@Override
    		public void mousePressed(MouseEvent e) {
				final KeyboardNumberInput<Double> keyboardInputScaling = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputScaling.setInitialValue(provider.get().getForceModeScaling());
                keyboardInputScaling.show(forceModeScalingDouble, getForceModeScalingInput(provider)); 
				// Scaling is limited to the range 0 to 2.
				InputValidator<Double> validatorScaling = inputValidationFactory.createDoubleRangeValidator(0, 2);
				keyboardInputScaling.setErrorValidator(validatorScaling);
    		}
    	});
    	
		
        inputBox.add(inputBoxDuration);
		inputBox.add(inputBoxForceModeDamping);
		
		// On versions below 5 the scaling field and its handler are created but never added, so
		// the user cannot edit that value.
		if (apiProvider.getSystemAPI().getSoftwareVersion().getMajorVersion() >= 5) {
			inputBox.add(inputBoxForceModeScaling);
		}
        
        frameSelection = new JComboBox<>();
        // The new combo box is empty, so this call has no effect; the items come from the model
        // set on the next line.
        frameSelection.removeAllItems();        
        // DefaultComboBoxModel preselects the first entry, "Base"; the listener is added
        // afterwards, so this initial selection is not sent to the contribution.
        frameSelection.setModel(new DefaultComboBoxModel<>(getFrames()));
        frameSelection.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		// A selection change fires DESELECTED for the old item and SELECTED for the new
        		// one; forwarding only SELECTED calls setFrame once per change.
        		if (e.getStateChange() == ItemEvent.SELECTED){
        			provider.get().setFrame((String)e.getItem());
        		} 
        	}
        });
        // The factory wraps the combo box with its "Frame: " label in a row sized by the current
        // style.
        inputBox.add(uiFactory.createSmallComboBox("Frame: ", frameSelection));
    	panel.add(inputBox);
		        
		 
		/* CHECKBOXES BOX */
    	
    	// Create a box that contains two vertical boxes on the left and right side.
    	// One contains the translation checkboxes, and the other contains the rotation checkboxes.
    	Box checkBox = Box.createHorizontalBox();
    	checkBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    	
    	// Create the box for the translations checkboxes
    	Box translationBox = Box.createVerticalBox();
    	
    	// Create the box for the rotation checkboxes
    	Box rotationBox = Box.createVerticalBox();
    	
    	// Create and add the checkbox used for indicating that the contribution should move compliant along the Tx axis
    	TxCheckBox.setFocusPainted(true);
    	// Tx maps SELECTED to enableTx(true) and DESELECTED to enableTx(false); the other five
    	// boxes follow the same pattern. These listeners also fire when setCheckBoxes changes a
    	// box, which writes the same state straight back to the contribution.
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
    	
    	// Create and add the checkbox used for indicating that the contribution should move compliant along the Ty axis
        TyCheckBox.setFocusPainted(true);
    	// Ty follows the same pattern with enableTy.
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

    	// Create and add the checkbox used for indicating that the contribution should move compliant along the Tz axis
        TzCheckBox.setFocusPainted(true);
    	// Tz follows the same pattern with enableTz.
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
    	
    	// Add all the translation checkboxes
    	translationBox.add(TxCheckBox);
    	translationBox.add(TyCheckBox);
    	translationBox.add(TzCheckBox);
    	
    	// Create and add the checkbox used for indicating that the contribution should move compliant along the Rx axis
        RxCheckBox.setFocusPainted(true);
    	// Rx follows the same pattern with enableRx.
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
    	
    	// Create and add the checkbox used for indicating that the contribution should move compliant along the Ry axis
        RyCheckBox.setFocusPainted(true);
    	// Ry follows the same pattern with enableRy.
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

        // Create and add the checkbox used for indicating that the contribution should move compliant along the Rz axis
        RzCheckBox.setFocusPainted(true);
    	// Rz follows the same pattern with enableRz.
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
    	
    	// Add all the rotation checkboxes
    	rotationBox.add(RxCheckBox);
    	rotationBox.add(RyCheckBox);
    	rotationBox.add(RzCheckBox);

    	// Add the left and right boxes to the checkbox box
    	checkBox.add(createHorizontalSpacing(100));
    	checkBox.add(translationBox);
    	
    	// Leaves a 10-pixel gap between the translation and rotation columns.
    	checkBox.add(createHorizontalSpacing(10));
    	checkBox.add(rotationBox);
    	
    	panel.add(uiFactory.createVerticalSpacing(3));
    	
    	// The label gets its own left-aligned horizontal box so that the 100-pixel indent can be
    	// put in front of it.
    	Box compliantBox = Box.createHorizontalBox();
    	compliantBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    	JLabel compliantBoxText = new JLabel("Compliant Directions:");
    	compliantBoxText.setAlignmentX(Component.LEFT_ALIGNMENT);
    	compliantBox.add(createHorizontalSpacing(100));
    	compliantBox.add(compliantBoxText);
    	panel.add(compliantBox);
    	panel.add(checkBox);
    	
    }

    /**
     * Builds a label and field pair; setting the maximum size equal to the preferred size stops
     * BoxLayout from stretching the field across the row. The field is made non-focusable so that
     * it is edited only through the keypad opened by mouseAdapter.
     */
    private Box createInputField(String label, JTextField inputField, MouseAdapter mouseAdapter) {
    	final Box horizontalBox = Box.createHorizontalBox();
    	horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    	final JLabel jLabel = new JLabel(label);
    	
    	inputField.setFocusable(false);
		inputField.setPreferredSize(style.getSmallInputFieldSize());
		inputField.setMaximumSize(inputField.getPreferredSize());
		inputField.addMouseListener(mouseAdapter);
    	
    	horizontalBox.add(jLabel);
    	horizontalBox.add(inputField);
    	return horizontalBox;
    }
    
    /**
     * Works the same way as createInputField, then adds a 5-pixel gap and a unit label after the
     * field, for example "s  (0.0 = no timeout)".
     */
    private Box createUnitInputField(String label, JTextField inputField, String unit, MouseAdapter mouseAdapter) {
    	final Box horizontalBox = Box.createHorizontalBox();
    	horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    	final JLabel jLabel = new JLabel(label);
    	
    	inputField.setFocusable(false);
		inputField.setPreferredSize(style.getSmallInputFieldSize());
		inputField.setMaximumSize(inputField.getPreferredSize());
		inputField.addMouseListener(mouseAdapter);

    	horizontalBox.add(jLabel);
    	horizontalBox.add(inputField);
    	horizontalBox.add(createHorizontalSpacing(5));
    	horizontalBox.add(new JLabel(unit));
    	return horizontalBox;
    }

    /**
     * A rigid area with zero height adds fixed horizontal space only, with no vertical space.
     */
    private Component createHorizontalSpacing(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }
    
    /**
     * The returned callback runs only when the keypad is confirmed. It stores the value in the
     * contribution first and then redraws the field with setDurationDouble, so the text always
     * shows the saved value.
     */
    public KeyboardInputCallback<Double> getDurationInput(final ContributionProvider<HandGuideProgramNodeContribution> provider) {
    	return new KeyboardInputCallback<Double> () {
			@Override
			public void onOk(Double value) {
                provider.get().setDuration(value);
                setDurationDouble(value);
				
			}
		};		
	}
    
    /**
     * The callback stores the value with setForceModeDamping and then redraws the damping field.
     */
    public KeyboardInputCallback<Double> getForceModeDampingInput(final ContributionProvider<HandGuideProgramNodeContribution> provider) {
    	return new KeyboardInputCallback<Double> () {
			@Override
			public void onOk(Double value) {
                provider.get().setForceModeDamping(value);
                setForceModeDampingDouble(value);
				
			}
		};		
	}

    /**
     * The callback stores the value with setForceModeScaling and then redraws the scaling field.
     */
    public KeyboardInputCallback<Double> getForceModeScalingInput(final ContributionProvider<HandGuideProgramNodeContribution> provider) {
    	return new KeyboardInputCallback<Double> () {
			@Override
			public void onOk(Double value) {
                provider.get().setForceModeScaling(value);
                setForceModeScalingDouble(value);
				
			}
		};		
	}

    // Updates the duration GUI element with the new value in the contribution
    public void setDurationDouble(Double value)
    {
        // Because of the "#" pattern, whole numbers get no decimal point and there are no leading
        // zero digits, so 12.0 is shown as "12" and 12.5 as "12.5".
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        durationDouble.setText(stringValue);    	
    }

    // Updates the forceModeDamping GUI element with the new value in the contribution
    public void setForceModeDampingDouble(Double value)
    {
        // Damping values lie between 0 and 1, so the "#" pattern shows 0.5 as ".5", while 0 is
        // shown as "0".
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        forceModeDampingDouble.setText(stringValue);    	
    }

    // Updates the forceModeScaling GUI element with the new value in the contribution
    public void setForceModeScalingDouble(Double value)
    {
        // With at most two fraction digits, 1.25 is shown as "1.25" and 1.256 as "1.26".
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        forceModeScalingDouble.setText(stringValue);    	
    }

    
    // Updates the checkboxes with the states in the contribution
    public void setCheckBoxes(boolean Tx, boolean Ty, boolean Tz, boolean Rx, boolean Ry, boolean Rz) {
    	// setSelected fires the item listeners added in buildUI only when a box actually changes
    	// state, and those listeners call the matching enable method on the contribution.
    	TxCheckBox.setSelected(Tx);
    	TyCheckBox.setSelected(Ty);
    	TzCheckBox.setSelected(Tz);
    	RxCheckBox.setSelected(Rx);
    	RyCheckBox.setSelected(Ry);
    	RzCheckBox.setSelected(Rz);
    }

    public void setFrame(String frame) {
    	// On this non-editable combo box, a frame name that is not in the list leaves the current
    	// selection unchanged. A name that is in the list and differs from the current one fires
    	// the SELECTED listener, which calls setFrame on the contribution.
    	frameSelection.setSelectedItem(frame);
    }

	// Lists the possible values of the frame string
	private String[] getFrames()
	{
		// The order of this array sets the order of the combo box, and index 0 ("Base") becomes
		// the default selection.
		final String[] items = new String[2];
		items[0] = "Base";
		items[1] = "Tool";
		return items;
	}

    
}
