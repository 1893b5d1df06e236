// Stand-in for PolyScope's keyboard input factory (KeyboardInputFactory): makes the keypad
// dialogs and remembers the last one for tests.
package standin.host;

import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

public class KeypadFactory implements KeyboardInputFactory {

	private Keypad last;

	@Override
	public synchronized KeyboardNumberInput<Double> createDoubleKeypadInput() {
		last = new Keypad(this);
		return last;
	}

	/** The keypad made or shown last (views may keep a keypad and show it again later), or null. */
	public synchronized Keypad getLastKeypad() {
		return last;
	}

	synchronized void shown(Keypad keypad) {
		last = keypad;
	}
}
