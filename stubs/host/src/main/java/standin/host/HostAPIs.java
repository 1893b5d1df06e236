// Stand-in for the API objects PolyScope hands a URCap's services (system, user interface,
// installation and program APIs, their providers, creation contexts and configurations), wired
// to the host's implementations.
package standin.host;

import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.function.FunctionModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

final class HostAPIs {

	private HostAPIs() {
	}

	/** Software major version from system property standin.version (default 5). */
	static class HostSystemAPI implements SystemAPI {
		@Override
		public SoftwareVersion getSoftwareVersion() {
			// The version comes from standin.version, read on every call, rather than from the
			// running software, and only the major version is offered.
			final int major = Integer.getInteger("standin.version", 5);
			return new SoftwareVersion() {
				@Override
				public int getMajorVersion() {
					return major;
				}
			};
		}
	}

	static class HostUserInterfaceAPI implements UserInterfaceAPI, UserInteraction {
		private final KeyboardInputFactory keyboardInputFactory;
		private final InputValidationFactory inputValidationFactory = new RangeValidationFactory();

		HostUserInterfaceAPI(KeyboardInputFactory keyboardInputFactory) {
			this.keyboardInputFactory = keyboardInputFactory;
		}

		@Override
		public UserInteraction getUserInteraction() {
			return this;
		}

		@Override
		public KeyboardInputFactory getKeyboardInputFactory() {
			return keyboardInputFactory;
		}

		@Override
		public InputValidationFactory getInputValidationFactory() {
			return inputValidationFactory;
		}
	}

	/** Ranges include both ends. */
	static class RangeValidationFactory implements InputValidationFactory {
		@Override
		public InputValidator<Double> createDoubleRangeValidator(final double minValue, final double maxValue) {
			return new InputValidator<Double>() {
				@Override
				public boolean isValid(Double value) {
					return value != null && value >= minValue && value <= maxValue;
				}

				@Override
				public String getMessage(Double value) {
					return "Value must be between " + minValue + " and " + maxValue;
				}
			};
		}
	}

	static class HostViewAPIProvider implements ViewAPIProvider {
		private final SystemAPI systemAPI;
		private final UserInterfaceAPI userInterfaceAPI;

		HostViewAPIProvider(SystemAPI systemAPI, UserInterfaceAPI userInterfaceAPI) {
			this.systemAPI = systemAPI;
			this.userInterfaceAPI = userInterfaceAPI;
		}

		@Override
		public SystemAPI getSystemAPI() {
			return systemAPI;
		}

		@Override
		public UserInterfaceAPI getUserInterfaceAPI() {
			return userInterfaceAPI;
		}
	}

	static class HostInstallationAPIProvider extends HostViewAPIProvider implements InstallationAPIProvider, InstallationAPI {
		private final FunctionModel functionModel;

		HostInstallationAPIProvider(SystemAPI systemAPI, UserInterfaceAPI userInterfaceAPI, FunctionModel functionModel) {
			super(systemAPI, userInterfaceAPI);
			this.functionModel = functionModel;
		}

		@Override
		public InstallationAPI getInstallationAPI() {
			return this;
		}

		@Override
		public FunctionModel getFunctionModel() {
			return functionModel;
		}
	}

	static class HostProgramAPIProvider extends HostViewAPIProvider implements ProgramAPIProvider, ProgramAPI, UndoRedoManager, ValueFactoryProvider {
		private final ProgramModel programModel;
		private final SimpleValueFactory valueFactory = new HostValueFactory();

		HostProgramAPIProvider(SystemAPI systemAPI, UserInterfaceAPI userInterfaceAPI, ProgramModel programModel) {
			super(systemAPI, userInterfaceAPI);
			this.programModel = programModel;
		}

		@Override
		public ProgramAPI getProgramAPI() {
			return this;
		}

		@Override
		public ProgramModel getProgramModel() {
			return programModel;
		}

		@Override
		public UndoRedoManager getUndoRedoManager() {
			return this;
		}

		/** No undo history: the changes are just run. */
		@Override
		public void recordChanges(UndoableChanges changes) {
			changes.executeChanges();
		}

		@Override
		public ValueFactoryProvider getValueFactoryProvider() {
			return this;
		}

		@Override
		public SimpleValueFactory getSimpleValueFactory() {
			return valueFactory;
		}
	}

	static class InstallationConfiguration implements com.ur.urcap.api.contribution.installation.ContributionConfiguration {
	}

	/** The host's program tree takes the children a node adds itself, so the setting is not kept. */
	static class ProgramConfiguration implements com.ur.urcap.api.contribution.program.ContributionConfiguration {
		@Override
		public void setChildrenAllowed(boolean childrenAllowed) {
		}
	}

	static class InstallationCreation implements com.ur.urcap.api.contribution.installation.CreationContext {
		private final NodeCreationType type;

		InstallationCreation(NodeCreationType type) {
			this.type = type;
		}

		@Override
		public NodeCreationType getNodeCreationType() {
			return type;
		}
	}

	static class ProgramCreation implements com.ur.urcap.api.contribution.program.CreationContext {
		private final NodeCreationType type;

		ProgramCreation(NodeCreationType type) {
			this.type = type;
		}

		@Override
		public NodeCreationType getNodeCreationType() {
			return type;
		}
	}

	static class Provider<T> implements ContributionProvider<T> {
		private final T contribution;

		Provider(T contribution) {
			this.contribution = contribution;
		}

		@Override
		public T get() {
			return contribution;
		}
	}
}
