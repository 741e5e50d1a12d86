/*
 * Drives a hub through a chain of asynchronous requests before setup, moving one step per reply.
 * Each request goes through the session's JavaScriptInterface with this object, or one of its
 * inner callbacks, as receiver. onResponseReceived matches the reply's method name, records the
 * next step in currentStep and sends the next request: updateSessionState, provisionHub, the
 * home.refresh reply, optional sync, then access policy, capabilities and automation config in a
 * new setup, or straight to the gateway checks in a partial one. Capability, automation config and
 * gateway status replies are cached in fields and read by checkMooseheadIsReady, which either
 * reports success or pairs a moosehead gateway and re-checks through the inner callbacks. A start
 * method must run first so the PrepareHubCallback is set.
 */
package com.garnelix.harmonyhub.ui.fastsetup;

import android.util.Log;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.IJavaScriptCallback;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptInterface;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.JavaScriptResponse;
import com.garnelix.harmonyhub.sdk.core.fastsetup.communication.RequestBuilder;
import com.garnelix.harmonyhub.sdk.core.fastsetup.config.UserAccount;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class PrepareHubHelper implements IJavaScriptCallback {
	private Session app;
	private String accountId;
	private JavaScriptInterface javaScriptInterface;
	/**
	 * Replies cached across steps: hubInfo from home.refresh, hubCapability from getCapabilities,
	 * autoConfig from automation.get (fetched again after a pair) and gatewayStatus from
	 * gateway.status; the moosehead check reads the last three.
	 */
	private JsonObject hubInfo, hubCapability, autoConfig,gatewayStatus ;
	public static final int	FLOW_NEW_SETUP				= 1;
	public static final int	FLOW_PARTIAL_SETUP			= 2;
	/**
	 * Step values are passed to onProgress and onError and accepted by
	 * startHubProvisionWithStepCount to resume; they follow the order of the request chain.
	 */
	public static final int	PREPARE_STEP_START				= 0;
	public static final int	PREPARE_STEP_UPDATE_SETUP_SESSION	= 1;
	public static final int	PREPARE_STEP_SET_PROVISION		= 2;
	public static final int	PREPARE_STEP_GET_HOUSEHOLD		= 3;
	public static final int	PREPARE_STEP_SYNC				= 4;
	public static final int	PREPARE_STEP_GET_POLICY			= 5;
	public static final int	PREPARE_STEP_GET_CAPABILITIES		= 6; 
	public static final int	PREPARE_STEP_GET_AUTOMATION_CONFIG		= 7; 
	public static final int	PREPARE_STEP_GATEWAY_STATUS		= 8; 
	public static final int	PREPARE_STEP_MOOSEHEAD		= 9; 
	public static final int	PREPARE_STEP_COMPLETED		= 10; 
	public int					setupFlow							= FLOW_NEW_SETUP;
	/**
	 * Step whose request is outstanding; it is reported as the failing step on a 500 or 417 reply
	 * and as the finished step to onProgress when its reply arrives.
	 */
	private int currentStep;
	private PrepareHubCallback callback;
	private static final String TAG = PrepareHubHelper.class.getSimpleName();
	/**
	 * Counts calls to checkMooseheadIsReady for the life of this object and is never reset, which
	 * is what lets repeated status checks escalate from a retryable error to an exhausted one.
	 */
	private int mooseHeadPairCount = 0;
	
	public interface PrepareHubCallback {
		public void onProgress(int index); public void onSuccess();
		public void onError(int index, String message, boolean retry, boolean retryExhausted);
	}
	
	public PrepareHubHelper(Session app, String accountId, int flow) {
		this.app = app;
		javaScriptInterface = app.getJavaScriptInterface();
		this.accountId = accountId;
		this.setupFlow = flow;
	}
		
	@Override
	public void onResponseReceived(int code, JavaScriptResponse response) {
		// A 500 or 417 reply ends the chain: the error goes out for the step in progress with both
		// retry flags false, and no further request is sent.
		if (code == 500 || code == 417) {
			if (callback != null) {
				callback.onError(currentStep, getErrorMessage(response), false, false);
			}
			return;
		}
		// Progress is reported for the step just answered before currentStep moves on, so the
		// provisionHub reply reports 2 and then sets 3.
		if (callback != null && currentStep != PREPARE_STEP_COMPLETED) callback.onProgress(currentStep);
		
		if (response.method.equalsIgnoreCase("home.hub.updateSessionState")) {
			currentStep = PREPARE_STEP_SET_PROVISION;
			javaScriptInterface.setProvision(accountId, this);
		} else if (response.method.equalsIgnoreCase("home.hub.provisionHub")) {
			javaScriptInterface.getMyHouseHold(this);
			currentStep = PREPARE_STEP_GET_HOUSEHOLD;
		} else if (response.method.equalsIgnoreCase("home.hub.automation.gateway.status")) {
				// This path calls the check with statusCheck false, so it can pair or succeed but
				// never raise the retry errors.
				gatewayStatus = (JsonObject) response.response;
				currentStep = PREPARE_STEP_MOOSEHEAD;
			checkMooseheadIsReady(false);
		}else if (response.method.equalsIgnoreCase("home.refresh")) {
			hubInfo = (JsonObject) response.response;
			// The account is created on first use so later handlers, such as the getCapabilities
			// one, can store into it.
			UserAccount account = app.getFastSetupConfig().getAccount();
			if (account == null) {
				account = new UserAccount();
				app.getFastSetupConfig().setAccount(account);
			}
			account.setHubInfo(hubInfo);
			parseHouseholdResponse(hubInfo);
			// Firmware gate: unless compareVersions with 4.9.0 first returns 1, the hub is synced
			// and the sync reply continues the flow; when it returns 1, sync is skipped.
			if (Utils.compareVersions("4.9.0", account.getHubFWVersion()) != 1) {
				Logger.debug(TAG, "onResponseReceived", "fw check fail:--> " + " " + account.getHubFWVersion());
				currentStep = PREPARE_STEP_SYNC;
				javaScriptInterface.sync(this);
				return;
			}
			Logger.debug(TAG, "onResponseReceived", "fw check pass:--> "+ " " + account.getHubFWVersion());
				if (setupFlow == FLOW_NEW_SETUP) {
					Logger.debug(TAG, "onResponseReceived", "new setup flow");
					currentStep = PREPARE_STEP_GET_POLICY;
					javaScriptInterface.getAccessPolicy(this, null);
				} else if (setupFlow == FLOW_PARTIAL_SETUP) {
					Logger.debug(TAG, "onResponseReceived", "partial setup flow");
					// autoConfig is only filled by an automation.get reply, so a partial run that
					// has not fetched it counts 0 gateways and goes straight to the moosehead
					// check.
					if(getGatewaysCount(autoConfig) > 0){
						 currentStep = PREPARE_STEP_GATEWAY_STATUS;
						fetchAutomationGatewayStatus(this);
					}else{
						currentStep = PREPARE_STEP_MOOSEHEAD;
						checkMooseheadIsReady(false);
					}
				}
		} else if (response.method.equalsIgnoreCase("home.hub.sync")) {
				// Same branching as after a passing firmware check, reached once sync completes.
				if (setupFlow == FLOW_NEW_SETUP) {
					currentStep = PREPARE_STEP_GET_POLICY;
					javaScriptInterface.getAccessPolicy(this, null);
				} else if (setupFlow == FLOW_PARTIAL_SETUP) {
					if(getGatewaysCount(autoConfig) > 0){
						currentStep = PREPARE_STEP_GATEWAY_STATUS;
						fetchAutomationGatewayStatus(this);
					}else{
						currentStep = PREPARE_STEP_MOOSEHEAD;
						checkMooseheadIsReady(false);} 
					}

		} else if (response.method.equalsIgnoreCase("home.hub.getCapabilities")) {
			// getAccount is expected to be non-null here because the home.refresh step created it
			// if needed.
			hubCapability = (JsonObject)response.response;
			app.getFastSetupConfig().getAccount().setHubCapability(hubCapability);
			currentStep = PREPARE_STEP_GET_AUTOMATION_CONFIG;
			javaScriptInterface.getAutomationConfig(this);
		} else if (response.method.equalsIgnoreCase("home.hub.automation.get")) {
			autoConfig =  (JsonObject)response.response;
			// With no gateways configured there is no status to query, so the moosehead check runs
			// directly.
			if(getGatewaysCount(autoConfig) > 0){
				currentStep = PREPARE_STEP_GATEWAY_STATUS;
				fetchAutomationGatewayStatus(this);
			}else{
				currentStep = PREPARE_STEP_MOOSEHEAD;
				checkMooseheadIsReady(false);} 
			} else if (response.method.equalsIgnoreCase("home.getAccessPolicy")) {
			// Access policy is requested only in a new setup; its reply leads to the capabilities
			// request.
			javaScriptInterface.getHubCapabilities(accountId, this);
			currentStep = PREPARE_STEP_GET_CAPABILITIES;
		}
	}

	
	// parse household response
	public void parseHouseholdResponse(JsonObject response) {
		UserAccount account = app.getFastSetupConfig().getAccount();
		// Any exception, such as a missing Accounts array or SetupSession object, is logged and
		// swallowed, so a malformed reply leaves the 321 flag as it was. For each entry flagged
		// currentAccount, a null SetupType clears the flag, "321" sets it and stops the scan, and
		// any other type leaves it unchanged.
		try {
			JsonArray accountArray = response.getJsonArray("Accounts");
			for (int i = 0; i < accountArray.length(); i++) {
				JsonObject childJson = accountArray.getJsonObject(i);
				if (childJson.optBoolean("currentAccount")) {
					account.setCurrentAccountInfo(childJson);
					JsonObject jObj = childJson.getJsonObject("SetupSession");
					if (jObj.isNull("SetupType")) {
						account.setIs321Flow(false);
					} else {
						String setupType = jObj.getString("SetupType");
						
						if (!setupType.isEmpty()&& setupType.equals("321")) {
							account.setIs321Flow(true);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "parseHouseholdResponse", "Exception occurred while parsing household response", e);
			e.printStackTrace();
		}
	}

	
	/**
	 * Starts at provisioning, skipping the setup-session update; the callback is stored before the
	 * request so the reply can report to it.
	 */
	public void startHubProvision(PrepareHubCallback callback) {
		
		currentStep =  PREPARE_STEP_SET_PROVISION;
		this.callback = callback;
		javaScriptInterface.setProvision(accountId, this);
	}

	/**
	 * Full start: the setup-session update reply leads on to provisioning.
	 */
	public void startSetupSession(PrepareHubCallback callback) {
		this.callback = callback;
		currentStep = PREPARE_STEP_UPDATE_SETUP_SESSION;
		javaScriptInterface.updateSetupSession(accountId, true, this);
	}

	/**
	 * Resumes by reissuing the given step's request; values with no case, including 0, 1 and 10,
	 * restart from the setup-session update. currentStep is assigned after the request is sent.
	 */
	public void startHubProvisionWithStepCount(int currentStep, PrepareHubCallback callback) {
	
		this.callback = callback;
			switch (currentStep){
			case PREPARE_STEP_GET_HOUSEHOLD:
				javaScriptInterface.getMyHouseHold(this);
				break;
			case PREPARE_STEP_SYNC:
				javaScriptInterface.sync(this);
				break;
			case PREPARE_STEP_GET_POLICY:
				javaScriptInterface.getAccessPolicy(this, null);
				break;
			case PREPARE_STEP_GET_CAPABILITIES:
				javaScriptInterface.getHubCapabilities(accountId, this);
				break;
			case PREPARE_STEP_GET_AUTOMATION_CONFIG:
				javaScriptInterface.getAutomationConfig(this);
				break;
			case PREPARE_STEP_GATEWAY_STATUS:
				fetchAutomationGatewayStatus(this);
				break;
			case PREPARE_STEP_SET_PROVISION:
				startHubProvision(callback);
				break;
			case PREPARE_STEP_MOOSEHEAD:
				checkMooseheadIsReady(false);
				break;
			default:
				javaScriptInterface.updateSetupSession(accountId, true, this);
				break;
		}
		this.currentStep = currentStep;
	}
	
	
	/**
	 * Sends gateway status with an empty data object and up to three retries; the reply goes to
	 * this object on the main pass or to a GatewayStatusCallback after a pair.
	 */
	private void fetchAutomationGatewayStatus(IJavaScriptCallback callback){
		JsonObject body = new JsonObject();
		try {
			JsonObject data = new JsonObject();
			body.put("data", data );
		} catch (JsonException e) {
			e.printStackTrace();
		}
		
		javaScriptInterface.sendRequest(new RequestBuilder().method("home.hub.automation.gateway.status")
				.setRetryCount(3)
				.callback(callback)
				.payload(body));	
	}
	
	/**
	 * Counts gateways as the keys of the gateways object, returning 0 for a null config, a missing
	 * key or a non-object value; for example {"gateways":{"a":{},"b":{}}} gives 2.
	 */
	private int getGatewaysCount(JsonObject autoConfig){
		if(autoConfig != null && autoConfig.has("gateways")){
		  JsonObject gateway =	autoConfig.optJsonObject("gateways");
			if(gateway != null){
				JsonArray gatewayArray = gateway.names();
                return gatewayArray.length();			 
			}
		}
		return 0;
	}
		
	/**
	 * Receives the status reply that follows a pair and config refresh, and runs the check with
	 * statusCheck true so repeated failures become errors.
	 */
	public class GatewayStatusCallback implements IJavaScriptCallback{

		private GatewayStatusCallback() {}

		@Override
		public void onResponseReceived(int code, JavaScriptResponse response) {
			if(code == 200 && response.response != null){
				if(callback != null) callback.onProgress(PREPARE_STEP_MOOSEHEAD);
				if(response.method.equalsIgnoreCase("home.hub.automation.gateway.status")){
					gatewayStatus = (JsonObject)response.response;
					checkMooseheadIsReady(true);
				}
			}else{
				if(callback != null) callback.onError(PREPARE_STEP_MOOSEHEAD, "Gateway status failed", false, false);
			}
			
		}}
	
	//moosehead pair api call
	private void doPairWithGateway(String gatewayId){
		// Without a known id the pair request asks for a gateway of type moosehead; with one it
		// names that gateway. The reply goes to GatewayPairStatusCallback.
		JsonObject body = new JsonObject();
		try {
			JsonObject data = new JsonObject();
			if(gatewayId == null){
				JsonObject gateway = new JsonObject();
				gateway.put("type", "moosehead");
				data.put("gateway", gateway);
			} else{
				data.put("gatewayId", gatewayId);
			}
			body.put("data", data );
		} catch (JsonException e) {
			Logger.error(TAG, "doPairWithGateway", "Json exception = "+e.getMessage(),e);
		}
		
		javaScriptInterface.sendRequest(new RequestBuilder().method("home.hub.automation.gateway.pair")
				.setRetryCount(3)
				.callback(new  GatewayPairStatusCallback())
				.payload(body));	
	}
	
	
	//check if moosehead is paired
	private void checkMooseheadIsReady(boolean statusCheck){
		// Only checks with statusCheck true can end in an error: at count 2 the error is
		// retryable, above 2 the retries are exhausted. Checks with false always pair again or
		// succeed. Trace: the first check (count 1) pairs; the follow-up check has count 2 and
		// reports a retryable error.
		mooseHeadPairCount +=1; 
		if(hasMooseheadCapability(hubCapability)){
			String  mooseheadGatewayId = getMooseheadGateway(autoConfig);
			int status =  getMooseheadGatewayStatus(gatewayStatus,mooseheadGatewayId);
			// Status 0 is treated as ready; -1 from a missing id or status entry takes the pairing
			// path.
			if(status == 0){
				currentStep = PREPARE_STEP_COMPLETED;
				if(callback == null) return;
				callback.onSuccess();
			}else{
				
				if(statusCheck && mooseHeadPairCount>2) {
					if(callback != null) callback.onError(PREPARE_STEP_MOOSEHEAD, "Moosehead check failed", true, true); return; 
				}else{
					if(statusCheck && mooseHeadPairCount==2) { if(callback != null) callback.onError(PREPARE_STEP_MOOSEHEAD, "Moosehead check failed", true, false);   return; 	}
				}
				
				// No moosehead gateway in the config yet, so one is requested by type.
				if(mooseheadGatewayId == null) {
						doPairWithGateway(null);
				}else{
					 status =  getMooseheadGatewayStatus(gatewayStatus,mooseheadGatewayId);
					if(status!= 0){
						doPairWithGateway(mooseheadGatewayId);
					}else{
						if(callback == null) return;
						callback.onSuccess();
					} 
				}
			}
		}else{
			// Hubs without both capability codes finish with no gateway work.
			currentStep = PREPARE_STEP_COMPLETED;
			if(callback == null) return;
			callback.onSuccess();
		} 
	}
	
	/**
	 * True only when supportedCapabilities holds both 0x46 and 0x4c, in any order; entries that
	 * can't be read as ints are left as 0 and match neither.
	 */
	private boolean hasMooseheadCapability(JsonObject hubCapability){
		boolean hasThread = false;
		
		if(hubCapability == null) return false;
		
		if(hubCapability.has("supportedCapabilities"))
	    {
			boolean hasAltThread = false;
	    	JsonArray jArray = hubCapability.optJsonArray("supportedCapabilities");
	    	for (int i=0; i<jArray.length(); i++) {
				int item = 0;
				try {
					item = jArray.getInt(i);
				} catch(Exception e){
					
				}
				if(item == 0x46) {
					hasThread = true;
				}else if(item == 0x4c){
					hasAltThread = true;
				}
				if(hasThread && hasAltThread){return true;}
	    	}
	    }
	return false;
	}
	
	/**
	 * Returns the key of the first gateway whose type equals moosehead, ignoring case, in the
	 * order names() gives; null when there is none or parsing throws.
	 */
	private String getMooseheadGateway(JsonObject autoConfig){
		
		if(autoConfig != null && autoConfig.has("gateways")){
			try {
			 JsonObject gateway =	autoConfig.optJsonObject("gateways");
				if(gateway != null){
					 JsonArray gatewayArray = gateway.names();
					int count= gatewayArray.length();
					for (int i = 0; i < count; i++) {
						 String key = gatewayArray.getString(i);
						 JsonObject mBlock = gateway.getJsonObject(key);
						 String gatewayType = mBlock.optString("type");
						 if(gatewayType != null && gatewayType.equalsIgnoreCase("moosehead")){
							return 	key;
						 }
					}
				}
			} catch (JsonException e) {
				Logger.error(TAG, "getMooseheadGateway", "Json exception = "+e.getMessage(),e);
			}
			}
			
		 return null;	
	}
	
	/**
	 * Reads data.<gatewayId>.errorStatus from the status reply, for example
	 * {"data":{"g1":{"errorStatus":3}}} with id g1 gives 3; -1 when the reply, id or entry is
	 * missing.
	 */
	private int getMooseheadGatewayStatus(JsonObject gatewayStatus, String  mooseheadGatewayId){
		
		if(gatewayStatus != null && mooseheadGatewayId != null && gatewayStatus.has("data")){
			 JsonObject data =	gatewayStatus.optJsonObject("data");
				if(data != null && data.has(mooseheadGatewayId)){
					 JsonObject statusBlock = data.optJsonObject(mooseheadGatewayId);
					 if(statusBlock != null){
						 int errorStatus = statusBlock.optInt("errorStatus");
						  return errorStatus;
					 }
				}
			}
			
		 return -1;	
	}
	
	
	/**
	 * After a successful pair the automation config is fetched again so the new gateway id can be
	 * found; a failed pair is reported as retryable.
	 */
	public class GatewayPairStatusCallback implements IJavaScriptCallback{

		private GatewayPairStatusCallback() {}

		@Override
		public void onResponseReceived(int code, JavaScriptResponse response) {
			if(code == 200 && response.response != null){
				if(response.method.equalsIgnoreCase("home.hub.automation.gateway.pair")){
					javaScriptInterface.getAutomationConfig(new AutomationConfigCallback());
				}
			}else{
				if(callback != null) callback.onError(PREPARE_STEP_MOOSEHEAD, "Pair status failed", true, false);
			}
			
		}}
	
	/**
	 * Stores the refreshed config, then queries gateway status through GatewayStatusCallback so
	 * the check reruns with statusCheck true.
	 */
	public class AutomationConfigCallback implements IJavaScriptCallback{

		private AutomationConfigCallback() {}

		@Override
		public void onResponseReceived(int code, JavaScriptResponse response) {
			if(code == 200 && response.response != null){
				if(response.method.equalsIgnoreCase("home.hub.automation.get")){
					autoConfig = (JsonObject)response.response;
					fetchAutomationGatewayStatus(new GatewayStatusCallback());
				}
			}else{
				if(callback != null) callback.onError(PREPARE_STEP_MOOSEHEAD, "Automation config failed", false, false);
			}
			
		}
  }
	
	/**
	 * Gets the message field by reparsing the reply's string form, logging the raw reply and
	 * status; returns null when there is no reply or parsing fails.
	 */
	private String getErrorMessage(JavaScriptResponse response){
		
		 String message = null;
		try {
			  if (response.response == null) return message;
			  Log.i(TAG, "JavaScriptResponse: "+response.response.toString());
			  JsonObject obj =    new JsonObject(response.response.toString());
			  message = obj.optString("message");
			  Log.i(TAG, "message: "+message);
			  Log.i(TAG, "status: "+obj.optInt("status"));
		} catch (JsonException e) {
			e.printStackTrace();
		}
		 
		 return  message;
	}
}
