package org.fenvaria.kafka.connector.domain.soup;

/**
 * These helpers build fixed-width fields. The result is always exactly length characters.
 */
final class Strings {

    private Strings(){}

    /**
     * Returns the string value specified by the {@code string} value, padded with
     * spaces to a total length of {@code length} characters. If the {@code string}
     * value is longer than {@code length} characters, the string
     * value will be truncated to {@code length} characters. The padding spaces are
     * appended at the end of the string.
     *
     * @param string the string value to pad
     * @param length the length of the total string value
     * @return the original string value padded with spaces
     */
    public static String getPaddedString(String string, int length)
    {
        return getPaddedString(string, length, false);
    }

    /**
     * Returns the string value specified by the {@code string} value, padded with
     * {@code token} characters to a total length of {@code length} characters.
     * If the {@code string} value is longer than {@code length} characters,
     * the string value will be truncated to {@code length} characters.
     * The padding tokens are appended at the end of the string.
     *
     * @param string the string value to pad
     * @param length the length of the total string value
     * @param token the token character to pad with
     * @return the original string value padded with tokens
     */
    public static String getPaddedString(String string, int length, char token)
    {
        return getPaddedString(string, length, token, false);
    }

    /**
     * Returns the string value specified by the {@code string} value, padded with
     * spaces to a total length of {@code length} characters. If the {@code string}
     * value is longer than {@code length} characters, the string
     * value will be truncated to {@code length} characters.
     *
     * @param string the string value to pad
     * @param length the length of the total string value
     * @param prepend should the padding spaces be put in front
     * @return the original string value padded with spaces
     */
    public static String getPaddedString(String string, int length, boolean prepend)
    {
        return getPaddedString(string, length, ' ', prepend);
    }

    /**
     * Returns the string value specified by the {@code string} value, padded with
     * {@code token} characters to a total length of {@code length} characters.
     * If the {@code string} value is longer than {@code length} characters,
     * the string value will be truncated to {@code length} characters.
     *
     * @param string the string value to pad
     * @param length the length of the total string value
     * @param token the token character to pad with
     * @param prepend should the padding tokens be put in front
     * @return the original string value padded with tokens
     */
    public static String getPaddedString(String string, int length, char token, boolean prepend)
    {
        // A null string throws here. A negative length always throws from substring.
        if (string.length() > length)
            return string.substring(0, length);
        else if (string.length() == length)
            return string;
        else
        {
            StringBuilder sb;

            // In prepend mode, length minus string.length() tokens go first. For example, 42 with
            // token '0' and length 5 gives "00042".
            if (prepend)
            {
                sb = new StringBuilder();

                for (int i = string.length(); i < length; i++)
                    sb.append(token);

                sb.append(string);
            }
            else
            {
                sb = new StringBuilder(string);

                for (int i = string.length(); i < length; i++)
                    sb.append(token);
            }

            return sb.toString();
        }
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * spaces to a total length of {@code length} characters. If the {@code number.toString()}
     * value is longer than {@code length} characters, the string
     * value will be truncated to {@code length} characters. The padding spaces are
     * put in front of the number.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @return the number value padded with spaces
     */
    public static String getPaddedString(int number, int length)
    {
        return getPaddedString(number, length, true);
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * {@code token} characters to a total length of {@code length} characters.
     * If the {@code number.toString()} value is longer than {@code length} characters,
     * the string value will be truncated to {@code length} characters.
     * The padding tokens are put in front of the number.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @param token the token character to pad with
     * @return the number value padded with tokens
     */
    public static String getPaddedString(int number, int length, char token)
    {
        return getPaddedString(number, length, token, true);
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * spaces to a total length of {@code length} characters. If the {@code number.toString()}
     * value is longer than {@code length} characters, the string
     * value will be truncated to {@code length} characters.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @param prepend should the padding spaces be put in front
     * @return the number value padded with spaces
     */
    public static String getPaddedString(int number, int length, boolean prepend)
    {
        return getPaddedString(number, length, ' ', prepend);
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * {@code token} characters to a total length of {@code length} characters.
     * If the {@code number.toString()} value is longer than {@code length} characters,
     * the string value will be truncated to {@code length} characters.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @param token the token character to pad with
     * @param prepend should the padding tokens be put in front
     * @return the number value padded with tokens
     */
    public static String getPaddedString(int number, int length, char token, boolean prepend)
    {
        // Truncation keeps the leading characters, and a minus sign counts. For example, 12345 at
        // length 3 gives "123", and -7 at length 3 gives " -7".
        return getPaddedString(number + "", length, token, prepend);
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * spaces to a total length of {@code length} characters. If the {@code number.toString()}
     * value is longer than {@code length} characters, the string
     * value will be truncated to {@code length} characters. The padding spaces are
     * put in front of the number.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @return the number value padded with spaces
     */
    public static String getPaddedString(long number, int length)
    {
        return getPaddedString(number, length, true);
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * {@code token} characters to a total length of {@code length} characters.
     * If the {@code number.toString()} value is longer than {@code length} characters,
     * the string value will be truncated to {@code length} characters.
     * The padding tokens are put in front of the number.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @param token the token character to pad with
     * @return the number value padded with tokens
     */
    public static String getPaddedString(long number, int length, char token)
    {
        return getPaddedString(number, length, token, true);
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * spaces to a total length of {@code length} characters. If the {@code number.toString()}
     * value is longer than {@code length} characters, the string
     * value will be truncated to {@code length} characters.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @param prepend should the padding spaces be put in front
     * @return the number value padded with spaces
     */
    public static String getPaddedString(long number, int length, boolean prepend)
    {
        return getPaddedString(number, length, ' ', prepend);
    }

    /**
     * Returns the string value specified by the {@code number} value, padded with
     * {@code token} characters to a total length of {@code length} characters.
     * If the {@code number.toString()} value is longer than {@code length} characters,
     * the string value will be truncated to {@code length} characters.
     *
     * @param number the number value to pad
     * @param length the length of the total string value
     * @param token the token character to pad with
     * @param prepend should the padding tokens be put in front
     * @return the number value padded with tokens
     */
    public static String getPaddedString(long number, int length, char token, boolean prepend)
    {
        // This works the same way as the int form. For example, 12345678901 at length 20 gives
        // nine spaces followed by the eleven digits.
        return getPaddedString(number + "", length, token, prepend);
    }

}
