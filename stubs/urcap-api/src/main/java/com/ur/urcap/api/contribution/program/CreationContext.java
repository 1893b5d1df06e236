// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.contribution.program;

public interface CreationContext {
	enum NodeCreationType { NEW, LOAD }

	NodeCreationType getNodeCreationType();
}
