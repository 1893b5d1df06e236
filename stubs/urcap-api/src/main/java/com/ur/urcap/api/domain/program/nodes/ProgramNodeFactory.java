// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.program.nodes;

import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaitNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;

public interface ProgramNodeFactory {
	MoveNode createMoveNodeNoTemplate();

	WaypointNode createWaypointNode();

	WaitNode createWaitNode();
}
