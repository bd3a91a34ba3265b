package com.garmin.android.comm;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Provides access to a device's Serial Port by creating a singleton
 * instance per device serial port name.</p>
 * 
 * <p>This is an abstract class meaning that concrete classes will provide access to
 * the actual platform-specific implementation deployed at run-time.</p> 
 */
public abstract class SerialPort {

    /**
     * Verifies required manifest-level permissions.
     */
    protected abstract void checkPermissions();

    /**
     * Manifest Permission For Serial Port Access
     */
    public static final String PERMISSION_SERIAL_PORT = "com.garmin.android.comm.permission.SERIAL_PORT";

    /**
     * Option to preempt/close the Garmin FMI port while opening the port.
     */
	public static final int OPEN_OPTION_FORCE_FMI_CLOSED = 0x00000001;
	
	/**
	 * Open option for none.
	 */
	public static final int OPEN_OPTIONS_NONE = 0x00000000;
	
    /**
     * Supported Port Names
     */
    public static final String SERIAL_PORT_RAW_0 = "tty0_raw";
    public static final String SERIAL_PORT_CDT_0 = "tty0_cdt";
    public static final String SERIAL_PORT_FMI_CLIENT = "fmi0";
    public static final String SERIAL_PORT_TCP_6000 = "tcp_port_6000";

    /**
     * Native Serial Port Implementation Tag
     */
    private static final String TAG = "comm.serialport";

    /**
     * Unchecked cast type safety suppress
     */
    private static final String UNCHECKED = "unchecked";

    /**
     * Singleton instance map based on device's serial port name
     */
    private static final Map<String, SerialPort> PORTS = new HashMap<String, SerialPort>();
    static {
        // These keys fix the set of supported names for the whole process. A null value means that
        // port has not been created yet, and later puts only replace values under these keys.
        PORTS.put(SERIAL_PORT_RAW_0, null);
        PORTS.put(SERIAL_PORT_CDT_0, null);
        PORTS.put(SERIAL_PORT_FMI_CLIENT, null);
        PORTS.put(SERIAL_PORT_TCP_6000, null);
    }

    private String portName;

    /**
     * Instances come from the factory below, one per name; portName is the name it was requested
     * under.
     */
    protected SerialPort(final String portName) {
        this.portName = portName;
    }

    /**
     * @return the portName
     */
    public String getPortName() {
        return this.portName;
    }

	/**
	 * Enumerates the serial port flow control schemes.
	 */
	@SuppressWarnings("unused")
    private enum FlowControl {
	    /**
	     * Flow control none
	     */
		FLOW_CONTROL_NONE,
		
		/**
		 * Flow control request-to-send clear-to-send (RTS/CTS)
		 */
		FLOW_CONTROL_RTS_CTS,
		
		/**
		 * Flow control is transmit (Xon)/stop (Xoff) (XON/XOFF)
		 */
		FLOW_CONTROL_XON_XOFF
	}

    /**
     * The current flow control scheme
     */
    private FlowControl flowControl = FlowControl.FLOW_CONTROL_NONE;

    /**
     * @return the flowControl
     */
    @SuppressWarnings("unused")
    private FlowControl getFlowControl() {
        return this.flowControl;
    }

    /**
     * Sets the flow control scheme.
     * @param flowControl the flowControl to set
     */
    @SuppressWarnings("unused")
    private void setFlowControl(FlowControl flowControl) {
        this.flowControl = flowControl;
    }

    /**
     * @return the data bits
     */
    public abstract DataBits getDataBits();

    /**
     * @return the parity
     */
    public abstract Parity getParity();

    /**
     * @return the stop bits
     */
    public abstract StopBits getStopBits();

    /**
     * @return the baudRate
     */
    public abstract BaudRate getBaudRate();
	
	public abstract boolean isOwned();
	
	public abstract String getOwnerName();

    /**
     * Opens the port by name with the specified open parameters. 
     * 
     * @param portName The device port name.
     * @param openOptions One or more of the OPEN_OPTION flags of this class
     * @param callback Callback API to be invoked when forcibly taking ownership of the port.
     */
	public abstract void open(final String portName, final int openOptions, final SerialPortReleaseCallback callback, final int param);
    
