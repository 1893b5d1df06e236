/*
 * Drives the installation node through its Swing panel inside a HostFixture, while an RTDE server
 * on the default port sends a fixed wrench. Each test gets a new fixture with a fresh installation
 * file. start opens the view, and stop closes the controller, the view and the fixture in that
 * order. Buttons are clicked with doClick and keypad input goes through press and keypad. Results
 * are read from labels, the installation model, scripts or chart frames. Changes that come later
 * are polled with await, which retries every 50 ms for up to 8 seconds.
 */
package com.renrinex.BotaFTInterface.impl;

import static com.renrinex.BotaFTInterface.impl.HostFixture.await;
import static com.renrinex.BotaFTInterface.impl.HostFixture.button;
import static com.renrinex.BotaFTInterface.impl.HostFixture.field;
import static com.renrinex.BotaFTInterface.impl.HostFixture.label;
import static com.renrinex.BotaFTInterface.impl.HostFixture.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrinex.BotaFTInterface.impl.chart.ForcePlotChartFrame;
import com.renrinex.BotaFTInterface.impl.chart.TorquePlotChartFrame;
import com.ur.urcap.api.contribution.DaemonContribution;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.controller.RtdeServerStandIn;
import standin.host.HostScriptWriter;

public class InstallationNodeTest {

	/**
	 * Fx, Fy, Fz, Mx, My, Mz as the controller sends them. The labels show them trimmed, for
	 * example 0.25 as .25 and -2 as -2.
	 */
	private static final double[] WRENCH = { 1.5, -2, 3, 0.25, 0, -1 };

	private HostFixture fixture;
	private BotaFTInstallationNodeContribution installation;
	private JPanel panel;
	private RtdeServerStandIn controller;

	@Before
	public void start() throws Exception {
		// Started before the fixture, so its port is already listening before anything in the
		// fixture can connect.
		controller = new RtdeServerStandIn(RtdeServerStandIn.DEFAULT_PORT, WRENCH);
		controller.start();
		open(new HostFixture());
	}

	/**
	 * Used by start and by the reload test, which swaps in a second fixture built on a saved file.
	 */
	private void open(HostFixture hostFixture) {
		fixture = hostFixture;
		installation = fixture.installation();
		panel = fixture.host.getInstallationPanel();
		installation.openView();
	}

	@After
	public void stop() throws Exception {
		controller.close();
		// Cleared so that the failing executable set by anEnableThatFailsClearsTheEnabledFlag does
		// not reach later tests.
		System.clearProperty("standin.daemonRoot");
		installation.closeView();
		fixture.close();
	}

