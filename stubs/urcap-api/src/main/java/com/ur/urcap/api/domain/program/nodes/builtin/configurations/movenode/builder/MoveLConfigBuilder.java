// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder;

import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Speed;

public interface MoveLConfigBuilder {
	MoveLConfigBuilder setToolSpeed(Speed speed, ErrorHandler errorHandler);

	MoveLConfigBuilder setToolAcceleration(Acceleration acceleration, ErrorHandler errorHandler);

	MoveLMoveNodeConfig build();
}
