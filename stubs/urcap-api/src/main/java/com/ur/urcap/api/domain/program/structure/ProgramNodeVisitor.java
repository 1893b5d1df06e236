// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.builtin.WaitNode;

public abstract class ProgramNodeVisitor {
	public void visit(WaitNode programNode, int index, int depth) {
	}
}
