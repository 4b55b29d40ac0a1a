package utils;

import java.util.EventObject;

import org.apache.log4j.Logger;

/**
 * Messages of the model classes and panels, sent to log4j (the console by default), and the
 * unescaping of the text stored in model files.
 */
public class Utility {

	private static Logger log = Logger.getLogger(Utility.class);

	public static void printErr(String msg) {
		log.error(msg);
	}

	public static void printWarn(String msg) {
		log.warn(msg);
	}

	public static void printMsg(String msg) {
		log.info(msg);
	}

	public static void printDebug(String msg) {
		log.debug(msg);
	}

	// notes on what is still to check
	public static void print2Do(String msg) {
		log.debug("2do: " + msg);
	}

	public static void printEvent(EventObject e, String msg) {
		log.debug("event from " + e.getSource() + ": " + msg);
	}

	/**
	 * Decodes the HTML entities (&lt; &gt; &amp; &quot; &apos; &nbsp; and numeric ones) found from
	 * index start on; unknown entities stay as they are, and null gives "".
	 */
	public static String unescapeHTML(String text, int start) {
		if (text == null)
			return "";
		// The text before start is copied unchanged; start must lie within 0 and the text's
		// length.
		StringBuilder sb = new StringBuilder(text.substring(0, start));
		int i = start;
		while (i < text.length()) {
			char c = text.charAt(i);
			// The next ';' may lie past other text; if the slice up to it does not decode, the '&'
			// is kept and scanning goes on after it.
			int end = text.indexOf(';', i);
			// end > i + 1 skips "&;". E.g. "a&lt;b" from 0 gives "a<b".
			if (c == '&' && end > i + 1) {
				String entity = text.substring(i + 1, end);
				String decoded = decode(entity);
				if (decoded != null) {
					sb.append(decoded);
					i = end + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String decode(String entity) {
		switch (entity) {
		case "lt": return "<";
		case "gt": return ">";
		case "amp": return "&";
		case "quot": return "\"";
		case "apos": return "'";
		case "nbsp": return " ";
		}
		try {
			if (entity.startsWith("#x") || entity.startsWith("#X"))
				return String.valueOf((char) Integer.parseInt(entity.substring(2), 16));
			if (entity.startsWith("#"))
				return String.valueOf((char) Integer.parseInt(entity.substring(1)));
		} catch (NumberFormatException e) {
			// not an entity: left as it is
		}
		return null;
	}
}
