/*
 * Polls a vehicle's diagnostic unit for a set of channels and turns each reply into a
 * comma-separated row of converted values. Rows can be written to a log file and pushed as
 * pid+value pairs to /queue/dashdata. start() must run first: it builds the request frame, the
 * Datalog record and, when file logging is on, the header and output stream. call() then runs
 * runLoop(), which sends setup and request frames, repeatedly sends the start frame, parses each
 * reply into currentRow and reports its phase on /queue/dashstatus. The public writeRow() copies
 * the current row out. The stopped, running and logToFile flags are shared between writeRow(),
 * runLoop() and outside callers.
 */
package com.garmerel.agent.util;

import com.garmerel.data.ChannelDefinition;
import com.garmerel.data.DMEType;
import com.garmerel.data.Datalog;
import com.garmerel.data.DiagRequest;
import com.garmerel.data.PressurePreference;
import com.garmerel.data.Units;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.util.StreamUtils;

public class DataLogger implements Callable {

    private static final Log LOG = LogFactory.getLog(DataLogger.class);
    /**
     * True while runLoop() is polling; clearing it ends the loop after the current pass.
     */
    private boolean running;
    List<ChannelDefinition> channels;
    Units units;
    Endpoint vehicle;
    private final static String separator = ",";
    private final static String pidValueSeparator = "+";
    private static final String ambientPressureName = "Ambient Pressure";
    File logFile;
    private Date startDate;
    private OutputStream logStream;
    SimpMessagingTemplate messagingTemplate;
    private Datalog currentLog;
    private int loggedRows = 0;
    private int streamedRows = 0;
    private String logId;
    private boolean streaming, logToFile;
    private boolean simulated;
    private boolean headerWritten;
    /**
     * Starts true and start() clears it. Setting it while runLoop() runs makes the loop end file
     * logging, and also stop the loop if streaming is off. writeRow() sets it on any write
     * failure.
     */
    private boolean stopped = true;
    private boolean interrupted;
    private String requestCommand;
    private boolean started = false;
    private boolean restarted;
    private boolean autolog;
    private int autologThres = 70;
    private String userId;
    private PressurePreference pressurePreference = PressurePreference.RELATIVE;
    private Number atmosphericPressure = -1;
    private String headerRow = "", currentRow = "";
    private DatagramSocket socket;
    private ObjectMapper mapper = new ObjectMapper();
    private String lastStreamedRow;
    private String mapId, mapName;
    private ExecutorService executor = new ScheduledThreadPoolExecutor(1);
    private DiagService diagService;
    private String startCommand;
    private String setupCommand;
    private String requestPrefix;
    private DMEType dmeType;
    private List<ChannelDefinition> channelList = new ArrayList<ChannelDefinition>();
    private DiagRequest request;
    /**
     * Resolved once in start() and kept across starts; it stays null if resolution fails.
     */
    private InetAddress broadcastAddress;


    public DataLogger(DiagService diagService, Units units, List<ChannelDefinition> channels, Endpoint vehicle, String logId, boolean streaming, boolean logToFile, boolean simulated, String mapId, String mapName, DMEType dmeType, boolean autostart) {
        this.vehicle = vehicle;
        this.diagService = diagService;
        this.channels = channels;
        this.units = units;
        this.logId = logId;
        this.streaming = streaming;
        this.simulated = simulated;
        this.logToFile = logToFile;
        this.mapId = mapId;
        this.mapName = mapName;

        this.dmeType = dmeType;
        // These frames are fixed hex strings. start() appends one entry per valid channel to
        // requestPrefix to form requestCommand.
        this.startCommand = "F41222F300";
        this.setupCommand = "F4122C03F300";
        this.requestPrefix = "F4122C01F300";
        this.autostart = autostart;
    }

    public void setAutolog(boolean autolog) {
        this.autolog = autolog;
    }

    public void setAutologThres(int autologThres) {
        this.autologThres = autologThres;
    }

    private void setDmeType(DMEType dmeType) {
        this.dmeType = dmeType;
    }

    public DMEType getDmeType() {
        return dmeType;
    }

    public DiagRequest getRequest() {
        return request;
    }

    private boolean autostart;

    public void setAutostart(boolean autostart) {
        this.autostart = autostart;
    }

