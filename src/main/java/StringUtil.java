public final class StringUtil
{
    /**
     * A null replacement deletes the token. The text must be non-null, and an empty token loops
     * forever because indexOf("") always matches.
     */
    public static String replaceAll(String text, String token, String replacement) {
        if (null == replacement) replacement = "";

        int index;
        while ((index = text.indexOf(token)) != -1) text = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index + token.length())).toString();
        return text;
    }
    public static boolean parseBoolean(String value) {
        return null != value && ("true".equals(value.toLowerCase()) || "1".equals(value));
    }
}
