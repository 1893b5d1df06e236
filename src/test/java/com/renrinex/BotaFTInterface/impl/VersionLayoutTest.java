/*
 * Checks that the plug-in chooses its layout and generated script by the host's major software
 * version. Version 3 gives the older button label, smaller keypad fields, no Force Mode Scaling
 * field and a set_payload call, and version 5 gives the newer layout. Each fixture is built after
 * standin.version is set and closed in a finally block. The @After hook clears the property so
 * later tests fall back to the default version.
 */
package com.renrinex.BotaFTInterface.impl;

import static com.renrinex.BotaFTInterface.impl.HostFixture.button;
import static com.renrinex.BotaFTInterface.impl.HostFixture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrinex.BotaFTInterface.impl.program.HandGuideProgramNodeContribution;
import com.renrinex.BotaFTInterface.impl.program.InsertionProgramNodeContribution;

import java.awt.Dimension;

import org.junit.After;
import org.junit.Test;

public class VersionLayoutTest {

	@After
	public void defaultVersion() {
		System.clearProperty("standin.version");
	}

	@Test
	public void version5OrLaterGetsTheV5LayoutAndOlderVersionsTheV3Layout() throws Exception {
		// Set before the fixture is built, so everything that fixture creates sees version 3.
		System.setProperty("standin.version", "3");
		HostFixture v3 = new HostFixture();
		try {
			// The result is unused because finding a button with this text is itself the check;
			// the version 5 panel uses Show Force Monitor instead.
			button(v3.host.getInstallationPanel(), "Plot Forces");
			// Version 3 keypad fields are 80 by 24, and version 5 ones are 100 by 30.
			assertEquals(new Dimension(80, 24), field(v3.programPanel(InsertionProgramNodeContribution.class), "Force: ", 0).getPreferredSize());
			// Joins the text of every label into one string, to show that no label on the version
			// 3 panel mentions Force Mode Scaling.
			assertFalse(HostFixture.all(v3.programPanel(HandGuideProgramNodeContribution.class), javax.swing.JLabel.class).toString().contains("Force Mode Scaling"));
			String script = v3.host.programScript();
			// Under version 3 the script leaves out gain scaling and applies the estimate with
			// set_payload, where ProgramNodesTest expects set_target_payload under the default
			// version.
			assertFalse(script.contains("force_mode_set_gain_scaling"));
			assertTrue(script.contains("set_payload(bota_param_est[0], bota_target_cog)"));
		} finally {
			v3.close();
		}

		System.setProperty("standin.version", "5");
		HostFixture v5 = new HostFixture();
		try {
			button(v5.host.getInstallationPanel(), "Show Force Monitor");
			assertEquals(new Dimension(100, 30), field(v5.programPanel(InsertionProgramNodeContribution.class), "Force: ", 0).getPreferredSize());
			// As with the button above, finding the field is the whole assertion that version 5
			// offers Force Mode Scaling.
			field(v5.programPanel(HandGuideProgramNodeContribution.class), "Force Mode Scaling: ", 0);
		} finally {
			v5.close();
		}
	}
}
