/*
 * Tests that the loaded modules list keeps at most one entry per module id and renders as a JSON
 * array in insertion order. It also checks that the list reads back equal both from that JSON and
 * from a copy.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.copy;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.json;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.parser;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.opensearch.core.xcontent.XContentParser;

class LoadedModulesDTOTest {

    /**
     * parser.list() yields a List<Object>, so the cast goes through List<?> before the elements
     * are claimed to be maps.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String json) throws Exception {
        try (XContentParser parser = parser(json)) {
            return (List<Map<String, Object>>) (List<?>) parser.list();
        }
    }

    @Test
    void loadedModulesKeepOneEntryPerModuleId() throws Exception {
        LoadedModulesDTO modules = new LoadedModulesDTO(list("[{'id': 'replication'}, {'id': 'backup'}]"));

        assertTrue(modules.hasModuleLoaded("backup"));
        assertFalse(modules.hasModuleLoaded("tailsync"));
        assertNull(modules.getLoadedModule("tailsync"));
        // Adding a module whose id is already held keeps the size at two.
        modules.addLoadedModule(new LoadedModuleDTO(Map.of("id", "backup")));
        assertEquals(2, modules.size());
        modules.addLoadedModule(new LoadedModuleDTO(Map.of("id", "tailsync")));
        assertEquals("tailsync", modules.getLoadedModule("tailsync").getId());

        String rendered = json(modules);
        // The list renders as a bare array, not as an object, and the added 'tailsync' comes last.
        assertEquals("[{\"id\":\"replication\"},{\"id\":\"backup\"},{\"id\":\"tailsync\"}]", rendered);
        assertEquals(modules, new LoadedModulesDTO(list(rendered)));
        assertEquals(modules, copy(modules, LoadedModulesDTO::new));
    }
}
