// Stand-in for PolyScope's number keypad (KeyboardNumberInput<Double>): a small non-modal dialog
// with a text field and OK/Cancel instead of the on-screen keys.
package standin.host;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * {@link #show} opens the dialog for a field with the initial value. At OK the text is checked
 * against the error validator set at that moment (the views set it after show): a failing check,
 * or text that is no number, shows the validator's message and keeps the dialog open; else the
 * dialog closes and the callback gets the value.
 */
public class Keypad implements KeyboardNumberInput<Double> {

	private final KeypadFactory factory;
	private Double initialValue;
	private InputValidator<Double> validator;
	private KeyboardInputCallback<Double> callback;
	private JDialog dialog;
	private final JTextField text = new JTextField(12);
	private final JLabel message = new JLabel(" ");

	Keypad(KeypadFactory factory) {
		this.factory = factory;
		text.setName("keypadText");
		message.setName("keypadMessage");
	}

	@Override
	public void setInitialValue(Double value) {
		initialValue = value;
	}

	@Override
	public void setErrorValidator(InputValidator<Double> validator) {
		this.validator = validator;
	}

	@Override
	public void show(final JTextField field, KeyboardInputCallback<Double> callback) {
		this.callback = callback;
		factory.shown(this);
		PolyScopeHost.onEdt(new Runnable() {
			@Override
			public void run() {
				text.setText(initialValue == null ? "" : String.valueOf(initialValue));
				message.setText(" ");
				if (dialog == null) {
					dialog = createDialog(field);
				}
				dialog.setLocationRelativeTo(field);
				dialog.setVisible(true);
				text.requestFocusInWindow();
				text.selectAll();
			}
		});
	}

	/** For tests: sets the text and presses OK. Returns the message shown, or null if accepted. */
	public String enter(final String value) {
		final String[] result = new String[1];
		PolyScopeHost.onEdt(new Runnable() {
			@Override
			public void run() {
				text.setText(value);
				result[0] = ok();
			}
		});
		return result[0];
	}

	private String ok() {
		Double value;
		try {
			value = Double.valueOf(text.getText().trim());
		} catch (NumberFormatException e) {
			value = null;
		}
		if (value == null || (validator != null && !validator.isValid(value))) {
			String error = validator != null ? validator.getMessage(value) : "Not a number";
			message.setText(error);
			if (dialog != null) {
				dialog.pack();
			}
			return error;
		}
		if (dialog != null) {
			dialog.setVisible(false);
		}
		callback.onOk(value);
		return null;
	}

	private JDialog createDialog(JTextField field) {
		JDialog d = new JDialog(SwingUtilities.getWindowAncestor(field), "Keypad");
		d.setName("keypad");
		JButton okButton = new JButton("OK");
		okButton.setName("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setName("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		d.add(text, BorderLayout.NORTH);
		d.add(message, BorderLayout.CENTER);
		d.add(buttons, BorderLayout.SOUTH);
		d.getRootPane().setDefaultButton(okButton);
		d.pack();
		return d;
	}
}
