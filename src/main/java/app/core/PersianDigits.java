package app.core;

/**
 * Converts ASCII digits to Persian digits, and formats numeric strings with grouping separators.
 */
public class PersianDigits {

    private static String[] persianDigits = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
    public static String schemeSeparator = "://";
    public static String key = "sa7d563d";

    /**
     * Walks each char: '0' to '9' become the Persian digit at that index, the Arabic decimal
     * separator becomes an Arabic comma, and everything else is kept. For example, "12٫5a" gives
     * "۱۲،۵a". A null input throws.
     */
    public static String toPersianDigits(String str) {
        String fString ="";
        if (str.length() == 0) return "";
        for (int i = 0; i < str.length(); i++) {
            if ('0' <= str.charAt(i) && str.charAt(i) <= '9') {
                int pos = Integer.parseInt(String.valueOf(str.charAt(i)));
                fString += persianDigits[pos];
            }else{
            // Arabic decimal separator becomes an Arabic comma
            if (str.charAt(i)=='٫')
            {
                fString += "،";
            } else {
                fString += str.charAt(i);
            }
            }

        }

        return fString;
    }

    /**
     * Parses the string as a long and groups it using the default locale, so "1234567" becomes
     * "1,234,567" in an English locale. Non-numeric or out-of-range input prints the exception and
     * returns an empty string.
     */
    public static String formatThousands(String str) {
        String fString ="";
        if (str.length() == 0) return "";
        try {
            long longval = Long.parseLong(str);
            fString = String.format("%,d", longval);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fString;
    }
}