    public void setRequest(DiagRequest request) {
        this.request = request;
    }

    public String getCurrentRow() {
        return currentRow;
    }

    private void setCurrentRow(String currentRow) {
        this.currentRow = currentRow;
    }

    private boolean isSimulated() {
        return simulated;
    }

    public void setSimulated(boolean simulated) {
        this.simulated = simulated;
    }

    private String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    private String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    private ExecutorService getExecutor() {
        return executor;
    }

    private void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    private SimpMessagingTemplate getMessagingTemplate() {
        return messagingTemplate;
    }

    public void setMessagingTemplate(SimpMessagingTemplate messagingTemplate) {
        this.messagingTemplate = messagingTemplate;
    }

    private String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public PressurePreference getPressurePreference() {
        return pressurePreference;
    }

    private Datalog getCurrentLog() {
        return currentLog;
    }

    private void setCurrentLog(Datalog currentLog) {
        this.currentLog = currentLog;
    }

    public void setPressurePreference(PressurePreference pressurePreference) {
        this.pressurePreference = pressurePreference;
    }

    private String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    private void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isStopped() {
        return stopped;
    }

    private void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public boolean isLogToFile() {
        return logToFile;
    }

    public void setLogToFile(boolean logToFile) {
        this.logToFile = logToFile;
    }

    private File getLogFile() {
        return logFile;
    }

    private Endpoint getVehicle() {
        return vehicle;
    }

    public void setVehicle(Endpoint vehicle) {
        this.vehicle = vehicle;
    }

