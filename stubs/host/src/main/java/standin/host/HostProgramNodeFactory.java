// Stand-in for PolyScope's built-in program nodes (ProgramNodeFactory, MoveNode, WaypointNode,
// WaitNode and their configurations), kept just far enough to be written as script.
package standin.host;

import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaitNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveLConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveNodeConfigBuilders;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.WaitNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.WaitNodeConfigFactory;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.value.simple.Time;

/** Waypoints are named Waypoint_1, Waypoint_2, ... in the order this factory makes them. */
public class HostProgramNodeFactory implements ProgramNodeFactory {

	private int waypoints;

	@Override
	public MoveNode createMoveNodeNoTemplate() {
		return new HostMoveNode();
	}

	@Override
	public synchronized WaypointNode createWaypointNode() {
		waypoints++;
		return new HostWaypointNode("Waypoint_" + waypoints);
	}

	@Override
	public WaitNode createWaitNode() {
		return new HostWaitNode();
	}

	public static class HostMoveNode implements MoveNode {
		private MoveNodeConfig config;

		@Override
		public MoveNodeConfigBuilders getConfigBuilders() {
			return new MoveNodeConfigBuilders() {
				@Override
				public MoveLConfigBuilder createMoveLConfigBuilder() {
					return new MoveLBuilder();
				}
			};
		}

		@Override
		public void setConfig(MoveNodeConfig config) {
			this.config = config;
		}

		public MoveNodeConfig getConfig() {
			return config;
		}
	}

	public static class MoveLConfig implements MoveLMoveNodeConfig {
		private final Speed toolSpeed;
		private final Acceleration toolAcceleration;

		MoveLConfig(Speed toolSpeed, Acceleration toolAcceleration) {
			this.toolSpeed = toolSpeed;
			this.toolAcceleration = toolAcceleration;
		}

		public Speed getToolSpeed() {
			return toolSpeed;
		}

		public Acceleration getToolAcceleration() {
			return toolAcceleration;
		}
	}

	static class MoveLBuilder implements MoveLConfigBuilder {
		private Speed toolSpeed;
		private Acceleration toolAcceleration;

		/**
		 * The ErrorHandler is ignored and any speed or acceleration is taken as given. PolyScope's
		 * builder checks the value and reports an invalid one to the handler.
		 */
		@Override
		public MoveLConfigBuilder setToolSpeed(Speed speed, ErrorHandler errorHandler) {
			toolSpeed = speed;
			return this;
		}

		@Override
		public MoveLConfigBuilder setToolAcceleration(Acceleration acceleration, ErrorHandler errorHandler) {
			toolAcceleration = acceleration;
			return this;
		}

		@Override
		public MoveLMoveNodeConfig build() {
			return new MoveLConfig(toolSpeed, toolAcceleration);
		}
	}

	public static class HostWaypointNode implements WaypointNode {
		private final String name;

		HostWaypointNode(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static class HostWaitNode implements WaitNode {
		private WaitNodeConfig config;

		@Override
		public WaitNodeConfigFactory getConfigFactory() {
			return new WaitNodeConfigFactory() {
				// The ErrorHandler is ignored and any time is accepted, unlike PolyScope, which
				// validates the time and reports an invalid one to the handler.
				@Override
				public WaitNodeConfig createTimeConfig(Time time, ErrorHandler errorHandler) {
					return new TimeWaitConfig(time);
				}
			};
		}

		@Override
		public WaitNodeConfig getConfig() {
			return config;
		}

		@Override
		public void setConfig(WaitNodeConfig config) {
			this.config = config;
		}
	}

	public static class TimeWaitConfig implements WaitNodeConfig {
		private final Time time;

		TimeWaitConfig(Time time) {
			this.time = time;
		}

		public Time getTime() {
			return time;
		}
	}
}
