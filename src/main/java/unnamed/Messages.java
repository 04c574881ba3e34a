/*
 * Loads localized strings from a properties resource and formats them. loadBundle picks the most
 * specific resource for the device locale, and parseProperties fills the static table using
 * readLine and unescape. format, which getMessage calls, loads on first use and replaces {n}
 * placeholders with arguments. It returns "???" for missing keys, bad indexes and failed loads.
 * saveMessages lays extra pairs over the loaded table and stores it in a record store keyed by the
 * current language; restoreMessages reloads and reapplies them.
 */
package unnamed;

import com.soldetix.MainMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Messages {
    private static Hashtable messages;
    /**
     * Remembers across readLine calls that the last character was a carriage return, so the line
     * feed of a CRLF pair is skipped even when it starts the next call.
     */
    private static boolean afterCR;

    public static boolean loadLocale() {
        // Uses the MIDP locale property; a null or one-character value falls back to the default
        // bundle.
        return loadBundle(System.getProperty("microedition.locale"));
    }

    private static boolean loadBundle(String locale) {
        InputStream stream = null;
        Class resourceClass = Messages.class;

        try {
            // For locale "en-US", the lookup tries /lan/messages_en_US.properties, then
            // /lan/messages_en.properties, then the base file.
            if (locale != null && locale.length() > 1) {
                int extensionIndex = "/lan/messages.properties".lastIndexOf('.');
                String baseName = "/lan/messages.properties".substring(0, extensionIndex);
                String extension = "/lan/messages.properties".substring(extensionIndex);
                locale = locale.replace('-', '_');
                stream = resourceClass.getResourceAsStream(baseName + "_" + locale + extension);
                if (stream == null) {
                    stream = resourceClass.getResourceAsStream(baseName + "_" + locale.substring(0, 2) + extension);
                }
            }

            if (stream == null) {
                stream = resourceClass.getResourceAsStream("/lan/messages.properties");
            }

            if (stream != null) {
                // A fresh table replaces any earlier one, so a reload drops pairs added by
                // saveMessages until restoreMessages lays them over again.
                messages = new Hashtable();
                parseProperties(stream);
                return true;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }

        // Reached when no resource was found or loading threw; in the latter case messages keeps
        // whatever was parsed before the failure.
        return false;
    }

    public static final String getMessage(String key) {
        return format(key, null);
    }

    public static final String format(String key, Object[] args) {
        // The first call triggers loading; if that fails, this call returns "???" and loading is
        // tried again on the next call.
        if (messages == null && !loadLocale()) {
            return "???";
        } else {
            StringBuffer result = new StringBuffer();
            String pattern;
            if ((pattern = (String)messages.get(key)) == null) {
                return "???";
            } else {
                int length = pattern.length();
                // depth counts open braces, so only an outermost {...} is a placeholder; text with
                // nested braces goes whole to formatArg, which yields "???". E.g. "{1} of {0}"
                // with args {"5", "9"} gives "9 of 5".
                int depth = 0;
                int placeholderStart = -1;
                int copyStart = 0;

                for(int index = 0; index < length; ++index) {
                    if (pattern.charAt(index) == '{') {
                        ++depth;
                        if (depth == 1) {
                            placeholderStart = index;
                            result.append(pattern.substring(copyStart, index));
                            copyStart = index;
                        }
                    }

                    if (pattern.charAt(index) == '}') {
                        if (depth == 1) {
                            result.append(formatArg(pattern.substring(placeholderStart + 1, index), args));
                            placeholderStart = -1;
                            copyStart = index + 1;
                        }

                        --depth;
                    }
                }

                // An unclosed brace at the end still counts as a placeholder: "x{0" with args
                // {"y"} gives "xy".
                if (depth > 0) {
                    result.append(formatArg(pattern.substring(placeholderStart + 1), args));
                } else {
                    result.append(pattern.substring(copyStart));
                }

                return result.toString();
            }
        }
    }

    /**
     * Copies each pair into the loaded table, overriding bundled text for the same key. It then
     * stores the whole table under "RS_MESSAGES" plus the language.
     */
    public static void saveMessages(Hashtable table) {
        Enumeration keys = table.keys();

        while(keys.hasMoreElements()) {
            String name = (String)keys.nextElement();
            String text = (String)table.get(name);
            messages.put(name, text);
        }

        RecordStoreHelper.saveHashtable("RS_MESSAGES" + MainMIDlet.settings.getLanguage(), messages, true);
    }

    public static void restoreMessages() {
        loadLocale();
        // The bundle is reloaded first, so the stored pairs are laid over fresh bundle text before
        // being saved back.
        saveMessages(RecordStoreHelper.loadPairs("RS_MESSAGES" + MainMIDlet.settings.getLanguage(), false));
    }

    /**
     * Each logical line is handled as in Java properties files. Leading whitespace is skipped,
     * blank and '#' or '!' comment lines are ignored, continuations are joined, and the line is
     * split into key and value.
     */
    private static synchronized void parseProperties(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, "UTF-8");

        String line;
        while((line = readLine(reader)) != null) {
            if (line.length() > 0) {
                int length = line.length();
                int keyStart;

                for(keyStart = 0; keyStart < length && " \t\r\n\f".indexOf(line.charAt(keyStart)) != -1; ++keyStart) {
                }

                char first;
                if (keyStart != length && (first = line.charAt(keyStart)) != '#' && first != '!') {
                    // A line ending in an odd number of backslashes continues. The backslash is
                    // dropped and the next line is appended without its leading whitespace, so
                    // "msg=Hello \" followed by "   world" becomes "msg=Hello world".
                    while(isLineContinued(line)) {
                        String nextLine;
                        if ((nextLine = readLine(reader)) == null) {
                            // At end of input, a continued line just loses its trailing backslash.
                            nextLine = "";
                        }

                        String head = line.substring(0, length - 1);
                        int skip = 0;

                        while(skip < nextLine.length() && " \t\r\n\f".indexOf(nextLine.charAt(skip)) != -1) {
                            ++skip;
                        }

                        String tail = nextLine.substring(skip, nextLine.length());
                        length = (line = new String(head + tail)).length();
                    }

                    int keyEnd;
                    // The key ends at the first unescaped '=', ':' or whitespace. A backslash
                    // skips the character after it, so "a\=b=c" has raw key "a\=b", which
                    // unescapes to "a=b".
                    for(keyEnd = keyStart; keyEnd < length; ++keyEnd) {
                        char current;
                        if ((current = line.charAt(keyEnd)) == '\\') {
                            ++keyEnd;
                        } else if ("=: \t\r\n\f".indexOf(current) != -1) {
                            break;
                        }
                    }

                    int valueStart;
                    for(valueStart = keyEnd; valueStart < length && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1; ++valueStart) {
                    }

                    // At most one '=' or ':' is consumed, with whitespace allowed on both sides,
                    // so "key : value" and "key value" both give the value "value".
                    if (valueStart < length && "=:".indexOf(line.charAt(valueStart)) != -1) {
                        ++valueStart;
                    }

                    for(; valueStart < length && " \t\r\n\f".indexOf(line.charAt(valueStart)) != -1; ++valueStart) {
                    }

                    String rawKey = line.substring(keyStart, keyEnd);
                    String rawValue;
                    // A key that runs to the end of the line gets an empty value.
                    if (keyEnd < length) {
                        rawValue = line.substring(valueStart, length);
                    } else {
                        rawValue = "";
                    }

                    String messageKey = unescape(rawKey);
                    String messageValue = unescape(rawValue);
                    messages.put(messageKey, messageValue);
                }
            }
        }

    }

    /**
     * Accepts CR, LF or CRLF endings. A blank line returns "". The end of input returns null only
     * when nothing was read, so a last line without a terminator is still returned.
     */
    private static String readLine(InputStreamReader reader) throws IOException {
        StringBuffer buffer = new StringBuffer("");

        int read;
        while((read = reader.read()) != -1) {
            boolean lineFeedOfCRLF = afterCR && (char)read == '\n';
            afterCR = (char)read == '\r';
            if (lineFeedOfCRLF) {
                continue;
            }
            if ((char)read == '\r' || (char)read == '\n') {
                return buffer.toString();
            }

            buffer.append((char)read);
        }

        return buffer.length() > 0 ? buffer.toString() : null;
    }

    private static boolean isLineContinued(String line) {
        int backslashes = 0;

        int index;
        // Counts trailing backslashes; only an odd count means the final one is not itself
        // escaped, so a line ending in two backslashes is a literal backslash, not a continuation.
        for(index = line.length() - 1; index >= 0 && line.charAt(index--) == '\\'; ++backslashes) {
        }

        if (backslashes % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }

    private static String unescape(String text) {
        int length = text.length();
        StringBuffer buffer = new StringBuffer(length);
        int index = 0;

        while(index < length) {
            char current = text.charAt(index++);
            if (current == '\\') {
                char escaped;
                if ((escaped = text.charAt(index++)) == 'u') {
                    int code = 0;

                    for(int digit = 0; digit < 4; ++digit) {
                        char hex;
                        switch(hex = text.charAt(index++)) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                code = (code << 4) + hex - 48;
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                code = (code << 4) + 10 + hex - 65;
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                code = (code << 4) + 10 + hex - 97;
                                break;
                            default:
                                return "???";
                        }
                    }

                    buffer.append((char)code);
                } else {
                    // Only t, r, n and f map to control characters; any other escaped character,
                    // such as '=' or a backslash, is kept as itself.
                    if (escaped == 't') {
                        escaped = '\t';
                    } else if (escaped == 'r') {
                        escaped = '\r';
                    } else if (escaped == 'n') {
                        escaped = '\n';
                    } else if (escaped == 'f') {
                        escaped = '\f';
                    }

                    buffer.append(escaped);
                }
            } else {
                buffer.append(current);
            }
        }

        return buffer.toString();
    }

    private static String formatArg(String text, Object[] args) {
        try {
            // Placeholders must be decimal indexes into args. Non-numeric text, negative or
            // out-of-range indexes, null args and null elements all give "???".
            int index = Integer.parseInt(text);
            return args != null && index >= 0 && index < args.length && args[index] != null ? args[index].toString() : "???";
        } catch (NumberFormatException e) {
            return "???";
        }
    }
}
