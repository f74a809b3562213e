/**
 * replaceAll rebuilds the text around each occurrence of the token and resumes the search just
 * past the inserted replacement, so inserted text is never rescanned; a null replacement deletes
 * the token. isTrue accepts "true" in any case, or "1". substitute fills %0s, %1s and so on from
 * args in order, then turns any leftover %s into "s".
 */
public final class Strings
{
    public static String replaceAll(String text, String token, String replacement) {
        if (null == replacement) replacement = "";

        int index = 0;
        while ((index = text.indexOf(token, index)) != -1) {
            text = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index + token.length())).toString();
            index += replacement.length();
        }
        return text;
    }
    public static boolean isTrue(String value) {
        return null != value && ("true".equals(value.toLowerCase()) || "1".equals(value));
    }

    public static String substitute(String text, String[] args) {
        for (int i = 0; i < args.length; i++) text = replaceAll(text, new StringBuffer().append("%").append(i).append("s").toString(), args[i]);
        return replaceAll(text, "%s", "s");
    }
}
