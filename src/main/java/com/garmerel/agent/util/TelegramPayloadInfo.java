/*
 * Presents the response bytes that UdsUtils.tailAfter returns from startPos as a key and value
 * pair, with the value as spaced hex. Subclasses supply the key and can read payload directly.
 */
package com.garmerel.agent.util;

public abstract class TelegramPayloadInfo extends KeyValueTelegram {

    protected byte[] payload;

    protected TelegramPayloadInfo(final DiagFrame response, final int startPos) {
        this.payload = UdsUtils.tailAfter(response, startPos);
    }

    @Override
    protected abstract java.lang.String getKey();

    @Override
    protected java.lang.String getValue() {
        return HexUtil.spacedHex(this.payload);
    }

}
