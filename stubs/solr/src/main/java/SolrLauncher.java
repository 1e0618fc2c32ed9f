import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.apache.solr.cloud.ZkTestServer;
import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;
import org.apache.zookeeper.CreateMode;

/**
 * Stand-in for a Solr server, which Debian does not have: Solr 9.10.1 from Maven Central, on 127.0.0.1 only.
 * It starts, each time on a fresh work folder (so the indexes last until it stops):
 * <ul>
 * <li>a Solr with the core &lt;core&gt;: http://127.0.0.1:&lt;port&gt;/solr/&lt;core&gt;</li>
 * <li>a one-node SolrCloud with the collection &lt;core&gt;: ZooKeeper 127.0.0.1:&lt;zkPort&gt;, Solr on
 * &lt;cloudPort&gt;; the zkHost form of the search URLs is 127.0.0.1:&lt;zkPort&gt;/solr/&lt;core&gt;</li>
 * </ul>
 * Both take the core settings in &lt;confDir&gt; (conf/solr of the project). It prints "SOLR READY" and runs until it is
 * stopped (SIGTERM).
 *
 * <pre>
 * java -cp "stubs/solr/target/classes:stubs/solr/target/lib/*" SolrLauncher &lt;confDir&gt; &lt;workDir&gt; [port [core [zkPort [cloudPort]]]]
 * </pre>
 */
public class SolrLauncher {
	public static void main(String[] args) throws Exception {
		Path confDir = Paths.get(args[0]).toAbsolutePath();
		Path workDir = Paths.get(args[1]).toAbsolutePath();
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8983;
		String core = args.length > 3 ? args[3] : "b2c";
		int zkPort = args.length > 4 ? Integer.parseInt(args[4]) : 9983;
		int cloudPort = args.length > 5 ? Integer.parseInt(args[5]) : 8984;

		deleteAll(workDir.toFile());
		// Solr home: solr.xml and the core with a copy of the settings
		Path home = workDir.resolve("home");
		Path coreConf = Files.createDirectories(home.resolve(core).resolve("conf"));
		// solr.xml holds only an empty root element, so every node setting takes Solr's built-in
		// default, unlike a Solr install, which ships a solr.xml with its own settings.
		Files.write(home.resolve("solr.xml"), "<solr/>".getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve(core).resolve("core.properties"), ("name=" + core).getBytes(StandardCharsets.UTF_8));
		for (File f : confDir.toFile().listFiles())
			Files.copy(f.toPath(), coreConf.resolve(f.getName()));

		JettySolrRunner solr = new JettySolrRunner(home.toString(), "/solr", port);
		solr.start();

		// SolrCloud: ZooKeeper, one Solr node, the settings as config set and the collection
		Path cloudDir = workDir.resolve("cloud");
		ZkTestServer zk = new ZkTestServer(Files.createDirectories(cloudDir.resolve("zk")), zkPort);
		zk.run();
		MiniSolrCloudCluster cloud = new MiniSolrCloudCluster(1, cloudDir, MiniSolrCloudCluster.DEFAULT_CLOUD_SOLR_XML,
				JettyConfig.builder().setPort(cloudPort).setContext("/solr").build(), zk, true);
		cloud.uploadConfigSet(confDir, core);
		// One shard with one replica, so unlike a multi-node SolrCloud nothing is split or copied
		// across nodes.
		CollectionAdminRequest.createCollection(core, core, 1, 1).process(cloud.getSolrClient());
		cloud.getZkStateReader().waitForState(core, 60, TimeUnit.SECONDS,
				MiniSolrCloudCluster.expectedShardsAndActiveReplicas(1, 1));
		// SolrJ 6.x's CloudSolrClient finds no cluster without the /clusterstate.json of older Solr versions
		cloud.getZkClient().create("/clusterstate.json", "{}".getBytes(StandardCharsets.UTF_8), CreateMode.PERSISTENT, true);

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				cloud.shutdown();
				zk.shutdown();
				solr.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		System.out.println("SOLR READY " + solr.getBaseUrl() + "/" + core + " zkHost " + zk.getZkAddress() + "/" + core);
		Thread.currentThread().join();
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}
}
