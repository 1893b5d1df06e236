// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

import java.util.List;

public interface TreeNode {
	TreeNode addChild(ProgramNode programNode);

	List<TreeNode> getChildren();

	void setChildSequenceLocked(boolean locked);

	void traverse(ProgramNodeVisitor visitor);
}
