// Stand-in for PolyScope's URCap API, which PolyScope hands the bundle at run time: only the members this project calls.
package com.ur.urcap.api.contribution;

import java.net.URL;

public interface DaemonService {
	void init(DaemonContribution daemonContribution);

	URL getExecutable();
}
