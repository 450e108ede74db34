/*
 * Starts the agent. The static initializer runs first, when the class is loaded: it routes every
 * logger under com.garmerel to one console handler with a single-line format, then logs a start
 * message. main records the start time, starts the vehicle session tasks, fills in the version if
 * it is still empty, and then boots Spring with a lazy component scan of com.garmerel.agent plus
 * the imported servlet, embedded container and WebSocket configuration. Other code can read
 * startTime and version once main has set them.
 */
package com.garmerel.agent;

import com.garmerel.agent.util.MessageBundle;
import com.garmerel.agent.util.ServerConnector;
import com.garmerel.agent.util.VehicleSession;
import com.garmerel.agent.util.WebSocketConfig;

import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.lang.StringUtils;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.web.DispatcherServletAutoConfiguration;
import org.springframework.boot.autoconfigure.web.EmbeddedServletContainerAutoConfiguration;
import org.springframework.boot.autoconfigure.web.ServerPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.websocket.WebSocketAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;

/**
 * Main agent class.
 */
@ComponentScan(basePackages = { "com.garmerel.agent" }, lazyInit = true)
@Import(value = { DispatcherServletAutoConfiguration.class, ServerPropertiesAutoConfiguration.class,
		EmbeddedServletContainerAutoConfiguration.class, WebSocketAutoConfiguration.class, WebSocketConfig.class })
public class Agent {
	private static Logger log;
	public static long startTime;
	public static String version;

	static {
		// Handlers go on the "com.garmerel" parent logger, so every logger below it, including
		// this class's, uses the one-line console format.
		Logger logger = Logger.getLogger("com.garmerel");
		// Without this, records would also reach the root logger's console handler and print a
		// second time in the default format.
		logger.setUseParentHandlers(false);
		ConsoleHandler handler = new ConsoleHandler();
		handler.setFormatter(new SimpleFormatter() {
			@Override
			public final synchronized String format(LogRecord record) {
				// Prints the date as year-month-day, the time to the second, and the level padded
				// to seven characters, then the message text as stored on the record. Parameters
				// and thrown exceptions on the record are not rendered.
				return String.format("[%1$tF %1$tT] [%2$-7s] %3$s %n", new Date(record.getMillis()),
						record.getLevel().getLocalizedName(), record.getMessage());
			}
		});
		logger.addHandler(handler);
		log = Logger.getLogger(Agent.class.getName());
		log.info(MessageBundle.getMessage("start.msg"));
	}

	public static void main(String[] args) {
		try {
			startTime = System.currentTimeMillis();
			new VehicleSession().startTasks();
			// The version comes first from the package's manifest Implementation-Version, then
			// from the agent.version system property. It can still be null after both lookups.
			if (StringUtils.isEmpty(version)) {
				version = ServerConnector.class.getPackage().getImplementationVersion();
			}
			if (StringUtils.isEmpty(version)) {
				version = System.getProperty("agent.version");
			}
			SpringApplication a = new SpringApplication(new Object[] { Agent.class });
			a.setLogStartupInfo(false);
			a.setBannerMode(Banner.Mode.OFF);
			a.setAddCommandLineProperties(true);
			a.run(args);
		} catch (Throwable e) {
			log.severe("Failed starting " + e.getMessage());
		}
	}

	private static String resolveVersion() {
		if (StringUtils.isEmpty(version)) {
			version = ServerConnector.class.getPackage().getImplementationVersion();
		}
		if (StringUtils.isEmpty(version)) {
			version = System.getProperty("agent.version");
		}
		return version;
	}
}
