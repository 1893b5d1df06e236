// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.script;

public interface ScriptWriter {
	void appendLine(String line);

	void assign(String variable, String expression);

	void ifCondition(String expression);

	void elseIfCondition(String expression);

	void elseCondition();

	void whileCondition(String expression);

	void end();

	void sleep(double seconds);

	void defineThread(String threadName);

	void runThread(String threadHandle, String threadFunctionCall);

	void writeChildren();
}