    /**
     * Gets the local port input stream for Native serial port communications.
     * @return the input stream
     */
    public abstract InputStream getInputStream();

    /**
     * Gets the local port output stream for Native serial port communications.
     * @return the output stream
     */
    public abstract OutputStream getOutputStream();

	/**
	 * Enumerates the serial port's supported baud rates.
	 */
	public enum BaudRate {
        /**
         * Baudrate 1200 baud per second
         */
		BAUD_RATE_1200,

        /**
         * Baudrate 2400 baud per second
         */
		BAUD_RATE_2400,

	    /**
	     * Baudrate 4800 baud per second
	     */
		BAUD_RATE_4800,

		/**
		 * Baudrate 9600 baud per second
		 */
		BAUD_RATE_9600,

		/**
		 * Baudrate 19200 baud per second
		 */
		BAUD_RATE_19200,

		/**
		 * Baudrate 38400 baud per second
		 */
		BAUD_RATE_38400,

        /**
         * Baudrate 57600 baud per second
         */
        BAUD_RATE_57600,

		/**
		 * Baudrate 115200 baud per second
		 */
		BAUD_RATE_115200,
	}

 	/**
 	 * Enumerates the serial port's supported stop bits values
 	 */
 	public enum StopBits {
 	    /**
 	     * 1 stop bit
 	     */
 		STOP_BITS_1,

 		/**
 		 * 2 stop bits
 		 */
 		    STOP_BITS_2,
 	}

 	/**
 	 * Enumerates the serial port's supported data bits values
 	 */
 	@SuppressWarnings("unused")
    public enum DataBits {
 	    /**
 	     * 7 data bits
 	     */
 		DATA_BITS_7,

 		/**
 		 * 8 data bits
 		 */
 		DATA_BITS_8
 	}

 	/**
 	 * Enumerates the serial port's supported parity values
 	 */
 	@SuppressWarnings("unused")
    public enum Parity {
         /**
          * No parity
          */
 		    PARITY_NONE,

 		    /**
 		     * Even parity
 		     */
 		    PARITY_EVEN,

 		    /**
 		     * Odd parity
 		     */
 		    PARITY_ODD,
 	}

	/**
     * Configures the serial port.
     * @param baudRate The port baud rate.
     * @param dataBits The port data bits configuration.
     * @param parity The port parity configuration.
     * @param stopBits The port stop bits configuration. 
     */
    public abstract void setConfiguration(final BaudRate baudRate, final DataBits dataBits, final Parity parity,
                                          final StopBits stopBits);

    /**
     * Configures the serial port to the specified baud rate, keeping the other settings.
     * @param baudRate The port baud rate.
     */
	public void setBaudRate(final BaudRate baudRate) {
        // The data bits, parity and stop bits are read back through the getters and passed
        // unchanged, so only the baud rate changes. This holds as long as the getters report the
        // live configuration.
        setConfiguration(baudRate, getDataBits(), getParity(), getStopBits());
    }

    /**
     * Closes the port if it was previously opened. 
     */
    public abstract void close();

    /**
	 * @param listener Listens for asynchronous serial port property changes 
	 */
	public abstract void addStatusListener(SerialPortStatusListener listener);
	
	public abstract void removeStatusListener(SerialPortStatusListener listener);

    /**
     * Used to identify port constructs needing resource management
     */
    @SuppressWarnings({UNCHECKED, "unchecked"})
    static <T extends SerialPort> Iterable<T> getManagedPorts(Class<T> type) {
        // Only ports already created are returned; names whose entry is still null are skipped.
        // The list is a snapshot, and its order follows HashMap iteration, which is unspecified.
        List<T> ports = new ArrayList<T>(PORTS.size());
        for (Map.Entry<String, SerialPort> entry : PORTS.entrySet()) {
            SerialPort port = entry.getValue();
            if (port != null && (type == null || type.isInstance(port))) {
                ports.add((T)entry.getValue());
            }
        }
        return ports;
    }

