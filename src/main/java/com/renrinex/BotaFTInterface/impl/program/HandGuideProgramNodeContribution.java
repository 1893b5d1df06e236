/*
 * Backs a hand-guiding program node by storing its settings in the URCap data model, copying them
 * into the view when it opens, and turning them into robot script lines when the program is
 * generated. Every setter wraps its model write in the undo/redo manager, so each edit becomes one
 * undoable step. Every getter reads the same key with a fixed default, so a freshly inserted node
 * already produces a complete force-mode call. Script generation reads the getters directly at
 * generation time.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

import java.util.Locale;

public class HandGuideProgramNodeContribution implements ProgramNodeContribution{
    /**
     * These are keys into the per-node DataModel, and a saved value is only found again under the
     * identical key string.
     */
    private static final String DURATION_KEY = "duration";
    private static final String FORCE_MODE_DAMPING_KEY = "force-mode-damping";
    private static final String FORCE_MODE_SCALING_KEY = "force-mode-scaling";
    private static final String CONST_FRAME = "motion-frame";

    private final static String TX_ENABLED_KEY = "Tx";
    private final static String TY_ENABLED_KEY = "Ty";
    private final static String TZ_ENABLED_KEY = "Tz";
    private final static String RX_ENABLED_KEY = "Rx";
    private final static String RY_ENABLED_KEY = "Ry";
    private final static String RZ_ENABLED_KEY = "Rz";
    private final ProgramAPIProvider apiProvider;

    private final HandGuideProgramNodeView view;
    private final DataModel model;
    private final UndoRedoManager undoRedoManager;

    public HandGuideProgramNodeContribution(ProgramAPIProvider apiProvider, HandGuideProgramNodeView view,
                                            DataModel model) {
        this.apiProvider = apiProvider;
        this.view = view;
        this.model = model;
        // The undo/redo manager is fetched once here and shared by every setter below.
        this.undoRedoManager = this.apiProvider.getProgramAPI().getUndoRedoManager();
    }

    @Override
    public void openView() {
        // Pushes the stored values, or their defaults when nothing was saved, into the view each
        // time the node opens. closeView does nothing, so the model changes only through the
        // setters.
        this.view.setDurationDouble(getDuration());
        this.view.setForceModeDampingDouble(getForceModeDamping());
        this.view.setForceModeScalingDouble(getForceModeScaling());
        this.view.setCheckBoxes(isTxEnabled(),isTyEnabled(),isTzEnabled(),isRxEnabled(),isRyEnabled(),isRzEnabled());
        this.view.setFrame(getFrame());
    }

    @Override
    public void closeView() {}

    @Override
    public String getTitle() {
        return "FTS: Enable Hand-Guiding";
    }

    @Override
    public boolean isDefined() {
        // Returning true accepts any stored settings, including an unknown frame string; that case
        // is handled at script time by the popup branch.
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        // This line is written before either force-mode call, and also before the popup when the
        // frame is unknown.
        writer.appendLine("bota_is_enabled()");

        // The frame string selects the force frame: "Base" uses the zero pose p[0,0,0,0,0,0],
        // "Tool" uses the current TCP pose, and any other value falls to the popup branch.
        if ("Base".equals(getFrame())) {
            String force_mode;
            // Locale.US keeps a dot as decimal separator so the script arguments stay
            // comma-separated; %f prints six decimals, so the defaults give [1,1,1,0,0,0],
            // 30.000000, 0.005000, 2.000000.
            force_mode = String.format(Locale.US, "bota_enable_force_mode(p[0,0,0,0,0,0], [%d,%d,%d,%d,%d,%d], %f, %f, %f)",
                    boolToInt(isTxEnabled()),
                    boolToInt(isTyEnabled()),
                    boolToInt(isTzEnabled()),
                    boolToInt(isRxEnabled()),
                    boolToInt(isRyEnabled()),
                    boolToInt(isRzEnabled()),
                    getDuration(),
                    getForceModeDamping(),
                    getForceModeScaling());
            writer.appendLine(force_mode);
        } else if ("Tool".equals(getFrame())) {
            // With frame 'Tool', the TCP pose at the start of the node execution is used as the force frame.
            String force_mode_tool;
            // For example, frame "Tool" with only Tx enabled and the other values at their
            // defaults gives bota_enable_force_mode(get_actual_tcp_pose(), [1,0,0,0,0,0],
            // 30.000000, 0.005000, 2.000000).
            force_mode_tool = String.format(Locale.US, "bota_enable_force_mode(get_actual_tcp_pose(), [%d,%d,%d,%d,%d,%d], %f, %f, %f)",
                    boolToInt(isTxEnabled()),
                    boolToInt(isTyEnabled()),
                    boolToInt(isTzEnabled()),
                    boolToInt(isRxEnabled()),
                    boolToInt(isRyEnabled()),
                    boolToInt(isRzEnabled()),
                    getDuration(),
                    getForceModeDamping(),
                    getForceModeScaling());
            writer.appendLine(force_mode_tool);
        } else {
            // This branch is reached only for a frame other than "Base" or "Tool". No force-mode
            // call is written; a blocking popup is emitted instead.
            writer.appendLine("popup(\"Frame not known! Hand guidance not enabled\", \"BOTA F/T Hand-Guiding\", False, True, blocking=True)");
        }
    }

    // SET --------------------------------------------

    public void setDuration(final Double value) {
        // recordChanges runs executeChanges and records the write as one undoable step. The value
        // is unboxed inside that call, so a null value throws a NullPointerException there.
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(DURATION_KEY, value.doubleValue());
            }
        });
    }

    public void setForceModeDamping(final Double value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(FORCE_MODE_DAMPING_KEY, value.doubleValue());
            }
        });
    }

    public void setForceModeScaling(final Double value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(FORCE_MODE_SCALING_KEY, value.doubleValue());
            }
        });
    }

    /**
     * Each enable method stores a plain boolean under its axis key. The getters below default Tx,
     * Ty and Tz to true and Rx, Ry and Rz to false.
     */
    public void enableTx(final boolean value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(TX_ENABLED_KEY, value);
            }
        });
    }

    /**
     * Any string is accepted and stored as given, but only "Base" and "Tool" produce a force-mode
     * call in generateScript.
     */
    public void setFrame(final String frame) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(CONST_FRAME, frame);
            }
        });
    }

    public void enableTy(final boolean value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(TY_ENABLED_KEY, value);
            }
        });
    }

    public void enableTz(final boolean value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(TZ_ENABLED_KEY, value);
            }
        });
    }

    public void enableRx(final boolean value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(RX_ENABLED_KEY, value);
            }
        });
    }

    public void enableRy(final boolean value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(RY_ENABLED_KEY, value);
            }
        });
    }

    public void enableRz(final boolean value) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(RZ_ENABLED_KEY, value);
            }
        });
    }

    // GET --------------------------------------------

    public double getDuration() {
        // These defaults apply whenever a key was never set: a duration of 30.0, damping of 0.005
        // and scaling of 2.0, which the format comment above shows as 30.000000, 0.005000 and
        // 2.000000.
        return model.get(DURATION_KEY, 30.0);
    }

    public double getForceModeDamping() {
        return model.get(FORCE_MODE_DAMPING_KEY, 0.005);
    }

    public double getForceModeScaling() {
        return model.get(FORCE_MODE_SCALING_KEY, 2.0);
    }

    public String getFrame() {
        // The default is "Base", so a new node writes the zero-pose variant of the force-mode
        // call.
        return model.get(CONST_FRAME,"Base");
    }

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

    private int boolToInt(boolean in) {
        // Maps the axis flags to the 1 or 0 integers that the %d placeholders in the script
        // templates expect.
        return (in ? 1 : 0);
    }
}
