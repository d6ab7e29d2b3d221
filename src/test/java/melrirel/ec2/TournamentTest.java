/*
 * Runs CreateMatches and RunMatches through their main methods against the MariaDB database in
 * sql.conf, an in-memory MongoDB server and an S3Proxy backed by an in-memory jclouds blob store.
 * The servers start once per class and each test starts from emptied tables. Assertions read the
 * matches and locks rows, the uploaded blobs, and each seat's key-value store in MongoDB.
 */
package melrirel.ec2;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Resources;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import melrirel.engine.Parameters;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;

/**
 * CreateMatches and RunMatches as they are started, on the tests' MariaDB database and the tests'
 * own MongoDB and S3 stand-ins; the settings are those of the tests' working folder.
 */
public class TournamentTest {

	private static MongoServer mongo;
	private static S3Proxy s3;
	private static BlobStore blobs;
	private static SQLInfo sql;
	private static Parameters params;

	@BeforeClass
	public static void startServers() throws Exception {
		params = new Parameters("config.txt", "db.conf");
		mongo = new MongoServer(new MemoryBackend());
		// The Mongo server binds to the configured mongoPort, which is also where store()
		// connects.
		mongo.bind("localhost", params.mongoPort);
		BlobStoreContext context = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
		blobs = context.getBlobStore();
		// The "matches" container exists before the proxy starts, so blob uploads and the
		// blobExists checks have a container to use.
		blobs.createContainerInLocation(null, "matches");
		s3 = S3Proxy.builder().blobStore(blobs).endpoint(URI.create("http://127.0.0.1:8082"))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "local", "localsecret").build();
		s3.start();
		sql = new SQLInfo("sql.conf");
		try (Connection connection = sql.getConnection(); Statement statement = connection.createStatement()) {
			// The tables are dropped and rebuilt from schema.sql, split at each ';'; only pieces
			// containing CREATE are run, so text after the last ';', such as a trailing newline,
			// is skipped.
			statement.execute("DROP TABLE IF EXISTS teams, bots, locks, matches");
			for (String table : Resources.toString(Resources.getResource("schema.sql"), StandardCharsets.UTF_8).split(";")) {
				if (table.contains("CREATE")) {
					statement.execute(table);
				}
			}
		}
	}

	@AfterClass
	public static void stopServers() throws Exception {
		mongo.shutdownNow();
		s3.stop();
	}

	@Before
	public void emptyTables() throws Exception {
		// Rows are deleted but the tables are kept, so each test sees the schema built once in
		// startServers.
		sql("DELETE FROM teams", "DELETE FROM bots", "DELETE FROM locks", "DELETE FROM matches");
	}

	/**
	 * All statements share one connection and run in order; the first failure throws and the later
	 * ones do not run.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection connection = sql.getConnection(); Statement statement = connection.createStatement()) {
			for (String line : statements) {
				statement.execute(line);
			}
		}
	}

	/**
	 * Each row is a list of getObject values. COUNT results are compared against Long values such
	 * as 12L, so the assertions expect the driver to return COUNT as Long.
	 */
	private static List<List<Object>> rows(String query) throws Exception {
		List<List<Object>> rows = Lists.newArrayList();
		try (Connection connection = sql.getConnection(); Statement statement = connection.createStatement()) {
			ResultSet result = statement.executeQuery(query);
			while (result.next()) {
				List<Object> row = Lists.newArrayList();
				// JDBC columns are numbered from 1.
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
					row.add(result.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Teams 1 to n named team1.., with bots in the round.
	 */
	private static void addTeams(int round, int n) throws Exception {
		// With n = 3 this makes team1 to team3 with ids 1 to 3, each with one bots row for the
		// round.
		for (int id = 1; id <= n; id++) {
			sql.update("INSERT INTO teams (id, name) VALUES (?, ?)", id, "team" + id);
			sql.update("INSERT INTO bots (team_id, round) VALUES (?, ?)", id, round);
		}
	}

	private static KeyValueStore store(String key) {
		KeyValueStore store = new MongoStore(key, params.mongoHostname, params.mongoPort, "", "");
		// The store is returned already connected, so the caller must disconnect it.
		store.connect();
		return store;
	}

	private static String seatKey(String team, int round, int seat) {
		String name = RunMatches.getAnonymizedName(team, round, false);
		// Any seat other than 1 or 2 maps to the bot3 name.
		return seat == 1 ? RunMatches.getBot1Name(name) : seat == 2 ? RunMatches.getBot2Name(name) : RunMatches.getBot3Name(name);
	}

	@Test
	public void createMatchesBuildsTheRound() throws Exception {
		addTeams(1, 4);
		CreateMatches.main(new String[] {"1", "false", "false"});
		Set<List<Object>> matches = Sets.newHashSet(rows("SELECT team1_id, team2_id, team3_id, status FROM matches WHERE round = 1"));
		// Four teams give four triples, each played twice: 8 matches.
		Assert.assertEquals(8, matches.size());
		for (int[] t : new int[][] {{1, 2, 3}, {1, 2, 4}, {1, 3, 4}, {2, 3, 4}}) {
			// Each triple twice, the first two seats swapped.
			Assert.assertTrue(matches.contains(Lists.newArrayList(t[0], t[1], t[2], "NOT_STARTED")));
			Assert.assertTrue(matches.contains(Lists.newArrayList(t[1], t[0], t[2], "NOT_STARTED")));
		}
		// 12 lock rows come from 4 teams with 3 seats each; COUNT(worker_id) counts only non-null
		// workers, so 0 means none is held yet.
		Assert.assertEquals(Lists.newArrayList(12L, 0L), rows("SELECT COUNT(*), COUNT(worker_id) FROM locks WHERE round = 1").get(0));
	}

	@Test
	public void locksAreTakenAllOrNone() throws Exception {
		LockTableStore locks = new LockTableStore(sql);
		for (int team = 1; team <= 4; team++) {
			locks.insertTeam(team, 1);
		}
		// After the round come three team and seat pairs, then the worker: w1 takes team 1 seat 1,
		// team 2 seat 2 and team 3 seat 3.
		Assert.assertTrue(locks.grabLocksFor(1, 1, 1, 2, 2, 3, 3, "w1"));
		// Team 3's third seat is held, so w2 takes none of the three.
		Assert.assertFalse(locks.grabLocksFor(1, 4, 1, 1, 2, 3, 3, "w2"));
		// No row names w2, so the two free seats it asked for were not kept.
		Assert.assertEquals(Lists.newArrayList(0L), rows("SELECT COUNT(*) FROM locks WHERE worker_id = 'w2'").get(0));
		// Freeing only team 3 seat 3 is enough for the same request to succeed.
		locks.releaseLocksFor(1, 3, 3);
		Assert.assertTrue(locks.grabLocksFor(1, 4, 1, 1, 2, 3, 3, "w2"));
		// A seat the round does not have cannot be taken.
		Assert.assertFalse(locks.grabLocksFor(1, 4, 2, 2, 1, 5, 3, "w3"));
	}

	@Test
	public void clearMongoDBWipesEverySeatOfTheRound() throws Exception {
		addTeams(3, 3);
		// Team 9 has no bots row for round 3.
		sql.update("INSERT INTO teams (id, name) VALUES (?, ?)", 9, "outsider");
		List<String> keys = Lists.newArrayList();
		for (int team = 1; team <= 3; team++) {
			for (int seat = 1; seat <= 3; seat++) {
				keys.add(seatKey("team" + team, 3, seat));
			}
		}
		// All nine seat keys of the round, plus the outsider's seat 3 key, get games = 4.
		for (String key : Iterables.concat(keys, Lists.newArrayList(seatKey("outsider", 3, 3)))) {
			KeyValueStore store = store(key);
			store.putValues(ImmutableMap.of("games", "4"));
			store.disconnect();
		}
		// The third argument is true here. Afterwards every seat of the three teams is empty while
		// the outsider's is untouched, so clearing covers only teams with bots in the round.
		CreateMatches.main(new String[] {"3", "false", "true"});
		for (String key : keys) {
			KeyValueStore store = store(key);
			Assert.assertTrue(key, store.getValues().isEmpty());
			store.disconnect();
		}
		KeyValueStore outsider = store(seatKey("outsider", 3, 3));
		Assert.assertEquals(ImmutableMap.of("games", "4"), outsider.getValues());
		outsider.disconnect();
	}

	/**
	 * A bot folder for each team, holding the stand-in bot.
	 */
	private static File botFolders(String... teams) throws Exception {
		File folders = Files.createTempDirectory("bots").toFile();
		for (String team : teams) {
			File folder = new File(folders, team);
			folder.mkdir();
			for (String file : new String[] {"run.sh", "Bot.java"}) {
				// Files come from basedir/stubs/bot. With basedir unset, File(null, child)
				// resolves the path against the working folder.
				Files.copy(new File(System.getProperty("basedir"), "stubs/bot/" + file).toPath(),
						new File(folder, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return folders;
	}

	@Test
	public void runMatchesPlaysTheRound() throws Exception {
		addTeams(1, 3);
		CreateMatches.main(new String[] {"1", "false", "false"});
		RunMatches.main(new String[] {"1", "w1", botFolders("team1", "team2", "team3").getPath(), "false"});
		List<List<Object>> matches = rows("SELECT status, worker_id, team1_bankroll + team2_bankroll + team3_bankroll,"
				+ " handlog, errorlog, dump_team1, dump_team2, dump_team3 FROM matches");
		// Three teams make one triple, played twice.
		Assert.assertEquals(2, matches.size());
		for (List<Object> match : matches) {
			// Status, worker and the sum of bankrolls; a sum of 0 means chips only moved between
			// the three teams.
			Assert.assertEquals(Lists.newArrayList("FINISHED", "w1", 0L), match.subList(0, 3));
			Assert.assertNull(match.get(4));
			// Columns 3, 5, 6 and 7 are the keys of the hand log and the three dumps.
			for (Object key : new Object[] {match.get(3), match.get(5), match.get(6), match.get(7)}) {
				Assert.assertTrue("" + key, blobs.blobExists("matches", (String) key));
			}
		}
		String handLog = new String(blobs.getBlob("matches", (String) matches.get(0).get(3)).getPayload().openStream().readAllBytes());
		// The trailing space makes this match hand 20 only, not "HAND 200".
		Assert.assertTrue(handLog, handLog.contains("HAND 20 "));
		// Each seat remembers its games: teams 1 and 2 sat in seats 1 and 2 once each, team 3 in seat 3
		// twice.
		Object[][] seats = {{"team1", 1, "1"}, {"team1", 2, "1"}, {"team2", 1, "1"}, {"team2", 2, "1"}, {"team3", 3, "2"}};
		for (Object[] seat : seats) {
			KeyValueStore store = store(seatKey((String) seat[0], 1, (Integer) seat[1]));
			// The stored count is a string: "2" for team 3, which sat in seat 3 in both matches.
			Assert.assertEquals(ImmutableMap.of("games", seat[2]), store.getValues());
			store.disconnect();
		}
		// After a normal run every lock is released.
		Assert.assertEquals(Lists.newArrayList(0L), rows("SELECT COUNT(worker_id) FROM locks").get(0));
	}

	@Test
	public void aBotThatDropsItsConnectionCrashesTheMatch() throws Exception {
		addTeams(2, 3);
		CreateMatches.main(new String[] {"2", "false", "false"});
		File folders = botFolders("team1", "team2", "team3");
		// Team 3's bot reads the first line and goes away.
		Files.writeString(new File(folders, "team3/run.sh").toPath(),
				"exec 3<>/dev/tcp/$1/$2\nread -r line <&3\nexit 0\n");
		RunMatches.main(new String[] {"2", "w1", folders.getPath(), "false"});
		List<List<Object>> matches = rows("SELECT status, errorlog FROM matches");
		Assert.assertEquals(2, matches.size());
		for (List<Object> match : matches) {
			// Team 3 plays in both matches, so both crash.
			Assert.assertEquals("CRASHED", match.get(0));
			String errors = new String(blobs.getBlob("matches", (String) match.get(1)).getPayload().openStream().readAllBytes());
			Assert.assertTrue(errors, errors.contains("closed its connection"));
		}
		// Locks are released even when a match crashes.
		Assert.assertEquals(Lists.newArrayList(0L), rows("SELECT COUNT(worker_id) FROM locks").get(0));
	}
}
