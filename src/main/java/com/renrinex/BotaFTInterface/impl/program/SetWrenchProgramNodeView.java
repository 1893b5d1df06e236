/*
 * Builds the Swing editor for a program node that sets a desired force/torque reading: a "Set
 * Zero" button plus six numeric fields, three forces in N and three torques in Nm. Clicking a
 * field opens the platform's numeric keypad, seeded from the contribution's stored offset. On OK,
 * a callback writes the value to the contribution and then shows it, formatted, in the same field.
 * The view keeps no offset values of its own and reaches the contribution through the provider on
 * each event. The field setters are public, so code outside this class can also fill the fields.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.renrinex.BotaFTInterface.impl.V3Style;
import com.renrinex.BotaFTInterface.impl.V5Style;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Typed to the node's contribution, so provider.get() returns it without a cast.
 */
public class SetWrenchProgramNodeView implements SwingProgramNodeView<SetWrenchProgramNodeContribution> {
    /**
     * The HTML lets the label wrap over several lines, since a plain JLabel text shows as one
     * line.
     */
    private static final String INFO_TEXT = "<html> Reset the sensor output (in TCP/sensor frame) to a desired value.<br></br>"
            + "It is recommended to set the TCP before the force mode is started.<br></br><br></br></html>";

    /**
     * Taken once from the UI API; each mouse press on a field asks it for a new double keypad.
     */
    private final KeyboardInputFactory keyboardInputFactory;
    private final UserInterfaceAPI userInterfaceAPI;
    /**
     * Chosen once in the constructor from the software major version and used here only to size
     * the input fields.
     */
    private final Style style;

    /**
     * Caps the decimals shown in the fields; only the text is rounded, not the value passed to the
     * contribution.
     */
    private static final int MAXIMUM_FRACTION_DIGITS = 2;

    /**
     * Symmetric bounds for the keypad range validators: forces in [-200, 200] N, torques in [-10,
     * 10] Nm.
     */
    public static final double MAX_FORCE = 200;
    public static final double MAX_TORQUE = 10;

    private JButton setZeroButton;
    private JLabel setZeroLabel;

    /**
     * Created with the view rather than in buildUI, so the setters never meet a null field,
     * whether called before or after the UI is built.
     */
    private JTextField fxDouble = new JTextField();
    private JTextField fyDouble = new JTextField();
    private JTextField fzDouble = new JTextField();
    private JTextField mxDouble = new JTextField();
    private JTextField myDouble = new JTextField();
    private JTextField mzDouble = new JTextField();

    /**
     * Caches the API objects that buildUI and the mouse handlers use later, so they must be set
     * before buildUI runs.
     */
    public SetWrenchProgramNodeView(ViewAPIProvider apiProvider) {
        keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        SystemAPI systemAPI = apiProvider.getSystemAPI();
        userInterfaceAPI = apiProvider.getUserInterfaceAPI();

        // Major version 5 or above gets V5Style; anything lower, for example 3, gets V3Style.
        style = systemAPI.getSoftwareVersion().getMajorVersion() >= 5 ? new V5Style() : new V3Style();
    }

    /**
     * Stacks, top to bottom, the info text, the Set Zero row, a rigid spacer and the six input
     * rows, in a vertical BoxLayout.
     */
    @Override
    public void buildUI(final JPanel panel, final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JLabel infoLabel = new JLabel(INFO_TEXT);
        panel.add(infoLabel);
        panel.add(createOffsetButton(provider));
        panel.add(createHorizontalSpacing(10));
        panel.add(createInput(provider));
    }

