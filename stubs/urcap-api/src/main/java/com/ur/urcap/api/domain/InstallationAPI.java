// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.function.FunctionModel;

public interface InstallationAPI {
	FunctionModel getFunctionModel();
}
