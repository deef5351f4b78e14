package de.solnotor.bpc.opensearch.plugin.utils;

/**
 * Helper methods for strings.
 */
public class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Returns the given value if it is neither null nor empty.
     *
     * @param value   The value to check.
     * @param message The message of the exception.
     * @return Returns the given value.
     * @throws IllegalArgumentException if the value is null or empty.
     */
    public static String requireNotNullNorEmpty(String value, String message) {
        if (isNullOrEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
