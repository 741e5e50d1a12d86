/*
 * Parses JSON text into an optional activity id and a list of running zone id strings, and writes
 * the pair back out. The factory first checks whether the text is an array or an object. An array
 * gives a null activity id. For an object, the first key becomes the activity id and that key's
 * array supplies the ids. getRunningZoneListJSON writes a nested digest shape rather than either
 * input shape.
 */
package com.garnelix.harmonyhub.ui.model;

import java.util.ArrayList;
import java.util.Iterator;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;
import json.JsonTokener;

public class RunningZoneList {
  private static final String DIGEST = "digest";
  public static final String RUNNING_ZONE_LIST = "runningZoneList";

  private String activityId;
  private ArrayList<String> runningZoneId;

  /**
   * Returns null for null or blank text and for an object with no keys. Example:
   * {"a1":["z1","z2"]} gives activity "a1" with [z1, z2], and ["z1"] gives a null activity with
   * [z1].
   */
  public static RunningZoneList getRunningZoneList(String json) {
    RunningZoneList runningZoneList = null;
    if (json == null || json.trim().length() == 0) {
      return runningZoneList;
    }

    if (isJSONArray(json)) {
      runningZoneList = getRunningZoneList(new JsonArray(json), null);
    } else {
      JsonObject jsonObject = new JsonObject(json);
      // Only the first key the iterator yields is used; any other keys are ignored.
      Iterator key = jsonObject.keys();
      if (key.hasNext()) {
        String activityId = (String) key.next();
        JsonArray jsonArray = jsonObject.getJSONArray(activityId);
        runningZoneList = getRunningZoneList(jsonArray, activityId);
      }
    }
    return runningZoneList;
  }

  /**
   * Elements are read with getString in index order, so the list keeps the array's order and
   * length; a null array gives null.
   */
  private static RunningZoneList getRunningZoneList(JsonArray jsonArray, String actionId) {
    RunningZoneList runningZoneList = null;
    if (jsonArray != null) {
      ArrayList<String> runningZoneIdList = new ArrayList<String>(jsonArray.length());
      for (int i = 0; i < jsonArray.length(); i++) {
        runningZoneIdList.add(jsonArray.getString(i));
      }

      runningZoneList = new RunningZoneList(actionId, runningZoneIdList);
    }
    return runningZoneList;
  }

  public RunningZoneList(String activityId, ArrayList<String> runningZoneId) {
    this.activityId = activityId;
    this.runningZoneId = runningZoneId;
  }

  private static boolean isJSONArray(String json) {
    boolean isJSONArray = false;
    if (json == null || json.trim().length() == 0) {
      return isJSONArray;
    }

    // The text is tokenized here only to see which kind of value comes first; the caller parses it
    // again.
    Object json2 = new JsonTokener(json).nextValue();
    if (!(json2 instanceof JsonObject) && (json2 instanceof JsonArray)) {
      isJSONArray = true;
    }

    return isJSONArray;
  }

  public String getActivityId() {
    return activityId;
  }

  public ArrayList<String> getRunningZoneId() {
    return runningZoneId;
  }

  /**
   * Builds {"digest": {"runningZoneList": {activityId: [ids]}}}, and a null id list gives an empty
   * array. On a JsonException the stack trace is printed and the object built so far, possibly
   * empty, is returned.
   */
  public JsonObject getRunningZoneListJSON() {
    JsonObject runningZoneListJSON = new JsonObject();
    try {
      JsonArray runningZoneIdJSON = new JsonArray();
      if (runningZoneId != null) {
        for (int i = 0; i < runningZoneId.size(); i++) {
          runningZoneIdJSON.add(runningZoneId.get(i));
        }
      }

      JsonObject activityIdJSON = new JsonObject();
      activityIdJSON.put(activityId, runningZoneIdJSON);

      JsonObject runningZoneListJSON2 = new JsonObject();
      runningZoneListJSON2.put(RUNNING_ZONE_LIST, activityIdJSON);

      runningZoneListJSON.put(DIGEST, runningZoneListJSON2);

    } catch (JsonException e) {
      e.printStackTrace();
    }

    return runningZoneListJSON;
  }
}
