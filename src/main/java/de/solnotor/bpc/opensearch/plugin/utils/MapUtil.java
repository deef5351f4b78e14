package de.solnotor.bpc.opensearch.plugin.utils;

import de.solnotor.bpc.opensearch.plugin.dto.OpenSearchPluginDTO;
import de.solnotor.bpc.opensearch.plugin.dto.OpenSearchPluginDTOCreator;
import de.solnotor.bpc.opensearch.plugin.dto.OpenSearchPluginDTOInstantiationException;

import java.lang.reflect.Constructor;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper methods to read the values of a map, e.g. a parsed JSON body.
 * A value that is missing or <code>NULL</code> gives the default value passed by the caller.
 */
public class MapUtil {

    private MapUtil() {
    }

    /**
     * Checks that the map holds only well known keys.
     *
     * @param map           The map to check.
     * @param wellKnownKeys The keys the map may hold.
     * @throws IllegalArgumentException if the map holds keys that are not well known, the message names them.
     */
    public static void checkForWellKnownKeys(Map<String, Object> map, Set<String> wellKnownKeys) {
        List<String> unknownKeys = new ArrayList<>();
        for (String key : map.keySet()) {
            if (!wellKnownKeys.contains(key)) {
                unknownKeys.add(key);
            }
        }
        if (!unknownKeys.isEmpty()) {
            throw new IllegalArgumentException("Unknown keys " + unknownKeys + ", well known keys are " + wellKnownKeys);
        }
    }

    public static boolean exists(Map<String, Object> map, String key) {
        return map.get(key) != null;
    }

    public static String getValueAsString(Map<String, Object> map, String key, String defaultValue) {
        Object value = map.get(key);
        return value != null ? value.toString() : defaultValue;
    }

    public static boolean getValueAsBoolean(Map<String, Object> map, String key, boolean defaultValue) {
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null ? Boolean.parseBoolean(value.toString()) : defaultValue;
    }

    public static int getValueAsInt(Map<String, Object> map, String key, int defaultValue) {
        Integer value = getValueAsInteger(map, key, null);
        return value != null ? value : defaultValue;
    }

    public static Integer getValueAsInteger(Map<String, Object> map, String key, Integer defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value != null ? Integer.valueOf(value.toString()) : defaultValue;
    }

    public static long getValueAsLong(Map<String, Object> map, String key, long defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value != null ? Long.parseLong(value.toString()) : defaultValue;
    }

    public static byte getValueAsByte(Map<String, Object> map, String key, byte defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).byteValue();
        }
        return value != null ? Byte.parseByte(value.toString()) : defaultValue;
    }

    /**
     * Gets the value as instant, given as {@link Instant} or as ISO-8601 text like the one of
     * {@link TimestampUtil#formatAsIsoInstantString(Instant)}.
     */
    public static Instant getValueAsInstant(Map<String, Object> map, String key, Instant defaultValue) {
        Object value = map.get(key);
        if (value instanceof Instant) {
            return (Instant) value;
        }
        return value != null ? Instant.parse(value.toString()) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> Set<T> getValueAsSet(Map<String, Object> map, String key, Set<T> defaultValue) {
        Object value = map.get(key);
        return value != null ? new HashSet<>((Collection<T>) value) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getValueAsList(Map<String, Object> map, String key, List<T> defaultValue) {
        Object value = map.get(key);
        return value != null ? new ArrayList<>((Collection<T>) value) : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getValueAsMap(Map<String, Object> map, String key, Map<String, Object> defaultValue) {
        Object value = map.get(key);
        return value != null ? (Map<String, Object>) value : defaultValue;
    }

    /**
     * Creates a DTO of the given class for each map of the array under the given key.
     *
     * @return Returns the created DTOs, an empty list if the key is missing.
     * @throws IllegalArgumentException if a DTO can not be created, with the {@link OpenSearchPluginDTOInstantiationException} as cause.
     */
    public static <T extends OpenSearchPluginDTO> List<T> getArrayValueAsListOfObjects(Map<String, Object> map, String key, Class<T> dtoClass) {
        List<T> result = new ArrayList<>();
        for (Map<String, Object> dtoDataAsMap : getValueAsList(map, key, new ArrayList<Map<String, Object>>())) {
            try {
                result.add(OpenSearchPluginDTOCreator.newInstance(dtoClass, dtoDataAsMap));
            } catch (OpenSearchPluginDTOInstantiationException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Finds the public constructor of the given class that takes one {@link Map}.
     *
     * @return Returns the constructor or <code>NULL</code> if the class does not provide one.
     */
    @SuppressWarnings("unchecked")
    public static <T> Constructor<T> findMapConstructor(Class<?> clazz) {
        for (Constructor<?> constructor : clazz.getConstructors()) {
            if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0] == Map.class) {
                return (Constructor<T>) constructor;
            }
        }
        return null;
    }
}
