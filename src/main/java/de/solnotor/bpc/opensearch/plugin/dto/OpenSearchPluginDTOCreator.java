/*
 * Creates any plugin DTO reflectively from a map by locating the class's Map<String, Object>
 * constructor through MapUtil and invoking it. A class without such a constructor, or a
 * constructor that fails, both end in OpenSearchPluginDTOInstantiationException.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import de.solnotor.bpc.opensearch.plugin.utils.MapUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class OpenSearchPluginDTOCreator {

    public static <T extends OpenSearchPluginDTO> T newInstance(Class<T> dtoClass, Map<String, Object> dtoDataAsMap) throws OpenSearchPluginDTOInstantiationException {
        Constructor<T> dtoClassConstructor = MapUtil.findMapConstructor(dtoClass);
        if (dtoClassConstructor == null) {
            throw new OpenSearchPluginDTOInstantiationException("The DTO class '" + dtoClass.getSimpleName() + "' does not provide a Map<String, Object> constructor");
        }
        try {
            return dtoClassConstructor.newInstance(dtoDataAsMap);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // An exception thrown inside the DTO constructor, such as a failed validation, arrives
            // wrapped in InvocationTargetException and becomes the cause here.
            throw new OpenSearchPluginDTOInstantiationException(dtoClass, e);
        }
    }
}
