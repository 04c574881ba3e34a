package unnamed;

import java.util.Vector;

public final class StringUtil {

	public static int parseHexColor(String hex) {
		return Integer.parseInt(replaceAllOccurrences(hex, "#", ""), 16);
	}

	public static String urlEncode(String s) {
		if (s == null) {
			return s;
		}
		try {
			int c;
			StringBuffer o = new StringBuffer(100);
			byte[] bytes = s.getBytes("UTF-8"); // each byte of the UTF-8 form is escaped
			for (int i = 0; i < bytes.length; i++) {
				c = bytes[i] & 0xff;
				if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
					o.append((char) c);
				} else {
					if (c > 0xf) {
						o.append("%" + Integer.toHexString(c));
					} else {
						o.append("%0" + Integer.toHexString(c));
					}
				}
			}
			return o.toString();
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Splits string by character.
	 * 
	 * @param string
	 *            input
	 * @param splitChar
	 *            character to split by
	 * @return String array
	 */
	public static String[] splitByChar(String string, char splitChar) {
		int idx = 0;
		int idx1 = -1;
		Vector v = new Vector();

		if ((idx = string.indexOf(splitChar)) == -1) {
			v.addElement(string);
		} else {
			idx = 0;
			while ((idx1 = string.indexOf(splitChar, idx)) != -1) {
				v.addElement(string.substring(idx, idx1));
				idx = idx1 + 1;
			}
			if (idx < string.length()) {
				v.addElement(string.substring(idx));
			}
			if (string.charAt(string.length() - 1) == splitChar) {
				v.addElement("");
			}
		}
		// Convert vector to a string array.
		String[] splitted = new String[v.size()];
		v.copyInto(splitted);

		return splitted;
	}

	/**
	 * Splits string by a separator string.
	 * 
	 * @param string
	 *            input
	 * @param splitStr
	 *            string to split by
	 * @return String array
	 */
	public static String[] splitByString(String string, String splitStr) {
		int sp_len = splitStr.length();
		int idx = 0;
		int old_idx = 0;
		Vector v = new Vector();

		if ((idx = string.indexOf(splitStr)) == -1) {
			v.addElement(string);
		} else {
			while ((idx = string.indexOf(splitStr, old_idx)) != -1) {
				v.addElement(string.substring(old_idx, idx));
				old_idx = idx + sp_len;
			}
			if (old_idx < string.length()) {
				v.addElement(string.substring(old_idx));
			}
			if (string.indexOf(splitStr, string.length() - sp_len) != -1) {
				v.addElement("");
			}
		}
		// Convert vector to a string array.
		String[] splitted = new String[v.size()];
		v.copyInto(splitted);

		return splitted;
	}

	/**
	 * Replace occurrences of a string inside of another string with some other
	 * string
	 * 
	 * @param s
	 *            string to replace occurrences in
	 * @param replace
	 *            string to replace
	 * @param replacement
	 *            string to replace with
	 * @return a string with all occurrences of <i>replace</i> replaced with
	 *         <i>replacement</i>
	 */
	public static String replaceAllOccurrences(String s, String replace, String replacement) {
		if (s == null || replace.length() == 0) {
			return s;
		}
		int idx = s.indexOf(replace);
		int replace_len = replace.length();
		while (idx != -1) {
			s = s.substring(0, idx) + replacement + s.substring(idx + replace_len);
			idx = s.indexOf(replace, idx + replacement.length());
		}
		return s;
	}
}
