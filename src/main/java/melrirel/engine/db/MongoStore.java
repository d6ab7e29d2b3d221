/*
 * Keeps each pair as its own document, holding key, name and value, in the pairs collection of the
 * botmemory database. Every read, write and delete filters on this store's key. The constructor
 * only builds the client settings. connect must run before any other call, because it creates the
 * client and collection that reset, getValues and putValues use, and disconnect closes that
 * client.
 */
package melrirel.engine.db;

import com.google.common.collect.Maps;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import java.util.Collections;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * A bot's memory in MongoDB: one document per pair, marked with the store's key so that no key
 * sees another's pairs.
 */
public class MongoStore implements KeyValueStore {
    private final String key;
    private final MongoClientSettings settings;
    private MongoClient client;
    private MongoCollection<Document> pairs;

    public MongoStore(String key, String hostname, int port, String username, String password) {
        this.key = key;
        MongoClientSettings.Builder builder = MongoClientSettings.builder()
                .applyToClusterSettings(cluster -> cluster.hosts(
                        Collections.singletonList(new ServerAddress(hostname, port))));
        // A null or empty username skips credentials, so the client connects without a login.
        // Otherwise the user is authenticated against the admin database.
        if (username != null && !username.isEmpty()) {
            builder.credential(MongoCredential.createCredential(username, "admin", password.toCharArray()));
        }
        this.settings = builder.build();
    }

    @Override
    public void connect() {
        client = MongoClients.create(settings);
        pairs = client.getDatabase("botmemory").getCollection("pairs");
    }

    @Override
    public void disconnect() {
        client.close();
    }

    @Override
    public void reset() {
        pairs.deleteMany(Filters.eq("key", key));
    }

    @Override
    public Map<String, String> getValues() {
        Map<String, String> values = Maps.newLinkedHashMap();
        // The map keeps the order in which documents come back. If a name were stored twice under
        // one key, the later document's value would win.
        for (Document pair : pairs.find(Filters.eq("key", key))) {
            values.put(pair.getString("name"), pair.getString("value"));
        }
        return values;
    }

    @Override
    public void putValues(Map<String, String> values) {
        for (Map.Entry<String, String> value : values.entrySet()) {
            Bson pair = Filters.and(Filters.eq("key", key), Filters.eq("name", value.getKey()));
            // The upsert replaces the document for this key and name, or inserts one if none
            // exists, so writing a name again still leaves a single pair. Each entry costs a
            // separate request.
            pairs.replaceOne(pair, new Document("key", key).append("name", value.getKey())
                    .append("value", value.getValue()), new ReplaceOptions().upsert(true));
        }
    }
}
