// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;

public interface ProgramAPI {
	ProgramModel getProgramModel();

	UndoRedoManager getUndoRedoManager();

	ValueFactoryProvider getValueFactoryProvider();
}
