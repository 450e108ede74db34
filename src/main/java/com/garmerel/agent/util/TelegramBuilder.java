package com.garmerel.agent.util;

/**
 * Builds frames laid out as service-ID, sub-parameter-ID, then the packet bytes. The builder state
 * is never changed after construction.
 */
public class TelegramBuilder {

    /**
     * The default sub-parameter-ID.
     */
    private static final byte DEFAULT_SUB = (byte) 0xdf;

    /**
     * The service-ID.
     */
    private byte serviceId;

    /**
     * The sub-parameter-ID.
     */
    private byte subParam;

    /**
     * Creates a new instance with the service-ID 0xF4.
     *
     * @param serviceId not used
     */
    public TelegramBuilder(final byte serviceId) {
        // (byte) -12 is 0xF4 in two's complement: -12 + 256 = 244 = 0xF4.
        this((byte) -12, DEFAULT_SUB);
    }

    /**
     * Creates a new instance; the sub-parameter-ID is always
     * {@link #DEFAULT_SUB}.
     *
     * @param serviceId the service-ID identifying this telegram
     * @param subParam  not used
     */
    private TelegramBuilder(final byte serviceId, final byte subParam) {
        this.serviceId = serviceId;
        this.subParam = DEFAULT_SUB;
    }

    /**
     * Creates a BytesFrame from the current service- and sub-parameter-id and
     * the given Packet.
     *
     * @param packet the {@link Packet} to build the bytes from
     * @return a new {@link BytesFrame} instance
     */
    public final BytesFrame build(final Packet packet) {
        return buildTelegram(this.serviceId, this.subParam, packet);
    }

    /**
     * Creates a BytesFrame from the current service-Id, the given sub-parameter-
     * id and the given Packet.
     *
     * @param sub    the sub-parameter-ID
     * @param packet the {@link Packet} to build the bytes from
     * @return a new {@link BytesFrame} instance
     */
    public final BytesFrame build(final byte sub, final Packet packet) {
        // The given sub overrides the stored sub-parameter-ID for this call only.
        return buildTelegram(this.serviceId, sub, packet);
    }

    /**
     * Creates a new BytesFrame instance using the {@link Packet#getBytes()
     * bytes contained in the request} as payload, preceded by the service-ID
     * and the sub-parameter-byte.
     *
     * @param serviceId the service-Id
     * @param subParam  the sub-parameter-Id
     * @param packet    the {@link Packet} to build the bytes from
     * @return a new {@link BytesFrame} instance
     */
    private static BytesFrame buildTelegram(final byte serviceId,
            final byte subParam, final Packet packet) {
        final byte[] packetBytes = packet.getBytes();
        // Two header bytes plus the packet: a 3-byte packet gives a 5-byte payload, and an empty
        // packet gives just the two header bytes.
        final byte[] payload = new byte[2 + packetBytes.length];
        payload[0] = serviceId;
        payload[1] = subParam;
        // Packet bytes start at index 2, after the header.
        System.arraycopy(packetBytes, 0, payload, 2, packetBytes.length);
        return new BytesFrame(payload);
    }

    /**
     * Gets the service-ID.
     *
     * @return the service-ID
     */
    public final byte getServiceId() {
        return this.serviceId;
    }

    /**
     * Gets the sub-parameter-ID.
     *
     * @return the sub-parameter-ID
     */
    public final byte getSubParam() {
        return this.subParam;
    }
}
