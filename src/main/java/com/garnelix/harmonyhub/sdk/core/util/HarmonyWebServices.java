/*
 * Makes blocking HTTP calls for hub setup: a refresh-token exchange against the auth host, a cloud
 * lookup of the hub's Wi-Fi record, and direct JSON commands posted to the hub on port 8088. Three
 * private helpers are shared by the calls. openURLConnection prepares a JSON POST, writeToStream
 * sends the body and readStream collects the reply. Callers override timeouts and add headers
 * before getResponseCode sends the request. getHubIP uses NetworkConnector's synchronous call
 * instead of HttpURLConnection. No state is kept between calls.
 */
package com.garnelix.harmonyhub.sdk.core.util;

import com.garnelix.harmonyhub.common.Session;
import com.garnelix.harmonyhub.http.NetworkConnector;
import com.garnelix.harmonyhub.http.Request;
import com.garnelix.harmonyhub.sdk.HarmonyMessage;
import com.garnelix.harmonyhub.sdk.HubInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import json.JsonException;
import json.JsonObject;

public class HarmonyWebServices {

	private static final String TAG = "HarmonyWebServices";

	/**
	 * Output is enabled on every connection, and the 60000 ms connect timeout is a default that
	 * callers may shorten.
	 */
	private HttpURLConnection openURLConnection(String strUrl, String requetType)
			throws IOException {
		URL url = new URL(strUrl);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		urlConnection.setRequestMethod(requetType);
		urlConnection.setRequestProperty("Content-Type", "application/json");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty("charset", "utf-8");
		urlConnection.setConnectTimeout(60000);
		return urlConnection;
	}

	/**
	 * Lines are joined with their line breaks dropped. The method returns null on a read error,
	 * and the reader is closed in either case.
	 */
	private String readStream(InputStream is) {

		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			String tempBuffer;
			while ((tempBuffer = reader.readLine()) != null) {
				buffer.append(tempBuffer);
			}
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Bytes come from the platform default charset. Content-Length must be set before
	 * getOutputStream connects, since request properties cannot change after connecting.
	 */
	private void writeToStream(String body,
			HttpURLConnection urlConnection) throws IOException {
		byte[] bytebody = body.toString().getBytes();
		urlConnection.setRequestProperty("Content-Length",
				Integer.toString(bytebody.length));
		urlConnection.getOutputStream().write(bytebody);
		urlConnection.getOutputStream().flush();

	}

	/**
	 * Returns the response body on HTTP 200, the literal string "401" on HTTP 401 and null for any
	 * other code, so callers can tell an unauthorized reply from other failures. I/O errors
	 * propagate.
	 */
	public String fetchAuthToken(HubInfo hubInfo) throws IOException {
		
		String resp = null;
		
		String serverUrl = "https://"+ hubInfo.getAuthBaseUrl() +"/oauth2/token?";
		HttpURLConnection urlConnection = openURLConnection(serverUrl, "POST");
		
		// Replaces the 60 s default from openURLConnection.
		urlConnection.setConnectTimeout(30000);	//30seconds
		urlConnection.setReadTimeout(15000); //15seconds
		
		//token request parameters, sent as request properties
		urlConnection.setRequestProperty("grant_type", "refresh_token");
		urlConnection.setRequestProperty("refresh_token", hubInfo.getRefreshToken());
		urlConnection.setRequestProperty("scope", "local,remote");
		
		urlConnection.setRequestProperty("User-Agent", "Harmony_Android_"+Session.mAppVersion+"_"+Session.mAppBuild);
		
		// This call sends the request, so every property above must already be set.
		int respCode = urlConnection.getResponseCode();
		
		if (respCode == HttpURLConnection.HTTP_OK) {
			
			 resp = readStream(urlConnection.getInputStream());
		}else if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED){
			resp = "401";
		}
		return resp;
	}

	/**
	 * Sends the refresh token as-is in the Authorization header. A successful reply that parses as
	 * JSON is wrapped with code "200" and "OK". A JSON parse failure falls through to the error
	 * result with code "unknown".
	 */
	public HarmonyMessage getHubIP(HubInfo hubInfo) {
		
		String refreshToken = hubInfo.getRefreshToken();;
		String authBaseUrl = hubInfo.getAuthBaseUrl();
		String remoteId = hubInfo.getRemoteId();
		
		String serverUrl = "https://"+ authBaseUrl +"/cloudapi/hub/"+ remoteId + "/wifi";
		
		com.garnelix.harmonyhub.http.Request webRequest = new com.garnelix.harmonyhub.http.Request(serverUrl, 0, 0);
		webRequest.addHeader("Authorization", refreshToken);
		
		NetworkConnector nc = NetworkConnector.getInstance();
		NetworkConnector.VolleyResponse<String> resp = nc.synchronousConnect(webRequest);
		
		if (resp.isSuccess()) {
			try {
				JsonObject jsonResp = new JsonObject(resp.getResponse());
				HarmonyMessage responseObject = new HarmonyMessage(jsonResp, "200", "OK");
				return responseObject;
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
		return new HarmonyMessage("unknown", resp.getErrorMessage());
	}

	/**
	 * Posts the getProvisionInfo command. Returns the body on HTTP 200 and null for any other
	 * code.
	 */
	public String getProvisionInfo(String hubIpAddress) throws IOException {
		String resp = null;
		String serverUrl = "http://" + hubIpAddress + ":8088";
		HttpURLConnection urlConnection = openURLConnection(serverUrl, "POST");

		// append the header information
		urlConnection.setRequestProperty("Origin",
				"http//:localhost.hub.example");
		urlConnection.setRequestProperty("Referer",
				"http//:localhost.hub.example/mobile-fat.html");
		urlConnection.setRequestProperty("Accept", "application/json");
		urlConnection.setReadTimeout(15000); // 15 seconds

		// build request body
		JsonObject jsonString = new JsonObject();
		jsonString.put("id", "124");
		jsonString.put("cmd", "setup.account?getProvisionInfo");

		// The body must be written before getResponseCode, which completes the exchange.
		writeToStream(jsonString.toString(), urlConnection);

		int respCode = urlConnection.getResponseCode();

		if (respCode == HttpURLConnection.HTTP_OK) {
			resp = readStream(urlConnection.getInputStream());
		}
		return resp;

	}
	
	/**
	 * Returns true only for HTTP 200. The 3 s read timeout keeps the check short, and a failed
	 * connection throws IOException rather than returning false.
	 */
	public boolean ping(String hubIpAddress) throws IOException{
		
		String serverUrl = "http://" + hubIpAddress + ":8088";
		HttpURLConnection urlConnection = openURLConnection(serverUrl, "POST");

		// append the header information
		urlConnection.setRequestProperty("Origin",
				"http://localhost.hub.example");
		urlConnection.setRequestProperty("Referer",
				"http://localhost.hub.example/mobile-fat.html");
		urlConnection.setRequestProperty("Accept", "application/json");
		urlConnection.setReadTimeout(3000); //3 seconds

		// build request body
		JsonObject jsonString = new JsonObject();
		jsonString.put("id", "124");
		jsonString.put("cmd", "connect.ping");

		writeToStream(jsonString.toString(), urlConnection);

		int respCode = urlConnection.getResponseCode();

		if (respCode == HttpURLConnection.HTTP_OK) {
			return true;
		}else {
			return false;
		}
	}
}
