/*
 * Reads fields separated by '~'. Callers get an integer array, the text after the last separator,
 * or the two sides of the first separator.
 */
package flyer;

final class TildeParser {
    /**
     * The first field gives the count, and each following number must end with '~'. For example,
     * "2~5~7~" yields {5, 7}.
     */
    public static int[] parseIntArray(String input) {
        int pos = 0;
        int idx = input.indexOf('~', pos);
        int count = Integer.parseInt(input.substring(pos, idx));
        pos = idx + 1;

        int[] result = new int[count];
        for (int i = 0; i < count; ++i) {
            idx = input.indexOf('~', pos);
            String token = input.substring(pos, idx);
            pos = idx + 1;
            result[i] = Integer.parseInt(token);
        }
        return result;
    }

    public static String lastField(String input) {
        int idx = input.lastIndexOf('~');
        return input.substring(idx + 1, input.length());
    }

    public static String firstField(String input) {
        // When there is no '~', or the string starts with one, the result is "Unknown".
        if (input.indexOf('~') > 0) {
            return input.substring(0, input.indexOf('~'));
        }
        return "Unknown";
    }

    public static String secondField(String input) {
        if (input.indexOf('~') > 0) {
            return input.substring(input.indexOf('~') + 1, input.length());
        }
        return "Unknown";
    }
}
