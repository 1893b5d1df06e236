/*
 * Keeps the search distance, retract distance, force threshold, direction and frame of a
 * move-until-contact node in the data model, and turns them into URScript. Each setter writes one
 * key inside an undo-redo recording. Each getter reads its key back with a default, and openView
 * pushes all five values into the view. generateScript checks the interface, moves the TCP with
 * speedl along one axis until force() passes the threshold or the maximum distance is covered, and
 * stops. It then either retracts against the search direction or shows a blocking popup.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.directionnode.DirectionAxis;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

import java.util.Locale;

/**
 * Program node that moves the TCP along one axis of the Base frame, or of the tool frame as it
 * stands when the node starts, until the force exceeds the threshold, and then retracts. The key
 * strings below are what the data model saves under.
 */
public class MoveUntilDetectionProgramNodeContribution implements ProgramNodeContribution {

	/**
	 * Renaming any of these keys makes programs saved under the old key read the getter defaults
	 * instead.
	 */
	private static final String CONST_DISTANCE = "distance";
	private static final String CONST_RETRACT = "retract-distance";
	private static final String CONST_FORCE = "force-threshold";
	private static final String CONST_DIRECTION = "motion-direction";
	private static final String CONST_FRAME = "frame";

	// Tool speed of the search motion in m/s, and acceleration in m/s^2.
	private static final double SPEED = 0.01;
	private static final double ACCELERATION = 0.5;

	/**
	 * openView refreshes the view from this node's model each time, so the view holds no node
	 * state of its own.
	 */
	private final MoveUntilDetectionProgramNodeView view;
	private final ProgramAPI programAPI;
	private final DataModel model;
	private final ValueFactoryProvider valueFactoryProvider;

	/**
	 * The creation context is not kept, so a new node reads defaults until a setter writes a
	 * value.
	 */
	public MoveUntilDetectionProgramNodeContribution(ProgramAPIProvider apiProvider,
			MoveUntilDetectionProgramNodeView view, DataModel model, CreationContext context) {
		this.view = view;
		programAPI = apiProvider.getProgramAPI();
		this.model = model;
		valueFactoryProvider = programAPI.getValueFactoryProvider();
	}

	@Override
	public void openView() {
		// The view is filled from the model on every open, so values set through the setters or
		// restored by undo appear the next time the node is shown.
		view.updateView(getDistanceInMM(), getRetractDistanceInMM(), getForceInN(), getDirection(), getFrame());
	}

	@Override
	public void closeView() {
		// Nothing to do
	}

	@Override
	public String getTitle() {
		return "FTS: Move Until Detection";
	}