	/**
	 * The daemon state must be RUNNING right after the click. The label and port 20202 may come
	 * later, so only they are awaited, and later XML-RPC calls then find the port open.
	 */
	private void enable() throws Exception {
		button(panel, "Enable").doClick();
		assertEquals(DaemonContribution.State.RUNNING, fixture.host.getDaemonContribution().getState());
		awaitLabel("BOTA F/T Interface is enabled.");
		await("the daemon's port", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				try (Socket socket = new Socket("127.0.0.1", 20202)) {
					return true;
				} catch (IOException notYet) {
					return false;
				}
			}
		});
	}

	private void awaitConfigureLabel(final String text) throws Exception {
		// The configure status label is the third child of the row holding the Configure Sensor
		// button.
		final JLabel configureLabel = (JLabel) button(panel, "Configure Sensor").getParent().getComponent(2);
		await(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty text waits for a cleared label. Any other text waits for a label that
				// starts with it.
				return text.isEmpty() ? configureLabel.getText().isEmpty() : configureLabel.getText().startsWith(text);
			}
		});
	}

	private void awaitLabel(final String text) throws Exception {
		await(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// label throws AssertionError until a matching label exists. That is turned into
				// false so await keeps polling.
				try {
					label(panel, text);
					return true;
				} catch (AssertionError notYet) {
					return false;
				}
			}
		});
	}

	private String script() {
		return fixture.host.programScript();
	}

	/**
	 * Writes only the installation node's part, while script() builds the whole program through
	 * the host.
	 */
	private String installationScript() {
		HostScriptWriter writer = new HostScriptWriter(null);
		installation.generateScript(writer);
		return writer.toString();
	}

	@Test
	public void enableStartsTheDaemonAndDisableStopsIt() throws Exception {
		enable();
		button(panel, "Disable").doClick();
		assertEquals(DaemonContribution.State.STOPPED, fixture.host.getDaemonContribution().getState());
		awaitLabel("BOTA F/T Interface is disabled.");
	}

	@Test
	public void anEnableThatFailsClearsTheEnabledFlag() throws Exception {
		// An executable that exits with 1 makes the start fail. The saved enabled flag must fall
		// back to false, and Enable must stay clickable.
		File root = Files.createTempDirectory("daemon").toFile();
		File executable = new File(root, "my_binary/static_serial2network_client");
		executable.getParentFile().mkdirs();
		Files.write(executable.toPath(), "#!/bin/sh\nexit 1\n".getBytes());
		executable.setExecutable(true);
		System.setProperty("standin.daemonRoot", root.getPath());
		button(panel, "Enable").doClick();
		assertFalse(fixture.host.getInstallationModel().get("bota_daemon_enabled", true));
		awaitLabel("<html>Failed! F/T interface not enabled.");
		assertTrue(button(panel, "Enable").isEnabled());
	}

	@Test
	public void theTcpForceFromTheControllerShowsWhileEnabled() throws Exception {
		// N/A is shown before enabling and again after disabling. In between the labels follow
		// WRENCH.
		assertNotNull(label(panel, "Fx: N/A"));
		enable();
		awaitLabel("Fx: 1.5 N");
		assertNotNull(label(panel, "Fy: -2 N"));
		assertNotNull(label(panel, "Mx: .25 Nm"));
		assertNotNull(label(panel, "Mz: -1 Nm"));
		button(panel, "Disable").doClick();
		awaitLabel("Fx: N/A");
	}

	private <T extends JFrame> T monitor(String buttonText, final Class<T> type) throws Exception {
		enable();
		button(panel, buttonText).doClick();
		// A one-element array, so the anonymous Callable can hand the found frame back.
		final Object[] frame = new Object[1];
		await("the monitor chart", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					// Only a visible frame whose content pane has been filled counts as the opened
					// chart.
					if (type.isInstance(window) && window.isVisible() && ((JFrame) window).getContentPane().getComponentCount() > 0) {
						frame[0] = window;
					}
				}
				return frame[0] != null;
			}
		});
		return type.cast(frame[0]);
	}

	@Test
	public void theForceMonitorPlotsFxFyFz() throws Exception {
		ForcePlotChartFrame frame = monitor("Show Force Monitor", ForcePlotChartFrame.class);
		Thread.sleep(300);
		// After the short wait, the last sample, index 1199, holds the constant wrench: series 0
		// is Fx = 1.5 and series 2 is Fz = 3.
		assertEquals(1.5, frame.chart.getXYPlot().getDataset().getYValue(0, 1199), 0);
		assertEquals(3, frame.chart.getXYPlot().getDataset().getYValue(2, 1199), 0);
		frame.dispose();
	}

	@Test
	public void theTorqueMonitorPlotsMxMyMz() throws Exception {
		TorquePlotChartFrame frame = monitor("Show Torque Monitor", TorquePlotChartFrame.class);
		Thread.sleep(300);
		// Series 0 is Mx = 0.25 and series 2 is Mz = -1, taken from the same last sample.
		assertEquals(0.25, frame.chart.getXYPlot().getDataset().getYValue(0, 1199), 0);
		assertEquals(-1, frame.chart.getXYPlot().getDataset().getYValue(2, 1199), 0);
		frame.dispose();
	}

	@Test
	public void configureSensorSendsTheChosenFrequencyToTheDaemon() throws Exception {
		enable();
		button(panel, "Enable Filter").doClick();
		// The frequency combo box is the one whose items are Doubles, and Enable Filter must have
		// enabled it.
		for (JComboBox<?> comboBox : HostFixture.all(panel, JComboBox.class)) {
			if (comboBox.getItemAt(1) instanceof Double) {
				assertTrue(comboBox.isEnabled());
				comboBox.setSelectedItem(250.0);
			}
		}
		awaitConfigureLabel("<html>Configuration changed!");
		button(panel, "Configure Sensor").doClick();
		awaitConfigureLabel("Set Frequency to 250.0 Hz.");
	}

	@Test
	public void aChangedSettingAsksForConfigureAgainUntilTheDaemonAnswersZero() throws Exception {
		// Configuring while disabled fails with a message. A configure the daemon accepts clears
		// the label, and a changed filter level asks for Configure again.
		installation.onConfigureClick();
		awaitConfigureLabel("Failed to set Frequency. Bota F/T Interface is not enabled.");
		enable();
		button(panel, "Configure Sensor").doClick();
		awaitConfigureLabel("");

		installation.onFilterLevelSelection(2);
		awaitConfigureLabel("<html>Configuration changed!");
		button(panel, "Configure Sensor").doClick();
		awaitConfigureLabel("");

		// With the filter off and frequency 0.0, the configure fails, and the label then returns
		// to asking for Configure again.
		installation.enableFilter(false);
		installation.onConfigureSelection(0.0);
		button(panel, "Configure Sensor").doClick();
		awaitConfigureLabel("Failed to set Frequency.");
		awaitConfigureLabel("<html>Configuration changed!");
	}

	@Test
	public void sensOneLoadsItsPresetAndLocksTheFieldsWhileCustomTakesKeypadValues() throws Exception {
		// SensONE is the preset at start. The first field after an empty label is the mass, which
		// shows .22, is locked, and appears in the script as 0.222000.
		assertEquals(".22", field(panel, "", 0).getText());
		assertFalse(field(panel, "", 0).isEnabled());
		assertTrue(script().contains("sensor_mass = 0.222000, sensor_measuring_offset = [0.000000, 0.000000, 0.035000], sensor_cog = [0.000000, 0.000000, 0.015000]"));

		installation.onSensorSelection("Custom");
		assertTrue(field(panel, "", 0).isEnabled());
		press(field(panel, "", 0));
		// A non-null answer means the keypad refused the entry: 6 is rejected and 1.5 accepted as
		// mass, -0.2 rejected and 0.05 accepted as the z offset.
		assertNotNull(fixture.keypad("6"));
		assertNull(fixture.keypad("1.5"));
		press(field(panel, "z: ", 0));
		assertNotNull(fixture.keypad("-0.2"));
		assertNull(fixture.keypad("0.05"));
		assertTrue(script().contains("sensor_mass = 1.500000, sensor_measuring_offset = [0.000000, 0.000000, 0.050000]"));

		// Switching back to the preset restores its values in both the field and the script.
		installation.onSensorSelection("SensONE");
		assertEquals(".22", field(panel, "", 0).getText());
		assertTrue(script().contains("sensor_mass = 0.222000, sensor_measuring_offset = [0.000000, 0.000000, 0.035000]"));
	}

	@Test
	public void theBiasOffsetsEnteredReachTheProgramsSetBias() throws Exception {
		enable();
		// The Fx and Mz offsets end up as the first and last set_bias arguments, and the untouched
		// ones stay 0.0.
		press(field(panel, "Fx: ", 0));
		assertNull(fixture.keypad("1.25"));
		press(field(panel, "Mz: ", 0));
		assertNull(fixture.keypad("-0.5"));
		assertEquals("1.25", field(panel, "Fx: ", 0).getText());
		assertTrue(script().contains("bota_serial_daemon.set_bias(1.25, 0.0, 0.0, 0.0, 0.0, -0.5)"));
	}

	@Test
	public void theInstallationScriptFollowsTheInterfaceState() throws Exception {
		// Three states are checked: disabled, enabled, and enabled with the daemon stopped.
		String disabled = installationScript();
		assertFalse(disabled.contains("set_bias"));
		assertFalse(disabled.contains("Communication with BOTA F/T sensor FAILED!"));
		assertTrue(disabled.contains("ft_rtde_input_enable(False, sensor_mass = 0.222000"));
		assertTrue(disabled.contains("def bota_is_enabled():\npopup(\"BOTA F/T Interface is not enabled!"));

		enable();
		String enabled = installationScript();
		// When enabled, the script opens the XML-RPC proxy on port 20202, then sends bias and
		// filter, and only then enables the RTDE input.
		assertTrue(enabled.startsWith("bota_serial_daemon = rpc_factory(\"xmlrpc\", \"http://127.0.0.1:20202/RPC2\")\n"
				+ "bota_serial_daemon.set_bias(0.0, 0.0, 0.0, 0.0, 0.0, 0.0)\n"
				+ "bota_serial_daemon.enable_filter(True, 4)\n"
				+ "ft_rtde_input_enable(True, sensor_mass = 0.222000"));
		assertTrue(enabled.contains("def bota_is_enabled():\nreturn True\nend\n"));
		for (String function : new String[] { "def bota_set_wrench(wrench=[0,0,0,0,0,0]):",
				"def bota_enable_force_mode(task_frame=p[0,0,0,0,0,0], selection_vector=[0,0,0,0,0,0], timeout=0.0, damping=0.005, scaling=2.0):",
				"force_mode_set_gain_scaling(scaling)", "def bota_insertion(move_to_contact=False," }) {
			assertTrue(function, enabled.contains(function));
		}

		// Only the daemon is stopped, while the interface stays enabled, so the script must begin
		// with the failure popup.
		fixture.host.getDaemonContribution().stop();
		String daemonDown = installationScript();
		assertTrue(daemonDown.startsWith("popup(\"Communication with BOTA F/T sensor FAILED!"));
		assertTrue(daemonDown.contains("ft_rtde_input_enable(False,"));
	}

	@Test
	public void theFourHelperFunctionsAreRegistered() {
		for (String function : new String[] { "bota_set_wrench(wrench)", "bota_is_enabled()",
				"bota_enable_force_mode(task_frame, selection_vector, timeout, damping, scaling)",
				"bota_insertion(move_to_contact, motion_timeout, direction, selection_vector, distance, contact_force, speed, t_horizon, t_lookahead, gain)" }) {
			// Each function's string form must equal its name followed by its full argument list.
			assertEquals(function, String.valueOf(fixture.host.getFunctionModel().getFunction(function.substring(0, function.indexOf('(')))));
		}
	}

	@Test
	public void anInstallationSavedEnabledStartsTheDaemonWhenLoaded() throws Exception {
		// Saved while enabled and running, then loaded into a new fixture: the daemon must come
		// back up without pressing Enable.
		enable();
		fixture.host.saveInstallation();
		File saved = new File(System.getProperty("standin.installation"));
		installation.closeView();
		fixture.close();

		// open replaces the fields, so stop() later closes this second fixture.
		open(new HostFixture(saved));
		await("the daemon", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fixture.host.getDaemonContribution().getState() == DaemonContribution.State.RUNNING;
			}
		});
		awaitLabel("BOTA F/T Interface is enabled.");
	}
}
