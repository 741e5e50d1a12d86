/*
 * Resolves JPath expressions against JsonObject trees and copies objects key by key.
 * getObjectAtPath walks the path tokens one at a time. Each token is a plain name, an indexed
 * array element, or a filter that resolves a sub-path on the candidate recursively and compares
 * the result through evaluate. A missing step, a JSON null, a non-object intermediate or a
 * JsonException yields null. evaluate compares as strings, booleans, doubles or longs, depending
 * on how the expected value is written.
 */
package com.garnelix.harmonyhub.sdk.core.util;

import com.garnelix.harmonyhub.sdk.Logger;

import java.util.ArrayList;

import json.JsonArray;
import json.JsonException;
import json.JsonObject;

public class JSONUtil {

	/**
	 * Returns the object at the specified path
	 * 
	 * @param tj
	 * @param jPath
	 * @return object at the path, or null
	 */
	public static Object getObjectAtPath(JsonObject tj, JPath jPath) {
		Object object = null;
		ArrayList<JPathToken> jTokens = jPath.jTok;
		int ntoks = jTokens.size();
		object = tj;
		String errStr = "";
		try {
			for (int i = 0; i < ntoks; i++) {
				JPathToken xtok = jTokens.get(i);
				errStr = " at node '" + xtok.node + "' in the xPath '"
						+ jPath.jPath + "'. ";
				// Every step must start from a JsonObject; after an index token the walk continues
				// only if that element is an object.
				if (object instanceof JsonObject) {
					tj = (JsonObject) object;
					if (xtok.isArray) {
						JsonArray tja = tj.getJsonArray(xtok.name);
						object = tja.get(xtok.index);
					} else {
						// A name of "." keeps the current object, so a token such as .[power='on']
						// filters the object itself.
						if (!xtok.name.equalsIgnoreCase(".")) {
							object = tj.opt(xtok.name);
						}
						// Filters apply only to objects; a primitive or array value skips the
						// filter and is kept unchanged.
						if (xtok.isExpression && object instanceof JsonObject) {
							Object obj = getObjectAtPath((JsonObject) object,
									xtok.exPath);
							// Example: device[power='on'] on {"device":{"power":"on"}} resolves
							// sub-path power to "on", and evaluate("on", "'on'", "=") returns
							// true, so device is kept.
							if (obj == null
									|| !evaluate(obj, xtok.exVal, xtok.exOp)) {
								object = null;
							}
						}
					}
					// JsonObject.NULL ends the walk the same way a missing key does.
					if (object != null && !JsonObject.NULL.equals(object)) {
						continue;
					} else {
						return null;
					}
				} else {
					Logger.debug("JSONUtil", "getObjectAtPath",
							"Object '" + object.toString() + errStr);
					return null;
				}
			}
		} catch (JsonException je) {
			// Only JsonException is caught here; exceptions thrown by evaluate, such as
			// NumberFormatException or IllegalArgumentException, propagate to the caller.
			Logger.error("JSONUtil", "getObjectAtPath", "Error during parsing"
					+ errStr + je.getMessage(), je);
			return null;
		}
		return object;
	}

	/**
	 * Returns the object at the specified path
	 * 
	 * @param tj
	 * @param tPath
	 * @return object at the path, or null
	 */
	public static Object getObjectAtPath(JsonObject tj, String tPath) {
		// The path is parsed on every call, and unbalanced brackets throw IllegalArgumentException
		// from JPath before any lookup.
		JPath jPath = new JPath(tPath);
		return getObjectAtPath(tj, jPath);
	}

	/**
	 * Returns the cloned version or a copy the incoming JsonObject
	 * 
	 * @param jsonObj
	 * @return JsonObject instance
	 */

