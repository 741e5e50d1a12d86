/*
 * Reads a zone's name, device id, input, inclusion flag and optional function list from JSON text.
 * It also carries a display order and an input-found flag, which only setters change. readZoneInfo
 * builds the object field by field and passes each Functions entry to the nested Function reader.
 */
package com.garnelix.harmonyhub.ui.model;

import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonObject;

public class ZoneInfo {

  /**
   * Use this inner model class for function json parse.
   */
  public static class Function {

    private static final String ID = "Id";
    private static final String NAME = "Name";

    private long id = -1;
    private String name;

    public Function(long id, String name) {

    }

    /**
     * Returns null for null or blank text; otherwise it parses the text as an object and passes
     * its Id and Name values to the constructor.
     */
    public static Function readFunctionInfo(String functionJSON) {
      Function functionInfo;
      if (functionJSON == null || functionJSON.trim().length() == 0) {
        return null;
      }

      JsonObject functionJSONObject = new JsonObject(functionJSON);
      Function function =
          new Function(functionJSONObject.getLong(ID), functionJSONObject.getString(NAME));
      functionInfo = function;

      return functionInfo;
    }

  }

  public static final String DEVICEID = "DeviceId";
  public static final String ZONE_LIST = "zones";
  public static final String FUNCTIONS = "Functions";
  public static final String IS_INCLUDED = "IsIncluded";

  public static final String ID = "Id";
  public static final String NAME = "Name";

  public static final String INPUT = "Input";

  private long deviceId;
  private String zoneName;
  private boolean isIncludeInActivity;
  private String input;
  /**
   * Stays null when the JSON has no Functions key, so callers cannot assume a list is present.
   */
  private List<Function> functionList = null;
  /**
   * -1 until setZoneOrder assigns a position.
   */
  private int zoneOrder = -1;

  private boolean isInputCommandFound = false;

  public ZoneInfo() {
  }

  /**
   * Input, function list, order and input-found flag keep their defaults here.
   */
  public ZoneInfo(long deviceId, String zoneName, boolean isInculdeInActivity) {
    this.deviceId = deviceId;
    this.isIncludeInActivity = isInculdeInActivity;
    this.zoneName = zoneName;
  }

  /**
   * Returns null for null or blank text. Name, DeviceId, Input and IsIncluded are read
   * unconditionally, while Functions is first checked with has().
   */
  public static ZoneInfo readZoneInfo(String zoneInfoJSON) {
    ZoneInfo zoneInfo = null;
    if (zoneInfoJSON == null || zoneInfoJSON.trim().length() == 0) {
      return zoneInfo;
    }

    JsonObject zoneInfoJsonObject = new JsonObject(zoneInfoJSON);
    zoneInfo = new ZoneInfo();
    zoneInfo.zoneName = zoneInfoJsonObject.getString(NAME);
    zoneInfo.deviceId = zoneInfoJsonObject.getLong(DEVICEID);
    zoneInfo.input = zoneInfoJsonObject.getString(INPUT);
    zoneInfo.isIncludeInActivity = zoneInfoJsonObject.getBoolean(IS_INCLUDED);
    if (zoneInfoJsonObject.has(FUNCTIONS)) {
      JsonArray functionsJsonArray = zoneInfoJsonObject.getJSONArray(FUNCTIONS);
      int nFunction = functionsJsonArray.length();
      zoneInfo.functionList = new ArrayList<Function>(nFunction);
      for (int i = 0; i < nFunction; i++) {
        // Each entry is taken as a string and reparsed by readFunctionInfo, so a blank entry adds
        // a null element.
        String eachFunction = functionsJsonArray.getString(i);
        zoneInfo.functionList.add(Function.readFunctionInfo(eachFunction));
      }
    }

    return zoneInfo;
  }

  public long getDeviceId() {
    return deviceId;
  }

  public String getInput() {
    return input;
  }

  public String getZoneName() {
    return zoneName;
  }

  public int getZoneOrder() {
    return zoneOrder;
  }

  public boolean isInculdeInActivity() {
    return isIncludeInActivity;
  }

  public boolean isInputCommandFound() {
    return isInputCommandFound;
  }

  public void setIncludeInActivity(boolean isInculdeInActivity) {
    this.isIncludeInActivity = isInculdeInActivity;
  }

  public void setInputCommandFound(boolean isInputCommandFound) {
    this.isInputCommandFound = isInputCommandFound;
  }

  public void setZoneOrder(int zoneOrder) {
    this.zoneOrder = zoneOrder;
  }
}
