package dravotix.stickerapp.storage;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep the order their keys were put in. load puts each key as it reads it, and
 * store walks keys() or entrySet() depending on the Java version, so both keep that order.
 */
public class CustomPropertiesFile extends Properties {

    private final Set<Object> orderedKeys = new LinkedHashSet<>();

    @Override
    public synchronized Object put(Object key, Object value) {
        orderedKeys.add(key);
        return super.put(key, value);
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        return Collections.enumeration(orderedKeys);
    }

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        Set<Map.Entry<Object, Object>> entries = new LinkedHashSet<>();
        for (Object key : orderedKeys) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(key, get(key)));
        }
        return entries;
    }

    @Override
    public Set<String> stringPropertyNames() {
        Set<String> names = new LinkedHashSet<>();
        for (Object key : orderedKeys) {
            names.add((String) key);
        }
        return names;
    }
}
