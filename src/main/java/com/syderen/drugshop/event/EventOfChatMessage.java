package com.syderen.drugshop.event;

/**
 * A message the chat socket received, as the JSON text the server sent.
 */
public class EventOfChatMessage {
    public String message;
}
