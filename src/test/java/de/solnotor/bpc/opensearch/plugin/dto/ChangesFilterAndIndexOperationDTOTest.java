/*
 * Tests the change filter actions and the index operation DTO, built from single-quoted JSON
 * bodies. The first test round-trips valid bodies, then expects
 * OpenSearchPluginDTOInstantiationException for each body that lacks the server UUID or the index.
 * The second test checks how an index operation reads its enum, timestamp and nested source, how
 * it renders them, and which defaults it uses.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.build;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.json;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.map;
import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.roundTrip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ChangesFilterAndIndexOperationDTOTest {

    @Test
    void changesFiltersNeedServerUUIDAndIndex() throws Exception {
        // The add action is given 'sendIndexEventsOnlyForModifiedSources'; the two remove actions
        // take only the server UUID and, for a single filter, the index.
        ChangesFilterAddActionDTO add = roundTrip(ChangesFilterAddActionDTO.class,
                "{'serverUUID': 'server-a', 'index': 'orders', 'sendIndexEventsOnlyForModifiedSources': true}", ChangesFilterAddActionDTO::new);
        assertTrue(add.isSendIndexEventsOnlyForModifiedSources());
        roundTrip(ChangesFilterRemoveActionDTO.class, "{'serverUUID': 'server-a', 'index': 'orders'}", ChangesFilterRemoveActionDTO::new);
        roundTrip(ChangesFilterRemoveAllActionDTO.class, "{'serverUUID': 'server-a'}", ChangesFilterRemoveAllActionDTO::new);
        FilterDTO filter = roundTrip(FilterDTO.class, "{'index': 'orders'}", FilterDTO::new);
        assertEquals("orders", filter.getIndex());

        // Each refused body lacks one required key: the server UUID for the add and remove-all
        // actions, and the index for the remove action and the filter.
        assertThrows(OpenSearchPluginDTOInstantiationException.class, () -> build(ChangesFilterAddActionDTO.class, "{'index': 'orders'}"));
        assertThrows(OpenSearchPluginDTOInstantiationException.class, () -> build(ChangesFilterRemoveActionDTO.class, "{'serverUUID': 'server-a'}"));
        assertThrows(OpenSearchPluginDTOInstantiationException.class, () -> build(ChangesFilterRemoveAllActionDTO.class, "{}"));
        assertThrows(OpenSearchPluginDTOInstantiationException.class, () -> build(FilterDTO.class, "{}"));
    }

    @Test
    void indexOperationCarriesOperationTimestampAndSource() throws Exception {
        // The timestamp has microsecond precision, and the source holds a nested object and a
        // decimal number.
        IndexOperationDTO operation = roundTrip(IndexOperationDTO.class, "{'index': 'orders-2026', 'aliasesOfIndex': ['orders'], 'id': 'doc-1',"
                + " 'operation': 'DELETE', 'version': 3, 'timestamp': '2026-12-10T08:15:30.123456Z', 'source': {'customer': {'name': 'Ada'}, 'total': 12.5}}", IndexOperationDTO::new);

        assertEquals(IndexOperationDTO.Operation.DELETE, operation.getOperation());
        // All six fraction digits survive reading.
        assertEquals(Instant.parse("2026-12-10T08:15:30.123456Z"), operation.getTimestampInUtc());
        assertEquals(Map.of("name", "Ada"), operation.getSource().get("customer"));
        // The index and its alias are combined into one set of names.
        assertEquals(Set.of("orders-2026", "orders"), operation.getIndexAndAliasNames());
        Map<String, Object> rendered = map(json(operation));
        assertEquals("DELETE", rendered.get("operation"));
        // The operation renders as its enum name, and the timestamp keeps all six fraction digits.
        assertEquals("2026-12-10T08:15:30.123456Z", rendered.get("timestamp"));

        // Without 'version' the getter gives -1, and without 'index' or aliases the set of names
        // is empty.
        IndexOperationDTO withoutIndexAndVersion = roundTrip(IndexOperationDTO.class, "{'id': 'doc-2', 'operation': 'INDEX'}", IndexOperationDTO::new);
        assertEquals(-1L, withoutIndexAndVersion.getVersion());
        assertEquals(Set.of(), withoutIndexAndVersion.getIndexAndAliasNames());
    }
}
