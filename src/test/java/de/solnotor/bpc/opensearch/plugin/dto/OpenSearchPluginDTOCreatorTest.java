/*
 * Tests OpenSearchPluginDTOCreator.newInstance. It builds DTOs that hold nested lists of DTOs, and
 * nested static classes, from a map. It refuses a class without a Map constructor with an
 * exception that has no cause. It wraps a failing constructor so that the original exception sits
 * two causes down.
 */
package de.solnotor.bpc.opensearch.plugin.dto;

import static de.solnotor.bpc.opensearch.plugin.dto.DTOTestSupport.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

class OpenSearchPluginDTOCreatorTest {

    @Test
    void createsDTOsWithNestedListsOfDTOs() throws Exception {
        ReplicationJobsWithRuntimeStatsFromServerDTO fromServer = OpenSearchPluginDTOCreator.newInstance(ReplicationJobsWithRuntimeStatsFromServerDTO.class,
                map("{'serverUUID': 'server-a', 'replicationJobs': [{'id': 'orders', 'name': 'Orders', 'joins': []}, {'id': 'customers', 'name': 'Customers'}]}"));

        assertEquals("customers", fromServer.getReplicationJobs().get(1).getId());
        // An empty 'joins' array gives an empty list, while a missing one leaves the list null.
        assertEquals(0, fromServer.getReplicationJobs().get(0).getLookupJoins().size());
        assertNull(fromServer.getReplicationJobs().get(1).getLookupJoins());
        ReplicationJobsDetailsDTO.Job job = OpenSearchPluginDTOCreator.newInstance(ReplicationJobsDetailsDTO.Job.class, map("{'id': 'orders'}"));
        assertEquals("orders", job.getId());
    }

    @Test
    void refusesClassesWithoutMapConstructorAndWrapsFailingConstructors() {
        OpenSearchPluginDTOInstantiationException noMapConstructor = assertThrows(OpenSearchPluginDTOInstantiationException.class,
                () -> OpenSearchPluginDTOCreator.newInstance(LoadedModulesDTO.class, Map.of()));
        assertEquals("The DTO class 'LoadedModulesDTO' does not provide a Map<String, Object> constructor", noMapConstructor.getMessage());
        assertNull(noMapConstructor.getCause());

        OpenSearchPluginDTOInstantiationException failing = assertThrows(OpenSearchPluginDTOInstantiationException.class,
                () -> OpenSearchPluginDTOCreator.newInstance(LoadedModuleDTO.class, Map.of("id", "")));
        assertEquals("Failed to create a new instance of the DTO class: 'LoadedModuleDTO'.", failing.getMessage());
        assertInstanceOf(IllegalArgumentException.class, failing.getCause().getCause());
    }
}
