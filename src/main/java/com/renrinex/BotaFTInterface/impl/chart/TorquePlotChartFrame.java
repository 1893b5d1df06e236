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
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

/*----------------------------------------------------------------------------------------------*/
/**
 *   This is the main class for the torque plot chart. It sets the layout for the chart window
 *   and handles the chart's buttons.
 */
/*----------------------------------------------------------------------------------------------*/
public class TorquePlotChartFrame extends JFrame{

    private static final long serialVersionUID = 1L;

    public JFreeChart chart;
    public ChartPanel chartPanel;
    public double scale;        //half-range of the y axis, doubled or halved by the scale buttons
    double upper;	// upper and lower bounds of y axis
    double lower;
    int width;	// in pixels
    int height;

    final int frequency = 500;

    final TorqueData torqueData;
    final TorquePlotChartFrame thisFrame;

	/* The chart window color and font configuration */
	final Color FRAME_BACKGROUND = new Color(248, 131, 66, 100);
	final Font TITLE_FONT = new Font("DejaVu Sans", Font.BOLD, 30);
	final Font TICK_LABEL_FONT = new Font("DejaVu Sans", Font.PLAIN, 15);
	final Font BUTTON_FONT1 = new Font("DejaVu Sans", Font.PLAIN, 10);
	final Font BUTTON_FONT2 = new Font("DejaVu Sans", Font.PLAIN, 15);

    public TorquePlotChartFrame ()
    {
        this(1200,600); //use the default window size
    }

    public TorquePlotChartFrame(int width,int height)
    {
        // construct the frame
        this.width = width;
        this.height = height;

        // remove the window decorations
        this.setUndecorated(true);

        torqueData = new TorqueData(width);

        // This is kept so the anonymous listeners in setChart can reach the frame, where a bare
        // this would mean the listener.
        thisFrame = this;

        scale = 4.0; //sets the initial y axis range

    }


    /*----------------------------------------------------------------------------------------------*/
    /**
     *   @brief Transfer the received ForceTorque data to the torqueData variable.
     *	 @param tcp_force The received force-torque data in an array.
     */
    /*----------------------------------------------------------------------------------------------*/
    public void updateFtData(double[] tcp_force){

        torqueData.updateData(tcp_force);

    }
    /*----------------------------------------------------------------------------------------------*/
    public void setChart(){
        //this function rebuilds the chart from the current data; the panel is made only once
        XYSeriesCollection dataset = new XYSeriesCollection();
        XYSeries seriesMx = new XYSeries("Tx [Nm]");
        XYSeries seriesMy = new XYSeries("Ty [Nm]");
        XYSeries seriesMz = new XYSeries("Tz [Nm]");

        double[] datas;

        datas = torqueData.getMxDatas(); //get samples Mx
        // x = j takes element length-1-j, so the last array element is drawn at x = 0 and the
        // first at the right end. The same mapping is used for all three series.
        for(int j=0;j<datas.length;j++) {
            seriesMx.add(j, datas[datas.length-1-j]); //note that the arrays must be reversed
        }

        datas = torqueData.getMyDatas(); //get samples My
        for(int j=0;j<datas.length;j++) {
            seriesMy.add(j, datas[datas.length-1-j]); //note that the arrays must be reversed
        }

        datas = torqueData.getMzDatas(); //get samples Mz
        for(int j=0;j<datas.length;j++) {
            seriesMz.add(j, datas[datas.length-1-j]); //note that the arrays must be reversed
        }

        dataset.addSeries(seriesMx);
        dataset.addSeries(seriesMy);
        dataset.addSeries(seriesMz);

        ValueAxis xAxis = new NumberAxis();
        ValueAxis yAxis = new NumberAxis();

        StandardXYItemRenderer renderer = new StandardXYItemRenderer(); //By default, the Jfreechart hides the points, while only plots the line
        TickUnits xTickUnit = new TickUnits();
        xTickUnit.add(new NumberTickUnit(100.0));
        xAxis.setStandardTickUnits(xTickUnit);
        // The x axis spans the same width that was passed to TorqueData in the constructor, with a
        // tick every 100 units.
        xAxis.setRange(0.0, width);


        upper = scale;
        lower = -1.0*scale;

        // determine bounds
        if ((lower==0) && (upper==0)) {
            // Only a scale of exactly 0 leads here, because the scale buttons keep it between 0.25
            // and 16.
            yAxis.setAutoRange(true);
        } else {
            yAxis.setLowerBound(lower);
            yAxis.setUpperBound(upper);
        }

        for (int i=0; i<dataset.getSeriesCount(); i++) {
            renderer.setSeriesStroke(i, new BasicStroke(1f)); //set line thickness
        }

        // make the plot
        XYPlot xyPlot = new XYPlot(dataset, xAxis, yAxis, renderer);

        // make the chart
        chart = new JFreeChart("Torque Plotter", xyPlot);

        chart.setBackgroundPaint(FRAME_BACKGROUND);	//set chart background color
        chart.getTitle().setFont(TITLE_FONT);	//set title font
        chart.setPadding(new RectangleInsets(0, 10, 20, 10));	//set padding


        // The buttons, listeners, layout and window placement are set up on the first call only.
        // Later calls just swap the new chart into the existing panel, so the buttons keep working
        // across rebuilds.
        if (null==chartPanel) { //only makes the panel the first time
            //makes the panel
            chartPanel = new ChartPanel(chart, width,height, width,height, 1024, 768, true, true,
                    true, true, true, true);
            // A null layout is needed for the setBounds calls below to place the buttons and logo
            // at fixed pixel positions.
            chartPanel.setLayout(null);
            chartPanel.setBorder(new LineBorder(Color.BLACK,3));

            //add the UI components
            JButton btnDataReset =new JButton("<html>Data<br>Reset</html>");
            btnDataReset.setFont(BUTTON_FONT1);
            btnDataReset.addMouseListener( new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // Mouse listeners still fire on a disabled button, so each handler checks
                    // isEnabled itself.
                    if (!((JButton)e.getSource()).isEnabled()) {
                        return;
                    }
                    thisFrame.torqueData.ResetData();
                }
            });
            chartPanel.add(btnDataReset);

