package com.garmerel.agent.util;

/**
 * Declares no members of its own; it only joins Service2 and TelegramValidator.
 */
public interface CompositeService extends Service2, TelegramValidator {
}
