/*
 * Configures STOMP messaging over WebSocket with Spring: a simple in-memory broker, a /ws endpoint
 * with SockJS fallback, transport limits, and an interceptor on both client channels. At startup
 * it copies the simulation settings into VehicleSession statics and logs the agent version
 * together with the time since startup. The interceptor acts on session events. On CONNECT it
 * stores the client's jwt header in ServerConnector and the vin header in VehicleSession, and a
 * non-empty vin triggers a fetch of the agent configuration. On DISCONNECT it clears both.
 */
package com.garmerel.agent.util;

import com.garmerel.agent.Agent;

import java.net.Inet4Address;
import java.net.UnknownHostException;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptorAdapter;
import org.springframework.web.socket.config.annotation.AbstractWebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketTransportRegistration;
import org.springframework.web.socket.server.RequestUpgradeStrategy;
import org.springframework.web.socket.server.standard.UndertowRequestUpgradeStrategy;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;

@EnableWebSocketMessageBroker
public class WebSocketConfig extends AbstractWebSocketMessageBrokerConfigurer {

	private static final Log LOG = LogFactory.getLog(WebSocketConfig.class);

	@Value("${car.simulation:false}")
	boolean carSimulation;

	@Value("${car.simulated.vin:}")
	String carSimulatedVin;

	@Autowired
	ServerConnector serverConnector;

	@PostConstruct
	private void init() {
		// The statics are written only when simulation is enabled; otherwise VehicleSession keeps
		// whatever values it already holds.
		if (carSimulation) {
			VehicleSession.simulated = carSimulation;
			VehicleSession.simulatedVin = carSimulatedVin;
		}

		// The second argument is the number of milliseconds since Agent.startTime, passed as a
		// string.
		LOG.info(MessageBundle.getMessage("agent.version", Agent.version,
				"" + (System.currentTimeMillis() - Agent.startTime)));
	}

	@Override
	public void configureMessageBroker(final MessageBrokerRegistry config) {
		// Destinations under /topic and /queue are served by the simple broker. Client sends to
		// /app destinations go to application handlers, and /user marks destinations resolved per
		// user.
		config.enableSimpleBroker("/topic", "/queue");
		config.setApplicationDestinationPrefixes("/app");
		config.setUserDestinationPrefix("/user");
	}

	@Override
	public void configureWebSocketTransport(final WebSocketTransportRegistration registry) {
		// 50 * 1024 * 1000 gives a limit of 51,200,000 bytes per message, and a send may take up
		// to 60,000 ms.
		registry.setMessageSizeLimit(50 * 1024 * 1000);
		registry.setSendTimeLimit(60 * 1000);
	}

	@Override
	public void registerStompEndpoints(final StompEndpointRegistry registry) {
		final RequestUpgradeStrategy upgradeStrategy = new UndertowRequestUpgradeStrategy();
		// Accepts only origins on serverConnector.serverHost, over http or https, so the injected
		// connector must already hold its host when the endpoints are registered.
		registry.addEndpoint("/ws").setHandshakeHandler(new DefaultHandshakeHandler(upgradeStrategy))
				.setAllowedOrigins("http://" + serverConnector.serverHost, "https://" + serverConnector.serverHost).withSockJS();

	}

	@Bean
	public PresenceChannelInterceptor presenceChannelInterceptor() {
		return new PresenceChannelInterceptor();
	}

	@Override
	public void configureClientInboundChannel(final ChannelRegistration registration) {
		registration.setInterceptors(presenceChannelInterceptor());
	}

	@Override
	public void configureClientOutboundChannel(final ChannelRegistration registration) {
		// Outbound deliveries to clients run on an executor with 8 core threads.
		registration.taskExecutor().corePoolSize(8);
		registration.setInterceptors(presenceChannelInterceptor());
	}

	public class PresenceChannelInterceptor extends ChannelInterceptorAdapter {
		@Override
		public void postSend(final Message<?> message, final MessageChannel channel, final boolean sent) {
			final StompHeaderAccessor sha = StompHeaderAccessor.wrap(message);
			// Frames without a STOMP command are skipped here; a switch on a null enum would throw
			// NullPointerException.
			if (sha.getCommand() == null) {
				return;
			}
			switch (sha.getCommand()) {
			case CONNECT:
				final String jwt = sha.getFirstNativeHeader("jwt");
				final String userVin = sha.getFirstNativeHeader("vin");
				ServerConnector.setAgentJwt(jwt);

				// pendingVin is overwritten even when the header is missing or empty, which
				// replaces any value from an earlier session.
				VehicleSession.pendingVin = userVin;
				if (StringUtils.isNotEmpty(userVin)) {
					// getByName on a literal IP address only checks its format and does no name
					// lookup, so the catch path is not expected to run.
					try {
						// Retrieve config
						final NetworkVehicle vehicle = new NetworkVehicle(VehicleSession.pendingVin,
								"DIAGADR10", Inet4Address.getByName("127.0.0.1"));
						serverConnector.fetchAgentConfig(true, vehicle);
					} catch (final UnknownHostException l_ex) {
						// ignored
					}
				}
				break;
			case DISCONNECT:
				sha.getSessionAttributes();
				// Clears the stored token and the pending VIN, so a later session starts without
				// them.
				ServerConnector.setAgentJwt(null);
				VehicleSession.pendingVin = null;
				break;
			default:
				break;
			}
		}
	}
}
