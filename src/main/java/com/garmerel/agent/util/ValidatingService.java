/*
 * Joins validator and factory without adding any members.
 */
package com.garmerel.agent.util;

public interface ValidatingService extends TelegramValidator, TelegramFactory {
}