	@Override
	public boolean isDefined() {
		// Always true, because every getter falls back to a default.
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// The installation script defines bota_is_enabled, and while the interface is disabled it
		// pops up a message, as InstallationNodeTest checks.
		writer.appendLine("bota_is_enabled()");
		// The axis of the chosen direction as a unit vector, e.g. Z_MINUS gives [0,0,-1]. The enum
		// lists each axis as MINUS then PLUS.
		int axis = DirectionAxis.Axis.valueOf(getDirection()).ordinal();
		double[] unit = new double[3];
		// Z_MINUS has ordinal 4: 4/2 = 2 selects unit[2], and 4%2 = 0 makes it -1. valueOf throws
		// IllegalArgumentException for a saved name that is no Axis constant.
		unit[axis / 2] = (axis % 2 == 0) ? -1.0 : 1.0;
		// Locale.US keeps the decimal point a dot. A comma locale would break the URScript list
		// apart. The rotation part is zero, so the pose carries only the direction.
		String direction = String.format(Locale.US, "p[%f,%f,%f,0,0,0]", unit[0], unit[1], unit[2]);

		// The start pose is captured once, so the distance limit and the Tool-frame rotation both
		// refer to where the node began.
		writer.assign("bota_mud_start", "get_actual_tcp_pose()");
		if ("Tool".equals(getFrame())) {
			// The tool axis as it stands at the start, rotated into the Base frame.
			writer.assign("bota_mud_dir", "pose_trans(p[0,0,0,bota_mud_start[3],bota_mud_start[4],bota_mud_start[5]], " + direction + ")");
		} else {
			writer.assign("bota_mud_dir", direction);
		}
		// Reset before the loop, so that the branch after it retracts only when the loop ended
		// through the force check.
		writer.assign("bota_mud_contact", "False");
		// The limit is the straight-line distance from the start, in metres: the default 200 mm
		// gives point_dist(...) < 0.200000.
		writer.whileCondition(String.format(Locale.US, "point_dist(bota_mud_start, get_actual_tcp_pose()) < %f", getDistanceInMM() / 1000.0));
		// force() is compared with the threshold in N, so the default gives force() > 5.000000.
		writer.ifCondition(String.format(Locale.US, "force() > %f", getForceInN()));
		writer.assign("bota_mud_contact", "True");
		writer.appendLine("break");
		writer.end();
		// Each speedl call lasts one control step, so the loop re-checks distance and force every
		// cycle while moving at 0.01 m/s along bota_mud_dir.
		writer.appendLine(String.format(Locale.US, "speedl([%f*bota_mud_dir[0],%f*bota_mud_dir[1],%f*bota_mud_dir[2],0,0,0], %f, get_steptime())",
				SPEED, SPEED, SPEED, ACCELERATION));
		writer.end();
		// Reached after both loop exits, the break on contact and the distance limit, so the robot
		// always decelerates before the branch.
		writer.appendLine(String.format(Locale.US, "stopl(%f)", ACCELERATION));

		writer.ifCondition("bota_mud_contact");
		// Millimetres to metres: the default 10 mm moves 0.010 m back along -bota_mud_dir, that
		// is, opposite to the search.
		double retract = getRetractDistanceInMM() / 1000.0;
		writer.appendLine(String.format(Locale.US, "movel(pose_add(get_actual_tcp_pose(), p[-%f*bota_mud_dir[0],-%f*bota_mud_dir[1],-%f*bota_mud_dir[2],0,0,0]), a=%f, v=%f)",
				retract, retract, retract, ACCELERATION, SPEED));
		// No contact within the distance: the blocking popup halts the program for the operator
		// instead of retracting.
		writer.elseCondition();
		writer.appendLine("popup(\"No object detected within the maximum distance!\", \"BOTA F/T Move Until Detection\", False, True, blocking=True)");
		writer.end();
	}

	/**
	 * Each setter stores its value as given, with no range check, inside recordChanges, so each
	 * change is one undo step.
	 */
	public void setDistance(final double mm) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
				model.set(CONST_DISTANCE, simpleValueFactory.createLength(mm, Length.Unit.MM));
			}
		});
	}

	public void setRetract(final double mm) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
				model.set(CONST_RETRACT, simpleValueFactory.createLength(mm, Length.Unit.MM));
			}
		});
	}

	public void setForceThreshold(final double fNorm) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
				model.set(CONST_FORCE, simpleValueFactory.createForce(fNorm, Force.Unit.N));
			}
		});
	}

	/**
	 * The string must name a DirectionAxis.Axis constant, or generateScript fails in valueOf.
	 */
	public void setDirection(final String direction) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(CONST_DIRECTION, direction);
			}
		});
	}

	/**
	 * Only the exact string "Tool" selects the tool frame. Any other value, including "Base", uses
	 * Base-frame directions.
	 */
	public void setFrame(final String frame) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(CONST_FRAME, frame);
			}
		});
	}

	/**
	 * Lengths and forces are stored as typed values and read back in mm and N, so generateScript
	 * divides by 1000 to get metres.
	 */
	public double getDistanceInMM() {
		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		// The defaults sit inside the view's ranges: 0 to 400 mm and 1 to 50 N.
		return model.get(CONST_DISTANCE, simpleValueFactory.createLength(200, Length.Unit.MM)).getAs(Length.Unit.MM);
	}

	public double getRetractDistanceInMM() {
		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		return model.get(CONST_RETRACT, simpleValueFactory.createLength(10, Length.Unit.MM)).getAs(Length.Unit.MM);
	}

	public double getForceInN() {
		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		return model.get(CONST_FORCE, simpleValueFactory.createForce(5, Force.Unit.N)).getAs(Force.Unit.N);
	}

	private String getDirection() {
		return model.get(CONST_DIRECTION, "Z_MINUS");
	}

	private String getFrame() {
		return model.get(CONST_FRAME, "Base");
	}
}
