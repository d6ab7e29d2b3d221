package melrirel.engine.db;

import java.util.Map;

/**
 * A bot's memory: the key-value pairs kept under its key from one match to the next.
 */
public interface KeyValueStore {
    void connect();

    void disconnect();

    /**
     * Deletes every pair of this store's key.
     */
    void reset();

    Map<String, String> getValues();

    /**
     * Writes the pairs, replacing those with the same names.
     */
    void putValues(Map<String, String> values);
}