    /**
     * Returns a descriptive list of all of the supported native serial port names
     * @return the native serial port names
     */
    public static String[] getAllPortNames() {
        // Lists every supported name, created or not, in unspecified HashMap order.
        return PORTS.keySet().toArray(new String[PORTS.size()]);
    }
    
	/**
	 * Gets the supported local port by name.
	 * 
	 * @param portName The device port name
	 * @return the serial port
	 */
	public static SerialPort getSerialPort(final Context context, final String portName) {
	    // Unknown names fail before the lock is taken. The key set does not change after the
	    // static block, so this check reads a fixed set.
	    if (!PORTS.containsKey(portName)) {
	        final String message = "Port: " + portName + " is not supported.";
            throw new UnsupportedOperationException(message);
        } else {
            // The lock makes lookup, creation and storing one step, so two callers asking for the
            // same name get the same instance.
            synchronized (PORTS) {
                SerialPort serialPort = PORTS.get(portName);
                if (serialPort == null) {
                    if (SERIAL_PORT_CDT_0.equals(portName)) {
                        // Implementations are loaded by class name through reflection and need a
                        // public (Context, String) constructor. Any failure is logged and rethrown
                        // as NoClassDefFoundError, including a missing class or a constructor that
                        // throws. That is an Error, so callers catching Exception will not see it,
                        // and the original cause appears only in the log.
                        try {
                            Class<?> cls = Class.forName("com.garmin.android.comm.cdt.SerialPortCdtImpl");
                            Constructor<?> ctor = cls.getConstructor(Context.class, String.class);
                            Object object = ctor.newInstance(context, portName);
                            serialPort = (SerialPort)object;
                        } catch (Exception e) {
                            Log.e(TAG, "getInstance() - failure to load the CDT SerialPort implementation", e);
                            throw new NoClassDefFoundError("Missing CDT serial port implementation");
                        }
                    } else if (SERIAL_PORT_RAW_0.equals(portName)) {
                        try {
                            Class<?> cls = Class.forName("com.garmin.android.comm.raw.SerialPortRawImpl");
                            Constructor<?> ctor = cls.getConstructor(Context.class, String.class);
                            Object object = ctor.newInstance(context, portName);
                            serialPort = (SerialPort)object;
                        } catch (Exception e) {
                            Log.e(TAG, "getInstance() - failure to load the RAW SerialPort implementation", e);
                            throw new NoClassDefFoundError("Missing RAW serial port implementation");
                        }
                    } else if (SERIAL_PORT_FMI_CLIENT.equals(portName)) {
                        try {
                            Class<?> cls = Class.forName("com.garmin.android.comm.fmi.SerialPortFmiImpl");
                            Constructor<?> ctor = cls.getConstructor(Context.class, String.class);
                            Object object = ctor.newInstance(context, portName);
                            serialPort = (SerialPort)object;
                        } catch (Exception e) {
                            Log.e(TAG, "getInstance() - failure to load the FMI SerialPort implementation", e);
                            throw new NoClassDefFoundError("Missing FMI serial port implementation");
                        }
                    } else if (SERIAL_PORT_TCP_6000.equals(portName)) {
                        try {
                            Class<?> cls = Class.forName("com.garmin.android.comm.tcp.SerialPortTcpImpl");
                            Constructor<?> ctor = cls.getConstructor(Context.class, String.class);
                            Object object = ctor.newInstance(context, portName);
                            serialPort = (SerialPort)object;
                        } catch (Exception e) {
                            Log.e(TAG, "getInstance() - failure to load the TCP SerialPort implementation", e);
                            throw new NoClassDefFoundError("Missing TCP serial port implementation");
                        }
                    } else {
                        throw new UnsupportedOperationException("Port: " + portName + " is not supported.");
                    }
                    
                    // Permissions are checked before the instance is stored. If the check throws,
                    // nothing is cached and the next call builds a new instance.
                    serialPort.checkPermissions();
                    PORTS.put(portName, serialPort);
                }
                // Later calls skip construction and the permission check and return the cached
                // instance.
                return serialPort;
            }
        }
	}
}
