package com.renrinex.BotaFTInterface.impl;

import com.renrinex.BotaFTInterface.impl.chart.ForcePlotChartFrame;
import com.renrinex.BotaFTInterface.impl.chart.TorquePlotChartFrame;
import com.github.o5h.skynet.ur.rtde.RTDEClient;
import com.github.o5h.skynet.ur.rtde.RTDEOutputHandler;
import com.github.o5h.skynet.ur.rtde.RTDEOutputParam;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.function.FunctionException;
import com.ur.urcap.api.domain.function.FunctionModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class BotaFTInstallationNodeContribution implements InstallationNodeContribution {

	/**
	 * Model keys for state flags. ENABLED_KEY holds the state the user wants for the daemon, not
	 * its actual state. CONFIGURED_KEY is set after configure_sensor returns 0.
	 * CONFIGURATION_CHANGED_KEY is raised by the selection handlers and cleared by a successful
	 * configure.
	 */
	private static final String ENABLED_KEY = "bota_daemon_enabled";
	private static final String CONFIGURED_KEY = "bota_sensor_configured";
	private static final String CONFIGURATION_CHANGED_KEY = "bota_sensor_configuration_changed";

	/**
	 * Names of the script functions. The constructor registers them with the function model and
	 * generateScript emits their def bodies, so each name must match in both places.
	 */
	private static final String FUNCTIONNAME_SET_WRENCH = "bota_set_wrench";
	private static final String FUNCTIONNAME_ENABLE_FORCE_MODE = "bota_enable_force_mode";
	private static final String FUNCTIONNAME_IS_ENABLED = "bota_is_enabled";
	private static final String FUNCTIONNAME_INSERTION = "bota_insertion";

	/**
	 * Argument names registered with the function model. Most of them are also spliced into the
	 * generated def headers and statement bodies, so renaming one changes the script parameter
	 * name as well.
	 */
	private static final String PAR_WRENCH = "wrench";
	private static final String PAR_FRAME = "task_frame";
	private static final String PAR_SELECTION_VECTOR = "selection_vector";
	private static final String PAR_TIMEOUT = "timeout";
	private static final String PAR_FORCE_MODE_DAMPING = "damping";
	private static final String PAR_FORCE_MODE_SCALING = "scaling";
	private static final String PAR_MOVE_TO_CONTACT = "move_to_contact";
	private static final String PAR_MOTION_TIMEOUT = "motion_timeout";
	private static final String PAR_DIRECTION = "direction";
	private static final String PAR_DISTANCE = "distance";
	private static final String PAR_CONTACT_FORCE = "contact_force";
	private static final String PAR_SPEED = "speed";
	private static final String PAR_T_HORIZON = "t_horizon";
	private static final String PAR_T_LOOKAHEAD = "t_lookahead";
	private static final String PAR_GAIN = "gain";

	/**
	 * Name of the script variable that holds the proxy rpc_factory returns in the generated code.
	 */
	private static final String XMLRPC_VARIABLE = "bota_serial_daemon";

	/**
	 * Port of the daemon's XML-RPC server on localhost. The Java client URL and the generated
	 * script URL are both built from it.
	 */
	private static final int PORT = 20202;

	/**
	 * Keys for the six bias values sent to the daemon through set_bias. Each getter falls back to
	 * 0.0 when the model has no entry.
	 */
	private static final String FX_DOUBLE = "bota_fx_offset";
	private static final String FY_DOUBLE = "bota_fy_offset";
	private static final String FZ_DOUBLE = "bota_fz_offset";
	private static final String MX_DOUBLE = "bota_mx_offset";
	private static final String MY_DOUBLE = "bota_my_offset";
	private static final String MZ_DOUBLE = "bota_mz_offset";

	/**
	 * Keys for the sampling frequency, the filter toggle and the filter level. The level ranges
	 * from 1 to 4 and defaults to 4 wherever it is read. onConfigureClick pushes these to the
	 * daemon.
	 */
	private static final String FREQUENCY = "bota_frequency";
	private static final String ENABLE_FILTER = "bota_enable_filter";
	private static final String FILTER_LEVEL = "bota_filter_level";

	/**
	 * Static, yet each constructor sets it from the controller's major software version: 500.0 on
	 * 5 or later, 125.0 otherwise. It serves as the default frequency selection and as the RTDE
	 * output rate in openView.
	 */
	private static Double DEFAULT_FREQUENCY;
	private static boolean DEFAULT_ENABLE_FILTER = true;
	/**
	 * Keys for the sensor's mass, measuring frame offset and centre of mass. generateScript passes
	 * them to ft_rtde_input_enable, and onSensorSelection overwrites them when the default sensor
	 * type is chosen.
	 */
	private static final String SENSOR_TYPE = "bota_sensor_type";
	private static final String DEFAULT_SENSOR_TYPE = "SensONE";
	private static final String MASS = "bota_sensor_mass";
	private static final String SENSOR_FRAME_OFFSET_X = "bota_sensor_frame_offset_x";
	private static final String SENSOR_FRAME_OFFSET_Y = "bota_sensor_frame_offset_y";
	private static final String SENSOR_FRAME_OFFSET_Z = "bota_sensor_frame_offset_z";
	private static final String SENSOR_COM_X = "bota_sensor_com_x";
	private static final String SENSOR_COM_Y = "bota_sensor_com_y";
	private static final String SENSOR_COM_Z = "bota_sensor_com_z";

	/**
	 * Every persisted setting is read with an explicit default, so a new installation works before
	 * any value has been set.
	 */
	private DataModel model;

	private final BotaFTInstallationNodeView installationView;
	private final InstallationAPI installationAPI;
	private final SystemAPI systemAPI;
	private final KeyboardInputFactory keyboardInputFactory;
	private final BotaSerialDaemonRTDEService daemonRTDEService;

	/**
	 * Created on each openView and cancelled in closeView. While the view is open it ticks once
	 * per second.
	 */
	private Timer uiTimer;
	/**
	 * pauseTimer makes timer ticks skip polling and UI refresh while the daemon is being started
	 * or stopped. failedEnable records a start that timed out. failedRunning records that the
	 * daemon answered is_running with false. daemonSyncing and syncCounter give a grace period
	 * after a start click, during which "wait" is shown instead of an error.
	 */
	private boolean pauseTimer = false;
	private boolean failedEnable = false;
	private boolean failedRunning = false;
	private boolean daemonSyncing = false;
	private int syncCounter = 0;

	/**
	 * Configured in the constructor to call the daemon at its local URL.
	 */
	private XmlRpcClient xmlRpcClient;
	private final RTDEClient rtdeClient;
	/**
	 * Count of one. The RTDE handler releases it once protocol version 2 is confirmed, and
	 * openView waits on it before requesting outputs. After the first release, later waits return
	 * at once.
	 */
	private final CountDownLatch countDownLatch = new CountDownLatch(1);

	/**
	 * Created on the first monitor click. While they are null, the RTDE handler skips them.
	 */
	private ForcePlotChartFrame forcePlotChartFrame;
	private TorquePlotChartFrame torquePlotChartFrame;
	
	public BotaFTInstallationNodeContribution(InstallationAPIProvider apiProvider,
			BotaFTInstallationNodeView view, DataModel model, BotaSerialDaemonRTDEService daemonRTDEService,
			CreationContext context) {

		this.installationView = view;
		this.installationAPI = apiProvider.getInstallationAPI();
		this.systemAPI = apiProvider.getSystemAPI();
		this.daemonRTDEService = daemonRTDEService;
		this.model = model;
		this.keyboardInputFactory = apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();

		// The URL is built from constants, so the catch only logs. If it ever failed, the config
		// would have no server URL.
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(new URL("http://127.0.0.1:"+ Integer.toString(PORT) + "/RPC2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		xmlRpcClient = new XmlRpcClient(); 
		xmlRpcClient.setConfig(config);
		
		// Checked on every construction. Because the field is static, the value last set applies
		// to all instances.
		if(apiProvider.getSystemAPI().getSoftwareVersion().getMajorVersion() >= 5) {
			DEFAULT_FREQUENCY = 500.0;
		}
		else {
			DEFAULT_FREQUENCY = 125.0;
		}
		
		
		// Registers the four script functions so program nodes can call them. addFunction skips
		// names that already exist, so loading an installation again does not add duplicates.
		addFunction(FUNCTIONNAME_SET_WRENCH, PAR_WRENCH);
		addFunction(FUNCTIONNAME_IS_ENABLED);
		addFunction(FUNCTIONNAME_ENABLE_FORCE_MODE, PAR_FRAME, PAR_SELECTION_VECTOR, PAR_TIMEOUT, PAR_FORCE_MODE_DAMPING, PAR_FORCE_MODE_SCALING);
		addFunction(FUNCTIONNAME_INSERTION, PAR_MOVE_TO_CONTACT, PAR_MOTION_TIMEOUT, PAR_DIRECTION, PAR_SELECTION_VECTOR, PAR_DISTANCE, PAR_CONTACT_FORCE, PAR_SPEED, PAR_T_HORIZON, PAR_T_LOOKAHEAD, PAR_GAIN);

		System.err.println("Create RTDE client");
		// Throttles view and chart redraws in onData. It cycles from 0 to 499, and each 50th
		// sample triggers a redraw: 10 per second at 500 Hz, 2.5 per second at 125 Hz.
		counter = 0;
		// The handler receives the protocol-version reply, which gates output setup in openView.
		// It also receives each actual_TCP_force sample.
		rtdeClient = new RTDEClient(new RTDEOutputHandler() {

			@Override
			public void onProtocolVersion(int protocolVersion) {
				// Any other version throws before the latch is released, so the wait in openView
				// would not return.
				if (protocolVersion != 2) {
					throw new RuntimeException("Protocol v2 expected");
				}
				countDownLatch.countDown();  // Protocol version confirmed, outputs can be set up.
			}

			@Override
			public void onData(RTDEOutputParam output, Object value) {
				// Samples are shown only while the daemon state is RUNNING; otherwise the view is
				// set to idle. The value is cast to six doubles: forces fx, fy, fz, then moments
				// mx, my, mz.
				if (isDefined()){
					double[] wrench = (double[]) value;
					double fx = wrench[0];
					double fy = wrench[1];
					double fz = wrench[2];
					double mx = wrench[3];
					double my = wrench[4];
					double mz = wrench[5];		    		   

					// The view gets every 50th sample, at counter values 0, 50, … 450, so 10
					// updates per 500 samples.
					if(counter % 50 == 0) {
						installationView.setSensorStream(fx, fy, fz, mx, my, mz);
					}

					// Each chart gets every sample through updateFtData whether or not it is
					// visible. Only setChart is throttled, and only for a visible window.
					if (forcePlotChartFrame != null) {
						forcePlotChartFrame.updateFtData(wrench);
						if (forcePlotChartFrame.isVisible()) {
							if(counter % 50 == 0) {
								forcePlotChartFrame.setChart();
							}
						}
					}

					if (torquePlotChartFrame != null) {
						torquePlotChartFrame.updateFtData(wrench);
						if (torquePlotChartFrame.isVisible()) {
							if(counter % 50 == 0) {
								torquePlotChartFrame.setChart();
							}
						}
					}

					// Wrapping at 500 keeps the modulo pattern unchanged and keeps the int from
					// growing without bound.
					counter++;
					if(counter >= 500) {
						counter = 0;
					}
				}
				else {
					installationView.setSensorStreamIdle();
				}

			}
		});

		// Applies the stored enabled flag on a background thread. The constructor therefore does
		// not wait through the daemon start timeout of up to 5 s.
		applyDesiredDaemonStatus();
	}

	/**
	 * Adds the function only when no function of that name exists. A FunctionException from the
	 * model is swallowed, which leaves that function unregistered.
	 */
	private void addFunction(String name, String... argumentNames) {
		FunctionModel functionModel = installationAPI.getFunctionModel();
		if (functionModel.getFunction(name) == null) {
			try {
				functionModel.addFunction(name, argumentNames);
			} catch (FunctionException e) {
			}
		}
	}

	@Override
	public void openView() {
		// Clears any grace period left from an earlier visit to the view.
		daemonSyncing = false;

		// Force Torque sensor offset values
		installationView.setFxDouble(getOffsetFx());
		installationView.setFyDouble(getOffsetFy());
		installationView.setFzDouble(getOffsetFz());
		installationView.setMxDouble(getOffsetMx());
		installationView.setMyDouble(getOffsetMy());
		installationView.setMzDouble(getOffsetMz());
		installationView.setMassDouble(getMass());
		installationView.setFrameOffsetXDouble(getFrameOffsetX());
		installationView.setFrameOffsetYDouble(getFrameOffsetY());
		installationView.setFrameOffsetZDouble(getFrameOffsetZ());
		installationView.setComXDouble(getComX());
		installationView.setComYDouble(getComY());
		installationView.setComZDouble(getComZ());

		// Core Interface configuration

		installationView.setFrequencyComboBoxItems(getFrequencyItems());
		// Falls back to DEFAULT_FREQUENCY and filter level 4 when the model has no stored choice.
		installationView.setFrequencyComboBoxSelection(model.get(FREQUENCY, DEFAULT_FREQUENCY));

		installationView.setFilterLevelComboBoxItems(getFilterLevelItems());
		installationView.setFilterLevelComboBoxSelection(model.get(FILTER_LEVEL, 4));

		installationView.setEnableFilter(getEnableFilter());

		// sensor and other custom sensor configurations
		installationView.setSensorComboBoxItems(getSensorItems());
		installationView.setSensorComboBoxSelection(model.get(SENSOR_TYPE, DEFAULT_SENSOR_TYPE));
		// Applying the stored sensor type again rewrites the fixed physical properties when the
		// default type is stored, or unlocks the custom fields otherwise. Either way it refreshes
		// all thirteen numeric fields.
		onSensorSelection(model.get(SENSOR_TYPE, DEFAULT_SENSOR_TYPE));

		// A daemon timer thread does not keep the JVM running. Each tick moves its work onto the
		// AWT event thread, because the work touches Swing components and the shared flags.
		uiTimer = new Timer(true);
		uiTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						// When the daemon is not running, any grace period is cleared. When it is
						// running, is_running is polled and daemonSyncing expires after more than
						// 10 ticks, about 11 s after a start click. If the XML-RPC call fails,
						// failedRunning keeps its previous value.
						if (!pauseTimer) {
							if (isDefined() == false) {
								daemonSyncing = false;
								syncCounter = 0;
							}
							else {
								// A null parameter array sends the call without arguments. The
								// result is cast to Boolean, so the daemon must return a boolean.
								Object[] params = null;
								try {
									failedRunning = ((Boolean) xmlRpcClient.execute("is_running", params) == false);
								} catch (XmlRpcException e) {
									e.printStackTrace();
								}

								if(daemonSyncing) {
									syncCounter++;
								}
								if(syncCounter > 10) {
									daemonSyncing = false;
									syncCounter = 0;
								}
							}
							updateUI();
						}
					}
				});
			}
		}, 0, 1000L);

		// Port 30004 is the controller's RTDE port. A connection is attempted on every openView,
		// and if it fails, streaming is skipped for this visit.
		System.err.println("Connect RTDE client");

		// Connect to the robot and tell it that we want data in protocol v2.
		if (rtdeClient.connect("127.0.0.1", 30004,0)) {
			try {
				rtdeClient.requestProtocolVersion(2);
				// Waits until onProtocolVersion has accepted version 2. If the version is
				// rejected, this blocks the calling thread.
				countDownLatch.await();
				// Subscribes only to actual_TCP_force, at DEFAULT_FREQUENCY. That is the
				// six-element array onData unpacks.
				rtdeClient.setupOutputsV2(DEFAULT_FREQUENCY,RTDEOutputParam.actual_TCP_force);

				rtdeClient.startOutput();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    public void closeView() {
        // Guards against closeView being called before any openView created the timer.
        if (uiTimer != null) {
            uiTimer.cancel();
        }
        
        // Only pauses the output stream; the connection stays open.
        if (rtdeClient.isConnected()) {
			try {
				rtdeClient.pauseOutput();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }

    /**
     * Emits the installation preamble. When the daemon runs, it creates the proxy and sends the
     * bias and filter settings; when it was enabled but is not running, it adds a blocking warning
     * popup. It then enables the RTDE F/T input with the sensor's physical properties and defines
     * four functions. When the daemon runs, it ends with a call to the zeroing function, which
     * must follow that function's definition.
     */
    @Override
    public void generateScript(ScriptWriter writer) {
    	
    	String enable_external_sensor;
    	if(isDefined()) {
    		enable_external_sensor = "True";
    		// The proxy is created only when the daemon is running. The set_bias and enable_filter
    		// lines below it use that proxy.
    		writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:" + PORT + "/RPC2\")");
    		// Set the bias or offset values
    		writer.appendLine(XMLRPC_VARIABLE + ".set_bias(" 
    				+ Double.toString(model.get(FX_DOUBLE, 0.0)) + ", " 
    				+ Double.toString(model.get(FY_DOUBLE, 0.0)) + ", " 
    				+ Double.toString(model.get(FZ_DOUBLE, 0.0)) + ", " 
    				+ Double.toString(model.get(MX_DOUBLE, 0.0)) + ", " 
    				+ Double.toString(model.get(MY_DOUBLE, 0.0)) + ", " 
    				+ Double.toString(model.get(MZ_DOUBLE, 0.0)) + ")");
    		// boolToString turns the filter flag into True or False, the capitalised form the
    		// script expects. The level defaults to 4.
    		writer.appendLine(XMLRPC_VARIABLE + ".enable_filter(" 
    				+ boolToString(model.get(ENABLE_FILTER, DEFAULT_ENABLE_FILTER)) + ", " 
    				+ Integer.toString(model.get(FILTER_LEVEL, 4)) + ")");
    	}
    	else {
    		enable_external_sensor = "False";
    		// Enabled but not running means the start failed or has not finished. The popup text
    		// tells the user that continuing uses the robot's own F/T readings.
    		if(isDaemonEnabled()) {
    			writer.appendLine("popup(\"Communication with BOTA F/T sensor FAILED! Clicking continue will use the default F/T measurements of the robot.\", \"BOTA F/T Interface Failed\", False, True, blocking=True)");
    		}
    	}
    	
    	// Enable Sensor Measurements with the RTDE Interface
    	
    	String enable_external_ft_sensor = String.format(Locale.US,
    			"ft_rtde_input_enable(%s, sensor_mass = %f, sensor_measuring_offset = [%f, %f, %f], sensor_cog = [%f, %f, %f])", 
    			enable_external_sensor,
                getMass(),
                getFrameOffsetX(),
                getFrameOffsetY(),
                getFrameOffsetZ(),
                getComX(),
                getComY(),
                getComZ());
    	// Locale.US makes the decimal separator a point. %f prints six decimals, so a mass of
    	// 0.222 becomes 0.222000. The first argument is False whenever the daemon was not running
    	// at generation time.
    	writer.appendLine(enable_external_ft_sensor);
    	
    	// The body is fixed when the script is generated. It returns True, or shows a popup and
    	// returns False, depending on the daemon state at that moment.
    	writer.appendLine("def " + FUNCTIONNAME_IS_ENABLED + "():");
    	if(isDefined()) {
    		writer.appendLine("return True");
    	}
    	else {
    		writer.appendLine("popup(\"BOTA F/T Interface is not enabled! Enable it in the installation to use the program nodes.\", \"BOTA F/T Interface Failed\", False, True, blocking=True)");
        	writer.appendLine("return False");
    	}
    	writer.appendLine("end");
    	
        writer.appendLine("def " + FUNCTIONNAME_SET_WRENCH + "(" + "wrench=[0,0,0,0,0,0]):");
    	
        // get target load mass and cog and compensate for gravity
        writer.appendLine("bota_target_mass = get_target_payload()");
        // Reads the target payload mass and centre of gravity, which the gravity model below
        // multiplies in.
        writer.appendLine("bota_target_cog = get_target_payload_cog()");
    	
        writer.appendLine("textmsg(\"Target mass = \", bota_target_mass)");
        writer.appendLine("textmsg(\"Target cog = \", bota_target_cog)");
        
        // read poses and accelerations
        writer.appendLine("bota_tcp_pose = get_actual_tool_flange_pose()");
        // Builds two rotation-only poses from the flange orientation. The first maps tool-frame
        // vectors to base, and its inverse maps base vectors to the tool frame.
        writer.appendLine("bota_tcp_to_base_rpy = p[0,0,0,bota_tcp_pose[3],bota_tcp_pose[4],bota_tcp_pose[5]]");
        writer.appendLine("bota_tcp_rpy = pose_inv(p[0,0,0,bota_tcp_pose[3],bota_tcp_pose[4],bota_tcp_pose[5]])");
        writer.appendLine("bota_tool_accelerometer = get_tool_accelerometer_reading()");
        writer.appendLine("bota_tool_acc_pose = p[bota_tool_accelerometer[0],bota_tool_accelerometer[1],bota_tool_accelerometer[2],0,0,0]");
        writer.appendLine("bota_base_accelerometer = pose_trans(bota_tcp_to_base_rpy,bota_tool_acc_pose)");
        
        // Gravity defaults to base -Z at 9.81. If the accelerometer reading, rotated into base,
        // has z below -8.0, the sign is flipped to +Z.
        writer.appendLine("bota_gravity_pose_base = p[0,0,-9.81,0,0,0]");
        writer.ifCondition("bota_base_accelerometer[2] < -8.0");
        writer.appendLine("bota_gravity_pose_base = p[0,0,9.81,0,0,0]");
        writer.end();
        
        writer.appendLine("bota_gravity_pose_tcp = pose_trans(bota_tcp_rpy,bota_gravity_pose_base)");
        // A 6x4 matrix times [m, m·cx, m·cy, m·cz] gives force m·g in rows 0–2 and moment m·(cog ×
        // g) in rows 3–5. For example, with m = 1, cog = [0,0,0.1] and g_tcp = [-9.81,0,0], the
        // force is [-9.81,0,0] and row 4 gives a moment of -0.981.
        writer.appendLine("bota_gravity_obs_model = [[bota_gravity_pose_tcp[0],0,0,0],[bota_gravity_pose_tcp[1],0,0,0],[bota_gravity_pose_tcp[2],0,0,0],[0,0,bota_gravity_pose_tcp[2],-bota_gravity_pose_tcp[1]],[0,-bota_gravity_pose_tcp[2],0,bota_gravity_pose_tcp[0]],[0,bota_gravity_pose_tcp[1],-bota_gravity_pose_tcp[0],0]]");
        writer.appendLine("bota_mass_col = [bota_target_mass, bota_target_mass*bota_target_cog[0], bota_target_mass*bota_target_cog[1], bota_target_mass*bota_target_cog[2]]");
        writer.appendLine("bota_gravity_load = bota_gravity_obs_model*bota_mass_col");    

        writer.sleep(0.5);
        // Created again inside the function, so the call works even when the preamble did not
        // create the proxy. The half-second sleeps before and after the call surround the
        // set_output request.
        writer.assign(XMLRPC_VARIABLE, "rpc_factory(\"xmlrpc\", \"http://127.0.0.1:" + PORT + "/RPC2\")");
        writer.appendLine(XMLRPC_VARIABLE + ".set_output(wrench[0]+bota_gravity_load[0], wrench[1]+bota_gravity_load[1], wrench[2]+bota_gravity_load[2], wrench[3]+bota_gravity_load[3], wrench[4]+bota_gravity_load[4], wrench[5]+bota_gravity_load[5])");
        writer.sleep(0.5);
        writer.appendLine("end");
        
        // Main functions
        writer.appendLine("def " + FUNCTIONNAME_ENABLE_FORCE_MODE + "(" + PAR_FRAME + "=p[0,0,0,0,0,0], " + PAR_SELECTION_VECTOR + "=[0,0,0,0,0,0], " + PAR_TIMEOUT + "=0.0, " + PAR_FORCE_MODE_DAMPING + "=0.005, " + PAR_FORCE_MODE_SCALING + "=2.0):");
        // Hand guiding starts here. It zeroes with set_wrench, sets damping, enters force mode
        // with zero target wrench on the selected axes, and waits until the popup is dismissed or
        // timeout seconds have passed. The socket on port 29999 is used to close the popup
        // remotely.
        writer.appendLine("socket_open(\"127.0.0.1\",29999,\"bota_internal\")");
        writer.appendLine(FUNCTIONNAME_SET_WRENCH + "()");
        writer.appendLine("force_mode_set_damping(" + PAR_FORCE_MODE_DAMPING + ")");
        
        // Gain scaling is emitted only when the controller's major version is 5 or later, checked
        // when the script is generated.
        if(systemAPI.getSoftwareVersion().getMajorVersion() >= 5) {
        	writer.appendLine("force_mode_set_gain_scaling(" + PAR_FORCE_MODE_SCALING + ")");
        }
        
        // define thread for popup-threading
        writer.appendLine("bota_popup_thread_handle = 0");
        // Global so that the popup thread's write is seen by the waiting loop.
        writer.appendLine("global bota_popup_thread_flag = 0");
    	writer.appendLine("bota_popup_timeout_counter = 0.0");
        // Force type 2 with zero target wrench and limits of 0.1 and 0.785 per axis lets the
        // selected axes follow forces applied by hand.
        writer.appendLine("force_mode(" + PAR_FRAME + ", " + PAR_SELECTION_VECTOR + ", [0,0,0,0,0,0], 2, [.1,.1,.1,.785,.785,.785])");
        
        String thread_name = "bota_popup_thread";
    	writer.defineThread(thread_name);
    	writer.appendLine("textmsg(\"Start popup thread\")");
    	writer.appendLine("popup(\"Press continue to stop hand guidance\", \"BOTA F/T Hand-Guiding\", False, False, blocking=True)");
        writer.appendLine("bota_popup_thread_flag = 1");
        writer.appendLine("textmsg(\"Stop popup thread\")");
    	writer.end();
        
        writer.runThread("bota_popup_thread_handle", "bota_popup_thread()");
        writer.appendLine("textmsg(\"Wait for thread to stop\")");

        // Each pass runs one controller step through sync() and adds get_steptime() to the
        // counter. A timeout of 0 disables the limit. On expiry, "close popup" and a newline byte
        // are sent on port 29999 to dismiss the popup that is still blocking, and the loop breaks.
        writer.whileCondition("bota_popup_thread_flag <= 0");
        writer.ifCondition(PAR_TIMEOUT + " > 0.0 and bota_popup_timeout_counter >= " + PAR_TIMEOUT);
        writer.appendLine("socket_send_string(\"close popup\",\"bota_internal\")");
    	writer.appendLine("socket_send_byte(10,\"bota_internal\")");
    	writer.appendLine("break");
    	writer.end();
    	writer.appendLine("bota_popup_timeout_counter = bota_popup_timeout_counter + get_steptime()");
        writer.appendLine("sync()");
        writer.end();

        // Before leaving, force mode is set once more with zero wrench and then ended. The daemon
        // socket is closed after that.
        writer.appendLine("force_mode(p[0,0,0,0,0,0], [1,1,1,0,0,0], [0,0,0,0,0,0], 2, [.1,.1,.1,.785,.785,.785])");
        writer.appendLine("end_force_mode()");
        writer.appendLine("socket_close(\"bota_internal\")");
        writer.sleep(0.5);
        writer.appendLine("end");
        
        // auto insertion algorithm
        writer.appendLine("def " + FUNCTIONNAME_INSERTION + "(" + PAR_MOVE_TO_CONTACT + "=False, " + PAR_MOTION_TIMEOUT + "=5.0, " + PAR_DIRECTION + "=\"Z_MINUS\", " + PAR_SELECTION_VECTOR + "=[1,1,1,0,0,0], " + PAR_DISTANCE + "=200.0, force=1.0, " + PAR_SPEED + "=5.0, " + PAR_T_HORIZON + "=0.002, " + PAR_T_LOOKAHEAD + "=0.03, " + PAR_GAIN + "=1000.0):");
        // Insertion starts here. The commanded TCP pose is stepped through servoj so that the
        // measured force tracks a target along one base direction. The loop stops when the popup
        // is closed, or when the filtered speed along that direction drops to 0.1 or less, which
        // ends the task once the tool stalls.
        writer.appendLine("socket_open(\"127.0.0.1\",29999,\"bota_internal\")");
        writer.appendLine(FUNCTIONNAME_SET_WRENCH + "()");
        
        // define thread for popup-threading
        writer.appendLine("bota_popup_thread_handle = 0");
        writer.appendLine("global bota_popup_thread_flag = 0");
        // The next assignment overwrites this placeholder with the move_to_contact argument.
        writer.appendLine("bota_move_to_contact = False");
        
        // define global variables
        writer.appendLine("bota_move_to_contact = " + PAR_MOVE_TO_CONTACT);
        writer.appendLine("global bota_force_norm = 0.0");
        writer.appendLine("global bota_f_x = 0.0");
        writer.appendLine("global bota_f_y = 0.0");
        writer.appendLine("global bota_f_z = 0.0");
        writer.appendLine("global bota_timeout_counter = 0.0");
        // The low-pass factor is exp(-t_horizon / (motion_timeout / 5)). With the defaults 0.002
        // and 5.0, the time constant is 1 s and the factor is about 0.998, so each step moves the
        // estimate about 0.2% toward the measured speed.
        writer.appendLine("global bota_time_constant = -t_horizon/(" + PAR_MOTION_TIMEOUT + "/5.0)");
        writer.appendLine("global bota_filter_constant = pow(2.71828,bota_time_constant)");
        // The filter starts at speed·1000, which is 5000 for the default speed. That is far above
        // the 0.1 stop threshold, so the loop does not exit on its first pass.
        writer.appendLine("global bota_speed = " + PAR_SPEED + "*1000");
        
    	writer.defineThread(thread_name);
    	writer.appendLine("textmsg(\"Start popup thread\")");
    	writer.appendLine("popup(\"Press continue to stop insertion\", \"BOTA F/T insertion\", False, False, blocking=True)");
        writer.appendLine("bota_popup_thread_flag = 1");
        writer.appendLine("textmsg(\"Stop popup thread\")");
    	writer.end();
        writer.runThread("bota_popup_thread_handle", thread_name + "()");
        writer.appendLine("textmsg(\"Wait for task to finish\")");
        
        // bota_ee_pose is the commanded pose that the loop builds up step by step. It starts at
        // the actual pose and is not read again from the robot inside the loop.
        writer.appendLine("bota_ee_pose = get_actual_tcp_pose()");
        writer.appendLine("global bota_ee_speed = get_actual_tcp_speed()");
        writer.appendLine("bota_ee_pose_start = get_actual_tcp_pose()");
        writer.appendLine("bota_stop_thread = False");
        writer.whileCondition("bota_popup_thread_flag <= 0");
        
        writer.appendLine("bota_ee_speed = get_actual_tcp_speed()");
        writer.appendLine("bota_tcp_pose = get_actual_tcp_pose()");
        
        // Blends the measured TCP speed along the chosen direction, scaled by 1000, into
        // bota_speed. The sign makes motion toward the chosen direction count as positive. A
        // direction string that matches no branch leaves bota_speed unchanged.
        writer.ifCondition(PAR_DIRECTION + " == \"X_MINUS\"");
        writer.appendLine("bota_speed = bota_filter_constant*bota_speed - (1 - bota_filter_constant)*1000.0*bota_ee_speed[0]");
        writer.elseIfCondition(PAR_DIRECTION + " == \"X_PLUS\"");
        writer.appendLine("bota_speed = bota_filter_constant*bota_speed + (1 - bota_filter_constant)*1000.0*bota_ee_speed[0]");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Y_MINUS\"");
        writer.appendLine("bota_speed = bota_filter_constant*bota_speed - (1 - bota_filter_constant)*1000.0*bota_ee_speed[1]");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Y_PLUS\"");
        writer.appendLine("bota_speed = bota_filter_constant*bota_speed + (1 - bota_filter_constant)*1000.0*bota_ee_speed[1]");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Z_MINUS\"");
        writer.appendLine("bota_speed = bota_filter_constant*bota_speed - (1 - bota_filter_constant)*1000.0*bota_ee_speed[2]");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Z_PLUS\"");
        writer.appendLine("bota_speed = bota_filter_constant*bota_speed + (1 - bota_filter_constant)*1000.0*bota_ee_speed[2]");
        writer.end();
        
        // A filtered speed of 0.1 or less means the tool has stopped advancing. The popup is then
        // closed through port 29999 and the loop breaks.
        writer.ifCondition("bota_speed <= 0.1");
        writer.appendLine("bota_stop_thread = True");
        writer.end();
        writer.ifCondition("bota_stop_thread");
        writer.appendLine("socket_send_string(\"close popup\",\"bota_internal\")");
    	writer.appendLine("socket_send_byte(10,\"bota_internal\")");
    	writer.appendLine("break");
    	writer.end();
        // In the move-to-contact phase the measured force is replaced by zero, so each axis steps
        // toward the target at the clipped maximum. The phase ends once the TCP force norm exceeds
        // 1.0.
        writer.appendLine("bota_force_norm = force()");
        writer.appendLine("bota_ee_force = get_tcp_force()");
        writer.appendLine("bota_f_x = bota_ee_force[0]");
        writer.appendLine("bota_f_y = bota_ee_force[1]");
        writer.appendLine("bota_f_z = bota_ee_force[2]");
        writer.ifCondition("bota_move_to_contact");
        writer.appendLine("bota_f_x = 0.0");
        writer.appendLine("bota_f_y = 0.0");
        writer.appendLine("bota_f_z = 0.0");
        writer.ifCondition("bota_force_norm > 1.0");
        writer.appendLine("bota_move_to_contact = False");
        writer.end();
        writer.end();
        
        // Target contact force along the selected direction
        writer.appendLine("bota_direction_vec = [0.0,0.0,0.0]");
        // Target force vector. A minus direction sets +force on its axis: Z_MINUS with force 1.0
        // gives [0,0,1.0]. With zero measured force the step gain·(0 − 1.0) is negative, so the
        // pose moves toward −Z.
        writer.ifCondition(PAR_DIRECTION + " == \"X_MINUS\"");
        writer.appendLine("bota_direction_vec[0] = force");
        writer.elseIfCondition(PAR_DIRECTION + " == \"X_PLUS\"");
        writer.appendLine("bota_direction_vec[0] = -force");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Y_MINUS\"");
        writer.appendLine("bota_direction_vec[1] = force");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Y_PLUS\"");
        writer.appendLine("bota_direction_vec[1] = -force");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Z_MINUS\"");
        writer.appendLine("bota_direction_vec[2] = force");
        writer.elseIfCondition(PAR_DIRECTION + " == \"Z_PLUS\"");
        writer.appendLine("bota_direction_vec[2] = -force");
        writer.end();
        
        // gain = [velocity]/[force]
        writer.appendLine("bota_gain = " + PAR_SPEED + "/force");
        // The gain is speed/force, and each selected axis steps by gain·(f − target)·t_horizon,
        // clipped to ±speed·t_horizon. For example, with speed 5, force 1, f_z 0 and target 1 the
        // velocity is −5, which is not below −5, so the step is −5·0.002 = −0.01. Only entries 0–2
        // of the selection vector are read.
        writer.ifCondition("selection_vector[0] > 0.0");
        writer.ifCondition("bota_gain*(bota_f_x-bota_direction_vec[0]) > " + PAR_SPEED);
        writer.appendLine("bota_ee_pose[0] = bota_ee_pose[0] + " + PAR_SPEED + "*" + PAR_T_HORIZON);
        writer.elseIfCondition("bota_gain*(bota_f_x-bota_direction_vec[0]) < -" + PAR_SPEED);
        writer.appendLine("bota_ee_pose[0] = bota_ee_pose[0] - " + PAR_SPEED + "*" + PAR_T_HORIZON);
        writer.elseCondition();
        writer.appendLine("bota_ee_pose[0] = bota_ee_pose[0] + bota_gain*(bota_f_x-bota_direction_vec[0])*" + PAR_T_HORIZON);
        writer.end();
        writer.end();
        writer.ifCondition("selection_vector[1] > 0.0");
        writer.ifCondition("bota_gain*(bota_f_y-bota_direction_vec[1]) > " + PAR_SPEED);
        writer.appendLine("bota_ee_pose[1] = bota_ee_pose[1] + " + PAR_SPEED + "*" + PAR_T_HORIZON);
        writer.elseIfCondition("bota_gain*(bota_f_y-bota_direction_vec[1]) < -" + PAR_SPEED);
        writer.appendLine("bota_ee_pose[1] = bota_ee_pose[1] - " + PAR_SPEED + "*" + PAR_T_HORIZON);
        writer.elseCondition();
        writer.appendLine("bota_ee_pose[1] = bota_ee_pose[1] + bota_gain*(bota_f_y-bota_direction_vec[1])*" + PAR_T_HORIZON);
        writer.end();
        writer.end();
        writer.ifCondition("selection_vector[2] > 0.0");
        writer.ifCondition("bota_gain*(bota_f_z-bota_direction_vec[2]) > " + PAR_SPEED);
        writer.appendLine("bota_ee_pose[2] = bota_ee_pose[2] + " + PAR_SPEED + "*" + PAR_T_HORIZON);
        writer.elseIfCondition("bota_gain*(bota_f_z-bota_direction_vec[2]) < -" + PAR_SPEED);
        writer.appendLine("bota_ee_pose[2] = bota_ee_pose[2] - " + PAR_SPEED + "*" + PAR_T_HORIZON);
        writer.elseCondition();
        writer.appendLine("bota_ee_pose[2] = bota_ee_pose[2] + bota_gain*(bota_f_z-bota_direction_vec[2])*" + PAR_T_HORIZON);
        writer.end();
        writer.end();
        // The built-up pose is converted by inverse kinematics and sent to servoj for one
        // t_horizon period, using the given lookahead time and gain.
        writer.appendLine("bota_q = get_inverse_kin(bota_ee_pose)");
        writer.appendLine("servoj(bota_q, t=" + PAR_T_HORIZON + ", lookahead_time=" + PAR_T_LOOKAHEAD + ", gain=" + PAR_GAIN + ")");
        writer.appendLine("bota_timeout_counter = bota_timeout_counter + " + PAR_T_HORIZON);
        writer.end();
        writer.appendLine("socket_close(\"bota_internal\")");
        writer.sleep(0.5);
        writer.appendLine("end");
        
        // Runs the zeroing function at program start when the daemon was running at generation
        // time, so the bias matches the current payload.
        if(isDefined()) {
        	writer.appendLine(FUNCTIONNAME_SET_WRENCH + "()");
        }
    }

    /**
     * Called from the timer tick. The start and stop buttons follow the stored enabled flag, not
     * the daemon's actual state.
     */
    private void updateUI() {
        DaemonContribution.State state = getDaemonState();

        if (isDaemonEnabled()) {
        	installationView.setStartButtonEnabled(false);
        	installationView.setStopButtonEnabled(true);
        } else {
        	installationView.setStartButtonEnabled(true);
        	installationView.setStopButtonEnabled(false);
        	installationView.setSensorStreamIdle();
        }

        String text = "";

        // RUNNING shows "enabled" unless is_running reported false. In that case it shows a wait
        // message during the grace period and an error after it. STOPPED shows "disabled", or a
        // failure after a timed-out start. ERROR always shows the failure text. Any other state
        // leaves the label empty.
        switch (state) {
            case RUNNING:
            	text = "BOTA F/T Interface is enabled.";
            	if(failedRunning) {
            		if(daemonSyncing) {
            			text = "<html>Wait for sensor to boot.</html>";
            		}
            		else {
            			text = "<html>Sensor not running! Check if sensor connected.</html>";
            		}
            	}
                break;
            case STOPPED:
            	text = "BOTA F/T Interface is disabled.";
                if(failedEnable) {
                	text = "<html>Failed! F/T interface not enabled. Check if sensor connected.</html>";
                }
                break;
            case ERROR:
            	text = "<html>Failed! F/T interface not enabled. Check if sensor connected.</html>";
                break;
            default:
                break;
        }

        installationView.setStatusLabel(text);
        
        // With the daemon running, the label clears once the sensor is configured, but a pending
        // change overrides it with a prompt. With the daemon stopped, the configuration controls
        // are disabled.
        String textConfigure = "Configure sensor button not yet pressed.";
        if(isDefined()) {
        	installationView.enableSensorConfiguration(true);
        	if(isSensorConfigured()) {
        		textConfigure = "";
        	}
        	if(isConfigurationChanged()) {
        		textConfigure = "<html>Configuration changed! Please press <b>Configure Sensor</b> button.</html>";
        	}
        }
        else {
        	installationView.enableSensorConfiguration(false);
        	textConfigure = "Enable Bota F/T Interface to configure the sensor.";
        }
        
        installationView.setConfigureLabel(textConfigure);
    }

    /**
     * Stores the enabled flag and starts the daemon, waiting up to 5 s on the caller's thread. On
     * timeout it marks failedEnable, clears the flag and stops the daemon again. If the daemon is
     * running afterwards, a set_output call with six zeros is sent; otherwise the flag is cleared.
     */
    public void onStartClick() {
        model.set(ENABLED_KEY, true);
        failedEnable = false;
        if(applyDesiredDaemonStatusBlocking() == false) {
        	// Enabling F/T daemon (failed)
        	System.err.println("Could not enable daemon");
        	failedEnable = true;
        	model.set(ENABLED_KEY, false);
        	applyDesiredDaemonStatusBlocking();
        }
        // The grace period starts even after a failed start. The timer clears it while the daemon
        // is not running.
        daemonSyncing = true;
        syncCounter = 0;
        
        // Enable Force Torque sensor readings
        if(isDefined()) {
        	Object[] params = new Object[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    		try {
    			xmlRpcClient.execute("set_output", params);
    		} catch (XmlRpcException e) {
    			e.printStackTrace();
    		}
        }
        else {
        	model.set(ENABLED_KEY, false);
        }
    }

    /**
     * Clears the flag and any failure marker, then stops the daemon on the caller's thread.
     */
    public void onStopClick() {
        model.set(ENABLED_KEY, false);
        failedEnable = false;
        applyDesiredDaemonStatusBlocking();
    }
    
    /**
     * The frame is created once and reused. Software 5 or later uses the default constructor;
     * older versions get 750x500.
     */
    public void onForceMonitorClick() {
    	if (forcePlotChartFrame == null) {
    		if(systemAPI.getSoftwareVersion().getMajorVersion() >= 5) {
    			forcePlotChartFrame = new ForcePlotChartFrame();
    		}
    		else {
    			forcePlotChartFrame = new ForcePlotChartFrame(750,500);
    		}
    	}
        forcePlotChartFrame.setVisible(true);
    }

    public void onTorqueMonitorClick() {
    	if (torquePlotChartFrame == null) {
    		if(systemAPI.getSoftwareVersion().getMajorVersion() >= 5) {
    			torquePlotChartFrame = new TorquePlotChartFrame();
    		}
    		else {
    			torquePlotChartFrame = new TorquePlotChartFrame(750,500);
    		}
    	}
        torquePlotChartFrame.setVisible(true);
    }

    /**
     * Requires a running daemon. Filter settings go first through enable_filter; if that call
     * fails, the error is only logged and configure_sensor is still attempted with the frequency.
     * A result of 0 marks the sensor configured and clears the changed flag; any other value shows
     * the failure text. The result is cast to Integer.
     */
    public void onConfigureClick() {
    	if (isDefined() == false) {
            String text = "Failed to set Frequency. Bota F/T Interface is not enabled.";
            installationView.setConfigureLabel(text);
    	}
    	else {
    		Object[] params = new Object[] { model.get(ENABLE_FILTER, DEFAULT_ENABLE_FILTER), model.get(FILTER_LEVEL, 4)};
    		try {
    			xmlRpcClient.execute("enable_filter", params);
    		} catch (XmlRpcException e) {
    			e.printStackTrace();
    		}

    		params = new Object[] { model.get(FREQUENCY, DEFAULT_FREQUENCY) };
    		try {
    			Integer result = (Integer) xmlRpcClient.execute("configure_sensor", params);
    			String text = "Failed to set Frequency.";
    			if(result == 0) {
    				text = "Set Frequency to " + Double.toString(model.get(FREQUENCY, DEFAULT_FREQUENCY)) + " Hz.";
    				model.set(CONFIGURED_KEY, true);
    				model.set(CONFIGURATION_CHANGED_KEY, false);
    			}
                installationView.setConfigureLabel(text);
    		} catch (XmlRpcException e) {
    			e.printStackTrace();
    		}
    	}
    }

    // --------- UI Elements action listeners ---------

    public void enableFilter(boolean enable_filter) {
    	// The changed flag is raised only when the new value differs from the stored one. After
    	// that, updateUI prompts the user to press Configure Sensor.
    	if(enable_filter != model.get(ENABLE_FILTER, DEFAULT_ENABLE_FILTER)) {
    		model.set(CONFIGURATION_CHANGED_KEY, true);
    	}
        model.set(ENABLE_FILTER, enable_filter);
    }

    /**
     * Stores the chosen frequency. onConfigureClick reads it later and sends it to
     * configure_sensor.
     */
    public void onConfigureSelection(Double output) {
    	if(output !=  model.get(FREQUENCY, DEFAULT_FREQUENCY)) {
    		model.set(CONFIGURATION_CHANGED_KEY, true);
    	}
        model.set(FREQUENCY, output);
    }

    /**
     * Stores the chosen filter level. onConfigureClick reads it later and sends it with the filter
     * toggle.
     */
    public void onFilterLevelSelection(Integer level) {
    	if(level !=  model.get(FILTER_LEVEL, 4)) {
    		model.set(CONFIGURATION_CHANGED_KEY, true);
    	}
        model.set(FILTER_LEVEL, level);
    }

    /**
     * The first listed type writes fixed values, mass 0.222, frame offset z 0.035 and centre of
     * mass z 0.015, which are the same as the getter defaults, and locks the fields. Any other
     * type keeps the stored values and unlocks them. All numeric fields are refreshed afterwards.
     */
    public void onSensorSelection(String output) {
        model.set(SENSOR_TYPE, output);
        if(output.equals("SensONE")) {
            model.set(MASS, 0.222);
            model.set(SENSOR_FRAME_OFFSET_X, 0.0);
            model.set(SENSOR_FRAME_OFFSET_Y, 0.0);
            model.set(SENSOR_FRAME_OFFSET_Z, 0.035);
            model.set(SENSOR_COM_X, 0.0);
            model.set(SENSOR_COM_Y, 0.0);
            model.set(SENSOR_COM_Z, 0.015);
            installationView.enableCustomProperties(false);
        }
        else {
        	installationView.enableCustomProperties(true);
        }
    	installationView.setFxDouble(getOffsetFx());
	    installationView.setFyDouble(getOffsetFy());
	    installationView.setFzDouble(getOffsetFz());
    	installationView.setMxDouble(getOffsetMx());
	    installationView.setMyDouble(getOffsetMy());
	    installationView.setMzDouble(getOffsetMz());
	    installationView.setMassDouble(getMass());
	    installationView.setFrameOffsetXDouble(getFrameOffsetX());
	    installationView.setFrameOffsetYDouble(getFrameOffsetY());
	    installationView.setFrameOffsetZDouble(getFrameOffsetZ());
	    installationView.setComXDouble(getComX());
	    installationView.setComYDouble(getComY());
	    installationView.setComZDouble(getComZ());
    }
    
    // -------- Data Model -------------
    
    private Double[] getFrequencyItems() {
        // The list includes both possible DEFAULT_FREQUENCY values, 125.0 and 500.0, so the
        // default can always be selected.
        Double[] items = new Double[4];
        items[0] = 125.0;
        items[1] = 250.0;
        items[2] = 400.0;
        items[3] = 500.0;
        return items;
    }

    private Integer[] getFilterLevelItems() {
        // Filter levels 1 to 4. Every read of the level defaults to 4.
        Integer[] items = new Integer[4];
        items[0] = 1;
        items[1] = 2;
        items[2] = 3;
        items[3] = 4;
        return items;
    }
    
    /**
     * onSensorSelection matches only the first entry; the second and any other value unlock the
     * custom properties.
     */
    private String[] getSensorItems() {
        String[] items = new String[2];
        items[0] = "SensONE";
        items[1] = "Custom";
        return items;
    }

    // --------- Daemon Interactions ---------

    private void applyDesiredDaemonStatus() {
        // Runs off the caller's thread. When enabled, it pauses the UI timer and waits up to 5 s
        // for RUNNING; the result is discarded, and an exception ends the thread. When disabled,
        // it stops the daemon.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isDaemonEnabled()) {
                    try {
                    	pauseTimer = true;
                        awaitDaemonRunning(5000l);
                    } catch (Exception e) {
                        return;
                    } finally {
                    	pauseTimer = false;
                    }
                } else {
                    daemonRTDEService.getDaemon().stop();
                }
            }
        }).start();
    }
    
    /**
     * Makes the same decision as applyDesiredDaemonStatus, but on the caller's thread, and reports
     * the result. It returns true if RUNNING was reached within 5 s or a stop was requested, and
     * false on timeout or exception. The status label shows a wait message first.
     */
    private boolean applyDesiredDaemonStatusBlocking() {
    	boolean success = false;

        if (isDaemonEnabled()) {
            try {
                pauseTimer = true;
            	
            	System.err.println("Starting Daemon" );
            	
                String text = "Please wait! Enabling F/T interface";
                installationView.setStatusLabel(text);
            	
            	System.err.println("Await starting daemon");
                success = awaitDaemonRunning(5000l);
            } catch (Exception e) {
                return success;
            } finally {
            	pauseTimer = false;
            }
        } else {
        	pauseTimer = true;
        	
            String text = "Please wait! Stopping F/T interface";
            installationView.setStatusLabel(text);
            
            daemonRTDEService.getDaemon().stop();
            success = true;
            
        	pauseTimer = false;
        }
                
        return success;
    }
    
    /**
     * Requests a start, then polls every 100 ms until the state is RUNNING or the deadline passes;
     * 5000 ms becomes 5,000,000,000 ns. The time is tested first, so if the deadline has passed at
     * a check, the method returns false even when the daemon is running by then.
     */
    private boolean awaitDaemonRunning(long timeOutMilliSeconds) throws InterruptedException {
        daemonRTDEService.getDaemon().start();
        long endTime = System.nanoTime() + (timeOutMilliSeconds * 1000 * 1000);
        boolean timeisnotout = true;
        while ((timeisnotout = (System.nanoTime() < endTime)) && getDaemonState() != DaemonContribution.State.RUNNING) {
            Thread.sleep(100);
        }
        if (!timeisnotout) {
        	System.err.println("Time is out");
			return false;
        }
        return true;
    }

    /**
     * True only when the daemon state is RUNNING. Most of this class uses it to gate streaming,
     * XML-RPC calls and script output.
     */
    public boolean isDefined() {
        return getDaemonState() == DaemonContribution.State.RUNNING;
    }

    private DaemonContribution.State getDaemonState() {
        return daemonRTDEService.getDaemon().getState();
    }

    /**
     * The stored enabled flag, false by default. It can differ from the actual state returned by
     * getDaemonState.
     */
    private Boolean isDaemonEnabled() {
        return model.get(ENABLED_KEY, false);
    }
    
    private Boolean isSensorConfigured() {
        return model.get(CONFIGURED_KEY, false);
    }
    
    private Boolean isConfigurationChanged() {
        return model.get(CONFIGURATION_CHANGED_KEY, false);
    }

    // --------- Keyboard Callbacks --------------
    
    public KeyboardNumberInput<Double> getKeyboardForNumber() {
        // The numeric keypad shared by the numeric fields. Each callback below stores the entered
        // value and echoes it to the view.
        return keyboardInputFactory.createDoubleKeypadInput();
    }
    
    // Callbacks for force torque offsets
    
    public KeyboardInputCallback<Double> getFxInput() {
        // Bias values reach the daemon only through set_bias in the next generated script.
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(FX_DOUBLE, value);
                installationView.setFxDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getFyInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(FY_DOUBLE, value);
			    installationView.setFyDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getFzInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(FZ_DOUBLE, value);
			    installationView.setFzDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getMxInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(MX_DOUBLE, value);
			    installationView.setMxDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getMyInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(MY_DOUBLE, value);
			    installationView.setMyDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getMzInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(MZ_DOUBLE, value);
			    installationView.setMzDouble(value);
            }
        };
    }

    // Callbacks for sensor configurations

    public KeyboardInputCallback<Double> getMassInput() {
        // Passed to ft_rtde_input_enable when the script is generated. A later choice of the
        // default sensor type overwrites them.
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(MASS, value);
                installationView.setMassDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getFrameOffsetXInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(SENSOR_FRAME_OFFSET_X, value);
                installationView.setFrameOffsetXDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getFrameOffsetYInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(SENSOR_FRAME_OFFSET_Y, value);
                installationView.setFrameOffsetYDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getFrameOffsetZInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(SENSOR_FRAME_OFFSET_Z, value);
                installationView.setFrameOffsetZDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getComXInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(SENSOR_COM_X, value);
                installationView.setComXDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getComYInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(SENSOR_COM_Y, value);
                installationView.setComYDouble(value);
            }
        };
    }

    public KeyboardInputCallback<Double> getComZInput() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double value) {
                model.set(SENSOR_COM_Z, value);
                installationView.setComZDouble(value);
            }
        };
    }

    // ---------- Offset handling ---------------------------

    public boolean getEnableFilter() {
        // Falls back to DEFAULT_ENABLE_FILTER, which is true.
        return model.get(ENABLE_FILTER, DEFAULT_ENABLE_FILTER);
    }

    public double getOffsetFx() {
        return model.get(FX_DOUBLE, 0.0);
    }

    public double getOffsetFy() {
        return model.get(FY_DOUBLE, 0.0);
    }

    public double getOffsetFz() {
        return model.get(FZ_DOUBLE, 0.0);
    }

    public double getOffsetMx() {
        return model.get(MX_DOUBLE, 0.0);
    }

    public double getOffsetMy() {
        return model.get(MY_DOUBLE, 0.0);
    }

    public double getOffsetMz() {
        return model.get(MZ_DOUBLE, 0.0);
    }

    // Getters for sensor properties
    
    public double getMass() {
        // The defaults for mass, frame offset z and centre of mass z equal the values written for
        // the default sensor type. Generated script therefore matches that type before any
        // selection is made.
        return model.get(MASS, 0.222);
    }

    public double getFrameOffsetX() {
        return model.get(SENSOR_FRAME_OFFSET_X, 0.0);
    }

    public double getFrameOffsetY() {
        return model.get(SENSOR_FRAME_OFFSET_Y, 0.0);
    }

    public double getFrameOffsetZ() {
        return model.get(SENSOR_FRAME_OFFSET_Z, 0.035);
    }
    
    public double getComX() {
        return model.get(SENSOR_COM_X, 0.0);
    }

    public double getComY() {
        return model.get(SENSOR_COM_Y, 0.0);
    }

    public double getComZ() {
        return model.get(SENSOR_COM_Z, 0.015);
    }
    
    // --------- Helpers -------------

    private String boolToString(boolean value) {
    	// The script expects capitalised True and False, not Java's lowercase literals.
    	if(value) {
    		return "True";
    	}
    	else {
    		return "False";
    	}
    }
    
    /**
     * Sample counter for the RTDE handler. The constructor sets it to zero, and onData wraps it at
     * 500.
     */
    int counter;
}
