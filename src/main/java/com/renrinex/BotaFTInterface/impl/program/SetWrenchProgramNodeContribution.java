/*
 * Stores a six-component wrench (three forces, three moments) for a program node in its DataModel
 * and turns it into URScript. Setters record each change through the undo/redo manager, and
 * getters read back the stored value or 0.0. openView and onSetZeroClick push the stored values
 * into the view. generateScript emits a check call followed by a set call with the six values in
 * the order Fx, Fy, Fz, Mx, My, Mz.
 */
package com.renrinex.BotaFTInterface.impl.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

public class SetWrenchProgramNodeContribution implements ProgramNodeContribution {

    private final ProgramAPIProvider apiProvider;		// Provides access to APIs
    private final SetWrenchProgramNodeView view; 		// The view of the structure of the program node
    private final DataModel model;						// Handler to the data model associated with the contribution

    /**
     * Every model write is wrapped in recordChanges so the program editor can undo it.
     */
    private final UndoRedoManager undoRedoManager;		// Allows for undo/redo functionality

    // Keys with which the content of the treeNode is saved in the DataModel
    private static final String FX_DES_KEY = "fx_des";
    /**
     * Changing any of these key strings makes programs saved earlier read 0.0 for that component.
     */
    private static final String FY_DES_KEY = "fy_des";
    private static final String FZ_DES_KEY = "fz_des";
    private static final String MX_DES_KEY = "mx_des";
    private static final String MY_DES_KEY = "mz_des";
    private static final String MZ_DES_KEY = "my_des";

    /**
     * A boxed Double so it matches model.get(String, Double); it is also the value onSetZeroClick
     * writes.
     */
    private static final Double DEFAULT_WRENCH = 0.0;

    public SetWrenchProgramNodeContribution(ProgramAPIProvider apiProvider, SetWrenchProgramNodeView view, DataModel model) {
        this.apiProvider = apiProvider;
        this.view = view;
        this.model = model;

        // Fetched once and reused by every setter.
        this.undoRedoManager = this.apiProvider.getProgramAPI().getUndoRedoManager();
    }

    // Called when the node is selected in the tree
    @Override
    public void openView() {
        // Refreshes all six view fields from the model, so values changed by undo/redo or loaded
        // with a program show when the node is opened.
        view.setFxDouble(getOffsetFx());
        view.setFyDouble(getOffsetFy());
        view.setFzDouble(getOffsetFz());
        view.setMxDouble(getOffsetMx());
        view.setMyDouble(getOffsetMy());
        view.setMzDouble(getOffsetMz());
    }

    // Called when the selection changes away from this node
    @Override
    public void closeView() {
    }

    // The title of the program node being inserted
    @Override
    public String getTitle() {
        return "FTS: Set TCP Wrench";
    }

	/* Returns: 	True if the node always is defined, and hence does not
	 * 				show the error box
	 */
    @Override
    public boolean isDefined() {
        return true;
    }

	/* Code generation for URScript
	 * Parameters in	Writer object writer, used to write script code to based on user inputs
	 */
    @Override
    public void generateScript(ScriptWriter writer) {
        // Two lines are written: bota_is_enabled() first, then bota_set_wrench with a six-element
        // list. With every value at its default, the second line is
        // bota_set_wrench([0.0,0.0,0.0,0.0,0.0,0.0]).
        writer.appendLine("bota_is_enabled()");
        writer.appendLine("bota_set_wrench(["+ Double.toString(getOffsetFx()) +
                "," + Double.toString(getOffsetFy()) + "," + Double.toString(getOffsetFz()) +
                "," + Double.toString(getOffsetMx()) + "," + Double.toString(getOffsetMy())  +
                "," + Double.toString(getOffsetMz())  +  "])");
    }

    /**
     * All six resets sit in one recordChanges block, so a single undo restores every component at
     * once.
     */
    public void onSetZeroClick(){
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(FX_DES_KEY, DEFAULT_WRENCH);
                model.set(FY_DES_KEY, DEFAULT_WRENCH);
                model.set(FZ_DES_KEY, DEFAULT_WRENCH);
                model.set(MX_DES_KEY, DEFAULT_WRENCH);
                model.set(MY_DES_KEY, DEFAULT_WRENCH);
                model.set(MZ_DES_KEY, DEFAULT_WRENCH);
            }
        });
        // The view is refreshed explicitly after the write, because the individual setters below
        // do not touch the view.
        view.setFxDouble(getOffsetFx());
        view.setFyDouble(getOffsetFy());
        view.setFzDouble(getOffsetFz());
        view.setMxDouble(getOffsetMx());
        view.setMyDouble(getOffsetMy());
        view.setMzDouble(getOffsetMz());
    }

    /**
     * Each setter is its own undo step and stores the boxed value as given, with no range check.
     */
    public void setOffsetFx(final Double Fx) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(FX_DES_KEY, Fx);
            }
        });
    }

    public void setOffsetFy(final Double Fy) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(FY_DES_KEY, Fy);
            }
        });
    }

    public void setOffsetFz(final Double Fz) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(FZ_DES_KEY, Fz);
            }
        });
    }

    public void setOffsetMx(final Double Mx) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(MX_DES_KEY, Mx);
            }
        });
    }

    public void setOffsetMy(final Double My) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(MY_DES_KEY, My);
            }
        });
    }

    public void setOffsetMz(final Double Mz) {
        undoRedoManager.recordChanges(new UndoableChanges() {
            @Override
            public void executeChanges() {
                model.set(MZ_DES_KEY, Mz);
            }
        });
    }

    public double getOffsetFx() {
        // Returns the stored value, or 0.0 when the key has never been set; the Double is unboxed
        // to double.
        return model.get(FX_DES_KEY, DEFAULT_WRENCH);
    }

    public double getOffsetFy() {
        return model.get(FY_DES_KEY, DEFAULT_WRENCH);
    }

    public double getOffsetFz() {
        return model.get(FZ_DES_KEY, DEFAULT_WRENCH);
    }

    public double getOffsetMx() {
        return model.get(MX_DES_KEY, DEFAULT_WRENCH);
    }

    public double getOffsetMy() {
        return model.get(MY_DES_KEY, DEFAULT_WRENCH);
    }

    public double getOffsetMz() {
        return model.get(MZ_DES_KEY, DEFAULT_WRENCH);
    }

}
