package com.garnelix.harmonyhub.sdk.core.util;

import java.util.ArrayList;

/**
 * A parsed path: the original string and one token per slash-separated node.
 */
public class JPath {
	public String jPath;
	public ArrayList<JPathToken> jTok;

	public JPath(String jPath) {
		this.jPath = jPath;
		ArrayList<String> jPathTokens = splitPath(jPath);
		int size = jPathTokens.size();
		jTok = new ArrayList<JPathToken>(size);
		for (int i = 0; i < size; i++) {
			JPathToken xTok = new JPathToken(jPathTokens.get(i));
			jTok.add(xTok);
		}
	}

	/**
	 * Splits a jPath into its node strings
	 * 
	 * @param xpath
	 * @return list of jPath tokens
	 */
	public static ArrayList<String> splitPath(String xpath) {
		ArrayList<String> splits = new ArrayList<String>();
		// previous character, used to detect the escape character
		char e = ' ';
		// current character
		char c = e;
		int start = -1;
		// curly bracket count
		int b = 0;
		// square bracket count
		int s = 0;
		boolean split = false;
		// escape the attributes with / like devices'A/V Receiver' and evaluate
		// expressions {device[/LEVEL].value>'5.0'} without splitting them
		int length = xpath.length();
		for (int i = 0; i < length; i++) {
			c = xpath.charAt(i);
			// A double backslash is a literal backslash, so the escape is cancelled and the next
			// character is handled normally.
			if (c == '\\' && e == '\\') {
				e = ' ';
			}
			if (e != '\\') {
				if (c == '/' && b == 0 && s == 0) {
					split = true;
					start++;
				} else if (c == '{') {
					b++;
				} else if (c == '[') {
					s++;
				} else if (c == '}') {
					// A closing bracket with no opener fails immediately instead of letting the
					// count go negative.
					if (b <= 0){
						throw new IllegalArgumentException("Unbalanced '%s' in the jPath".replace("%s","}"));
					}else {
						b--;
					}
				} else if (c == ']') {
					if(s <= 0){
						throw new IllegalArgumentException("Unbalanced '%s' in the jPath".replace("%s","]"));
					}else {
						s--;
					}
				}
			}
			e = c;
			if (split) {
				// add the string between the two /(s)
				splits.add(xpath.substring(start, i));
				split = false;
				start = i;
			}
		}
		if (b > 0) {
			throw new IllegalArgumentException("Unbalanced '%s' in the jPath".replace("%s","}"));
		} else if (s > 0) {
			throw new IllegalArgumentException("Unbalanced '%s' in the jPath".replace("%s","]"));
		}
		// Adds the trailing node; a path ending in '/' adds nothing more.
		if (++start < length) {
			splits.add(xpath.substring(start, length));
		}
		return splits;
	}
}
