/*
 * Builds and runs a program node that finds the tool's mass, centre of gravity and the
 * force/torque sensor bias from a robot motion. When the node is new, it adds a locked child tree:
 * one linear move holding three waypoints, with a timed wait between each pair. generateScript
 * emits robot script that starts a background recursive-least-squares thread, runs that child
 * motion, then stops the thread. It then sends the six estimated bias terms to the serial daemon
 * over XML-RPC and sets the payload from the estimate. The timeout kept in the data model sets the
 * time of both wait nodes.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaitNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveLConfigBuilder;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.builder.MoveNodeConfigBuilders;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.WaitNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.waitnode.WaitNodeConfigFactory;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.validation.ErrorHandler;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.value.simple.Time;

public class CompensationProgramNodeContribution implements ProgramNodeContribution {

	private final CompensationProgramNodeView view;
	private final SystemAPI systemAPI;
	private final ProgramAPI programAPI;
	private final ProgramModel programModel;
	private final ProgramNodeFactory programNodeFactory;
	private final ValueFactoryProvider valueFactoryProvider;
	private final DataModel model;

	private static final String CONST_TIMEOUT = "timeout";
	private static final String XMLRPC_VARIABLE = "bota_serial_daemon";
	/**
	 * Local port of the daemon's XML-RPC endpoint, built into the URL in generateScript.
	 */
	private static final int PORT = 20202;


	public CompensationProgramNodeContribution (ProgramAPIProvider apiProvider,
			CompensationProgramNodeView view,
			DataModel model,
			CreationContext context) {
		this.view = view;
		this.systemAPI = apiProvider.getSystemAPI();
		this.programAPI = apiProvider.getProgramAPI();
		this.programModel = this.programAPI.getProgramModel();
		this.programNodeFactory = this.programModel.getProgramNodeFactory();
		this.valueFactoryProvider = programAPI.getValueFactoryProvider();
		this.model = model;

		// Only a freshly inserted node builds its child tree; a node that is loaded or copied
		// keeps the children it already has.
		if (context.getNodeCreationType()==CreationContext.NodeCreationType.NEW) {
			initialize();
		}
	}

	/**
	 * Builds the tree as move → waypoint(0), wait(1), waypoint(2), wait(3), waypoint(4).
	 * findFirstWaitNode and findSecondWaitNode rely on these child indices.
	 */
	private void initialize(){
		System.err.println("Initialize.");

		try {
			TreeNode rootNode = programModel.getRootTreeNode(this);

			//Create moveL node
			MoveNode moveNode = createMoveNode();
			TreeNode moveTreeNode = rootNode.addChild(moveNode);

			//Create Waypoint node
			WaypointNode waypointNode = createWaypointNode();
			moveTreeNode.addChild(waypointNode);

			//Create Wait node
			WaitNode waitNode = createWaitNode();
			moveTreeNode.addChild(waitNode);

			//Create Waypoint node
			WaypointNode waypointNode2 = createWaypointNode();
			moveTreeNode.addChild(waypointNode2);

			//Create Wait node
			WaitNode waitNode2 = createWaitNode();
			moveTreeNode.addChild(waitNode2);

			//Create Waypoint node
			WaypointNode waypointNode3 = createWaypointNode();
			moveTreeNode.addChild(waypointNode3);


			// Locking is applied after all children are added, because afterwards the child
			// sequence cannot be changed.
			toggleTreeLock(rootNode, true);

		}catch (Exception e) {
			// Any failure from the node factory or the tree API is rethrown unchecked, so the
			// contribution is never left half-built without notice.
			throw new IllegalStateException("Could not add direction and until nodes to program tree", e);
		}
	}

	@Override
	public void openView () {
		// Refreshes the timeout field from the data model each time the node is opened.
		view.updateView();
	}

	@Override
	public void closeView () {
	}

	@Override
	public String getTitle () {
		return "FTS: Compensate tool load";
	}

	@Override
	public boolean isDefined () {
		return true;
	}

	@Override
	public void generateScript (ScriptWriter writer) {
		writer.appendLine("bota_is_enabled()");

		// get target weight and target cog vector from user interface

		writer.appendLine("bota_target_mass = get_target_payload()");
		writer.appendLine("bota_target_cog = get_target_payload_cog()");
		writer.appendLine(
				"bota_mass_col = [bota_target_mass, bota_target_mass*bota_target_cog[0], bota_target_mass*bota_target_cog[1], bota_target_mass*bota_target_cog[2]]");

		writer.appendLine("bota_estimation_thread_handle = 0");
		writer.appendLine("bota_estimation_thread_flag = 0");

		writer.appendLine("bota_dof_counter = 0");

		writer.appendLine("bota_lambda = 0.9995");
		writer.appendLine("bota_alpha = 0.0");
		// Parameter layout: index 0 is mass, 1–3 are mass times COG x/y/z, and 4–9 are the six
		// bias terms later passed to set_bias.
		writer.appendLine("bota_param_est = [1.0,0.01,0.01,0.2,0.0,0.0,0.0,0.0,0.0,0.0]");
		writer.appendLine("bota_update_gain = [0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0]");
		writer.appendLine(
				"bota_cov_mat = [[1.0,0,0,0,0,0,0,0,0,0],[0,0.1,0,0,0,0,0,0,0,0],[0,0,0.1,0,0,0,0,0,0,0],[0,0,0,0.1,0,0,0,0,0,0],[0,0,0,0,10.0,0,0,0,0,0],[0,0,0,0,0,10.0,0,0,0,0],[0,0,0,0,0,0,10.0,0,0,0],[0,0,0,0,0,0,0,1.0,0,0],[0,0,0,0,0,0,0,0,1.0,0],[0,0,0,0,0,0,0,0,0,1.0]]");
		writer.appendLine(
				"bota_obs_model = [[0,0,0,0,1,0,0,0,0,0],[0,0,0,0,0,1,0,0,0,0],[9.81,0,0,0,0,0,1,0,0,0],[0,0,9.81,0,0,0,0,1,0,0],[0,-9.81,0,0,0,0,0,0,1,0],[0,0,0,0,0,0,0,0,0,1]]");
		writer.appendLine("bota_obs_col = [0,0,0,0,0,0,0,0,0,0]");
		// The observation row is built as a 2×10 matrix with a zero second row, so that
		// multiplying by a 10-vector gives a 2-vector whose element [0] is the scalar product.
		writer.appendLine("bota_obs_row = [bota_obs_col,[0,0,0,0,0,0,0,0,0,0]]");

		// retrieve current tcp pose, populate pose transformation and inverse transformation

		writer.appendLine("bota_tcp_pose = get_actual_tool_flange_pose()");
		// The forward and inverse rotation-only poses map vectors between the base and flange
		// orientation, ignoring translation.
		writer.appendLine("bota_tcp_to_base_rpy = p[0,0,0,bota_tcp_pose[3],bota_tcp_pose[4],bota_tcp_pose[5]]");
		writer.appendLine("bota_tcp_rpy = pose_inv(p[0,0,0,bota_tcp_pose[3],bota_tcp_pose[4],bota_tcp_pose[5]])");

		// retrieve wrench measurement

		writer.appendLine("bota_wrench_base = get_tcp_force()");
		writer.appendLine(
				"bota_wrench_meas = wrench_trans(bota_tcp_rpy,[bota_wrench_base[0],bota_wrench_base[1],bota_wrench_base[2],bota_wrench_base[3],bota_wrench_base[4],bota_wrench_base[5]])");

		// retrieve acceleration measurement

		writer.appendLine("bota_tool_accelerometer = get_tool_accelerometer_reading()");
		writer.appendLine(
				"bota_tool_acc_pose = p[bota_tool_accelerometer[0],bota_tool_accelerometer[1],bota_tool_accelerometer[2],0,0,0]");
		writer.appendLine(
				"bota_base_accelerometer = pose_trans(bota_tcp_to_base_rpy,bota_tool_acc_pose)");

		// define gravity vector in base

		writer.appendLine("bota_gravity_pose_base = p[0,0,-9.81,0,0,0]");
		writer.ifCondition("bota_base_accelerometer[2] < -8.0");
		writer.appendLine("bota_gravity_pose_base = p[0,0,9.81,0,0,0]");
		writer.end();

		// transform gravity vector to tcp frame

		writer.appendLine("bota_gravity_pose_tcp = pose_trans(bota_tcp_rpy,bota_gravity_pose_base)");

		// start thread

		writer.defineThread("bota_estmation_thread");
		writer.appendLine("textmsg(\"Start estimation thread\")");
		writer.whileCondition("bota_estimation_thread_flag <= 0");

		// update tcp pose, base-tcp and tcp-base transformation

		writer.appendLine("bota_tcp_pose = get_actual_tool_flange_pose()");
		writer.appendLine("bota_tcp_rpy = pose_inv(p[0,0,0,bota_tcp_pose[3],bota_tcp_pose[4],bota_tcp_pose[5]])");

		// retrieve wrench measurement

		writer.appendLine("bota_wrench_base = get_tcp_force()");
		writer.appendLine(
				"bota_wrench_meas = wrench_trans(bota_tcp_rpy,[bota_wrench_base[0],bota_wrench_base[1],bota_wrench_base[2],bota_wrench_base[3],bota_wrench_base[4],bota_wrench_base[5]])");

		// update gravity vector transformation

		writer.appendLine("bota_gravity_pose_tcp = pose_trans(bota_tcp_rpy,bota_gravity_pose_base)");

		writer.appendLine(
				"bota_gravity_obs_model = [[bota_gravity_pose_tcp[0],0,0,0],[bota_gravity_pose_tcp[1],0,0,0],[bota_gravity_pose_tcp[2],0,0,0],[0,0,bota_gravity_pose_tcp[2],-bota_gravity_pose_tcp[1]],[0,-bota_gravity_pose_tcp[2],0,bota_gravity_pose_tcp[0]],[0,bota_gravity_pose_tcp[1],-bota_gravity_pose_tcp[0],0]]");
		// This is the wrench predicted from the start-up payload at the current orientation, which
		// is added back to the measurement on the next line.
		writer.appendLine("bota_gravity_load = bota_gravity_obs_model*bota_mass_col");

		// subtract gravity component from measurement

		writer.appendLine("bota_wrench_meas = bota_wrench_meas + bota_gravity_load");

		// update observational model with current position and new variable components

		writer.appendLine(
				"bota_obs_model = [[bota_gravity_pose_tcp[0],0,0,0,1,0,0,0,0,0],[bota_gravity_pose_tcp[1],0,0,0,0,1,0,0,0,0],[bota_gravity_pose_tcp[2],0,0,0,0,0,1,0,0,0],[0,0,bota_gravity_pose_tcp[2],-bota_gravity_pose_tcp[1],0,0,0,1,0,0],[0,-bota_gravity_pose_tcp[2],0,bota_gravity_pose_tcp[0],0,0,0,0,1,0],[0,bota_gravity_pose_tcp[1],-bota_gravity_pose_tcp[0],0,0,0,0,0,0,1]]");

		// iterate over the six force and torque measurements and update the parameter vector

		writer.appendLine("bota_dof_counter = 0");
		// This is one scalar recursive-least-squares update per force/torque axis, using lambda as
		// the forgetting factor.
		writer.whileCondition("bota_dof_counter < 6");

		// update the current observational row

		writer.appendLine(
				"bota_obs_col = [bota_obs_model[bota_dof_counter,0],bota_obs_model[bota_dof_counter,1],bota_obs_model[bota_dof_counter,2],bota_obs_model[bota_dof_counter,3],bota_obs_model[bota_dof_counter,4],bota_obs_model[bota_dof_counter,5],bota_obs_model[bota_dof_counter,6],bota_obs_model[bota_dof_counter,7],bota_obs_model[bota_dof_counter,8],bota_obs_model[bota_dof_counter,9]]");
		// The zero second row has the same role as at initialisation: it lets the 10-vector
		// products below come out as 2-vectors.
		writer.appendLine("bota_obs_row = [bota_obs_col,[0,0,0,0,0,0,0,0,0,0]]");

		// calculate alpha = wrench_meas[dof] - obs_row*param_est

		writer.appendLine("bota_temp1 = bota_obs_row * bota_param_est");
		writer.appendLine("bota_alpha = bota_wrench_meas[bota_dof_counter] - bota_temp1[0]");

		// update gain = covariance*obs_col

		writer.appendLine("bota_temp1 = bota_obs_row * bota_cov_mat * bota_obs_col");
		writer.appendLine(
				"bota_update_gain = bota_cov_mat * bota_obs_col/(bota_lambda + bota_temp1[0])");

		// update covariance matrix

		writer.appendLine(
				"bota_update_gain_ext = [[bota_update_gain[0],0],[bota_update_gain[1],0],[bota_update_gain[2],0],[bota_update_gain[3],0],[bota_update_gain[4],0],[bota_update_gain[5],0],[bota_update_gain[6],0],[bota_update_gain[7],0],[bota_update_gain[8],0],[bota_update_gain[9],0]]");
		writer.appendLine("bota_temp2 = bota_update_gain_ext * bota_obs_row");
		writer.appendLine(
				"bota_cov_mat = (bota_cov_mat - bota_temp2 * bota_cov_mat) / bota_lambda");

		// update parameter vector param_est

		writer.appendLine(
				"bota_param_est = bota_param_est + bota_alpha * bota_update_gain");

		writer.appendLine("bota_dof_counter = bota_dof_counter + 1");
		// Counter values 1, 3 and 5 call sync(), so each pass over the six axes yields to the
		// controller three times.
		writer.ifCondition("bota_dof_counter % 2 == 1");
		writer.appendLine("sync()");
		writer.end();

		// The three ends close the inner axis loop, the outer while loop and then the thread
		// definition, in that order.
		writer.end();

		// stop thread

		writer.end();
		writer.appendLine("textmsg(\"Stop estimation thread\")");
		writer.end();

		// instantiate xmlrpc interface to bota serial daemon
		writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:" + PORT + "/RPC2\")");

		// set zero bias
		writer.appendLine(XMLRPC_VARIABLE + ".set_bias(0.0,0.0,0.0,0.0,0.0,0.0)");

		//run thread
		writer.runThread("bota_estimation_thread_handle", "bota_estmation_thread()");
		// The locked move/waypoint/wait children run here, while the estimation thread updates in
		// the background.
		writer.writeChildren();

		// stop estimation thread

		writer.appendLine("bota_estimation_thread_flag = 1");
		// Joining makes sure the last parameter update has finished before bias and payload are
		// read from bota_param_est.
		writer.appendLine("join bota_estimation_thread_handle");

		// set new bias

		writer.appendLine(
				XMLRPC_VARIABLE + ".set_bias(bota_param_est[4],bota_param_est[5],bota_param_est[6],bota_param_est[7],bota_param_est[8],bota_param_est[9])");

		// update weight and cog

		writer.appendLine("bota_tcp_offset = p[0,0,0,0,0,0]");

		// The mass is clamped to at least 0.01 so that the COG divisions below never divide by
		// zero or by a negative mass.
		writer.ifCondition("bota_param_est[0] <= 0.01");
		writer.appendLine("bota_param_est[0] = 0.01");
		writer.end();

		// An estimate above 12.5 only shows a blocking popup; the payload and COG are left
		// unchanged.
		writer.ifCondition("bota_param_est[0] > 12.5");
		writer.appendLine(
				"popup(\"Estimated mass is too high!\", \"Bota F/T Compensate Tool Load\", True, False, blocking=True)");

		writer.elseCondition();

		// COG is the first moment divided by mass. For example, param_est[0]=2.0 and
		// param_est[1]=0.1 give cog x = 0.05, since the offset is zero.
		writer.appendLine("bota_target_cog[0] = bota_tcp_offset[0] + bota_param_est[1]/bota_param_est[0]");
		writer.appendLine("bota_target_cog[1] = bota_tcp_offset[1] + bota_param_est[2]/bota_param_est[0]");
		writer.appendLine("bota_target_cog[2] = bota_tcp_offset[2] + bota_param_est[3]/bota_param_est[0]");


		// The script command is chosen when the script is generated: set_target_payload on
		// controller major version 5 and above, set_payload below that.
		if(systemAPI.getSoftwareVersion().getMajorVersion() >= 5) {
			writer.appendLine("set_target_payload(bota_param_est[0], bota_target_cog)");
		}else {
			writer.appendLine("set_payload(bota_param_est[0], bota_target_cog)");
		}


		// display target weight and target cog

		writer.appendLine("bota_target_mass = get_target_payload()");
		writer.appendLine("bota_target_cog = get_target_payload_cog()");
		writer.appendLine("textmsg(\"Target mass = \", bota_target_mass)");
		writer.appendLine("textmsg(\"Target cog = \", bota_target_cog)");
		writer.appendLine("textmsg(\"Param est = \", bota_param_est)");

		writer.sleep(0.5);

		writer.end();
	}

	/**
	 * Makes a MoveL node with tool speed 50 mm/s and acceleration 50 mm/s². AUTO_CORRECT adjusts
	 * values that are outside the allowed range instead of failing.
	 */
	private MoveNode createMoveNode() {
		MoveNode moveNode = programNodeFactory.createMoveNodeNoTemplate();
		MoveNodeConfigBuilders builders = moveNode.getConfigBuilders();
		MoveLConfigBuilder builder = builders.createMoveLConfigBuilder();

		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();

		Acceleration acceleration = simpleValueFactory.createAcceleration(50, Acceleration.Unit.MM_S2);

		Speed toolSpeed = simpleValueFactory.createSpeed(50, Speed.Unit.MM_S);

		builder.setToolAcceleration(acceleration, ErrorHandler.AUTO_CORRECT);
		builder.setToolSpeed(toolSpeed, ErrorHandler.AUTO_CORRECT);

		MoveLMoveNodeConfig moveLMoveNodeConfig = builder.build();

		moveNode.setConfig(moveLMoveNodeConfig);

		return moveNode;
	}

	private WaypointNode createWaypointNode() {
		WaypointNode waypointNode = programNodeFactory.createWaypointNode();

		return waypointNode;
	}

	/**
	 * New wait nodes take the timeout that is current when the node is created, in seconds.
	 */
	private WaitNode createWaitNode() {
		WaitNode waitNode = programNodeFactory.createWaitNode();
		WaitNodeConfigFactory waitNodeConfigFactory = waitNode.getConfigFactory();

		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		Time time = simpleValueFactory.createTime(getTimeout(), Time.Unit.S);
		WaitNodeConfig waitNodeConfig = waitNodeConfigFactory.createTimeConfig(time, ErrorHandler.AUTO_CORRECT);
		waitNode.setConfig(waitNodeConfig);

		return waitNode;
	}

	private void configureWaitNode(WaitNode waitNode){
		WaitNodeConfigFactory configFactory = waitNode.getConfigFactory();
		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		Time time = simpleValueFactory.createTime(getTimeout(), Time.Unit.S);
		WaitNodeConfig waitNodeConfig = configFactory.createTimeConfig(time, ErrorHandler.AUTO_CORRECT);
		waitNode.setConfig(waitNodeConfig);
	}

	/**
	 * Matches wait nodes with index ≤ 1 within depth 2, which is the wait at child index 1. Later
	 * matches overwrite earlier ones, so the last visited node wins.
	 */
	private WaitNode findFirstWaitNode(){
		TreeNode rootTreeNode = programModel.getRootTreeNode(this);


		final WaitNode[] result = {null};
		rootTreeNode.traverse(new ProgramNodeVisitor() {
			@Override
			public void visit(WaitNode visitedNode, int index, int onDepth) {
				if (visitedNode.getConfig() instanceof WaitNodeConfig){
					if(onDepth <= 2 && index <= 1){
						result[0] = visitedNode;
					}
				}
			}
		});

		return result[0];
	}

	/**
	 * Same traversal as findFirstWaitNode, but matching index ≥ 3, which is the wait at child
	 * index 3.
	 */
	private WaitNode findSecondWaitNode(){
		TreeNode rootTreeNode = programModel.getRootTreeNode(this);

		final WaitNode[] result = {null};
		rootTreeNode.traverse(new ProgramNodeVisitor() {
			@Override
			public void visit(WaitNode visitedNode, int index, int onDepth) {
				if (visitedNode.getConfig() instanceof WaitNodeConfig){
					if(onDepth <= 2 && index >= 3){
						result[0] = visitedNode;
					}
				}
			}
		});

		return result[0];
	}

	/**
	 * Recursively sets the child-sequence lock on root and on every descendant, so that no level
	 * of the generated tree can be rearranged.
	 */
	private void toggleTreeLock(TreeNode root, boolean lock) {
		root.setChildSequenceLocked(lock);
		for(TreeNode child: root.getChildren()) {
			child.setChildSequenceLocked(lock);
			toggleTreeLock(child, lock);
		}
	}


	/**
	 * The model write and both wait reconfigurations are recorded as one undoable change, so a
	 * single undo brings them back together.
	 */
	public void setTimeout(final double timeout){
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(
				new UndoableChanges() {
					@Override
					public void executeChanges() {
						model.set(CONST_TIMEOUT, timeout);
						configureWaitNode(findFirstWaitNode());
						configureWaitNode(findSecondWaitNode());
					}
				});
	}

	public double getTimeout(){
		// Returns 0.5 s if no timeout has been stored yet.
		return model.get(CONST_TIMEOUT, 0.5);
	}
}
