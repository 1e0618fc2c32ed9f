/*
 * Stand-in for a MongoDB server: starts mongo-java-server (de.bwaldvogel, in-memory backend, a real MongoDB
 * wire-protocol server, without authentication and without $text search) on the given address and runs until it is
 * stopped. The data is lost when it stops.
 *
 * Started as in README.md (section MongoDB): java -cp "$(cat target/test-classpath)" stubs/MongoServer.java [host] [port]
 * (default 127.0.0.1 27017); the class path is that of the tests, which holds mongo-java-server.
 */
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServer {
	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 27017;
		System.setProperty("org.slf4j.simpleLogger.log.de.bwaldvogel", "warn");
		de.bwaldvogel.mongo.MongoServer server = new de.bwaldvogel.mongo.MongoServer(new MemoryBackend());
		server.bind(host, port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		System.out.println("MongoDB (mongo-java-server) listening on " + server.getLocalAddress());
		Thread.currentThread().join();
	}
}
