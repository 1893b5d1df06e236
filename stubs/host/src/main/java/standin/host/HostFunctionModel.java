// Stand-in for PolyScope's installation function model (FunctionModel): keeps the script
// functions a URCap adds so expressions can call them.
package standin.host;

import com.ur.urcap.api.domain.function.Function;
import com.ur.urcap.api.domain.function.FunctionException;
import com.ur.urcap.api.domain.function.FunctionModel;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class HostFunctionModel implements FunctionModel {

	private final Map<String, Function> functions = new LinkedHashMap<String, Function>();

	@Override
	public synchronized Function getFunction(String name) {
		return functions.get(name);
	}

	@Override
	public synchronized Function addFunction(String name, String... argumentNames) throws FunctionException {
		if (functions.containsKey(name)) {
			throw new FunctionException("Function " + name + " already exists");
		}
		Function function = new HostFunction(name, argumentNames);
		functions.put(name, function);
		System.out.println("Function added: " + function);
		return function;
	}

	/** A function name with its argument names. */
	static class HostFunction implements Function {
		private final String name;
		private final String[] argumentNames;

		HostFunction(String name, String[] argumentNames) {
			this.name = name;
			this.argumentNames = argumentNames.clone();
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			String arguments = Arrays.toString(argumentNames);
			return name + "(" + arguments.substring(1, arguments.length() - 1) + ")";
		}
	}
}