            JButton btnClose = new JButton("Close");
            btnClose.setFont(BUTTON_FONT2);
            btnClose.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (!((JButton)e.getSource()).isEnabled()) {
                        return;
                    }
                    // This hides the window rather than disposing it, so the frame, its panel and
                    // its data remain for a later setVisible(true).
                    getFrame(e).setVisible(false);
                }
            });
            chartPanel.add(btnClose);

            JButton btnScaleUp = new JButton("<html>&#9650;</html>");
            btnScaleUp.setFont(BUTTON_FONT2);
            btnScaleUp.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (!((JButton)e.getSource()).isEnabled()) {
                        return;
                    }
                    // The limit is tested before doubling, so from the initial 4 the half-range
                    // goes to 8, then 16, and stops there. The new scale shows only on the next
                    // setChart call, where upper and lower are read.
                    if (thisFrame.scale <= 8) {
                        thisFrame.scale *= 2;
                    }
                }
            });
            chartPanel.add(btnScaleUp);

            JButton btnScaleDown = new JButton("<html>&#9660;</html>");
            btnScaleDown.setFont(BUTTON_FONT2);
            btnScaleDown.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (!((JButton)e.getSource()).isEnabled()) {
                        return;
                    }
                    // Halving stops once scale is below 0.5. From 4 it goes 2, 1, 0.5, 0.25 and
                    // stays at 0.25, so the buttons never bring scale to zero.
                    if (thisFrame.scale >= 0.5) {
                        thisFrame.scale /= 2;
                    }
                }
            });
            chartPanel.add(btnScaleDown);

            BufferedImage image = null;
            try {
                image = ImageIO.read(this.getClass().getResource("/bota_logo.png"));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            JLabel imageLabel = new JLabel(new ImageIcon(resize(image, 120, 46)));
            chartPanel.add(imageLabel);

            this.add(chartPanel);
            // The bounds below use getWidth and getHeight, which give the real frame size only
            // after pack. With a 1200 wide frame, the close button starts at x = 1100 and the
            // reset button at x = 1020.
            this.pack();

            //place the UI components on the ChartPanel
            btnDataReset.setBounds(getWidth()-180, 5, 60, 30);	//to set coordinates and size of the component
            btnClose.setBounds(getWidth()-100, 5, 80,30);
            btnScaleUp.setBounds(10, 5, 50,30);
            btnScaleDown.setBounds(65, 5, 50,30);
            // The logo sits 20 pixels from the right edge and 5 from the bottom: 140 = 120 + 20
            // and 51 = 46 + 5.
            imageLabel.setBounds(getWidth()-140, getHeight()-51, 120,46);

            // keep the frame on top and center it on screen
            this.setAlwaysOnTop(true);
            // A null argument centers the frame on the screen. This runs only on the first call,
            // so later rebuilds do not move the frame.
            this.setLocationRelativeTo(null);

        } else { //update chart
            chartPanel.setChart(chart);

        }
    }

    /*----------------------------------------------------------------------------------------------*/
    /**
     *   @brief get a JFrame by using MouseEvent.
     *	 @param e The MouseEvent.
     */
    /*----------------------------------------------------------------------------------------------*/
    final JFrame getFrame(MouseEvent e) {
        Component comp = e.getComponent();
        // The button's window ancestor is this frame, and the cast relies on that ancestor being a
        // JFrame.
        return (JFrame) SwingUtilities.getWindowAncestor(comp);
    }

    /*----------------------------------------------------------------------------------------------*/
    /**
     *   @brief resize the logo image to better fit the chart window.
     */
    /*----------------------------------------------------------------------------------------------*/
    private static BufferedImage resize(BufferedImage img, int newW, int newH) {
        Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
        // getScaledInstance yields a plain Image, so it is drawn into a BufferedImage, and ARGB
        // keeps the logo's transparency.
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return dimg;
    }

}
