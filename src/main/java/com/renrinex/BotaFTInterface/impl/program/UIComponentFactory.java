package com.renrinex.BotaFTInterface.impl.program;

import com.renrinex.BotaFTInterface.impl.Style;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Builds the left-aligned rows shared by the program node views, sized by the given style.
 */
public class UIComponentFactory {

	private final Style style;

	public UIComponentFactory(Style style) {
		this.style = style;
	}

	public Box createInfoSection(String text) {
		Box infoBox = Box.createHorizontalBox();
		infoBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoBox.add(new JLabel(text));
		return infoBox;
	}

	public Box createInputSection(String label, JTextField inputField, String unit) {
		Box inputBox = Box.createHorizontalBox();
		inputBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		inputBox.add(new JLabel(label));
		inputBox.add(inputField);
		inputBox.add(createSmallHorizontalSpacing());
		inputBox.add(new JLabel(unit));
		return inputBox;
	}

	/**
	 * Like the hand-made fields of the installation view, the field cannot take focus, so it
	 * cannot be typed into. A press seeds the keypad with the value read from valueProvider at
	 * that moment and shows it for this field.
	 */
	public JTextField createNumberInputField(final KeyboardNumberInput<Double> keyboardInput,
			final KeyboardInputCallback<Double> callback, final ValueProvider<Double> valueProvider) {
		final JTextField inputField = new JTextField();
		inputField.setFocusable(false);
		inputField.setPreferredSize(style.getSmallInputFieldSize());
		inputField.setMaximumSize(inputField.getPreferredSize());
		inputField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				keyboardInput.setInitialValue(valueProvider.get());
				keyboardInput.show(inputField, callback);
			}
		});
		return inputField;
	}

	public Box createSmallComboBox(String label, JComboBox<?> comboBox) {
		Box comboBoxRow = Box.createHorizontalBox();
		comboBoxRow.setAlignmentX(Component.LEFT_ALIGNMENT);
		comboBox.setPreferredSize(style.getSmallInputFieldSize());
		comboBox.setMaximumSize(comboBox.getPreferredSize());
		comboBoxRow.add(new JLabel(label));
		comboBoxRow.add(comboBox);
		return comboBoxRow;
	}

	public Component createSmallHorizontalSpacing() {
		return Box.createRigidArea(new Dimension(style.getSmallHorizontalSpacing(), 0));
	}

	/**
	 * The gap is the given number of the style's vertical spacings.
	 */
	public Component createVerticalSpacing(int spacings) {
		return Box.createRigidArea(new Dimension(0, spacings * style.getVerticalSpacing()));
	}
}
