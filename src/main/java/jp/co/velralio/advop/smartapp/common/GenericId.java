package jp.co.velralio.advop.smartapp.common;

/**
 * Common type of every event, command and UI event id.
 */
public interface GenericId {
}
