/*
 * Builds the Swing panel for the sensor's installation node and serves as the passive half of a
 * view/contribution pair. Clicks, combo box selections, the filter checkbox and presses on numeric
 * fields go to BotaFTInstallationNodeContribution, and the contribution pushes state back through
 * the public setters: button enablement, status texts, live force/torque readings, combo contents
 * and formatted parameter values. buildUI must run before the setters that touch the buttons,
 * status labels and reading labels, because those components are created only there; the combo
 * boxes, checkbox and text fields exist from construction. Layout sizes and captions differ
 * between software major version 5 and later and older versions. Numeric fields are never typed
 * into: a press opens an on-screen keyboard from the contribution, seeded with the stored value,
 * which returns the number through a callback.
 */
package com.renrinex.BotaFTInterface.impl;

import com.renrinex.BotaFTInterface.impl.program.ValueProvider;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class BotaFTInstallationNodeView implements SwingInstallationNodeView<BotaFTInstallationNodeContribution> {

    /**
     * Caps the decimals in every number this view formats, so 3.14159 shows as 3.14; because the
     * "#" pattern sets no minimum fraction digits, 2.0 shows as 2 with no trailing zeros.
     */
    private static final int MAXIMUM_FRACTION_DIGITS = 2;
    private final Style style;
    private final ViewAPIProvider apiProvider;
    private final UserInteraction userInteraction;
    /**
     * These buttons and the labels below are assigned only inside buildUI and its helpers, so they
     * are null until buildUI runs; each build replaces them, and the setters always act on the
     * most recently built components.
     */
    private JButton startButton;
    private JButton stopButton;
    private JButton configureButton;
    private JButton showForceMonitorButton;
    private JButton showTorqueMonitorButton;

    private JLabel statusLabel;
    private JLabel configureLabel;
    private JLabel sensorLabel;

    /**
     * Live reading labels: setSensorStream fills them with formatted values, and
     * setSensorStreamIdle restores the N/A placeholders they start with.
     */
    private JLabel fxStream;
    private JLabel fyStream;
    private JLabel fzStream;
    private JLabel mxStream;
    private JLabel myStream;
    private JLabel mzStream;

    /**
     * Created eagerly, unlike the buttons, so the contribution can fill and select these combo
     * boxes before or after buildUI; buildUI only sizes them and attaches listeners.
     */
    private JComboBox<Double> frequencyComboBox = new JComboBox<>();
    private JComboBox<Integer> filterLevelComboBox = new JComboBox<>();
    private JComboBox<String> sensorComboBox = new JComboBox<>();

    /**
     * Force and torque offset fields; they only display values, since entry goes through the
     * on-screen keyboard opened by a mouse press.
     */
    private JTextField fxDouble = new JTextField();
    private JTextField fyDouble = new JTextField();
    private JTextField fzDouble = new JTextField();
    private JTextField mxDouble = new JTextField();
    private JTextField myDouble = new JTextField();
    private JTextField mzDouble = new JTextField();

    /**
     * Sensor parameter fields: mass in kg, then frame offset and centre of mass in metres, each
     * with its own keyboard range set in createSensorCombo.
     */
    private JTextField massInput = new JTextField();
    private JTextField frameOffsetX = new JTextField();
    private JTextField frameOffsetY = new JTextField();
    private JTextField frameOffsetZ = new JTextField();
    private JTextField comX = new JTextField();
    private JTextField comY = new JTextField();
    private JTextField comZ = new JTextField();

    /**
     * Selecting it enables the filter level combo box and disables the control frequency combo
     * box; clearing it does the reverse.
     */
    private JCheckBox enableFilterCheckBox = new JCheckBox("Enable Filter");

    public BotaFTInstallationNodeView(ViewAPIProvider apiProvider, Style style) {
        this.apiProvider = apiProvider;
        // Cached so the mass, frame offset and CoM handlers can build range validators from its
        // input validation factory on each press.
        userInteraction = apiProvider.getUserInterfaceAPI().getUserInteraction();
        this.style = style;
    }

    @Override
    public void buildUI(JPanel panel, final BotaFTInstallationNodeContribution contribution) {
        // Stacks the sections top to bottom: logo header, the enable/readings/monitor row, sensor
        // configuration, sensor selection with parameters, and the bias offsets, separated by
        // spacers and horizontal lines.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // This is the header panel
        JLabel imageLabel = null;
        BufferedImage image = null;
        try {
            // Loads the logo from the classpath root; on an IOException the stack trace is printed
            // and image stays null.
            image = ImageIO.read(getClass().getResource("/bota_logo.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scales the logo to exactly 120 by 46 pixels, whatever the source size or aspect ratio.
        imageLabel = new JLabel(new ImageIcon(resize(image, 120, 46)));
        Box logoBox = Box.createHorizontalBox();
        logoBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        logoBox.add(imageLabel);
        logoBox.add(createHorizontalSpacing());
        final Dimension lineWidth;
        // On major version 5 and later the caption is a plain label and the separators are 1025
        // pixels wide; older versions wrap the caption in HTML and use 570-pixel separators.
        if (apiProvider.getSystemAPI().getSoftwareVersion().getMajorVersion() >= 5) {
            logoBox.add(new JLabel("Bota Systems F/T Interface for higher accuracy Force Torque measurements."));
            lineWidth = new Dimension(1025, 15);
        } else {
            logoBox.add(new JLabel("<html>Bota Systems F/T Interface for higher accuracy Force Torque measurements.</html>"));
            lineWidth = new Dimension(570, 15);
        }
        panel.add(logoBox);
        panel.add(createVerticalSpacing());
        JSeparator jsep0 = new JSeparator(SwingConstants.HORIZONTAL);
        // Setting minimum, preferred and maximum to the same size stops BoxLayout from stretching
        // or shrinking this header line.
        jsep0.setMaximumSize(lineWidth);
        jsep0.setPreferredSize(lineWidth);
        jsep0.setMinimumSize(lineWidth);
        jsep0.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(jsep0);
        // Only newer versions get an extra gap under the header line.
        if (apiProvider.getSystemAPI().getSoftwareVersion().getMajorVersion() >= 5) {
            panel.add(createVerticalSpacing());
        }

        // Start/Stop daemon buttons, ForceMonitor, TorqueMonitor buttons, and sensor value labels
        panel.add(createStartStopDaemonButtons(contribution));
        panel.add(createVerticalSpacing());

        JSeparator jsep1 = new JSeparator(SwingConstants.HORIZONTAL);
        // Only the maximum width is capped for this separator and the next, whereas the header
        // line fixes all three sizes.
        jsep1.setMaximumSize(lineWidth);
        jsep1.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(jsep1);
        panel.add(createVerticalSpacing());

        // frequencyComboBox is passed in as combo, so the filter checkbox listener inside
        // createConfigureCombo toggles the same box laid out here.
        panel.add(createConfigureCombo(frequencyComboBox, contribution));
        panel.add(createVerticalSpacing());
        JSeparator jsep2 = new JSeparator(SwingConstants.HORIZONTAL);
        jsep2.setMaximumSize(lineWidth);
        jsep2.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(jsep2);
        panel.add(createVerticalSpacing());
        Box inputBox = Box.createHorizontalBox();
        inputBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        inputBox.add(createSensorCombo(sensorComboBox, contribution));
        panel.add(inputBox);
        panel.add(createVerticalSpacing());
        // The offsets section is added last, directly under the sensor parameters.
        panel.add(createBiasOffsetInputs(contribution));
    }

    /**
     * Both branches build the same controls with the same listeners. They differ in fixed box
     * sizes (265 by 90 versus 220 by 74 for the button/status column), gaps, monitor button
     * captions and per-label alignment. Each call creates new buttons and reading labels and
     * stores them in the fields, so the setters target only the latest panel.
     */
    private Box createStartStopDaemonButtons(final BotaFTInstallationNodeContribution contribution) {
        Box enableBox = Box.createHorizontalBox();
        enableBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        enableBox.setAlignmentY(Component.CENTER_ALIGNMENT);

        if (apiProvider.getSystemAPI().getSoftwareVersion().getMajorVersion() >= 5) {
            Box buttonsBox = Box.createHorizontalBox();
            buttonsBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            startButton = new JButton("Enable");
            startButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The click is forwarded without checks; the contribution can grey this button
                    // out through setStartButtonEnabled.
                    contribution.onStartClick();
                }
            });
            buttonsBox.add(startButton);
            buttonsBox.add(createHorizontalSpacing());
            stopButton = new JButton("Disable");
            stopButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Disable is forwarded the same way, and setStopButtonEnabled controls whether
                    // it can be pressed.
                    contribution.onStopClick();
                }
            });
            buttonsBox.add(stopButton);

            Box buttonStatusBox = Box.createVerticalBox();
            buttonStatusBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            buttonStatusBox.setAlignmentY(Component.CENTER_ALIGNMENT);
            // Fixing all three sizes keeps the column width constant when the status text changes
            // length.
            buttonStatusBox.setPreferredSize(new Dimension(265, 90));
            buttonStatusBox.setMinimumSize(new Dimension(265, 90));
            buttonStatusBox.setMaximumSize(new Dimension(265, 90));

            buttonStatusBox.add(buttonsBox);
            buttonStatusBox.add(createVerticalSpacing());
            // createStatusInfo also assigns statusLabel, so setStatusLabel writes to the label
            // created here.
            buttonStatusBox.add(createStatusInfo());

            enableBox.add(buttonStatusBox);

            Box readingsBox = Box.createVerticalBox();
            readingsBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            readingsBox.setAlignmentY(Component.CENTER_ALIGNMENT);
            // The readings column has a fixed width too, so longer reading text does not shift the
            // monitor buttons beside it.
            readingsBox.setPreferredSize(new Dimension(300, 90));
            readingsBox.setMinimumSize(new Dimension(300, 90));
            readingsBox.setMaximumSize(new Dimension(300, 90));

            JLabel titleLabel = new JLabel("TCP Force");
            readingsBox.add(titleLabel);
            // Explicit 5-pixel gap under the title instead of the style's vertical spacing.
            readingsBox.add(createVerticalSpacing(5));



            Box streamBox = Box.createHorizontalBox();
            streamBox.setAlignmentX(Component.LEFT_ALIGNMENT);

            Box forcesBox = Box.createVerticalBox();
            forcesBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            // Each reading starts as N/A until setSensorStream delivers the first values.
            fxStream = new JLabel("Fx: N/A");
            fxStream.setAlignmentX(Component.LEFT_ALIGNMENT);
            fyStream = new JLabel("Fy: N/A");
            fyStream.setAlignmentX(Component.LEFT_ALIGNMENT);
            fzStream = new JLabel("Fz: N/A");
            fzStream.setAlignmentX(Component.LEFT_ALIGNMENT);
            forcesBox.add(fxStream);
            forcesBox.add(fyStream);
            forcesBox.add(fzStream);

            Box torquesBox = Box.createVerticalBox();
            torquesBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            mxStream = new JLabel("Mx: N/A");
            mxStream.setAlignmentX(Component.LEFT_ALIGNMENT);
            myStream = new JLabel("My: N/A");
            myStream.setAlignmentX(Component.LEFT_ALIGNMENT);
            mzStream = new JLabel("Mz: N/A");
            mzStream.setAlignmentX(Component.LEFT_ALIGNMENT);
            torquesBox.add(mxStream);
            torquesBox.add(myStream);
            torquesBox.add(mzStream);

            streamBox.add(forcesBox);
            // A 50-pixel gap separates the force column from the torque column; the older layout
            // uses 30.
            streamBox.add(createHorizontalSpacing(50));
            streamBox.add(torquesBox);

            readingsBox.add(streamBox);

            // 30-pixel gaps set the three columns apart on newer versions; the older branch places
            // the readings directly beside the buttons.
            enableBox.add(createHorizontalSpacing(30));

            enableBox.add(readingsBox);

            Box monitorBox = Box.createVerticalBox();
            monitorBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            monitorBox.setAlignmentY(Component.CENTER_ALIGNMENT);
            monitorBox.setPreferredSize(new Dimension(250, 90));
            monitorBox.setMinimumSize(new Dimension(250, 90));
            monitorBox.setMaximumSize(new Dimension(250, 90));

            // Newer versions caption these buttons Show Force Monitor and Show Torque Monitor;
            // older ones use Plot Forces and Plot Torques, but both call the same contribution
            // handlers.
            showForceMonitorButton = new JButton("Show Force Monitor");
            showForceMonitorButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The view only forwards the click; what the monitor shows is up to the
                    // contribution.
                    contribution.onForceMonitorClick();
                }
            });
            monitorBox.add(showForceMonitorButton);

            showTorqueMonitorButton = new JButton("Show Torque Monitor");
            showTorqueMonitorButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    contribution.onTorqueMonitorClick();
                }
            });
            monitorBox.add(createVerticalSpacing());
            monitorBox.add(showTorqueMonitorButton);

            enableBox.add(createHorizontalSpacing(30));

            enableBox.add(monitorBox);
        } else {
            // Older layout: smaller fixed boxes, no spacer between the button column and the
            // readings, and monitor buttons fixed at 140 by 26.
            Box buttonsBox = Box.createHorizontalBox();
            buttonsBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            startButton = new JButton("Enable");
            startButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    contribution.onStartClick();
                }
            });
            buttonsBox.add(startButton);
            buttonsBox.add(createHorizontalSpacing());
            stopButton = new JButton("Disable");
            stopButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    contribution.onStopClick();
                }
            });
            buttonsBox.add(stopButton);

            Box buttonStatusBox = Box.createVerticalBox();
            buttonStatusBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            buttonStatusBox.setAlignmentY(Component.CENTER_ALIGNMENT);
            buttonStatusBox.setPreferredSize(new Dimension(220, 74));
            buttonStatusBox.setMinimumSize(new Dimension(220, 74));
            buttonStatusBox.setMaximumSize(new Dimension(220, 74));

            buttonStatusBox.add(buttonsBox);
            buttonStatusBox.add(createVerticalSpacing());
            buttonStatusBox.add(createStatusInfo());

            enableBox.add(buttonStatusBox);

            Box readingsBox = Box.createVerticalBox();
            readingsBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            readingsBox.setAlignmentY(Component.CENTER_ALIGNMENT);
            readingsBox.setPreferredSize(new Dimension(210, 74));
            readingsBox.setMinimumSize(new Dimension(210, 74));
            readingsBox.setMaximumSize(new Dimension(210, 74));

            JLabel titleLabel = new JLabel("TCP Force");
            // Unlike the newer branch, only the title is left-aligned here; the reading labels
            // keep their default alignment.
            titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            readingsBox.add(titleLabel);
            readingsBox.add(createVerticalSpacing(5));



            Box streamBox = Box.createHorizontalBox();
            streamBox.setAlignmentX(Component.LEFT_ALIGNMENT);

            Box forcesBox = Box.createVerticalBox();
            forcesBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            fxStream = new JLabel("Fx: N/A");
            fyStream = new JLabel("Fy: N/A");
            fzStream = new JLabel("Fz: N/A");
            forcesBox.add(fxStream);
            forcesBox.add(fyStream);
            forcesBox.add(fzStream);

            Box torquesBox = Box.createVerticalBox();
            torquesBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            mxStream = new JLabel("Mx: N/A");
            myStream = new JLabel("My: N/A");
            mzStream = new JLabel("Mz: N/A");
            torquesBox.add(mxStream);
            torquesBox.add(myStream);
            torquesBox.add(mzStream);

            streamBox.add(forcesBox);
            streamBox.add(createHorizontalSpacing(30));
            streamBox.add(torquesBox);

            readingsBox.add(streamBox);

            enableBox.add(readingsBox);

            Box monitorBox = Box.createVerticalBox();
            monitorBox.setAlignmentX(Component.LEFT_ALIGNMENT);
            monitorBox.setAlignmentY(Component.CENTER_ALIGNMENT);
            monitorBox.setPreferredSize(new Dimension(200, 74));
            monitorBox.setMinimumSize(new Dimension(200, 74));
            monitorBox.setMaximumSize(new Dimension(200, 74));

            showForceMonitorButton = new JButton("Plot Forces");
            showForceMonitorButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            // A fixed size makes both monitor buttons equally wide whatever their caption length.
            showForceMonitorButton.setPreferredSize(new Dimension(140, 26));
            showForceMonitorButton.setMinimumSize(new Dimension(140, 26));
            showForceMonitorButton.setMaximumSize(new Dimension(140, 26));

            showForceMonitorButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    contribution.onForceMonitorClick();
                }
            });
            monitorBox.add(showForceMonitorButton);

            showTorqueMonitorButton = new JButton("Plot Torques");
            showTorqueMonitorButton.setAlignmentX(Component.LEFT_ALIGNMENT);
            showTorqueMonitorButton.setPreferredSize(new Dimension(140, 26));
            showTorqueMonitorButton.setMinimumSize(new Dimension(140, 26));
            showTorqueMonitorButton.setMaximumSize(new Dimension(140, 26));

            showTorqueMonitorButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    contribution.onTorqueMonitorClick();
                }
            });
            monitorBox.add(createVerticalSpacing());
            monitorBox.add(showTorqueMonitorButton);
            enableBox.add(monitorBox);

        }

        return enableBox;
    }

    /**
     * Builds three rows: the configure button with its result label, the control frequency combo
     * box, and the filter checkbox with the filter level combo box.
     */
    private Box createConfigureCombo(JComboBox<Double> combo, final BotaFTInstallationNodeContribution contribution) {
        Box verticalBox = Box.createVerticalBox();
        Box boxH1 = Box.createHorizontalBox();
        Box boxH2 = Box.createHorizontalBox();
        Box boxH3 = Box.createHorizontalBox();
        boxH1.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxH2.setAlignmentX(Component.LEFT_ALIGNMENT);
        boxH3.setAlignmentX(Component.LEFT_ALIGNMENT);

        configureButton = new JButton("Configure Sensor");
        configureButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the click is forwarded; configureLabel and configureButton change only
                // through setConfigureLabel and enableSensorConfiguration.
                contribution.onConfigureClick();
            }
        });
        boxH1.add(configureButton);
        boxH1.add(createHorizontalSpacing());
        // Placeholder until setConfigureLabel replaces it.
        configureLabel = new JLabel("Configure sensor button not yet pressed.");
        boxH1.add(configureLabel);

        verticalBox.add(boxH1);

        JLabel label = new JLabel(" Control frequency [Hz]: ");
        boxH2.add(label);
        combo.setPreferredSize(new Dimension(104, 30));
        // Keep the combo box at its preferred size inside the box layout
        combo.setMaximumSize(combo.getPreferredSize());
        combo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED for the old item and SELECTED for the new
                // one; acting only on SELECTED forwards each change once. A call to
                // setFrequencyComboBoxSelection that changes the item fires this listener too, so
                // it also reaches onConfigureSelection.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Items come only from the Double array given to setFrequencyComboBoxItems, so
                    // the item is a Double.
                    contribution.onConfigureSelection((Double) e.getItem());
                }
            }
        });

        boxH2.add(combo);

        verticalBox.add(createVerticalSpacing());
        verticalBox.add(boxH2);

        // Same fixed 104 by 30 size as the frequency box, so the two rows line up.
        filterLevelComboBox.setPreferredSize(new Dimension(104, 30));
        filterLevelComboBox.setMaximumSize(filterLevelComboBox.getPreferredSize());
        filterLevelComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Again only SELECTED is handled; the items come from setFilterLevelComboBoxItems
                // as Integers.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    contribution.onFilterLevelSelection((Integer) e.getItem());
                }
            }
        });

        enableFilterCheckBox.setFocusPainted(true);
        enableFilterCheckBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // The enabled states of both combo boxes are set only here, so they change only
                // when the checkbox actually flips; setEnableFilter with the state it already has
                // fires no event and leaves them as they are.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The contribution is told first, then the two combo boxes swap enabled
                    // states.
                    contribution.enableFilter(true);
                    filterLevelComboBox.setEnabled(true);
                    frequencyComboBox.setEnabled(false);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    contribution.enableFilter(false);
                    filterLevelComboBox.setEnabled(false);
                    frequencyComboBox.setEnabled(true);
                }
            }
        });

        boxH3.add(enableFilterCheckBox);
        boxH3.add(createHorizontalSpacing());
        // Two default spacers give twice the style's horizontal gap before the filter level text.
        boxH3.add(createHorizontalSpacing());

        JLabel label1 = new JLabel(" Filter level: 1 = low, 4 = high ");
        boxH3.add(label1);

        boxH3.add(filterLevelComboBox);

        verticalBox.add(createVerticalSpacing());
        verticalBox.add(boxH3);

        return verticalBox;
    }

    /**
     * Builds the sensor type combo box with its status label, then a row of mass, frame offset and
     * centre of mass inputs that each open the on-screen keyboard.
     */
    private Box createSensorCombo(JComboBox<String> combo, final BotaFTInstallationNodeContribution contribution) {
        Box box = Box.createVerticalBox();
        box.setAlignmentX(Component.LEFT_ALIGNMENT);

        Box sensorBox = Box.createHorizontalBox();
        sensorBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        combo.setPreferredSize(new Dimension(120, 30));
        combo.setMaximumSize(combo.getPreferredSize());
        combo.setAlignmentX(Component.LEFT_ALIGNMENT);

        combo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // After the contribution is told, the label echoes the chosen item; choosing
                    // an item A shows Sensor "A" selected.
                    contribution.onSensorSelection((String) e.getItem());
                    setSensorLabel("Sensor \"" + e.getItem() + "\" selected.");
                }
            }
        });

        sensorBox.add(combo);
        sensorBox.add(createHorizontalSpacing());

        // Initial prompt, replaced on the first selection or by setSensorLabel.
        sensorLabel = new JLabel("Select sensor type.");
        sensorBox.add(sensorLabel);

        box.add(sensorBox);
        box.add(createVerticalSpacing(20));

        Box sensorParameterBox = Box.createHorizontalBox();
        sensorParameterBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        Box massBox = Box.createVerticalBox();
        massBox.setAlignmentY(Component.CENTER_ALIGNMENT);
        massBox.add(new JLabel("Mass:"));
        Box massInputBox = createUnitInputField("", massInput, "kg", new MouseAdapter() {

                                            @Override
                                            public void mousePressed(MouseEvent e) {
                                                // A keyboard is requested from the contribution on
                                                // every press, seeded with the stored mass and shown
                                                // for massInput with the contribution's mass
                                                // callback.
                                                KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                                                keyboardInput.setInitialValue(contribution.getMass());
                                                keyboardInput.show(massInput, contribution.getMassInput());

                                                InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
                                                // The validator flags entries outside 0 to 5 kg; for
                                                // example 6 is rejected and 4.5 is accepted.
                                                InputValidator<Double> validator = inputValidationFactory.createDoubleRangeValidator(0, 5);
                                                keyboardInput.setErrorValidator(validator);
                                            }
                                        });

        massBox.add(massInputBox);
        sensorParameterBox.add(massBox);

        sensorParameterBox.add(createHorizontalSpacing(50));

        Box frameOffsetBox = Box.createVerticalBox();
        frameOffsetBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        frameOffsetBox.add(new JLabel("Sensor frame offset:"));
        Box frameOffsetXBox = createUnitInputField("x: ", frameOffsetX, "m", new MouseAdapter() {

                                               @Override
                                               public void mousePressed(MouseEvent e) {
                                                   KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                                                   keyboardInput.setInitialValue(contribution.getFrameOffsetX());
                                                   keyboardInput.show(frameOffsetX, contribution.getFrameOffsetXInput());

                                                   InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
                                                   // The x and y offsets accept -0.5 to 0.5 metres; the
                                                   // z offset below accepts only -0.1 to 0.5.
                                                   InputValidator<Double> validator = inputValidationFactory.createDoubleRangeValidator(-0.5, 0.5);
                                                   keyboardInput.setErrorValidator(validator);
                                               }
                                           });
        Box frameOffsetYBox = createUnitInputField("y: ", frameOffsetY, "m", new MouseAdapter() {

                                               @Override
                                               public void mousePressed(MouseEvent e) {
                                                   KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                                                   keyboardInput.setInitialValue(contribution.getFrameOffsetY());
                                                   keyboardInput.show(frameOffsetY, contribution.getFrameOffsetYInput());

                                                   InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
                                                   InputValidator<Double> validator = inputValidationFactory.createDoubleRangeValidator(-0.5, 0.5);
                                                   keyboardInput.setErrorValidator(validator);
                                               }
                                           });
        Box frameOffsetZBox = createUnitInputField("z: ", frameOffsetZ, "m", new MouseAdapter() {

                                               @Override
                                               public void mousePressed(MouseEvent e) {
                                                   KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                                                   keyboardInput.setInitialValue(contribution.getFrameOffsetZ());
                                                   keyboardInput.show(frameOffsetZ, contribution.getFrameOffsetZInput());

                                                   InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
                                                   // z has a narrower lower bound than x and y: -0.1
                                                   // instead of -0.5.
                                                   InputValidator<Double> validator = inputValidationFactory.createDoubleRangeValidator(-0.1, 0.5);
                                                   keyboardInput.setErrorValidator(validator);
                                               }
                                           });
        frameOffsetBox.add(frameOffsetXBox);
        frameOffsetBox.add(frameOffsetYBox);
        frameOffsetBox.add(frameOffsetZBox);
        sensorParameterBox.add(frameOffsetBox);

        sensorParameterBox.add(createHorizontalSpacing(50));

        Box comBox = Box.createVerticalBox();
        comBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        comBox.add(new JLabel("Sensor CoM:"));
        Box comXBox = createUnitInputField("x: ", comX, "m", new MouseAdapter() {

                                               @Override
                                               public void mousePressed(MouseEvent e) {
                                                   KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                                                   keyboardInput.setInitialValue(contribution.getComX());
                                                   keyboardInput.show(comX, contribution.getComXInput());

                                                   InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
                                                   // The CoM ranges match the frame offset ranges: x
                                                   // and y from -0.5 to 0.5, z from -0.1 to 0.5.
                                                   InputValidator<Double> validator = inputValidationFactory.createDoubleRangeValidator(-0.5, 0.5);
                                                   keyboardInput.setErrorValidator(validator);
                                               }
                                           });
        Box comYBox = createUnitInputField("y: ", comY, "m", new MouseAdapter() {

                                               @Override
                                               public void mousePressed(MouseEvent e) {
                                                   KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                                                   keyboardInput.setInitialValue(contribution.getComY());
                                                   keyboardInput.show(comY, contribution.getComYInput());

                                                   InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
                                                   InputValidator<Double> validator = inputValidationFactory.createDoubleRangeValidator(-0.5, 0.5);
                                                   keyboardInput.setErrorValidator(validator);
                                               }
                                           });
        Box comZBox = createUnitInputField("z: ", comZ, "m", new MouseAdapter() {

                                               @Override
                                               public void mousePressed(MouseEvent e) {
                                                   KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                                                   keyboardInput.setInitialValue(contribution.getComZ());
                                                   keyboardInput.show(comZ, contribution.getComZInput());

                                                   InputValidationFactory inputValidationFactory = userInteraction.getInputValidationFactory();
                                                   InputValidator<Double> validator = inputValidationFactory.createDoubleRangeValidator(-0.1, 0.5);
                                                   keyboardInput.setErrorValidator(validator);
                                               }
                                           });
        comBox.add(comXBox);
        comBox.add(comYBox);
        comBox.add(comZBox);
        sensorParameterBox.add(comBox);

        box.add(sensorParameterBox);
        return box;
    }

    /**
     * One more row of inputs: the force offsets in one column and the torque offsets in the other,
     * laid out like the sensor parameters. generateScript sends them with set_bias.
     */
    private Box createBiasOffsetInputs(final BotaFTInstallationNodeContribution contribution) {
        // Each getXxInput callback is fetched once here, when the panel is built, and reused for
        // every press of its field; the ValueProvider instead reads the stored offset again on
        // each press.
        Box biasBox = Box.createHorizontalBox();
        biasBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        Box forceOffsetBox = Box.createVerticalBox();
        forceOffsetBox.add(new JLabel("Force offset:"));
        // Passes the Fx callback and a provider that reads the current Fx offset when the field is
        // pressed.
        forceOffsetBox.add(createBiasInputField("Fx: ", fxDouble, "N", contribution.getFxInput(), new ValueProvider<Double>() {
            @Override
            public Double get() {
                return contribution.getOffsetFx();
            }
        }, contribution));
        forceOffsetBox.add(createBiasInputField("Fy: ", fyDouble, "N", contribution.getFyInput(), new ValueProvider<Double>() {
            @Override
            public Double get() {
                return contribution.getOffsetFy();
            }
        }, contribution));
        forceOffsetBox.add(createBiasInputField("Fz: ", fzDouble, "N", contribution.getFzInput(), new ValueProvider<Double>() {
            @Override
            public Double get() {
                return contribution.getOffsetFz();
            }
        }, contribution));
        biasBox.add(forceOffsetBox);

        // The same 50-pixel gap as between the sensor parameter columns.
        biasBox.add(createHorizontalSpacing(50));

        Box torqueOffsetBox = Box.createVerticalBox();
        torqueOffsetBox.add(new JLabel("Torque offset:"));
        // Torque offsets are shown in Nm; the keyboard handling is the same as for the forces.
        torqueOffsetBox.add(createBiasInputField("Mx: ", mxDouble, "Nm", contribution.getMxInput(), new ValueProvider<Double>() {
            @Override
            public Double get() {
                return contribution.getOffsetMx();
            }
        }, contribution));
        torqueOffsetBox.add(createBiasInputField("My: ", myDouble, "Nm", contribution.getMyInput(), new ValueProvider<Double>() {
            @Override
            public Double get() {
                return contribution.getOffsetMy();
            }
        }, contribution));
        torqueOffsetBox.add(createBiasInputField("Mz: ", mzDouble, "Nm", contribution.getMzInput(), new ValueProvider<Double>() {
            @Override
            public Double get() {
                return contribution.getOffsetMz();
            }
        }, contribution));
        biasBox.add(torqueOffsetBox);
        return biasBox;
    }

    /**
     * Like the mass field: each press fetches a keyboard from the contribution, seeds it with the
     * stored offset and shows it for this field. The offsets have no range check.
     */
    private Box createBiasInputField(String label, final JTextField inputField, String unit,
            final KeyboardInputCallback<Double> callback, final ValueProvider<Double> offset,
            final BotaFTInstallationNodeContribution contribution) {
        return createUnitInputField(label, inputField, unit, new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> keyboardInput = contribution.getKeyboardForNumber();
                // offset.get() runs on each press, so the keyboard opens with the latest stored
                // value rather than the one present when the panel was built.
                keyboardInput.setInitialValue(offset.get());
                keyboardInput.show(inputField, callback);
            }
        });
    }

    /**
     * removeAllItems clears the old model, which fires only a deselection that the listener
     * ignores; the new DefaultComboBoxModel then preselects the first item of a non-empty array
     * without firing the item listener.
     */
    public void setFrequencyComboBoxItems(Double[] items) {
        frequencyComboBox.removeAllItems();
        frequencyComboBox.setModel(new DefaultComboBoxModel<Double>(items));
    }

    /**
     * Selecting an item that differs from the current one fires the item listener and so calls
     * onConfigureSelection; an item not in the list leaves the selection unchanged.
     */
    public void setFrequencyComboBoxSelection(Double item) {
        frequencyComboBox.setSelectedItem(item);
    }

    public void setFilterLevelComboBoxItems(Integer[] items) {
        filterLevelComboBox.removeAllItems();
        filterLevelComboBox.setModel(new DefaultComboBoxModel<Integer>(items));
    }

    public void setFilterLevelComboBoxSelection(Integer item) {
        // A change here likewise reaches onFilterLevelSelection through the item listener.
        filterLevelComboBox.setSelectedItem(item);
    }

    public void setSensorComboBoxItems(String[] items) {
        sensorComboBox.removeAllItems();
        sensorComboBox.setModel(new DefaultComboBoxModel<String>(items));
    }

    public void setSensorComboBoxSelection(String item) {
        // A change here runs the sensor listener, which calls onSensorSelection and rewrites the
        // sensor label.
        sensorComboBox.setSelectedItem(item);
    }

    /**
     * Lays out a row of label, field at the style's small size, 5-pixel gap and unit text. The
     * field is made non-focusable, so it takes no typed input or caret, and the given mouse
     * adapter, which opens the on-screen keyboard, is the only way to enter a value.
     */
    private Box createUnitInputField(String label, JTextField inputField, String unit, MouseAdapter mouseAdapter) {
        Box horizontalBox = Box.createHorizontalBox();
        horizontalBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel jLabel = new JLabel(label);
        inputField.setFocusable(false);
        inputField.setPreferredSize(style.getSmallInputFieldSize());
        inputField.setMaximumSize(inputField.getPreferredSize());
        inputField.addMouseListener(mouseAdapter);
        horizontalBox.add(jLabel);
        horizontalBox.add(inputField);
        horizontalBox.add(createHorizontalSpacing(5));
        horizontalBox.add(new JLabel(unit));
        return horizontalBox;
    }

    private Box createStatusInfo() {
        Box box = Box.createHorizontalBox();
        box.setAlignmentX(Component.LEFT_ALIGNMENT);

        // Starts with the disabled message until setStatusLabel reports otherwise.
        statusLabel = new JLabel("BOTA F/T Interface is disabled");
        box.add(statusLabel);

        return box;
    }

    private Component createHorizontalSpacing() {
        // Default gaps come from the Style; the int overloads take explicit pixel sizes.
        return Box.createRigidArea(new Dimension(style.getHorizontalSpacing(), 0));
    }

    private Component createHorizontalSpacing(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }

    private Component createVerticalSpacing(int space) {
        return Box.createRigidArea(new Dimension(0, space));
    }

    private Component createVerticalSpacing() {
        return createVerticalSpacing(style.getVerticalSpacing());
    }

    private static BufferedImage resize(BufferedImage img, int newW, int newH) {
        // Draws a smoothly scaled copy into a new ARGB image, keeping transparency, and disposes
        // the Graphics2D once drawing is done.
        Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return dimg;
    }

    public void setStartButtonEnabled(boolean enabled) {
        // startButton and stopButton exist only after buildUI, so these two setters require it to
        // have run.
        startButton.setEnabled(enabled);
    }

    public void setStopButtonEnabled(boolean enabled) {
        stopButton.setEnabled(enabled);
    }

    public void setStatusLabel(String text) {
        // statusLabel, configureLabel and sensorLabel are also created in buildUI, so these
        // setters need it to have run first.
        statusLabel.setText(text);
    }

    public void setConfigureLabel(String text) {
        configureLabel.setText(text);
    }

    public void setSensorLabel(String text) {
        sensorLabel.setText(text);
    }

    public void setSensorStream(double fx, double fy, double fz, double mx, double my, double mz) {
        // A new formatter is built on each call and fills all six labels, forces in N and torques
        // in Nm; fx = 12.3456 shows as Fx: 12.35 N and fz = -3.0 as Fz: -3 N.
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        fxStream.setText("Fx: " + df.format(fx) + " N");
        fyStream.setText("Fy: " + df.format(fy) + " N");
        fzStream.setText("Fz: " + df.format(fz) + " N");
        mxStream.setText("Mx: " + df.format(mx) + " Nm");
        myStream.setText("My: " + df.format(my) + " Nm");
        mzStream.setText("Mz: " + df.format(mz) + " Nm");
    }

    public void setSensorStreamIdle() {
        // Restores the placeholders shown before the first reading.
        fxStream.setText("Fx: N/A");
        fyStream.setText("Fy: N/A");
        fzStream.setText("Fz: N/A");
        mxStream.setText("Mx: N/A");
        myStream.setText("My: N/A");
        mzStream.setText("Mz: N/A");
    }

    public void setFxDouble(Double value) {
        // value is unboxed, so it must not be null; formatting matches setSensorStream, with
        // half-even rounding, so 1.125 becomes 1.12.
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        fxDouble.setText(stringValue);
    }

    public void setFyDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        fyDouble.setText(stringValue);
    }

    public void setFzDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        fzDouble.setText(stringValue);
    }

    public void setMxDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        mxDouble.setText(stringValue);
    }

    public void setMyDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        myDouble.setText(stringValue);
    }

    public void setMzDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        mzDouble.setText(stringValue);
    }

    public void setMassDouble(Double value) {
        // Only the displayed text changes; the keyboard takes its initial value from
        // contribution.getMass, not from this field.
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        massInput.setText(stringValue);
    }

    public void setFrameOffsetXDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        frameOffsetX.setText(stringValue);
    }

    public void setFrameOffsetYDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        frameOffsetY.setText(stringValue);
    }

    public void setFrameOffsetZDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        frameOffsetZ.setText(stringValue);
    }

    public void setComXDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        comX.setText(stringValue);
    }

    public void setComYDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        comY.setText(stringValue);
    }

    public void setComZDouble(Double value) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(MAXIMUM_FRACTION_DIGITS);
        String stringValue = df.format(value.doubleValue());
        comZ.setText(stringValue);
    }

    public void setEnableFilter(boolean value) {
        // A state change fires the checkbox listener, which calls contribution.enableFilter and
        // swaps the combo boxes' enabled states; setting the current state again does nothing.
        enableFilterCheckBox.setSelected(value);
    }

    public void enableSensorConfiguration(boolean value) {
        // configureButton exists only after buildUI.
        configureButton.setEnabled(value);
    }

    /**
     * Switches the mass, frame offset and CoM fields together; the force and torque offset fields
     * are not affected.
     */
    public void enableCustomProperties(boolean value) {
        // Mass
        massInput.setEnabled(value);
        massInput.setEditable(value);
        // Input method support is switched along with the enabled and editable flags for each
        // field.
        massInput.enableInputMethods(value);
        // Frame Offset X
        frameOffsetX.setEnabled(value);
        frameOffsetX.setEditable(value);
        frameOffsetX.enableInputMethods(value);
        // Frame Offset Y
        frameOffsetY.setEnabled(value);
        frameOffsetY.setEditable(value);
        frameOffsetY.enableInputMethods(value);
        // Frame Offset Z
        frameOffsetZ.setEnabled(value);
        frameOffsetZ.setEditable(value);
        frameOffsetZ.enableInputMethods(value);
        // Com X
        comX.setEnabled(value);
        comX.setEditable(value);
        comX.enableInputMethods(value);
        // Com Y
        comY.setEnabled(value);
        comY.setEditable(value);
        comY.enableInputMethods(value);
        // Com Z
        comZ.setEnabled(value);
        comZ.setEditable(value);
        comZ.enableInputMethods(value);
    }
}
