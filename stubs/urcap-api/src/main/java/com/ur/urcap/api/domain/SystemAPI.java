// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.domain;

public interface SystemAPI {
	SoftwareVersion getSoftwareVersion();
}
