/*
 * Holds one shared, static set of current alerts keyed by entity id, plus a list of observers told
 * the alert count. Adding, removing or clearing alerts notifies no one, so callers must call
 * raiseAlertListChangeEvent afterwards for observers to hear of the change.
 */
package com.garnelix.harmonyhub.app.alerts;

import com.garnelix.harmonyhub.sdk.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AlertsManager {

	private static HashMap<String, Alert> alertLst = new HashMap<String, Alert>();

	private static ArrayList<IAlertObserver> observerLst = null;

	public static void addAlert(Alert alert) {
		Logger.debug("AlertsManager", "addAlert", "alert=" + alert);
		// A second alert for the same entity replaces the first, so each entity has at most one
		// alert.
		alertLst.put(alert.entityId, alert);
	}

	public static boolean removeAlert(String alertId) {
		Alert alert = alertLst.remove(alertId);
		return  alert != null;
	}
	
	/**
	 * Returns true only if there was at least one alert to clear.
	 */
	public static boolean resetAlert()
	{
		boolean hasAlerts = false;
		if(alertLst.size() > 0)
			hasAlerts = true;
		alertLst.clear();
		return hasAlerts;
	}

	public static boolean alertExistsForId(String alertId) {
		return alertLst.containsKey(alertId);
	}

	public static void raiseAlertListChangeEvent() {
		Logger.debug("AlertsManager", "raiseAlertListChangeEvent", "in");
		// The observer list is created on first registration, so events raised before then reach
		// no one.
		if (observerLst != null) {		
			int size = alertLst.size();
			for (IAlertObserver iAlertObserver : observerLst) {
				iAlertObserver
				.onAlertChanged(size);
			}
		}
	}

	public static void registerAlertObserver(IAlertObserver alertOb) {
		if (observerLst == null) {
			observerLst = new ArrayList<IAlertObserver>();
		}
		// Duplicates are skipped so each observer is called once per event.
		if(!observerLst.contains(alertOb))
			observerLst.add(alertOb);
	}

	public static void unRegisterAlertObserver(IAlertObserver alertOb) {
		if(observerLst != null)
			observerLst.remove(alertOb);
	}
	
	public static Collection<Alert> getAlertList(){
		Logger.debug("AlertsManager", "getAlertList", "in");
		// This is a live view of the map's values in no set order; later adds and removes show
		// through it.
		return alertLst.values();
	}

}
