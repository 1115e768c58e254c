/*
 * Keeps two in-memory, insertion-ordered maps of server responses, keyed by strings the callers
 * name as file paths, plus one shared recommended response. The maps live in static fields for the
 * life of the process. Each getter and put creates its map on first use, so the getters never
 * return null and a put never fails on a missing map. Nothing here is written to storage.
 */
package dravotix.stickerapp.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;

import dravotix.stickerapp.context.ServerResponseContext;
import dravotix.stickerapp.context.ServerResponseContextRecommended;

public class StorageHandler {

    private static LinkedHashMap<String, ServerResponseContext> _serverResponseMap;

    private static LinkedHashMap<String, ServerResponseContextRecommended> _serverResponseMapRecommended;

    public static ServerResponseContextRecommended ServerResponseContextRecommendedGlobal;

    /**
     * Returns the live map, not a copy, so changes by the caller go straight into the shared
     * state. It is typed as HashMap but is a LinkedHashMap, so iteration follows insertion order.
     */
    public static HashMap<String, ServerResponseContext> get_serverResponseMap() {
        if (_serverResponseMap != null) {
            return _serverResponseMap;
        } else {
            _serverResponseMap = new LinkedHashMap<>();
            return _serverResponseMap;
        }
    }

    public static void set_serverResponseMap(LinkedHashMap<String, ServerResponseContext> _serverResponseMap) {
        StorageHandler._serverResponseMap = _serverResponseMap;
    }

    public static void put(String newItem_file_path, ServerResponseContext data) {
        if (_serverResponseMap != null) {
            _serverResponseMap.put(newItem_file_path, data);
        } else {
            _serverResponseMap = new LinkedHashMap<>();
            _serverResponseMap.put(newItem_file_path, data);
        }
    }

    /**
     * Removing before putting moves the key to the end of the insertion order, where a plain put
     * would keep its old place. For keys a, b, c, replacing a gives the order b, c, a.
     */
    public static void replace(String oldItem_key, ServerResponseContext replacedData) {
        if (_serverResponseMap != null) {
            _serverResponseMap.remove(oldItem_key);
            _serverResponseMap.put(oldItem_key, replacedData);
        } else {
            _serverResponseMap = new LinkedHashMap<>();
            _serverResponseMap.put(oldItem_key, replacedData);
        }
    }

    public static void putRecommended(String newItem_file_path, ServerResponseContextRecommended data) {
        if (_serverResponseMapRecommended != null) {
            _serverResponseMapRecommended.put(newItem_file_path, data);
        } else {
            _serverResponseMapRecommended = new LinkedHashMap<>();
            _serverResponseMapRecommended.put(newItem_file_path, data);
        }
    }

    /**
     * Lazily creates the recommended map on first access, the same way get_serverResponseMap does.
     */
    public static HashMap<String, ServerResponseContextRecommended> get_serverResponseMapRecommended() {
        if (_serverResponseMapRecommended != null) {
            return _serverResponseMapRecommended;
        } else {
            _serverResponseMapRecommended = new LinkedHashMap<>();
            return _serverResponseMapRecommended;
        }
    }

    public static void set_serverResponseMapRecommended(LinkedHashMap<String, ServerResponseContextRecommended> _serverResponseMapRecommended) {
        StorageHandler._serverResponseMapRecommended = _serverResponseMapRecommended;
    }


}