    public List<ChannelDefinition> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelDefinition> channels) {
        this.channels = channels;
    }

    public void reset() {
        // Returns the flags to the idle state: stopped true, running false, and headerWritten
        // false so the next file gets a fresh header. The UDP socket is closed and dropped.
        stopped = true;

        logToFile = false;
        currentRow = "";

        headerRow = "";
        headerWritten = false;
        interrupted = false;
        running = false;
        IOUtils.closeQuietly(socket);
        socket = null;
    }

    /**
     * Must run before runLoop(). It resets the counters and rows, builds the request frame kept in
     * requestCommand, and creates the Datalog record. The header row is only built here if logToFile is
     * already true.
     */
    public void start() {
        this.interrupted = false;
        this.restarted = false;
        this.currentRow = "";
        this.headerRow = "";
        this.loggedRows = 0;
        this.streamedRows = 0;
        // Each valid channel adds its pid, the literal 01, and its byte count padded to two
        // digits. For example, a channel whose pid prints as 3A and has 2 bytes adds 3A0102.
        // Invalid channels are left out of the frame, but parseResponse still gives them a column.
        StringBuilder requestBuffer = new StringBuilder();
        requestBuffer.append(requestPrefix);
        LOG.debug("Channels count: " + this.channels.size() + " for vin " + this.vehicle.getVin());
        for (ChannelDefinition channel : this.channels) {
            if (channel.isInvalid()) continue;
            requestBuffer.append(channel.getPid()).append("01").append(StringUtils.leftPad(channel.getBytes() + "", 2, "0"));
        }
        this.requestCommand = requestBuffer.toString();
        this.stopped = false;
        this.headerWritten = false;
        this.startDate = new Date();
        this.currentLog = new Datalog();
        this.currentLog.setCreatedDate(this.startDate);
        this.currentLog.setId(this.logId);
        this.currentLog.setVin(vehicle.getVin());

        // Must come after currentLog is created, since buildHeader() writes its created date.
        this.buildHeader();

        if (logToFile) {
            try {
                // If the file can't be opened, the error is only logged and logStream stays null,
                // so writeRow() writes no file rows but can still stream.
                logStream = new BufferedOutputStream(new FileOutputStream(logFile));
            } catch (FileNotFoundException e) {
                LOG.error("Failed opening file", e);
            }
        }
        try {
            // Any failure here is swallowed and leaves the address null.
            if (broadcastAddress == null) broadcastAddress = InetAddress.getByName("255.255.255.255");
        } catch (Throwable e) {
        }

        LOG.debug("Stream starting with " + this.units + " pressure settings " + this.pressurePreference);
    }

    /**
     * Each call goes through VehicleConnection.connect(vehicle) and passes 1000 to sendAndReceive.
     * runLoop() treats a null result as a lost reply.
     */
    private DiagFrame exchange(DiagFrame frame, int maxTelegramCount) {
        return VehicleConnection.connect(vehicle).sendAndReceive(frame, 1000);
    }

    /**
     * Returns true when the loop ends normally, and false when there are no channels or after an
     * error. Errors other than IOException and ChannelDataException restart it by recursion unless
     * DiagService reports flashing, once per start(); a second such error stops it.
     */
    private Boolean runLoop() throws Exception {
        if (channels.size() > 0) {
            messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.STARTING.name());
            try {
                LOG.debug("Logging msg: " + requestCommand + " vehicle " + vehicle.getVin() + " port " + vehicle.getPort());
                boolean stopLogged = false;
                boolean loggingNotStarted = true;

                running = true;
                boolean restartRequired = false;

                // VehicleConnection.closeConnection() runs before the setup and request frames.
                // Those frames are sent once here, and again only after a lost reply.
                VehicleConnection.closeConnection();
                if (!simulated) {
                    messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.CONNECTING.name());
                    exchange(new BytesFrame(setupCommand), 1000);
                    exchange(new BytesFrame(requestCommand), 1000);
                }
                while (running) {
                    if (!this.stopped) {
                        if (loggingNotStarted && this.logToFile)
                            LOG.debug("Started log: " + this.logToFile + " stream: " + this.streaming + " vin " + vehicle.getVin() + " units " + units);
                        if (loggingNotStarted) {
                            messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.RUNNING.name());
                        }
                        loggingNotStarted = false;
                        stopLogged = false;
                        if (!this.simulated) {
                            try {
                                if (restartRequired) {
                                    messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.RESTARTING.name());
                                    exchange(new BytesFrame(setupCommand), 1000);
                                    exchange(new BytesFrame(requestCommand), 1000);
                                    restartRequired = false;
                                }
                                // Each pass sends the start frame and parses the reply into
                                // currentRow. A null reply skips parsing and makes the next pass
                                // resend the setup and request frames first.
                                DiagFrame response = exchange(new BytesFrame(startCommand), 1000);
                                if (response == null) {
                                    restartRequired = true;
                                    continue;
                                }
                                parseResponse(response);
                            } catch (Throwable e) {
                                messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.INTERRUPTED.name());
                                LOG.info("Logger stopping..");
                                stopped = true;
                                running = false;
                                interrupted = true;
                                if (e instanceof ChannelDataException) {
                                    throw e;
                                }
                            }
                        } else {
                            generateSimulatedRow();
                        }
                    } else {
                        // The first pass after stopped is set logs once, turns file logging off
                        // and clears stopped again. Polling then resumes on the next pass without
                        // writing to the file. If streaming is off, the loop ends instead.
                        if (!stopLogged) {
                            LOG.debug("Stopped log: " + this.logToFile + " stream: " + this.streaming + " vin " + vehicle.getVin());
                            stopLogged = true;
                            loggingNotStarted = true;
                            stopped = false;
                            logToFile = false;
                            messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.STOPPING.name());
                        }
                        if (this.logToFile) {
                            LOG.debug("Stopping log at " + logFile + " vehicle " + vehicle.getVin());
                        }
                        if (!this.streaming) {
                            running = false;
                        }
                    }
                }
                return true;

            } catch (Throwable e) {
                DiagService.stopDiagnostics();
                // The recursive call's result is returned. This call's finally block still runs
                // after it, closing the socket and log stream once more.
                if (!DiagService.isFlashing() && !(e instanceof IOException) && !(e instanceof ChannelDataException) && vehicle != null && !restarted) {
                    restarted = true;
                    messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.RESTARTING.name());
                    return runLoop();
                }
                if (this.logToFile) {
                    LOG.info("Stopped logging for vin " + vehicle.getVin());
                }
            } finally {
                // Runs on every exit, including return true and the recursive return, so the next
                // start() begins with headerWritten false.
                headerWritten = false;
                running = false;
                try {
                    IOUtils.closeQuietly(socket);
                } catch (Throwable e) {

                } finally {
                    closeLogStream();
                }
            }
            // Reached only when the catch block does not return.
            messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.STOPPED.name());
            return false;
        } else {
            messagingTemplate.convertAndSend("/queue/dashstatus", DashStatus.STOPPED.name());
            return false;
        }
    }

    /**
     * Builds the same frame that start() stores in requestCommand, from the current channel list.
     */
    private String buildRequest() {
        StringBuilder requestBuffer = new StringBuilder();
        requestBuffer.append(requestPrefix);
        LOG.debug("Channels count: " + this.channels.size() + " for vin " + this.vehicle.getVin());
        for (ChannelDefinition channel : this.channels) {
            if (channel.isInvalid()) continue;
            requestBuffer.append(channel.getPid()).append("01").append(StringUtils.leftPad(channel.getBytes() + "", 2, "0"));
        }
        return requestBuffer.toString();
    }

    /**
     * Builds the frame for one channel alone; unlike buildRequest(), it does not skip an invalid
     * channel.
     */
    private String buildChannelRequest(ChannelDefinition channel) {
        StringBuilder requestBuffer = new StringBuilder();
        requestBuffer.append(requestPrefix);
        requestBuffer.append(channel.getPid()).append("01").append(StringUtils.leftPad(channel.getBytes() + "", 2, "0"));
        return requestBuffer.toString();
    }

    /**
     * Maps a metric unit label to its imperial label only when units is IMPERIAL; for example, kPa
     * becomes psi and Nm becomes ft-lb. Labels not listed, and all labels in metric mode, come
     * back unchanged. A null units field throws NullPointerException.
     */
    private String toImperialUnit(String unit) {
        if (units.equals(Units.IMPERIAL)) {
            switch (unit) {
                case "MPa":
                case "hPa":
                case "kPa":
                    return "psi";
                case "C":
                case "°C":
                    return "F";
                case "km/h":
                    return "mph";
                case "AFR":
                    return "AFR";
                case "kg/h":
                    return "lb/min";
                case "Nm":
                    return "ft-lb";
            }
        }
        return unit;
    }

    /**
     * Drops the first 5 bytes of the reply. The rest is read in channel order, each channel taking
     * getBytes() bytes from the front. A reply shorter than 5 bytes leaves currentRow as it was, one
     * without the bytes of every requested channel fails with ChannelDataException.
     */
    private void parseResponse(DiagFrame response) throws Exception {
        if (response == null || response.getBytes() == null || response.getBytes().length < 5) {
            return;
        }

        // payloadLength keeps the original size, while payload itself shrinks as each channel
        // takes its bytes from the front.
        byte[] payload = Arrays.copyOfRange(response.getBytes(), 5, response.getBytes().length);
        int payloadLength = payload.length;
        int readLength = 0;
        StringBuilder currentRowBuffer = new StringBuilder();
        double elapsedSeconds = 0;
        if (startDate == null) {
            startDate = new Date();
        } else {
            long now = new Date().getTime();
            // Elapsed time is rounded to two decimals. For example, 12345 ms gives 12.345; times
            // 100 that rounds to 1235, so the result is 12.35.
            elapsedSeconds = Math.round((((now - this.startDate.getTime()) / 1000.00) * 100.00)) / 100.00;
        }
        currentRowBuffer.append(elapsedSeconds).append(separator);
        for (ChannelDefinition channel : channels) {
            // Invalid channels take no bytes but still get a 0 column, so columns stay aligned
            // with the header.
            if (channel.isInvalid()) {
                currentRowBuffer.append("0").append(separator);
                continue;
            }
            try {
                byte[] valueData = Arrays.copyOfRange(payload, 0, channel.getBytes());
                payload = Arrays.copyOfRange(payload, channel.getBytes(), payloadLength);
                // copyOfRange pads with zeros when reading past the end. A payload too short for a
                // channel ends in ChannelDataException, either from this running total or from an
                // out-of-range copy caught below.
                if ((readLength += channel.getBytes()) > payloadLength) {
                    throw new ChannelDataException(channel);
                }
                //convert
                double value;
                // Two bytes are read big-endian: 0x01 0x2C gives 300 unsigned, and 0xFF 0xFE gives
                // 65534 unsigned or -2 signed. Any other length uses only the first byte.
                if (valueData.length == 2) {
                    if (channel.isSigned()) {
                        ByteBuffer bb = ByteBuffer.allocate(2);
                        bb.put(valueData[0]);
                        bb.put(valueData[1]);

                        value = bb.getShort(0);
                    } else {

                        int firstPart = valueData[0] & 0xff;
                        firstPart = (firstPart << 8);
                        value = firstPart | (valueData[1] & 0xff);
                    }
                } else {
                    if (channel.isSigned()) {
                        value = valueData[0];
                    } else {
                        value = Byte.toUnsignedInt(valueData[0]);
                    }
                }
                double finalValue = SensorValueConverter.convertValue(value, channel, pressurePreference, atmosphericPressure, units).doubleValue();
                currentRowBuffer.append(finalValue).append(separator);
                // Once the payload is used up, the remaining channels get no column, so the row
                // can be shorter than the header.
                if (payload.length == 0) {
                    break;
                }
            } catch (Throwable e) {
                // Every failure, including one from conversion, becomes ChannelDataException,
                // which runLoop() rethrows. The warning is not logged for the channel named Accel.
                // Pedal.
                if (!StringUtils.equalsIgnoreCase(channel.getName(), "Accel. Pedal")) {
                    LOG.warn("Invalid channel data, try to use the Reset Settings button in the About screen.");
                    LOG.debug("Invalid channel data " + channel.getName());
                }
                throw new ChannelDataException(channel);
            }
        }
        currentRowBuffer.append(System.lineSeparator());
        currentRow = currentRowBuffer.toString();
    }

    /**
     * Header columns are Time, then each channel name (invalid ones included) with "[unit]" unless
     * the unit is empty or "-", then mapName, mapId and one trailing empty column. Example:
     * "Time,Boost[psi],...".
     */
    private void buildHeader() {
        // Builds only when logToFile is already set at start(); otherwise headerRow stays empty.
        if (this.logToFile) {
            currentLog.setCreatedDate(new Date());
            StringBuilder headerBuffer = new StringBuilder();
            headerBuffer.append("Time");
            for (ChannelDefinition channel : channels) {
                headerBuffer.append(separator).append(channel.getName());
                if (StringUtils.isNotEmpty(channel.getUnits()) && !StringUtils.equalsIgnoreCase(channel.getUnits(), "-"))
                    headerBuffer.append("[").append(toImperialUnit(channel.getUnits())).append("]");
            }
            headerBuffer.append(separator).append(this.mapName);
            headerBuffer.append(separator).append(this.mapId);
            StringBuffer stringPidNumbers = new StringBuffer();
            headerBuffer.append(separator).append(stringPidNumbers.toString()).append(System.lineSeparator());
            this.headerRow = headerBuffer.toString();
        }
    }

    private void setRow(String row) {
        this.currentRow = row;
    }

    /**
     * Synchronized, so two concurrent writeRow() calls cannot interleave on the stream. The first
     * call with an open file writes only the header and returns, so that call neither writes a row
     * nor streams. Streaming runs even when no file is open. Any failure sets stopped, which
     * runLoop() then handles as a stop request.
     */
    public synchronized void writeRow() {
        try {
            if (this.logToFile && this.logStream != null) {
                if (!headerWritten) {
                    headerWritten = true;
                    StreamUtils.copy(this.headerRow, Charset.forName("UTF-8"), logStream);
                    return;
                } else {
                    StreamUtils.copy(this.currentRow, Charset.forName("UTF-8"), logStream);
                    loggedRows++;
                    if (loggedRows == 1) {
                        LOG.debug("Logging " + channels.size() + " started, first row of data obtained, units " + this.units + " pressure settings " + this.pressurePreference + " userid: " + this.userId);
                    } else if (loggedRows % 100 == 0) {
                        LOG.debug("Logged " + loggedRows + " total data records, running..");
                    }
                }
            }
            if (streaming) streamRow();
        } catch (Throwable e) {
            LOG.error("Capture data to log/stream ended " + e.getMessage());
            stopped = true;
        }
    }

    private void streamRow() {
        // Skips an empty row, and a row equal (ignoring case) to the last one sent, so an
        // unchanged row is not pushed twice.
        if (StringUtils.isEmpty(this.currentRow) || StringUtils.equalsIgnoreCase(this.lastStreamedRow, this.currentRow))
            return;
        this.lastStreamedRow = this.currentRow;
        streamedRows++;
        if (streamedRows == 1) {

            LOG.debug("Streaming " + channels.size() + " channels started, first row of data obtained, units " + this.units + " pressure settings " + this.pressurePreference);
        } else if (streamedRows % 100 == 0) {
            LOG.debug("Streamed " + streamedRows + " total data records, " + channels.size() + " streaming..");
        }
        // Column 0 is the time, so channel i reads cols[i + 1]; a channel with pid 12 and value
        // 1.5 becomes "12+1.5". Ambient pressure and channels not shown in the dash are left out.
        String[] cols = StringUtils.split(this.currentRow, separator);
        List<String> idData = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelDefinition channel = channels.get(i);
            if (StringUtils.equalsIgnoreCase(channel.getName(), ambientPressureName)) continue;
            if (!channel.isShowInDash()) continue;
            idData.add(channel.getPid() + pidValueSeparator + cols[i + 1]);
        }
        try {
            sendDashData(idData);
        } catch (Throwable e) {
        }
    }

    private void sendDashData(List<String> data) {
        try {
            messagingTemplate.convertAndSend("/queue/dashdata", data);
        } catch (Throwable e) {
        }
    }

    /**
     * Sends the list as a JSON array to broadcastAddress on UDP port 9877. The socket is created
     * on first use. If a send fails, the socket is replaced and the send is tried once more; any
     * further failure is dropped.
     */
    private void sendUdpData(List<String> data) {
        try {
            byte[] bytes = mapper.writeValueAsBytes(data);
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, broadcastAddress, 9877);
            try {
                if (socket == null) socket = new DatagramSocket();
                socket.send(packet);
            } catch (Throwable e) {
                try {
                    IOUtils.closeQuietly(socket);
                    socket = new DatagramSocket();
                    socket.send(packet);
                } catch (Throwable e1) {
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Flushes only when logFile is also set, then always closes and clears logStream, so a later
     * writeRow() finds no stream.
     */
    private void closeLogStream() {
        try {
            if (this.logFile != null && this.logStream != null) {
                LOG.debug("Ending log " + logFile);
                logStream.flush();
            }
        } catch (Throwable e) {
        } finally {
            IOUtils.closeQuietly(this.logStream);
            this.logStream = null;
        }
    }

    private static String newEmptyBuffer() {
        StringBuffer newBuffer = new StringBuffer();
        return newBuffer.toString();
    }

    private void placeholder() {
    }

    /**
     * Used instead of a vehicle reply when simulated is set. Each channel gets a random value from
     * 0 up to its maximum, or the maximum itself if that product fails, converted like real data.
     * Unlike parseResponse(), it fills every channel, invalid ones included. The 50 ms sleep paces
     * the loop.
     */
    private void generateSimulatedRow() {
        StringBuffer rowBuffer = new StringBuffer();
        double elapsedSeconds = 0;
        if (startDate == null) {
            startDate = new Date();
        } else {
            long now = new Date().getTime();
            elapsedSeconds = Math.round((((now - this.startDate.getTime()) / 1000.00) * 100.00)) / 100.00;
        }
        rowBuffer.append(elapsedSeconds).append(separator);
        for (ChannelDefinition channel : channels) {
            Number value;
            try {
                value = channel.getMaxVal() * Math.random();
            } catch (Throwable e) {
                LOG.debug("Failed getting random " + channel);
                value = channel.getMaxVal();
            }
            rowBuffer.append(SensorValueConverter.convertValue(value.doubleValue(), channel, pressurePreference, atmosphericPressure, units)).append(separator);
        }
        rowBuffer.append(System.lineSeparator());
        setRow(rowBuffer.toString());
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }

    }

    @Override
    public Object call() throws Exception {
        return runLoop();
    }

    /**
     * Thrown when a channel's value cannot be read from a response.
     */
    class ChannelDataException extends Exception {

        /**
         * The message is the channel name, or Unknown for a null channel.
         */
        public ChannelDataException(ChannelDefinition channel) {
            super(channel != null ? channel.getName() : "Unknown");
            this.channel = channel;
        }

        private ChannelDefinition channel;
    }

    /**
     * Sent by name() to /queue/dashstatus as runLoop() moves between phases.
     */
    enum DashStatus {
        STARTING,
        CONNECTING,
        DISCONNECTED,
        INTERRUPTED,
        STOPPED,
        STOPPING,
        RESTARTING,
        RUNNING;
    }

}
