/*
 * Declares the callbacks through which windows, the input form and the two network links hand
 * events and data to one listener; only notifySwitchFocus has a default body, so implementations
 * need not handle it.
 */
package work.api;

import java.io.DataInputStream;
import java.io.IOException;

import work.ui.ScreenBase;

/**
 * Receiver of the game's events: control events from windows (notifyEvent), key events handed to
 * a window (notifyEventScreen), text typed into InputForm (processInput) and the answers of the
 * network links (receiveMsg for the account link, receiveSocketMsg for the game link,
 * receiveError).
 */
public interface ApiEventListener {

	/** A control sent event eventId (2 confirm, 5 grid cell, 1789450000 menu item, ...). */
	void notifyEvent(int eventId, ScreenBase sender);

	/**
	 * Unlike notifyEvent, the sender here is another listener, not a control.
	 */
	void notifyEventScreen(int eventId, ApiEventListener sender);

	/**
	 * Focus moved away from a control. Listeners that do not follow focus changes keep this empty
	 * body.
	 */
	default void notifySwitchFocus(byte unfocusedScreenId, ScreenBase sender) {
	}

	void processInput(String input, int type);

	void receiveError(String errorMsg);

	void receiveMsg(DataInputStream dataInput) throws IOException;

	void receiveSocketMsg(byte[] recvData) throws IOException;
}
