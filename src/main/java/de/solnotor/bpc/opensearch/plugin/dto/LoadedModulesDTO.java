package de.solnotor.bpc.opensearch.plugin.dto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.opensearch.core.common.io.stream.StreamInput;
import org.opensearch.core.common.io.stream.StreamOutput;
import org.opensearch.core.xcontent.XContentBuilder;

/**
 * Ordered list of loaded modules. addLoadedModule keeps at most one module per ID.
 */
public class LoadedModulesDTO implements Iterable<LoadedModuleDTO>, OpenSearchPluginDTO {

    private final List<LoadedModuleDTO> loadedModules = new ArrayList<>();

    public LoadedModulesDTO() {
    }

    /**
     * A null list gives an empty collection. Entries are added as given, including duplicate IDs.
     */
    public LoadedModulesDTO(List<Map<String, Object>> loadedModulesList) {
        this();
        if (loadedModulesList != null) {
            for (Map<String, Object> loadedModuleAsMap : loadedModulesList) {
                LoadedModuleDTO loadedModule = new LoadedModuleDTO(loadedModuleAsMap);
                loadedModules.add(loadedModule);
            }
        }
    }

    public LoadedModulesDTO(StreamInput in) throws IOException {
        this();
        this.loadedModules.addAll(in.readList(LoadedModuleDTO::new));
    }

    @Override
    public void writeTo(StreamOutput out) throws IOException {
        out.writeList(loadedModules);
    }

    @Override
    public XContentBuilder toXContent(XContentBuilder builder, Params params) throws IOException {
        // Written as a bare array, not wrapped in an object.
        builder.startArray();
        for (var loadedModule : loadedModules) loadedModule.toXContent(builder, params);
        builder.endArray();
        return builder;
    }

    public boolean isEmpty() {
        return loadedModules.isEmpty();
    }

    public int size() {
        return loadedModules.size();
    }

    public LoadedModuleDTO get(int index) {
        return this.loadedModules.get(index);
    }

    public List<LoadedModuleDTO> getLoadedModules() {
        // Returns a copy, so changes to it do not affect this collection.
        return new ArrayList<>(this.loadedModules);
    }

    /**
     * Indicates if the module with the given module ID is loaded.
     *
     * @param moduleId The ID of the module to check.
     * @return Returns <code>TRUE</code> if the module is loaded, otherwise <code>FALSE</code>.
     */
    public boolean hasModuleLoaded(String moduleId) {
        return getLoadedModule(moduleId) != null;
    }

    /**
     * Gets the loaded module for the given module ID or <code>NULL</code> if it is not loaded.
     *
     * @param moduleId The ID of the module to check.
     * @return Returns <code>NULL</code> if the module is not loaded, otherwise the loaded module as {@link LoadedModuleDTO}.
     */
    public LoadedModuleDTO getLoadedModule(String moduleId) {
        // Linear scan; the first module with a matching ID is returned.
        for (var loadedModule : loadedModules) {
            if (loadedModule.getId().equals(moduleId)) {
                return loadedModule;
            }
        }
        return null;
    }

    public void addLoadedModule(LoadedModuleDTO loadedModule) {
        // A module whose ID is already present is ignored, and the first one stays.
        if (!hasModuleLoaded(loadedModule.getId())) this.loadedModules.add(loadedModule);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LoadedModulesDTO that = (LoadedModulesDTO) o;
        if (loadedModules == null && that.loadedModules == null) return true;
        if (loadedModules == null && that.loadedModules != null) return false;
        if (loadedModules != null && that.loadedModules == null) return false;
        // Ignores order: the same modules in any order are equal. Duplicate counts are not
        // compared.
        return loadedModules.containsAll(that.loadedModules) && that.loadedModules.containsAll(loadedModules);
    }

    @Override
    public int hashCode() {
        // Hashes a set so that the hash, like equals, ignores order and duplicates.
        return Objects.hash(new HashSet<>(loadedModules));
    }

    @Override
    public Iterator<LoadedModuleDTO> iterator() {
        return loadedModules.iterator();
    }

    @Override
    public String toString() {
        return "LoadedModulesDTO{" +
                "loadedModules=" + loadedModules +
                '}';
    }
}
