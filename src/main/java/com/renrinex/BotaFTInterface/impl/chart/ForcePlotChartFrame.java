/*
 * Shows a borderless always-on-top window that plots the rolling force history as three line
 * series. Callers feed samples through updateFtData and call setChart to rebuild the chart from
 * the current ForceData. The first setChart call builds the chart panel, buttons and logo; later
 * calls only swap the new chart into that panel. The buttons change the shared scale field or
 * reset the data, and a new scale only takes effect on the next setChart call.
 */
package com.renrinex.BotaFTInterface.impl.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class ForcePlotChartFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Rebuilt on every setChart call.
	 */
	public JFreeChart chart;	//차트
	public ChartPanel chartPanel;
	/**
	 * Half-height of the y range. It starts at 8 and the arrow buttons keep it among 1, 2, 4 and
	 * so on up to 64.
	 */
	public int scale;

	double upper;
	double lower;
	
	int width;
	int height;
	//주파수
	final int frequency = 500;

	final ForceData forceData;

	/**
	 * Lets the anonymous button listeners reach this frame's data and scale.
	 */
	final ForcePlotChartFrame thisFrame;

	final Color FRAME_BACKGROUND = new Color(248, 131, 66, 100);
	final Font TITLE_FONT = new Font("DejaVu Sans", Font.BOLD, 30);
	final Font TICK_LABEL_FONT = new Font("DejaVu Sans", Font.PLAIN, 15);
	final Font BUTTON_FONT1 = new Font("DejaVu Sans", Font.PLAIN, 10);
	final Font BUTTON_FONT2 = new Font("DejaVu Sans", Font.PLAIN, 15);

	public ForcePlotChartFrame() {
		this(1200,600);
	}

	public ForcePlotChartFrame(int width,int height) {
		this.width = width;
		this.height = height;
		setUndecorated(true);
		// One stored sample for each horizontal pixel, matching the 0 to width x range set in
		// setChart.
		forceData = new ForceData(width);

		thisFrame = this;

		this.scale = 8;
	}
	public void updateFtData(double[] tcp_force){
		this.forceData.updateData(tcp_force);
	}

	/**
	 * The first call must come after setting the frame up, because it packs the frame and then
	 * places the buttons from the packed size.
	 */
	public void setChart() {
		XYSeriesCollection dataset = new XYSeriesCollection();
		//시리즈 Fx
		XYSeries seriesFx = new XYSeries("Fx [N]");
		//시리즈 Fy
		XYSeries seriesFy = new XYSeries("Fy [N]");
		//시리즈 Fz
		XYSeries seriesFz = new XYSeries("Fz [N]");
		//Fx data 추출
		double[] datas = this.forceData.getFxDatas();
		// The arrays are read back to front, so the oldest sample sits at x 0 and the newest at x
		// length minus 1. The plot scrolls from right to left.
		for(int i=0;i<datas.length; i++) {
			seriesFx.add(i, datas[datas.length - 1 - i]);
		}
		//Fy data 추출
		datas = this.forceData.getFyDatas();
		for(int i=0;i<datas.length; i++) {
			seriesFy.add(i, datas[datas.length - 1 - i]);
		}
		//Fz data 추출
		datas = this.forceData.getFzDatas();
		for(int i=0;i<datas.length; i++) {
			seriesFz.add(i, datas[datas.length - 1 - i]);
		}
		//데이터 셋 등록
		dataset.addSeries(seriesFx);
		dataset.addSeries(seriesFy);
		dataset.addSeries(seriesFz);
		//축 설정

		ValueAxis xAxis = new NumberAxis();
		ValueAxis yAxis = new NumberAxis();
		StandardXYItemRenderer renderer = new StandardXYItemRenderer();
		//수평 눈금 설정

		TickUnits xTickUnit = new TickUnits();
		xTickUnit.add(new NumberTickUnit(100));
		xAxis.setStandardTickUnits(xTickUnit);
		//범위 설정
		this.upper = this.scale;
		this.lower = this.scale * -1;
		xAxis.setRange(0, this.width);
		// Auto-ranging is used only when scale is 0. The arrow buttons cannot produce that, since
		// halving stops at 1.
		if(lower == 0 && upper == 0) {
			yAxis.setAutoRange(true);
		} else {
			yAxis.setLowerBound(lower);
			yAxis.setUpperBound(upper);
		}

		//선 설정
		for(int i=0; i<dataset.getSeriesCount(); i++) {
			renderer.setSeriesStroke(i, new BasicStroke(1));
		}
		XYPlot xyPlot = new XYPlot(dataset, xAxis, yAxis, renderer);
		// 차트 생성
		this.chart = new JFreeChart("Force Plotter",xyPlot);
		this.chart.setBackgroundPaint(FRAME_BACKGROUND);
		this.chart.getTitle().setFont(TITLE_FONT);
		this.chart.setPadding(new RectangleInsets(0, 10, 20, 10));
		// The panel and its buttons are built only once. Building them again would add a second
		// panel and a second set of buttons.
		if(chartPanel == null) {
			// The preferred and minimum drawing sizes are the frame size, and the maximum drawing
			// size is 1024 by 768. The six flags turn on buffering and the properties, save,
			// print, zoom and tooltip options.
			this.chartPanel = new ChartPanel(this.chart,
					this.width, this.height,
					this.width, this.height,
					1024, 768,
					true, true, true, true, true, true);
			// With a null layout, the setBounds calls after pack are what place the buttons and
			// the logo.
			this.chartPanel.setLayout(null);
			this.chartPanel.setBorder(new LineBorder(Color.BLACK, 3));
			
			JButton btnDataReset = new JButton("<html>Data<br>Reset</html>");
			btnDataReset.setFont(BUTTON_FONT1);
			
			btnDataReset.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					JButton buttn = (JButton) me.getSource();
					if (!buttn.isEnabled()) return;
					thisFrame.forceData.ResetData();
				}
			});
			this.chartPanel.add(btnDataReset);

			JButton btnClose = new JButton("Close");
			btnClose.setFont(BUTTON_FONT2);
			btnClose.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					JButton buttn = (JButton) me.getSource();
					if (!buttn.isEnabled()) return;
					// Only hides the window, so the data and the chart panel stay in place for the
					// next time it is shown.
					getFrame(me).setVisible(false);
				}
			});
			this.chartPanel.add(btnClose);
			
			JButton btnScaleUp = new JButton("<html>&#9650;</html>");
			btnScaleUp.setFont(BUTTON_FONT2);
			btnScaleUp.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					JButton buttn = (JButton) me.getSource();
					if (!buttn.isEnabled()) return;
					// Doubling is allowed from 32 and below, so the largest scale is 64.
					if(thisFrame.scale <= 32) {
						thisFrame.scale = thisFrame.scale * 2;
					}
				}
			});
			this.chartPanel.add(btnScaleUp);
			
			JButton btnScaleDown = new JButton("<html>&#9660;</html>");
			btnScaleDown.setFont(BUTTON_FONT2);
			btnScaleDown.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					JButton buttn = (JButton) me.getSource();
					if (!buttn.isEnabled()) return;
					// Halving is allowed from 2 and above, so the scale goes no lower than 1.
					// Integer division keeps it a power of two.
					if(thisFrame.scale >= 2) {
						thisFrame.scale = thisFrame.scale / 2;
					}
				}
			});
			this.chartPanel.add(btnScaleDown);
			
			BufferedImage image = null;
			try {
			    // Loads the logo from the classpath root. An IOException is only printed.
			    image = ImageIO.read(getClass().getResource("/bota_logo.png"));
			} catch (IOException e) {
			    e.printStackTrace();
			}
			JLabel  imageLabel = new JLabel(new ImageIcon(resize(image, 120, 46)));
			this.chartPanel.add(imageLabel);

			add(this.chartPanel);
			pack();

			// The positions depend on the frame size, so they are set after pack. With a 1200
			// pixel wide frame, Data Reset starts at x 1020 and Close at x 1100.
			btnDataReset.setBounds(this.getWidth() - 180, 5, 60, 30);
			btnClose.setBounds(this.getWidth() - 100, 5, 80, 30);
			btnScaleUp.setBounds(10, 5, 50, 30);
			btnScaleDown.setBounds(65, 5, 50, 30);
			// Places the logo 20 pixels from the right edge and 5 pixels from the bottom.
			imageLabel.setBounds(this.getWidth() - 140, this.getHeight() - 51, 120, 46);
			setAlwaysOnTop(true);
			setLocationRelativeTo(null);	// Center the GUI on the screens

		} else {
			this.chartPanel.setChart(this.chart);
		}
		
		
		
	}

	// Return the JFrame to close a popup
	final JFrame getFrame(MouseEvent e) {
	      Component comp = e.getComponent();
	      return (JFrame) SwingUtilities.getWindowAncestor(comp);
	}
	
	/**
	 * Draws a smoothly scaled copy of img onto a new ARGB image of the requested size and returns
	 * it.
	 */
	private static BufferedImage resize(BufferedImage img, int newW, int newH) {
		Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
		BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
	
		Graphics2D g2d = dimg.createGraphics();
		g2d.drawImage(tmp, 0, 0, null);
		g2d.dispose();
	
		return dimg;
    }
}
