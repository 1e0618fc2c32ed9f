/*
 * Starts a duplicator tool in a child JVM with remote JMX open on a free loopback port and waits
 * until its log shows the prompt printed before it waits for Enter. It then connects over RMI and
 * hands the connection to a Check, which reads attributes or invokes operations on the tool's
 * MBean. Afterwards it sends a newline and expects the tool to exit with code 0 within 30 seconds.
 * The tests cover a SQL-to-index task and a MongoDB-to-index delete task.
 */
package com.lornelor.model.tools.duplicator;

import static org.junit.Assert.*;

import com.lornelor.model.mongodb.TestMongo;
import com.lornelor.model.util.Globals;
import com.mongodb.client.MongoCollection;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.bson.Document;
import org.junit.Test;

/**
 * JMX：运行中的复制工具（另一个JVM，任务做完后等待退出）的MBean，经它的平台MBean服务器（本机回环地址上的JMX端口）读取。
 */
public class DuplicatorMBeanTest {
	/** 由JMX检查运行中工具的MBean */
	interface Check {
		/**
		 * Receives the open connection, the MBean's name and the tool's output so far, for use in
		 * assertion messages.
		 */
		void check(MBeanServerConnection server, ObjectName name, String output) throws Exception;
	}

	private static void whileRunning(Class<?> tool, String taskXml, Check check) throws Exception {
		int port;
		// Binding port 0 and closing at once finds a free port; the child uses it for both the JMX
		// registry and RMI, so one number is enough.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File task = new File("target/tasks/mbean" + System.nanoTime() + ".xml");
		task.getParentFile().mkdirs();
		Files.write(task.toPath(), taskXml.getBytes(StandardCharsets.UTF_8));
		File log = new File(task.getPath() + ".log");
		// Output goes to a log file, not a pipe, so the parent can poll it and the child never
		// blocks on a full pipe; the trailing 60000 is passed to the tool as given.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dcom.sun.management.jmxremote.port=" + port, "-Dcom.sun.management.jmxremote.rmi.port=" + port,
				"-Dcom.sun.management.jmxremote.host=127.0.0.1", "-Djava.rmi.server.hostname=127.0.0.1",
				"-Dcom.sun.management.jmxremote.authenticate=false", "-Dcom.sun.management.jmxremote.ssl=false",
				"-Db2c.home=" + Globals.getHome(), "-cp", System.getProperty("java.class.path"), tool.getName(),
				task.getPath(), "60000").redirectErrorStream(true).redirectOutput(log).start();
		try {
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
			ObjectName name = new ObjectName("com.lornelor:type=Duplicator,name=" + tool.getSimpleName());
			String output = "";
			// Polls every 100 ms for up to 30 seconds, rereading the whole log each time, and
			// fails early if the child has died.
			for (long end = System.currentTimeMillis() + 30000; !output.contains("按回车退出"); Thread.sleep(100)) {
				assertTrue(output, System.currentTimeMillis() < end && process.isAlive());
				output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			}
			try (JMXConnector connector = JMXConnectorFactory.connect(url)) {
				MBeanServerConnection server = connector.getMBeanServerConnection();
				// Exactly one MBean must be registered under the Duplicator type and the tool's
				// simple class name.
				Set<ObjectName> names = server.queryNames(name, null);
				assertEquals(output, 1, names.size());
				check.check(server, name, output);
			}
			// 回车结束等待
			process.getOutputStream().write('\n');
			process.getOutputStream().flush();
			// waitFor with a timeout returns false if the child is still running after 30 seconds.
			assertTrue(process.waitFor(30, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		} finally {
			// destroy ends the child when an assert above has failed; after a normal exit it has
			// no effect.
			process.destroy();
		}
	}

	@Test
	public void runningDuplicatorAnswersThroughJMX() throws Exception {
		String tag = "t" + System.nanoTime();
		whileRunning(DbToIndex.class, "<root><duplicate id=\"jmx\"><from>sqlProvider</from><to>searchProvider</to>"
				+ "<table>CZRZK</table><idField>RZH</idField><filter col=\"CZXX\">" + tag + "</filter></duplicate></root>",
				(server, name, output) -> {
					assertEquals(1, server.getAttribute(name, "TaskNum"));
					assertEquals("sqlProvider", server.getAttribute(name, "TaskFrom"));
					assertEquals("searchProvider", server.getAttribute(name, "TaskTo"));
					assertEquals("CZRZK", server.getAttribute(name, "TableName"));
					// The filter tag matches no rows, so the total copied is 0.
					assertEquals(0, server.getAttribute(name, "Total"));
					server.invoke(name, "commit", null, null);
				});
	}

	@Test
	public void runningMongoDBDuplicatorAnswersThroughJMX() throws Exception {
		TestMongo.start();
		String tag = "t" + System.nanoTime();
		MongoCollection<Document> from = DbToMongoDBTest.collection(tag);
		// One source document with _id last; the del task reads it, so CurrentId is last while the
		// tool waits.
		from.insertOne(new Document("_id", "last").append("n", 1));
		try {
			// 删除索引中的文档，不留下数据
			whileRunning(MongoDBToIndex.class, "<root><duplicate id=\"jmx\"><from>defaultProvider</from><to>searchProvider</to>"
					+ "<fromCollection>" + tag + "</fromCollection><idField addprefix=\"jmx-\">_id</idField><operate>del</operate>"
					+ "</duplicate></root>",
					(server, name, output) -> {
						assertEquals("last", server.getAttribute(name, "CurrentId"));
					});
		} finally {
			from.drop();
		}
	}
}
