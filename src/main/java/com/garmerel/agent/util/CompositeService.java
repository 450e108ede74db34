package com.garmerel.agent.util;

/**
 * Declares no members of its own; it only joins NamedService and TelegramValidator.
 */
public interface CompositeService extends NamedService, TelegramValidator {
}
