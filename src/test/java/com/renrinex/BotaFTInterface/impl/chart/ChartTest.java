/*
 * Exercises the force and torque chart code on its own: the rolling data buffers, and the two
 * monitor frames' zoom buttons, data reset and close button. In SAMPLES the tens digit gives the
 * axis (0 to 5) and the units digit gives the sample (1 to 4), so a shifted or swapped value shows
 * at once. The frame tests press buttons through press(), which calls the plug-in's own
 * mousePressed listeners directly instead of clicking.
 */
package com.renrinex.BotaFTInterface.impl.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.Test;

public class ChartTest {

	private static final double[][] SAMPLES = { { 1, 11, 21, 31, 41, 51 }, { 2, 12, 22, 32, 42, 52 },
			{ 3, 13, 23, 33, 43, 53 }, { 4, 14, 24, 34, 44, 54 } };

	@Test
	public void forceAndTorqueDataKeepTheNewestSampleFirstAndDropTheOldest() {
		// Capacity is 3 and four samples are pushed, so sample 1 falls out and index 0 holds the
		// newest: Fx reads 4, 3, 2. Force keeps the first three values of each sample and torque
		// keeps the last three.
		ForceData forceData = new ForceData(3);
		TorqueData torqueData = new TorqueData(3);
		for (double[] sample : SAMPLES) {
			forceData.updateData(sample);
			torqueData.updateData(sample);
		}
		assertArrayEquals(new double[] { 4, 3, 2 }, forceData.getFxDatas(), 0);
		assertArrayEquals(new double[] { 14, 13, 12 }, forceData.getFyDatas(), 0);
		assertArrayEquals(new double[] { 24, 23, 22 }, forceData.getFzDatas(), 0);
		assertArrayEquals(new double[] { 34, 33, 32 }, torqueData.getMxDatas(), 0);
		assertArrayEquals(new double[] { 44, 43, 42 }, torqueData.getMyDatas(), 0);
		assertArrayEquals(new double[] { 54, 53, 52 }, torqueData.getMzDatas(), 0);
	}

	@Test
	public void forceMonitorScaleStopsAtItsBoundsAndResetClearsTheData() {
		ForcePlotChartFrame frame = new ForcePlotChartFrame(400, 300);
		frame.updateFtData(SAMPLES[0]);
		frame.setVisible(true);
		frame.setChart();
		for (int i = 0; i < 5; i++) {
			press(frame, "<html>&#9650;</html>");
		}
		// Enough presses are made to pass each bound, so these asserts show the scale stops at 64
		// and at 1 instead of overshooting.
		assertEquals(64, frame.scale);
		for (int i = 0; i < 10; i++) {
			press(frame, "<html>&#9660;</html>");
		}
		assertEquals(1, frame.scale);
		press(frame, "<html>Data<br>Reset</html>");
		frame.setChart();
		// The newest point reads 0 after reset, so the sample fed at the start is gone.
		assertEquals(0.0, frame.chart.getXYPlot().getDataset().getYValue(0, 399), 0);
		press(frame, "Close");
		assertFalse(frame.isVisible());
		frame.dispose();
	}

	@Test
	public void torqueMonitorScaleStopsAtItsBoundsAndResetClearsTheData() {
		TorquePlotChartFrame frame = new TorquePlotChartFrame(400, 300);
		frame.updateFtData(SAMPLES[0]);
		frame.setVisible(true);
		frame.setChart();
		// Point 399 holds 31, the Mx of the one sample fed, so the newest value sits at the end of
		// the series.
		assertEquals(31.0, frame.chart.getXYPlot().getDataset().getYValue(0, 399), 0);
		for (int i = 0; i < 5; i++) {
			press(frame, "<html>&#9650;</html>");
		}
		// The torque scale is a double, bounded at 16 and 0.25, where the force scale is an int
		// bounded at 64 and 1.
		assertEquals(16.0, frame.scale, 0);
		for (int i = 0; i < 10; i++) {
			press(frame, "<html>&#9660;</html>");
		}
		assertEquals(0.25, frame.scale, 0);
		press(frame, "<html>Data<br>Reset</html>");
		frame.setChart();
		assertEquals(0.0, frame.chart.getXYPlot().getDataset().getYValue(0, 399), 0);
		press(frame, "Close");
		assertFalse(frame.isVisible());
		frame.dispose();
	}

	private static void press(JFrame frame, String text) {
		// Buttons are searched only among the direct children of the content pane's first
		// component.
		for (Component component : ((Container) frame.getContentPane().getComponent(0)).getComponents()) {
			if (component instanceof JButton && text.equals(((JButton) component).getText())) {
				// Built by hand with click count 1, so no event queue or shown window is needed to
				// deliver it.
				MouseEvent event = new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
				for (MouseListener listener : component.getMouseListeners()) {
					// Only the plug-in's listeners are called; the look-and-feel listeners Swing
					// adds to every button are skipped.
					if (listener.getClass().getName().startsWith("com.renrinex")) {
						listener.mousePressed(event);
					}
				}
				return;
			}
		}
		// Reached only when no button there has exactly this text.
		throw new AssertionError("no button " + text);
	}
}
