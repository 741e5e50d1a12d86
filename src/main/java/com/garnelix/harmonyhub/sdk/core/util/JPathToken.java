package com.garnelix.harmonyhub.sdk.core.util;

import java.util.Arrays;
import java.util.List;

/**
 * One path node: a plain name, an array index such as device[2], or a filter such as
 * device[/LEVEL='50'].
 */
public class JPathToken {

	protected static final String OP_CHARS = "=!<>";

	// Supported operations
	protected static final String OPERATIONS[] = { "=", "!=", "<", "<=", ">",
			">=" };
	protected static final List<String> OPLIST = Arrays.asList(OPERATIONS);

	/**
	 * Full string token. this can be device[/LEVEL='50'] or device[offset] or
	 * simple 'device'
	 */
	String node;
	/**
	 * false maintains device otherwise device[offset] will be extracted into
	 * device and offset
	 */
	boolean isArray;
	/**
	 * stores offset in int format
	 */
	int index;
	/**
	 * true when filter is applied in token and vice versa
	 */
	boolean isExpression;
	/**
	 * simple token. for device[/LEVEL='50'], it will be device
	 */
	String name;
	/**
	 * expected filter value
	 */
	String exVal;
	/**
	 * expected filter operation
	 */
	String exOp;
	/**
	 * filter field. for device[xyz] filter field will be xyz
	 */
	JPath exPath = null;

	/**
	 * Assumes the node ends with the closing bracket, since the last character is dropped as the
	 * bracket. Nested brackets are rejected.
	 */
	public JPathToken(String node) {
		this.node = node;
		isArray = false;
		index = -1;
		isExpression = false;
		exVal = null;
		int start = node.indexOf('[');
		// parsing the array format
		if (start > -1) {
			name = node.substring(0, start);
			String arrayStr = node.substring(start + 1, node.length() - 1);
			if (arrayStr.contains("[")) {
				throw new IllegalArgumentException(
						"Invalid jPath. The node '"
								+ node
								+ "' has either nested or cascading expression and/or array format");
			}
			try {
				// Bracket contents that parse as an integer are an index; anything else is treated
				// as a filter expression.
				index = Integer.parseInt(arrayStr);
				isArray = true;
			} catch (NumberFormatException e) {
				// expression
				index = -1;
				isExpression = true;
				int i = 0;
				// start of the operator, later start of the value
				int pos = 0;
				int length = arrayStr.length();
				String exPath = "";
				exOp = "";
				// parsing the filter
				for (i = 0; i < length; i++) {
					// The filter path is the text before the first operator character; the
					// operator is the run of operator characters after it.
					if (OP_CHARS.indexOf(arrayStr.charAt(i)) > -1) {
						// parsing token
						exPath = arrayStr.substring(0, i);
						pos = i;
						break;
					}
				}
				for (i = pos + 1; i < length; i++) {
					if (OP_CHARS.indexOf(arrayStr.charAt(i)) == -1) {
						// parsing operation
						exOp = arrayStr.substring(pos, i);
						pos = i;
						break;
					}
				}
				// parsing value
				exVal = arrayStr.substring(pos, length);
				// checking for valid operation
				if (!OPLIST.contains(exOp)) {
					throw new IllegalArgumentException("Invalid operator '"
							+ exOp + "' in the condition '" + arrayStr
							+ "'. Valid operators are "
							+ Arrays.asList(OPERATIONS).toString());
				}
				// consider expPath as new jPath
				this.exPath = new JPath(exPath);
			}
		} else {
			name = node;
		}
	}

	/**
	 * Converts operation in String to enum
	 * 
	 * @param oper
	 * @return Operation
	 */
	public static Operation convertToOperation(String oper) {
		if (oper.equals(OPERATIONS[0])) {
			return Operation.Equals;
		} else if (oper.equals(OPERATIONS[1])) {
			return Operation.NotEquals;
		} else if (oper.equals(OPERATIONS[2])) {
			return Operation.LessThan;
		} else if (oper.equals(OPERATIONS[3])) {
			return Operation.LessThanOrEqualTo;
		} else if (oper.equals(OPERATIONS[4])) {
			return Operation.GreaterThan;
		} else {
			return Operation.GreaterThanOrEqualTo;
		}
	}

	/**
	 * Operations
	 */
	public enum Operation {
		Equals, NotEquals, LessThan, LessThanOrEqualTo, GreaterThan, GreaterThanOrEqualTo;
	}

}
