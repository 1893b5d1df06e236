// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode;

public interface MoveLMoveNodeConfig extends MoveNodeConfig {
}
