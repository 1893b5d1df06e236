// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JTextField;

public interface KeyboardNumberInput<T> {
	void setInitialValue(T value);

	void setErrorValidator(InputValidator<T> validator);

	void show(JTextField textField, KeyboardInputCallback<T> callback);
}
