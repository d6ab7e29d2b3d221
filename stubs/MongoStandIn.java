// Stand-in for a MongoDB server, which can't be installed here: it hands on to mongo-java-server
// with its memory backend (the pairs live as long as it runs), listening on localhost at db.conf's
// mongoPort. Start it from the folder holding config.txt and db.conf:
//   java -cp target/classes:$(cat target/classpath.txt) stubs/MongoStandIn.java

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import melrirel.engine.Parameters;

public class MongoStandIn {
	public static void main(String[] args) throws Exception {
		Parameters params = new Parameters("config.txt", "db.conf");
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", params.mongoPort);
		System.out.println("MongoDB stand-in listening on localhost:" + params.mongoPort);
	}
}
