/*
 * Turns an alert kind, an entity name and extra info into user-facing message text and button
 * labels, and renders the result as JSON. The constructor's switch on the kind fills the main
 * message, a secondary message and the ordered button labels. toString then writes these fields
 * into a JSON object.
 */
package com.garnelix.harmonyhub.app.alerts;

import com.garnelix.harmonyhub.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert {
	public final AlertType type;
	/**
	 * entityId is also the key AlertsManager stores alerts under; msg and additionalMsg stay null
	 * for kinds that set none.
	 */
	public final String entityId, msg, additionalMsg;
	public final List<String> actionBtns;

	public Alert(AlertType type, String entityId, String entityName, String additionalInfo) {
		this.entityId = entityId;
		this.type = type;
		// Two is the most buttons any kind adds; the list keeps insertion order, so GatewayAuth
		// yields Login then Dismiss.
		actionBtns = new ArrayList<String>(2);
		String msg = null, addtnlMsg = null, actionBtn = null;
		switch (type) {
		// A battery alert sets only a main message and adds no buttons.
		case DeviceBattery:
			msg = entityName + "Battery at " + additionalInfo;
			break;
		case DeviceNotReady:
			msg = entityName + " not ready";
			addtnlMsg = "Please try again later";
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			break;
		case DeviceConn:
			msg = "Cannot connect to " + entityName;
			addtnlMsg = "Please check that your " + entityName + " is powered on and connected to your Wi-Fi network";
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			break;
		case DeviceStateChangeLocked:
			// The main message is empty here, so the secondary message carries all the text.
			msg = "";
			addtnlMsg = entityName + " is locked. Please unlock the device with your PIN code and try again.";
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			break;
		case DeviceUnlocked:
			msg = "Your lock" + entityName + " is unlocked";
			addtnlMsg = "Please check that your " + entityName + " is locked";
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			break;
		case GatewayAPILimit:
			// For this kind, additionalInfo is used unchanged as the main message.
			msg = additionalInfo;
			addtnlMsg = entityName + " has exceeded the maximum number of requests. Please try again later.";
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			
			break;
		case GatewayAuth:
			msg = "Cannot connect to " + entityName;
			actionBtn = "Login";
			actionBtns.add(actionBtn);
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			break;
		case GatewayConn:
			msg = "Cannot connect to " + entityName;
			actionBtn = "Try Again";
			actionBtns.add(actionBtn);
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			break;
		case HubConn:
			msg = "Cannot connect to " + entityName;
			actionBtn = "Try Again";
			actionBtns.add(actionBtn);
			actionBtn = "Dismiss";
			actionBtns.add(actionBtn);
			break;
		default:
			break;
		}
		this.msg = msg;
		this.additionalMsg = addtnlMsg;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("entityId", entityId);
			jsonObject.put("type", type);
			jsonObject.put("msg", msg);
			jsonObject.put("additionalMsg", additionalMsg);
			// accumulate stores a lone string on the first call and turns the key into an array on
			// the second, so one button gives "Dismiss", two give ["Try Again","Dismiss"], and
			// none omits the key.
			for (String actionBtn : actionBtns) {
				jsonObject.accumulate("actionBtns", actionBtn);
			}
		} catch (JSONException e) {
			// On failure, the JSON returned holds only the fields put before the error.
			Logger.error("Alert", "toString","Error constructing alerts representation. " +  e.getLocalizedMessage(), e);
		}
		return jsonObject.toString();
	}

	public enum AlertType {
		HubConn, GatewayConn, GatewayAuth, GatewayAPILimit, DeviceNotReady, DeviceConn, DeviceBattery, DeviceStateChangeLocked, DeviceUnlocked;
	}

}
