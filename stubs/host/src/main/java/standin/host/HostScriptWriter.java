// Stand-in for PolyScope's ScriptWriter: writes a node's URScript, indented two spaces per
// level, into a string.
package standin.host;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.value.simple.Time;

import standin.host.HostProgramNodeFactory.HostMoveNode;
import standin.host.HostProgramNodeFactory.HostWaitNode;
import standin.host.HostProgramNodeFactory.HostWaypointNode;
import standin.host.HostProgramNodeFactory.MoveLConfig;
import standin.host.HostProgramNodeFactory.TimeWaitConfig;

/** {@link #writeChildren} writes the children of the node's tree node; toString gives the script. */
public class HostScriptWriter implements ScriptWriter {

	private final StringBuilder script = new StringBuilder();
	private final TreeNode node;
	private int level;

	/** node is the tree node of the program node written, or null (installation). */
	public HostScriptWriter(TreeNode node) {
		this.node = node;
	}

	@Override
	public void appendLine(String line) {
		for (int i = 0; i < level; i++) {
			script.append("  ");
		}
		script.append(line).append('\n');
	}

	@Override
	public void assign(String variable, String expression) {
		appendLine(variable + " = " + expression);
	}

	@Override
	public void ifCondition(String expression) {
		appendLine("if " + expression + ":");
		level++;
	}

	@Override
	public void elseIfCondition(String expression) {
		level--;
		appendLine("elif " + expression + ":");
		level++;
	}

	@Override
	public void elseCondition() {
		level--;
		appendLine("else:");
		level++;
	}

	@Override
	public void whileCondition(String expression) {
		appendLine("while " + expression + ":");
		level++;
	}

	@Override
	public void end() {
		level--;
		appendLine("end");
	}

	@Override
	public void sleep(double seconds) {
		appendLine("sleep(" + seconds + ")");
	}

	@Override
	public void defineThread(String threadName) {
		appendLine("thread " + threadName + "():");
		level++;
	}

	@Override
	public void runThread(String threadHandle, String threadFunctionCall) {
		appendLine(threadHandle + " = run " + threadFunctionCall);
	}

	@Override
	public void writeChildren() {
		if (node != null) {
			writeNodes(node, null);
		}
	}

	/** Writes each child of parent; move is the MoveL they sit in, or null. */
	private void writeNodes(TreeNode parent, MoveLConfig move) {
		for (TreeNode child : parent.getChildren()) {
			ProgramNode programNode = ((HostTreeNode) child).getProgramNode();
			if (programNode instanceof HostWaitNode) {
				Time time = ((TimeWaitConfig) ((HostWaitNode) programNode).getConfig()).getTime();
				sleep(time.getAs(Time.Unit.S));
			} else if (programNode instanceof HostMoveNode) {
				MoveLConfig config = (MoveLConfig) ((HostMoveNode) programNode).getConfig();
				appendLine("# MoveL: tool speed " + speed(config) + " m/s, tool acceleration "
						+ acceleration(config) + " m/s^2");
				level++;
				writeNodes(child, config);
				level--;
			} else if (programNode instanceof HostWaypointNode) {
				appendLine("movel(" + ((HostWaypointNode) programNode).getName() + ", a="
						+ acceleration(move) + ", v=" + speed(move) + ")");
			}
		}
	}

	private static double speed(MoveLConfig config) {
		return config.getToolSpeed().getAs(Speed.Unit.M_S);
	}

	private static double acceleration(MoveLConfig config) {
		// The API stand-in has no m/s^2 unit: mm/s^2 times its factor to SI.
		return config.getToolAcceleration().getAs(Acceleration.Unit.MM_S2) * Acceleration.Unit.MM_S2.toSI;
	}

	@Override
	public String toString() {
		return script.toString();
	}
}
