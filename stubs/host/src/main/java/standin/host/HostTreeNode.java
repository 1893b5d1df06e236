// Stand-in for a node of PolyScope's program tree (TreeNode): holds a program node and its
// children.
package standin.host;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaitNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Adding to a locked child sequence throws IllegalStateException. */
public class HostTreeNode implements TreeNode {

	private final ProgramNode programNode;
	private final List<TreeNode> children = new ArrayList<TreeNode>();
	private boolean locked;

	/** programNode is null for the root, the URCap's own node. */
	public HostTreeNode(ProgramNode programNode) {
		this.programNode = programNode;
	}

	/** The program node held here; null for the root. */
	public ProgramNode getProgramNode() {
		return programNode;
	}

	@Override
	public synchronized TreeNode addChild(ProgramNode child) {
		if (locked) {
			throw new IllegalStateException("The child sequence is locked");
		}
		TreeNode node = new HostTreeNode(child);
		children.add(node);
		return node;
	}

	@Override
	public synchronized List<TreeNode> getChildren() {
		return Collections.unmodifiableList(new ArrayList<TreeNode>(children));
	}

	@Override
	public synchronized void setChildSequenceLocked(boolean locked) {
		this.locked = locked;
	}

	/** Visits every descendant depth-first; the root's children have depth 1. */
	@Override
	public void traverse(ProgramNodeVisitor visitor) {
		traverse(visitor, 1);
	}

	private void traverse(ProgramNodeVisitor visitor, int depth) {
		List<TreeNode> list = getChildren();
		for (int index = 0; index < list.size(); index++) {
			HostTreeNode child = (HostTreeNode) list.get(index);
			if (child.programNode instanceof WaitNode) {
				visitor.visit((WaitNode) child.programNode, index, depth);
			}
			child.traverse(visitor, depth + 1);
		}
	}
}
