/*
 * Declares the callbacks an XMPP connection reports to its observer: status changes, closing on
 * error, failed logins, received event extensions, reconnections and a disconnect request.
 */
package com.garnelix.harmonyhub.sdk.imp.transport;

/**
 * IXMPPConnectionObserver - Observer that captures events from XMPP connection
 */
public interface IXMPPConnectionObserver {
	
	void onConnectChanged(XMPPManager.XMPPConnStatus status, boolean connected, int errorCode, String errorMessage);

	void onXmppConnectionClosedOnError(int errorCode, String errorMessage, String displayMessage);

	void onLoginFailed(int loginFailureErrorCode, String loginFailureErrorMessage);

	void onEventMessageReceived(EventMessageExtension extension);

	void onReconnection(String message);

	void disconnect();
}
