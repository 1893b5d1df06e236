/*
 * Stores the settings of a force-torque insertion program node in the node's DataModel and turns
 * them into script lines when the program is generated. Each setter wraps its model write in an
 * undo-recorded change, and each getter reads the same key back with a fixed default when nothing
 * is stored yet. The view is kept in step by openView and setDirection, which push direction,
 * frame and axis flags to it. generateScript reads every getter at that moment, so the script
 * always reflects the latest stored values.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;

import java.util.Locale;

public class InsertionProgramNodeContribution implements ProgramNodeContribution {

	
	/**
	 * Public range limits for callers such as the view; the setters in this class store whatever
	 * value they receive without clamping.
	 */
	public static final double MIN_DISTANCE = 0.0;
	public static final double MAX_DISTANCE = 400.0;

	public static final double MIN_FORCE = 1.0;
	public static final double MAX_FORCE = 50.0;

	/**
	 * Keys under which the node's values live in the DataModel; changing a string means values
	 * stored under the old key are no longer read and fall back to the getter defaults.
	 */
	private static final String CONST_DISTANCE = "distance";
	private static final String CONST_FRAME = "frame";
	private static final String CONST_SPEED = "speed";
	private static final String CONST_FORCE = "force-threshold";
	private static final String CONST_DIRECTION = "motion-direction";
	private static final String CONST_MOTION_TIMEOUT = "motion-timeout";

	private static final String MOVE_CONTACT_ENABLED_KEY = "bota-move-contact";
	private static final String TX_ENABLED_KEY="Tx";	
	private static final String TY_ENABLED_KEY="Ty";
	private static final String TZ_ENABLED_KEY="Tz";
	private static final String RX_ENABLED_KEY="Rx";
	private static final String RY_ENABLED_KEY="Ry";
	private static final String RZ_ENABLED_KEY="Rz";
	private static final String BOTA_GAIN="kp-t";
	private static final String BOTA_T_HORIZON="t-horizon";
	private static final String BOTA_LOOKAHEAD_TIME="bota-lookahead-time";
	

	/**
	 * The view is held so that openView and setDirection can refresh its widgets after the model
	 * changes.
	 */
	private final InsertionProgramNodeView view;
	private final ProgramAPI programAPI;
	private final DataModel model;
	private final ValueFactoryProvider valueFactoryProvider;
	
	
	public InsertionProgramNodeContribution(ProgramAPIProvider apiProvider,
			InsertionProgramNodeView view, DataModel model, CreationContext context) {

		this.view = view;

		programAPI = apiProvider.getProgramAPI();
		this.model = model;
		valueFactoryProvider = programAPI.getValueFactoryProvider();
	}

	@Override
	public void openView() {
		// Direction and frame are pushed first, then the check boxes, so the view shows stored
		// values or their defaults when the node is opened.
		view.updateView(getDirection(), getFrame());
		view.setCheckBoxes();
	}

	@Override
	public void closeView() {
		// Nothing to do
	}

	@Override
	public String getTitle() {
		return "FTS: Insertion";
	}

	@Override
	public boolean isDefined() {
		return true;
	}

	@Override
	public void generateScript(ScriptWriter writer) {
		// Emits bota_is_enabled() before the insertion call, giving two script lines per node.
		writer.appendLine("bota_is_enabled()");
		// Locale.US keeps a dot as the decimal separator whatever the UI locale is, and %f prints
		// six decimals. With all defaults this yields
		// bota_insertion(False,2.000000,"Z_MINUS",p[1,1,1,0,0,0],200.000000,1.000000,0.005000,0.008000,0.030000,1000.000000).
		// Speed goes out in m/s (5 mm/s becomes 0.005), distance in mm and force in N, and only
		// the Tx/Ty/Tz flags enter the pose as 1 or 0.
		String cmd = String.format(Locale.US, "bota_insertion(%s,%f,\"%s\",p[%d,%d,%d,0,0,0],%f,%f,%f,%f,%f,%f)",
			boolToString(isMoveContactEnabled()), getMotionTimeout(), getDirection(), boolToInt(isTxEnabled()), boolToInt(isTyEnabled()), boolToInt(isTzEnabled()), getDistanceInMM(), getForceInN(), getSpeedInMS(), getTHorizon(), getLookaheadTime(), getGain());

		writer.appendLine(cmd);
	}
	

	public void setDistance(final double mm) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		// The model write happens inside recordChanges so the undo/redo manager can group it. The
		// value is wrapped as a Length in millimetres, so getDistanceInMM reads it back in the
		// same unit.
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {				
				SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
				Length distance = simpleValueFactory.createLength(mm, Length.Unit.MM);
				model.set(CONST_DISTANCE, distance);
			}
		});
	}
	
	public void setMotionTimeout(final double timeout) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {		
			       model.set(CONST_MOTION_TIMEOUT, timeout);
			}
		});
	}

	/**
	 * The argument is taken in mm/s and stored as a Speed, which lets the getters convert it to
	 * either mm/s or m/s.
	 */
	public void setSpeed(final double mm_s) { 
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
				Speed speed = simpleValueFactory.createSpeed(mm_s, Speed.Unit.MM_S);
				model.set(CONST_SPEED, speed);
			}
		});
	}

	public void setForceThreshold(final double fNorm) { 
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
				Force force = simpleValueFactory.createForce(fNorm, Force.Unit.N);
				model.set(CONST_FORCE, force);
			}
		});
	}

	/**
	 * Stores the direction, then enables the translation axis that matches it: X_PLUS or X_MINUS
	 * turns on Tx, Y_* turns on Ty, and Z_* turns on Tz. Any other string changes no axis flag.
	 * The other axes are left as they were, so an axis is only ever switched on here, never off.
	 */
	public void setDirection(final String direction) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(CONST_DIRECTION, direction);
			}
		});
		// getDirection runs after the recorded change, so it reads the value just stored and not
		// the previous one.
		if("X_MINUS".equals(getDirection()) || "X_PLUS".equals(getDirection())){
			// enableTx makes its own recordChanges call, separate from the direction write above.
			enableTx(true);
		}
		else if("Y_MINUS".equals(getDirection()) || "Y_PLUS".equals(getDirection())){
			enableTy(true);
		}
		else if("Z_MINUS".equals(getDirection()) || "Z_PLUS".equals(getDirection())){
			enableTz(true);
		}
		// The check boxes are refreshed last, after the axis flag is stored, so the view shows the
		// flag that was just enabled.
		view.setCheckBoxes();

	}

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
	 * Gain, look-ahead time and time horizon are stored as plain doubles with no unit wrapper and
	 * are passed to the script unchanged.
	 */
	public void setGain(final double gain) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(BOTA_GAIN, gain);
			}
		});
	}

	
	public void setLookaheadTime(final double bota_lookahead_time) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(BOTA_LOOKAHEAD_TIME, bota_lookahead_time);
			}
		});
	}

	public void setTHorizon(final double bota_t_horizon) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(BOTA_T_HORIZON, bota_t_horizon);
			}
		});
	}

	/**
	 * The flag is written to the script as True or False through boolToString.
	 */
	public void enableMoveToContact(final boolean enable) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(MOVE_CONTACT_ENABLED_KEY, enable);
			}
		});
	}
	
	public void enableTx(final boolean enable) {
			UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
			undoRedoManager.recordChanges(new UndoableChanges() {
				@Override
				public void executeChanges() {
					model.set(TX_ENABLED_KEY, enable);
				}
			});
	}	
	
	public void enableTy(final boolean enable) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(TY_ENABLED_KEY, enable);
			}
		});
	}	
	
	public void enableTz(final boolean enable) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(TZ_ENABLED_KEY, enable);
			}
		});
	}	
	
	/**
	 * Rx, Ry and Rz flags are stored and read here, but generateScript passes only Tx, Ty and Tz.
	 */
	public void enableRx(final boolean enable) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(RX_ENABLED_KEY, enable);
			}
		});
	}	
	
	public void enableRy(final boolean enable) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(RY_ENABLED_KEY, enable);
			}
		});
	}	
	
	public void enableRz(final boolean enable) {
		UndoRedoManager undoRedoManager = programAPI.getUndoRedoManager();
		undoRedoManager.recordChanges(new UndoableChanges() {
			@Override
			public void executeChanges() {
				model.set(RZ_ENABLED_KEY, enable);
			}
		});
	}	

	/**
	 * A stored value always wins; otherwise the default of 2.0 is returned, and it goes into the
	 * script as 2.000000.
	 */
	public double getMotionTimeout() {
		return model.get(CONST_MOTION_TIMEOUT, 2.0);

	}
	public double getGain() {
		return model.get(BOTA_GAIN, 1000.0);

	}

	public double getLookaheadTime() {
		return model.get(BOTA_LOOKAHEAD_TIME, 0.03);

	}
	
	public double getTHorizon() {
		return model.get(BOTA_T_HORIZON, 0.008);

	}
	/**
	 * When no distance is stored, the default Length of 200 mm from getDistanceLength is returned
	 * as 200.0.
	 */
	public double getDistanceInMM() {
		return getDistanceLength().getAs(Length.Unit.MM);
	}

	private Length getDistanceLength() {
		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		// A fresh default Length is built on every call; it is used only when the key is absent.
		Length defaultValue = simpleValueFactory.createLength(200, Length.Unit.MM);
		return model.get(CONST_DISTANCE, defaultValue);
	}

	public double getSpeedInMmS() {
		return getSpeed().getAs(Speed.Unit.MM_S);
	}

	/**
	 * Same stored Speed as getSpeedInMmS, converted to m/s; for example, the 5 mm/s default
	 * returns 0.005.
	 */
	public double getSpeedInMS() {
		return getSpeed().getAs(Speed.Unit.M_S);
	}

	private Speed getSpeed() {
		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		Speed defaultValue = simpleValueFactory.createSpeed(5, Speed.Unit.MM_S);	
		return model.get(CONST_SPEED, defaultValue);
	}

	
	public double getForceInN() {
		return getForce().getAs(Force.Unit.N);
	}

	private Force getForce() {
		SimpleValueFactory simpleValueFactory = valueFactoryProvider.getSimpleValueFactory();
		// The default force of 1 N matches MIN_FORCE.
		Force defaultValue = simpleValueFactory.createForce(1, Force.Unit.N);
		return model.get(CONST_FORCE, defaultValue);
	}

	private String getDirection() {
		// Z_MINUS is the default direction, and openView shows it in the view before any direction
		// is chosen.
		return model.get(CONST_DIRECTION,"Z_MINUS");
	}

	private String getFrame() {
		return model.get(CONST_FRAME, "Base");
	}

	public boolean isMoveContactEnabled() {
		return model.get(MOVE_CONTACT_ENABLED_KEY, false);
	}

	/**
	 * Translation axes default to enabled, and the rotation axes below default to disabled, so an
	 * untouched node emits p[1,1,1,0,0,0].
	 */
	public boolean isTxEnabled() {
		return model.get(TX_ENABLED_KEY, true);
	}
	
	public boolean isTyEnabled() {
		return model.get(TY_ENABLED_KEY, true);
	}

	public boolean isTzEnabled() {
		return model.get(TZ_ENABLED_KEY, true);
	}

	public boolean isRxEnabled() {
		return model.get(RX_ENABLED_KEY, false);
	}

	public boolean isRyEnabled() {
		return model.get(RY_ENABLED_KEY, false);
	}

	public boolean isRzEnabled() {
		return model.get(RZ_ENABLED_KEY, false);
	}

	/**
	 * Maps a flag to 1 or 0 for the pose components in generateScript.
	 */
	private int boolToInt(boolean condition){
		return (condition) ? 1 : 0;
	}

	/**
	 * Produces True or False, the boolean literals URScript uses, for the move-to-contact
	 * argument.
	 */
	private String boolToString(boolean condition){
		return (condition) ? "True" : "False";
	}
}