    /**
     * Row with the button and its caption, left-aligned to line up with the other rows in the
     * vertical layout.
     */
    private Box createOffsetButton(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        Box box = Box.createHorizontalBox();
        box.setAlignmentX(Box.LEFT_ALIGNMENT);

        setZeroButton = new JButton("Set Zero");
        // The listener fetches the contribution on each click through provider.get() rather than
        // capturing one when the UI is built.
        setZeroButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                provider.get().onSetZeroClick();
            }
        });
        box.add(setZeroButton);
        box.add(createHorizontalSpacing(10));

        setZeroLabel = new JLabel("Reset desired force torque to zero.");
        box.add(setZeroLabel);

        return box;
    }

    /**
     * Six rows in fixed order Fx, Fy, Fz, Mx, My, Mz, each wired to its own keypad handler and to
     * the force or torque validator.
     */
    private Box createInput(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        Box offsetInputBox = Box.createVerticalBox();

        InputValidationFactory inputValidationFactory = userInterfaceAPI.getUserInteraction().getInputValidationFactory();
        // Both validators are built once per createInput call and shared by the three handlers of
        // each kind.
        final InputValidator<Double> validatorForce = inputValidationFactory.createDoubleRangeValidator(-MAX_FORCE, MAX_FORCE);
        final InputValidator<Double> validatorTorque = inputValidationFactory.createDoubleRangeValidator(-MAX_TORQUE, MAX_TORQUE);

        // Each press creates a fresh keypad and seeds it with the contribution's current offset,
        // not the field text. It then shows the keypad on this field with the matching callback
        // from getFxInput; the five rows below repeat this for their own axis.
        Box inputBoxFx = createUnitInputField("Fx: ", fxDouble, "N", new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInputFx = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputFx.setInitialValue(provider.get().getOffsetFx());
                keyboardInputFx.show(fxDouble, getFxInput(provider));
                keyboardInputFx.setErrorValidator(validatorForce);
            }
        });

        Box inputBoxFy = createUnitInputField("Fy: ", fyDouble, "N", new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInputFy = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputFy.setInitialValue(provider.get().getOffsetFy());
                keyboardInputFy.show(fyDouble, getFyInput(provider));
                keyboardInputFy.setErrorValidator(validatorForce);
            }
        });

        Box inputBoxFz = createUnitInputField("Fz: ", fzDouble, "N", new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInputFz = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputFz.setInitialValue(provider.get().getOffsetFz());
                keyboardInputFz.show(fzDouble, getFzInput(provider));
                keyboardInputFz.setErrorValidator(validatorForce);
            }
        });

        Box inputBoxMx = createUnitInputField("Mx: ", mxDouble, "Nm", new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInputMx = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputMx.setInitialValue(provider.get().getOffsetMx());
                keyboardInputMx.show(mxDouble, getMxInput(provider));
                keyboardInputMx.setErrorValidator(validatorTorque);
            }
        });

        Box inputBoxMy = createUnitInputField("My: ", myDouble, "Nm", new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInputMy = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputMy.setInitialValue(provider.get().getOffsetMy());
                keyboardInputMy.show(myDouble, getMyInput(provider));
                keyboardInputMy.setErrorValidator(validatorTorque);
            }
        });

        Box inputBoxMz = createUnitInputField("Mz: ", mzDouble, "Nm", new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInputMz = keyboardInputFactory.createDoubleKeypadInput();
                keyboardInputMz.setInitialValue(provider.get().getOffsetMz());
                keyboardInputMz.show(mzDouble, getMzInput(provider));
                keyboardInputMz.setErrorValidator(validatorTorque);
            }
        });

        offsetInputBox.add(inputBoxFx);
        offsetInputBox.add(inputBoxFy);
        offsetInputBox.add(inputBoxFz);
        offsetInputBox.add(inputBoxMx);
        offsetInputBox.add(inputBoxMy);
        offsetInputBox.add(inputBoxMz);

        return offsetInputBox;
    }

    /**
     * Builds one row: label, fixed-size field, 5-pixel gap, unit label. The mouse adapter is the
     * only way to edit the field.
     */
    private Box createUnitInputField(String label, final JTextField inputField, String unit,
                                     final MouseAdapter mouseAdapter) {
        Box horizontalBox = Box.createHorizontalBox();
        horizontalBox.setAlignmentX(Box.LEFT_ALIGNMENT);
        final JLabel jLabel = new JLabel(label);

        // Without focus the field takes no typing, so values come in only through the keypad
        // opened by the mouse listener.
        inputField.setFocusable(false);
        inputField.setPreferredSize(style.getSmallInputFieldSize());
        // Pinning the maximum to the preferred size stops BoxLayout from stretching the field
        // across the row.
        inputField.setMaximumSize(inputField.getPreferredSize());
        inputField.addMouseListener(mouseAdapter);

        horizontalBox.add(jLabel);
        horizontalBox.add(inputField);
        horizontalBox.add(createHorizontalSpacing(5));
        horizontalBox.add(new JLabel(unit));

        return horizontalBox;
    }

    /**
     * The returned callback handles only OK: it first stores the value in the contribution, then
     * shows it formatted in fxDouble. The other five get*Input methods do the same for their own
     * axis.
     */
    public KeyboardInputCallback<Double> getFxInput(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        return new KeyboardInputCallback<Double>() {
            public void onOk(final Double value) {
                provider.get().setOffsetFx(value);
                setFxDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getFyInput(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        return new KeyboardInputCallback<Double>() {
            public void onOk(final Double value) {
                provider.get().setOffsetFy(value);
                setFyDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getFzInput(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        return new KeyboardInputCallback<Double>() {
            public void onOk(final Double value) {
                provider.get().setOffsetFz(value);
                setFzDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getMxInput(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        return new KeyboardInputCallback<Double>() {
            public void onOk(final Double value) {
                provider.get().setOffsetMx(value);
                setMxDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getMyInput(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        return new KeyboardInputCallback<Double>() {
            public void onOk(final Double value) {
                provider.get().setOffsetMy(value);
                setMyDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getMzInput(final ContributionProvider<SetWrenchProgramNodeContribution> provider) {
        return new KeyboardInputCallback<Double>() {
            public void onOk(final Double value) {
                provider.get().setOffsetMz(value);
                setMzDouble(value);
            }
        };
    }

    /**
     * Rigid area of the given width in pixels and zero height, used both inside rows and directly
     * in the vertical panel.
     */
    private Component createHorizontalSpacing(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }

    /**
     * Uses pattern "#" with at most two decimals and drops trailing zeros: 3.0 shows "3", 12.3456
     * shows "12.35", and 0.5 shows ".5" because "#" requires no integer digit. A null value throws
     * NullPointerException at doubleValue(). The other five setters format their fields the same
     * way.
     */
    public void setFxDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        fxDouble.setText(stringValue);
    }

    public void setFyDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        fyDouble.setText(stringValue);
    }

    public void setFzDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        fzDouble.setText(stringValue);
    }

    public void setMxDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        mxDouble.setText(stringValue);
    }

    public void setMyDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        myDouble.setText(stringValue);
    }

    /**
     * Same formatting as setFxDouble, applied to the Mz field; like the other setters it changes
     * only the text, not the contribution's stored offset.
     */
    public void setMzDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        mzDouble.setText(stringValue);
    }
}