	public static JsonObject cloneJSON(JsonObject jsonObj) {
		// Copies top-level pairs using opt and putOpt. A failure on a single key is skipped. A
		// JsonException while reading key names is logged and leaves the result null.
		JsonObject jsonObjCopy = null;
		if (jsonObj == null) {
            return null;
		}
        JsonArray keys = jsonObj.names();
        int numKeys = keys.length();
        if (numKeys > 0) {
            int i;
            String[] listKeys = new String[numKeys];
            try {
                for (i = 0; i < numKeys; i++) {
                    String key = keys.getString(i);
                    listKeys[i] = key;
                }
                // Add it to new JSON
                jsonObjCopy = new JsonObject();
                for (i = 0; i < numKeys; i++) {
                    try {
                        String keyName = listKeys[i];
                        Object value = jsonObj.opt(keyName);
                        jsonObjCopy.putOpt(keyName, value);
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            } catch (JsonException je) {
				Logger.error("Utils", "cloneJSON","Error cloning JSON object. " + je.getMessage(), je);
            }
			} else {
				// An object with no keys yields a new empty object rather than null.
				jsonObjCopy = new JsonObject();
				// No keys found. Return empty object
			}
		return jsonObjCopy;
	}

	/**
	 * Performs evaluation operation of the incoming object with the value with
	 * respect to operation
	 * 
	 * @param object
	 * @param xVal
	 * @param xOp
	 * @return boolean
	 */
	private static boolean evaluate(Object object, String xVal, String xOp) {
		boolean result = false;
		JPathToken.Operation oper = JPathToken.convertToOperation(xOp);
		int compare;
		// compare is the expected string against the actual one, so it is negative when the
		// expected value sorts first. For example, expected 'abc' against actual "abd" gives -1,
		// which satisfies !=, < and <=.
		if (xVal.startsWith("\"") || xVal.startsWith("'")) {
			// The first and last characters are both stripped, so either quote style works.
			String rawStr = xVal.substring(1, xVal.length() - 1);
			compare = rawStr.compareTo(object.toString());
			if (compare == 0
					&& (oper == JPathToken.Operation.Equals
							|| oper == JPathToken.Operation.LessThanOrEqualTo || oper == JPathToken.Operation.GreaterThanOrEqualTo)) {
				return true;
			} else if (compare < 0
					&& (oper == JPathToken.Operation.NotEquals
							|| oper == JPathToken.Operation.LessThan || oper == JPathToken.Operation.LessThanOrEqualTo)) {
				return true;
			} else if (compare > 0
					&& (oper == JPathToken.Operation.NotEquals
							|| oper == JPathToken.Operation.GreaterThan || oper == JPathToken.Operation.GreaterThanOrEqualTo)) {
				return true;

			} else {
				return false;
			}
		}
		// Only unquoted values are trimmed.
		xVal = xVal.trim();
		// Booleans allow only = and !=, and the other operators throw. The actual value goes
		// through Boolean.parseBoolean, so any text other than "true" counts as false.
		if (xVal.equalsIgnoreCase("true") || xVal.equalsIgnoreCase("false")) {
			if (oper == JPathToken.Operation.LessThan
					|| oper == JPathToken.Operation.LessThanOrEqualTo
					|| oper == JPathToken.Operation.GreaterThan
					|| oper == JPathToken.Operation.GreaterThanOrEqualTo) {
				throw new IllegalArgumentException("Invalid operation '"+ xOp + "' on a boolean data");
			} else {
				boolean newVal = Boolean.parseBoolean(xVal);
				boolean oldVal = Boolean.parseBoolean(object.toString());
				if (oper == JPathToken.Operation.Equals) {
					result = (oldVal == newVal);
				} else if (oper == JPathToken.Operation.NotEquals) {
					result = (oldVal != newVal);
				}
			}
		} else {

			// A decimal point selects double comparison; for example '5.0' against an actual 5
			// compares 5.0 == 5.0 and returns true.
			if (xVal.contains(".")) {
				double newVal = Double.parseDouble(xVal);
				double oldVal = Double.parseDouble(object.toString());
				switch (oper) {
				case Equals:
					result = (oldVal == newVal);
					break;
				case NotEquals:
					result = (oldVal != newVal);
					break;
				case LessThan:
					result = (oldVal < newVal);
					break;
				case GreaterThan:
					result = (oldVal > newVal);
					break;
				case GreaterThanOrEqualTo:
					result = (oldVal >= newVal);
					break;
				case LessThanOrEqualTo:
					result = (oldVal <= newVal);
					break;
				}
			} else {
				// Without a decimal point both sides must parse as long; an actual "5.5" against
				// "5" throws NumberFormatException.
				long newVal = Long.parseLong(xVal);
				long oldVal = Long.parseLong(object.toString());
				switch (oper) {
				case Equals:
					result = (oldVal == newVal);
					break;
				case NotEquals:
					result = (oldVal != newVal);
					break;
				case LessThan:
					result = (oldVal < newVal);
					break;
				case GreaterThan:
					result = (oldVal > newVal);
					break;
				case GreaterThanOrEqualTo:
					result = (oldVal >= newVal);
					break;
				case LessThanOrEqualTo:
					result = (oldVal <= newVal);
					break;
				}
			}
		}
		return result;
	}
}
