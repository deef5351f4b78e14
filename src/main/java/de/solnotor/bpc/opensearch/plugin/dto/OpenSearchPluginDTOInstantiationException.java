/*
 * Checked exception for failed DTO creation, with either a free-form message or a message naming
 * the DTO class plus its cause.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

public class OpenSearchPluginDTOInstantiationException extends Exception {

    public OpenSearchPluginDTOInstantiationException(String message) {
        super(message);
    }

    public OpenSearchPluginDTOInstantiationException(Class<?> dtoClass, Throwable cause) {
        super("Failed to create a new instance of the DTO class: '" + dtoClass.getSimpleName() + "'.", cause);
    }
}
