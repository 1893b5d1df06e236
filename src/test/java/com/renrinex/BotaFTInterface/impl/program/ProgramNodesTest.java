/*
 * Drives each program node of the plug-in through the host fixture and then checks the script the
 * host generates. A test opens the node's view, enters values through the keypad, clicks buttons
 * or picks combo box entries, and then searches the script text. @Before builds a new HostFixture
 * and @After closes it, so each test starts from a new host. keypad() probes a field's range with
 * one value that must be refused and one that must be taken, and select() picks an entry in
 * whichever combo box holds it.
 */
package com.renrinex.BotaFTInterface.impl.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrinex.BotaFTInterface.impl.HostFixture;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProgramNodesTest {

	private HostFixture fixture;

	@Before
	public void start() throws Exception {
		fixture = new HostFixture();
	}

	@After
	public void stop() throws Exception {
		fixture.close();
	}

	private String script() {
		return fixture.host.programScript();
	}

	private void keypad(JPanel panel, String label, String refused, String taken) {
		// Pressing the field opens its keypad, which the next two calls then answer.
		HostFixture.press(HostFixture.field(panel, label, 0));
		// A non-null result marks the value as refused and a null one marks it as taken; the label
		// and value form the failure message.
		assertNotNull(label + refused, fixture.keypad(refused));
		assertNull(label + taken, fixture.keypad(taken));
	}

	@SuppressWarnings("unchecked")
	private static void select(JPanel panel, Object item) {
		for (JComboBox<Object> comboBox : HostFixture.all(panel, JComboBox.class)) {
			// getIndexOf needs the DefaultComboBoxModel cast, and a box with any other model type
			// would throw ClassCastException here.
			if (((javax.swing.DefaultComboBoxModel<Object>) comboBox.getModel()).getIndexOf(item) >= 0) {
				// setSelectedItem fires the box's listeners as a user's pick would, so the node
				// sees the change.
				comboBox.setSelectedItem(item);
				return;
			}
		}
		throw new AssertionError("no combo box with " + item);
	}

	@Test
	public void setTcpWrenchTakesKeypadValuesInRangeAndSetZeroClearsThem() {
		SetWrenchProgramNodeContribution node = fixture.programNode(SetWrenchProgramNodeContribution.class);
		JPanel panel = fixture.programPanel(SetWrenchProgramNodeContribution.class);
		node.openView();
		// Fx refuses 250, and the moment fields refuse 11 and -11. Fy, Fz and Mx are never entered
		// and stay 0.0 in the call.
		keypad(panel, "Fx: ", "250", "12.5");
		keypad(panel, "My: ", "11", "1");
		keypad(panel, "Mz: ", "-11", "-2");
		// The wrench follows a bota_is_enabled() line, in Fx, Fy, Fz, Mx, My, Mz order.
		assertTrue(script().contains("bota_is_enabled()\nbota_set_wrench([12.5,0.0,0.0,0.0,1.0,-2.0])\n"));

		// Set Zero clears both the script call and the view, where the field then shows 0 rather
		// than 0.0.
		HostFixture.button(panel, "Set Zero").doClick();
		assertTrue(script().contains("bota_set_wrench([0.0,0.0,0.0,0.0,0.0,0.0])"));
		assertEquals("0", HostFixture.field(panel, "Fx: ", 0).getText());
	}

	@Test
	public void handGuidingCarriesDurationDampingScalingAndAxesInTheChosenFrame() {
		HandGuideProgramNodeContribution node = fixture.programNode(HandGuideProgramNodeContribution.class);
		JPanel panel = fixture.programPanel(HandGuideProgramNodeContribution.class);
		node.openView();
		keypad(panel, "Timeout: ", "601", "12");
		keypad(panel, "Force Mode Damping: ", "1.5", "0.25");
		keypad(panel, "Force Mode Scaling: ", "2.5", "1.5");
		HostFixture.button(panel, "Tz").doClick();
		HostFixture.button(panel, "Rx").doClick();
		// After the two clicks the selection reads [1,1,0,1,0,0] in Tx, Ty, Tz, Rx, Ry, Rz order,
		// so Tz is off and Rx is on. The timeout 12, damping 0.25 and scaling 1.5 follow with six
		// decimals, and the zero pose marks the default frame.
		assertTrue(script().contains("bota_enable_force_mode(p[0,0,0,0,0,0], [1,1,0,1,0,0], 12.000000, 0.250000, 1.500000)"));

		select(panel, "Tool");
		// Choosing Tool swaps only the pose, to get_actual_tcp_pose(), and keeps every other
		// argument.
		assertTrue(script().contains("bota_enable_force_mode(get_actual_tcp_pose(), [1,1,0,1,0,0], 12.000000, 0.250000, 1.500000)"));

		node.setFrame("Flange");
		// A frame name the node does not know makes the script show a popup instead of enabling
		// force mode.
		assertTrue(script().contains("popup(\"Frame not known! Hand guidance not enabled\""));
	}

	@Test
	public void moveUntilDetectionMovesAlongTheToolAxisUntilTheThresholdThenRetracts() {
		MoveUntilDetectionProgramNodeContribution node = fixture.programNode(MoveUntilDetectionProgramNodeContribution.class);
		JPanel panel = fixture.programPanel(MoveUntilDetectionProgramNodeContribution.class);
		node.openView();
		// Distances are entered in millimetres and written in metres, so 150 becomes 0.150000 and
		// a retract of 20 becomes the -0.020000 factors.
		keypad(panel, "Maximum Distance: ", "401", "150");
		keypad(panel, "Retract Distance: ", "-1", "20");
		keypad(panel, "Contact Force Threshold: ", "0.5", "12");
		select(panel, "X_PLUS");
		select(panel, "Tool");

		String script = script();
		// X_PLUS in the Tool frame turns the unit vector [1,0,0] by the start pose's rotation
		// through pose_trans, so the search runs along the tool's x axis. The loop stops early
		// once force() exceeds the threshold of 12.
		assertTrue(script.contains("bota_mud_start = get_actual_tcp_pose()\n"
				+ "bota_mud_dir = pose_trans(p[0,0,0,bota_mud_start[3],bota_mud_start[4],bota_mud_start[5]], p[1.000000,0.000000,0.000000,0,0,0])\n"
				+ "bota_mud_contact = False\n"
				+ "while point_dist(bota_mud_start, get_actual_tcp_pose()) < 0.150000:\n"
				+ "  if force() > 12.000000:\n"
				+ "    bota_mud_contact = True\n"
				+ "    break\n"
				+ "  end\n"));
		// The retract moves back against bota_mud_dir only when contact was seen; otherwise a
		// popup reports that nothing was found.
		assertTrue(script.contains("stopl(0.500000)\nif bota_mud_contact:\n"
				+ "  movel(pose_add(get_actual_tcp_pose(), p[-0.020000*bota_mud_dir[0],-0.020000*bota_mud_dir[1],-0.020000*bota_mud_dir[2],0,0,0]), a=0.500000, v=0.010000)\n"
				+ "else:\n  popup(\"No object detected within the maximum distance!\""));
	}

	@Test
	public void moveUntilDetectionInTheBaseFrameUsesTheBaseAxis() {
		MoveUntilDetectionProgramNodeContribution node = fixture.programNode(MoveUntilDetectionProgramNodeContribution.class);
		node.setDirection("Y_MINUS");
		// In the base frame the unit vector is written out directly, here -1 on y, with no
		// pose_trans.
		assertTrue(script().contains("bota_mud_dir = p[0.000000,-1.000000,0.000000,0,0,0]\n"));
	}

	@Test
	public void compensateLoadInsertsALockedMoveWithThreeWaypointsAndTwoWaitsThatTakeTheTimeout() {
		CompensationProgramNodeContribution node = fixture.programNode(CompensationProgramNodeContribution.class);
		JPanel panel = fixture.programPanel(CompensationProgramNodeContribution.class);
		node.openView();
		// Timeout 3.5 is refused and 1.5 is taken, and that 1.5 then appears as each sleep between
		// the three waypoints.
		keypad(panel, "Timeout: ", "3.5", "1.5");

		String script = script();
		// (?s) lets .* cross line breaks, and the script is passed as the message so a failure
		// prints it in full. The pattern fixes the order: zero bias, start the estimation thread,
		// the three moves, flag set to 1, then the estimated bias and payload are applied.
		assertTrue(script, script.matches("(?s).*\\.set_bias\\(0\\.0,0\\.0,0\\.0,0\\.0,0\\.0,0\\.0\\)\n"
				+ "bota_estimation_thread_handle = run bota_estmation_thread\\(\\)\n"
				+ "# MoveL[^\n]*\n  movel\\(Waypoint_1[^\n]*\n  sleep\\(1\\.5\\)\n  movel\\(Waypoint_2[^\n]*\n"
				+ "  sleep\\(1\\.5\\)\n  movel\\(Waypoint_3[^\n]*\nbota_estimation_thread_flag = 1\n.*"
				+ "set_bias\\(bota_param_est\\[4\\].*set_target_payload\\(bota_param_est\\[0\\], bota_target_cog\\).*"));
		// The inserted move shows up as children under this node's root in the host's program
		// tree.
		assertFalse(fixture.host.getProgramTreeRoot(fixture.host.getProgramContributions().indexOf(node)).getChildren().isEmpty());
	}

	@Test
	public void insertionCarriesItsSettingsIntoOneCall() {
		InsertionProgramNodeContribution node = fixture.programNode(InsertionProgramNodeContribution.class);
		JPanel panel = fixture.programPanel(InsertionProgramNodeContribution.class);
		node.openView();
		keypad(panel, "Force: ", "60", "20");
		keypad(panel, "Max Speed: ", "25", "10");
		keypad(panel, "Maximum insertion distance: ", "500", "50");
		keypad(panel, "Motion timeout: ", "6", "3");
		keypad(panel, "Gain: ", "50", "500");
		keypad(panel, "Lookahead Time: ", "0.01", "0.1");
		keypad(panel, "T Horizon: ", "0.1", "0.004");
		HostFixture.button(panel, "Move to contact").doClick();
		HostFixture.button(panel, "Ty").doClick();
		// Move to contact gives True, and Z_MINUS is the direction when none is chosen. Clicking
		// Ty clears y in p[1,0,1,0,0,0], and Max Speed 10 is written as 0.010000. T Horizon 0.004
		// comes before Lookahead Time 0.1 in the call, although it is entered after it.
		assertTrue(script().contains("bota_is_enabled()\nbota_insertion(True,3.000000,\"Z_MINUS\",p[1,0,1,0,0,0],50.000000,20.000000,0.010000,0.004000,0.100000,500.000000)\n"));
	}

	@Test
	public void insertionTurnsOnTheAxisOfTheChosenDirection() {
		InsertionProgramNodeContribution node = fixture.programNode(InsertionProgramNodeContribution.class);
		JPanel panel = fixture.programPanel(InsertionProgramNodeContribution.class);
		node.openView();
		HostFixture.button(panel, "Tx").doClick();
		// Tx starts on and the click turns it off. Choosing X_PLUS then turns it back on in both
		// the node and the toggle button, and the script's selection becomes p[1,1,1,0,0,0].
		assertFalse(node.isTxEnabled());
		select(panel, "X_PLUS");
		assertTrue(node.isTxEnabled());
		assertTrue(HostFixture.button(panel, "Tx").isSelected());
		assertTrue(script().contains("\"X_PLUS\",p[1,1,1,0,0,0]"));
	}
}
