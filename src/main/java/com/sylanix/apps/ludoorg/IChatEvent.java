/*
 * Implemented by the screen that sends ChatDialog's text to the ticked seats.
 */
package com.sylanix.apps.ludoorg;

public interface IChatEvent {

	void sendChatTextsToOpponents(String text, boolean toGreenPlayer, boolean toRedPlayer, boolean toBluePlayer, boolean toYellowPlayer);
}
