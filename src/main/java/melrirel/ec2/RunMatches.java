package melrirel.ec2;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import melrirel.engine.Card;
import melrirel.engine.Deck;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.ClientFolderPlayer;

/**
 * Runs the matches for a specific round that aren't claimed by other workers.
 * Status is tracked in a database associated with sql.conf.
 * 
 * The two tables relevant to running the matches are a match table to track
 * the match execution status, and the lock table which blocks workers from
 * picking the same bots.
 * 
 * Requirements on running environment: the program must have a sql.conf with
 * a sql connection, an s3.conf, and config.txt and db.conf set up with the
 * correct parameters.
 * 
 * Updates the status table when the match starts and when the match completes.
 */
public class RunMatches {

	// The store for accessing which matches have been run.
	private static MatchTableStore matchTable;

	// The store for the table locks. A match can't start until all 3 players can
	// be acquired.
	private static LockTableStore lockTable;

	// The store for information on the teams running this round.
	private static TeamTableStore teamTable;

	// The path to the bot folders.
	// Bot folders for each team are found at pathToBotFolders/teamName
	private static String pathToBotFolders;
	
	/**
	 * Uploads hand logs, error logs and player dumps in finishMatch.
	 */
	private static S3Store s3store;
	
	// The suffix for each of the bots in the form <Name of team><Suffix>, used
	// as the key in the mongostore.
	private static String BOT_1_SUFFIX = "1";
	private static String BOT_2_SUFFIX = "2";
	private static String BOT_3_SUFFIX = "3";


	// Prefix for the file that is output if there is a crash.
	// The rest of the file name is made of the team ids and the round.
	private static String ERROR_FILE_PREFIX = "error_";


	// Random string added to team names to prevent bots from naming
	// themselves an adversary's name to prevent them from learning
	// their memory.
	private static String SALT = "randomstring";
	/**
	 * @param args
	 *            roundId worker_id pathToBotFolders sharesMemoryAcrossRounds
	 */
	public static void main(String[] args) {
		System.out.println("Starting to run matches!");

		Parameters params = null;
		Set<Match> matchesToRun = null;
		int roundId;
		String workerId;
		boolean sharesMemoryAcrossRounds;

		// Initialize the SQL and S3 stores.
		try {
			SQLInfo sqlinfo = new SQLInfo("sql.conf");
			matchTable = new MatchTableStore(sqlinfo);
			lockTable = new LockTableStore(sqlinfo);
			teamTable = new TeamTableStore(sqlinfo);
			
			S3Info s3info = new S3Info("s3.conf");
			s3store = new S3Store(s3info);
			
			// Parsed inside the try, so missing or bad arguments print a stack trace and end the
			// worker.
			roundId = Integer.parseInt(args[0]);
			workerId = args[1];
			pathToBotFolders = args[2];
			sharesMemoryAcrossRounds = Boolean.parseBoolean(args[3]);

			matchesToRun = getMatchesToRun(roundId);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Initialize the engine's parameters.
		try {
			params = new Parameters("config.txt", "db.conf");
		} catch (FileNotFoundException e) {
			throw new RuntimeException("Couldn't load parameters from files.");
		}
		System.out.println("Entering match running loop....");

		// Run as long as there are matches to run, sleeping for 5 seconds if
		// all of a worker's matches need a bot that's in use by another worker.
		while (matchesToRun.size() > 0) {
			Match m = null;

			// If there's a match that can run, and a worker can
			// claim it, run the match, otherwise sleep for 5
			// seconds, and try running all the matches again.
			boolean locked_match = false;
			// Takes the first match in set iteration order whose three seats can all be locked.
			for (Match match : matchesToRun) {
				locked_match = getLockForMatch(match, workerId);
				if (locked_match) {
					m = match;
					break;
				}
			}

			// If there's a match to run, run it
			// If not, sleep for a 5 seconds, and try again.
			if (locked_match) {
				System.out.println();
				System.out.println("Running match: " + m);
				try {

					// Mark the match as started, clear any old error file
					// and set up all the information for the engine.
					try {
						// Once RUNNING the match drops out of the NOT_STARTED set that workers
						// fetch. If anything below throws, it stays RUNNING and this loop never
						// retries it.
						matchTable.updateMatch(m, MatchTableStore.Status.RUNNING, workerId);
						String handLogFileName = getHandLogFileName(m);
						// Deleted first because finishMatch uploads the error file whenever it
						// exists, so a stale file from an earlier run would be recorded as this
						// run's error.
						String errorFileName = ERROR_FILE_PREFIX + m.getTeam1Id() + "_" + m.getTeam2Id() + m.getTeam3Id() + "_" + roundId;
						new File(errorFileName).delete();
						// Null when a team name lookup fails or the hand log file can't be opened.
						Table table = getTableForMatch(params, m, handLogFileName, sharesMemoryAcrossRounds);
						if (table != null) {
							// Now actually run the match and record its result.
							MatchTableStore.Status status = playTable(table, errorFileName);

							finishMatch(m, table.getPlayer1().getBankroll(), table.getPlayer2().getBankroll(),
									table.getPlayer3().getBankroll(), status, handLogFileName, errorFileName,
									workerId);
							
						} else {
							matchTable.updateMatch(m, MatchTableStore.Status.CRASHED, workerId);
						}
					} catch (Exception e1) {
						System.out.println("Had trouble running the match: " + m);
						e1.printStackTrace();
					} finally {
						try {
							// On success finishMatch has already released the locks; this also
							// covers every failure path so the bots become free for other matches.
							releaseLockForMatch(m);
						} catch (SQLException e1) {
							System.out.println("Unable to release lock for match: " + m);
							e1.printStackTrace();
						}
					}
					// Refetched after each match, since other workers change which matches are
					// still NOT_STARTED.
					matchesToRun = getMatchesToRun(roundId);
				} catch (SQLException e) {
					System.out.println("Couldn't get matches to run from database.");
					e.printStackTrace();
				}
			} else {
				System.out.println("Can't run any matches: " + matchesToRun);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// Try again right away.
				}
				try {
					matchesToRun = getMatchesToRun(roundId);
				} catch (SQLException e) {
					System.out.println("Couldn't get matches to run from database.");
					e.printStackTrace();
				}
			}
		}
		System.out.println("Done running matches!");

	}

	/**
	 * The suffixes which get added on to each anonymized team name. That's the
	 * name used as the key of the bot's memory store.
	 */
	public static String getBot1Name(String anonymizedName) {
		// An anonymized name of "123" gives the key "1231".
		return anonymizedName + BOT_1_SUFFIX;
	}
	
	public static String getBot2Name(String anonymizedName) {
		return anonymizedName + BOT_2_SUFFIX;
	}
	
	public static String getBot3Name(String anonymizedName) {
		return anonymizedName + BOT_3_SUFFIX;
	}
	/**
	 * Gets the set of matches of this round that have not been started yet.
	 * 
	 * 
	 * @param roundId
	 * @return
	 * @throws SQLException
	 */
	public static Set<Match> getMatchesToRun(int roundId) throws SQLException {
		return matchTable.getMatchesWithStatus(roundId, MatchTableStore.Status.NOT_STARTED);
	}

	/**
	 * Gets all the relevant locks for the match.
	 * 
	 * @param m
	 * @param worker_id
	 */
	public static boolean getLockForMatch(Match m, String worker_id) {
		// Each team is locked for the round together with its seat number, 1 to 3 in match order.
		return lockTable.grabLocksFor(m.getRoundId(), m.getTeam1Id(), 1, m.getTeam2Id(), 2, m.getTeam3Id(), 3, worker_id);
	}

	/**
	 * Gets the file name for a player's dump in the match of the three teams.
	 */
	public static String getPlayerDumpFile(String team1Name, String team2Name, String team3Name, String playerName) {
		// Teams a, b and c with player b give "a_b_c_b.dump". finishMatch rebuilds the same names
		// to find the files, so both must stay in step.
		return team1Name + "_" + team2Name + "_" + team3Name + "_" + playerName + ".dump";
	}


	/**
	 * Gets the table setup for the match.
	 */
	public static Table getTableForMatch(Parameters params, Match match, String handLogFileName, boolean sharesMemoryAcrossRounds) {
		String team1Name;
		String team2Name;
		String team3Name;
		try {
			team1Name = teamTable.getTeamName(match.getTeam1Id());
			team2Name = teamTable.getTeamName(match.getTeam2Id());
			team3Name = teamTable.getTeamName(match.getTeam3Id());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		// params is shared by every match this worker runs, so these assignments replace the names
		// left by the previous match.
		params.player1Name = getBot1Name(getAnonymizedName(team1Name, match.getRoundId(), sharesMemoryAcrossRounds));
		params.player2Name = getBot2Name(getAnonymizedName(team2Name, match.getRoundId(), sharesMemoryAcrossRounds));
		params.player3Name = getBot3Name(getAnonymizedName(team3Name, match.getRoundId(), sharesMemoryAcrossRounds));
		
		String team1playerDumpFileName = getPlayerDumpFile(team1Name, team2Name, team3Name, team1Name);
		String team2playerDumpFileName = getPlayerDumpFile(team1Name, team2Name, team3Name, team2Name);
		String team3playerDumpFileName = getPlayerDumpFile(team1Name, team2Name, team3Name, team3Name);

		// All knowledge of what bot you actually are is encoded in the database key used.
		KeyValueStore memoryStore1 = getMongoStore(params.player1Name, params);
		KeyValueStore memoryStore2 = getMongoStore(params.player2Name, params);
		KeyValueStore memoryStore3 = getMongoStore(params.player3Name, params);

		ClientFolderPlayer player1 = new ClientFolderPlayer(params.player1Name, pathToBotFolders + "/" + team1Name,
				null, team1playerDumpFileName, false);
		ClientFolderPlayer player2 = new ClientFolderPlayer(params.player2Name, pathToBotFolders + "/" + team2Name, 
				null, team2playerDumpFileName, false);
		ClientFolderPlayer player3 = new ClientFolderPlayer(params.player3Name, pathToBotFolders + "/" + team3Name,
				null, team3playerDumpFileName, false);

		SocketPlayer socketPlayer1 = new SocketPlayer(team1Name, params.player1Name, params, player1, memoryStore1);
		SocketPlayer socketPlayer2 = new SocketPlayer(team2Name, params.player2Name, params, player2, memoryStore2);
		SocketPlayer socketPlayer3 = new SocketPlayer(team3Name, params.player3Name, params, player3, memoryStore3);

		// The first two names are ordered before hashing, so the mirrored match CreateMatches
		// makes with seats 1 and 2 swapped plays the same decks.
		int randomSeed = getRandomSeed(team1Name, team2Name, team3Name, match.getRoundId());
		List<Card[]> decks = getDecks(params.numHands, randomSeed);

		try {
			FileHandLogger logger = new FileHandLogger(handLogFileName);
			return new Table(decks, socketPlayer1, socketPlayer2, socketPlayer3, params, logger);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Plays a match with the given table.
	 * 
	 * @param table The table containing the match's information.
	 * @param errorFileName The path to the file to store any errors while playing the match.
	 */
	public static MatchTableStore.Status playTable(Table table, String errorFileName) {
		// Players are shut down on both paths.
		try {
			System.out.println("Playing match....");
			table.play();
			Thread.sleep(5000);
			table.getPlayer1().shutdown();
			table.getPlayer2().shutdown();
			table.getPlayer3().shutdown();
			System.out.println("Finished match....");
			return MatchTableStore.Status.FINISHED;
		} catch (Exception e) {
			try {
				PrintWriter out = new PrintWriter(new File(errorFileName));
				out.println("Error while playing match.");
				out.println(e.getMessage());
				e.printStackTrace(out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e1) {
				System.out.println("Could write errors to error file");
				e.printStackTrace();
			}
			table.getPlayer1().shutdown();
			table.getPlayer2().shutdown();
			table.getPlayer3().shutdown();
			return MatchTableStore.Status.CRASHED;
		}
	}

	public static String getHandLogFileName(Match match) {
		// Team ids 4, 7, 9 in round 2 give "4_7_9_2".
		return match.getTeam1Id() + "_" + match.getTeam2Id() + "_" + match.getTeam3Id() + "_" + match.getRoundId();
	}

	/**
	 * Returns the decks to be used for a match.
	 */
	public static List<Card[]> getDecks(int numHands, int seed) {
		// The deck is seeded once and reshuffled after each hand, so equal seeds give equal deck
		// lists; zero hands give an empty list.
		List<Card[]> decks = Lists.newArrayList();
		Deck deck = new Deck(seed);
		for (int i = 0; i < numHands; ++i) {
			decks.add(deck.drawCards(Table.CARDS_PER_HAND));
			deck.shuffle(true);
		}

		return decks;
	}

	/**
	 * Returns a MongoStore for the given bot name.
	 */
	public static KeyValueStore getMongoStore(String botName, Parameters params) {
		return new MongoStore(botName, params.mongoHostname, params.mongoPort, params.mongoUsername, params.mongoPassword);
	}

	/**
	 * Releases the lock for the given match.
	 */
	public static void releaseLockForMatch(Match m) throws SQLException {
		lockTable.releaseLocksFor(m.getRoundId(), m.getTeam1Id(), 1);
		lockTable.releaseLocksFor(m.getRoundId(), m.getTeam2Id(), 2);
		lockTable.releaseLocksFor(m.getRoundId(), m.getTeam3Id(), 3);
	}

	/**
	 * Hashes the salted team name, including the round unless memory is shared across rounds.
	 * 
	 * @param teamName
	 * @param round
	 * @param sharesMemoryAcrossRounds
	 * @return
	 */
	public static String getAnonymizedName(String teamName, int round, boolean sharesMemoryAcrossRounds) {
		if(sharesMemoryAcrossRounds) {
			// Math.abs leaves Integer.MIN_VALUE negative, so a name can start with '-'. Without
			// the round, the name, and so the memory key, is the same in every round.
			return "" + Math.abs((teamName + SALT).hashCode());
		} else {
			// Adding the round gives a team a different name, and so a fresh memory store, in each
			// round.
			return "" + Math.abs((teamName + round + SALT).hashCode());
		}
	}
	
	/**
	 * Gets a random seed to use for the given teams playing in round roundId.
	 * 
	 * @param team1Name The first team
	 * @param team2Name The second team
	 * @param team3Name The third team
	 * @param roundId The current round (a match's seed is different each round
	 *            even if it's the same set of teams).
	 * @return The random seed to be used for the round.
	 */
	public static int getRandomSeed(String team1Name, String team2Name, String team3Name, int roundId) {
		if(team1Name.compareTo(team2Name) <= 0) { // TODO: Make this general for 3 teams.
			return (team1Name + team2Name + roundId + SALT).hashCode();
		} else {
			return (team2Name + team1Name + roundId + SALT).hashCode();
		}
	}

	/**
	 * Deletes all the files used in the run.
	 * @param handFilePath
	 * @param errorFilePath
	 * @param dumpFile1Path
	 * @param dumpFile2Path
	 * @param dumpFile3Path
	 */
	public static void deleteFiles(String handFilePath, String errorFilePath, String dumpFile1Path, String dumpFile2Path, String dumpFile3Path) {
		File handFile = new File(handFilePath);
		File errorFile = new File(errorFilePath);
		File dumpFile1 = new File(dumpFile1Path);
		File dumpFile2 = new File(dumpFile2Path);
		File dumpFile3 = new File(dumpFile3Path);

		// Missing files are skipped; a failed delete is ignored.
		if(handFile.exists()) {
			handFile.delete();
		}
		if(errorFile.exists()) {
			errorFile.delete();
		}
		if(dumpFile1.exists()) {
			dumpFile1.delete();
		}
		if(dumpFile2.exists()) {
			dumpFile2.delete();
		}
		if(dumpFile3.exists()) {
			dumpFile3.delete();
		}
	}

	/**
	 * What kind of file we're uploading to s3.
	 */
	public static enum FileType {
		HAND_LOGS, PLAYER_DUMPS, ERRORS
	}

	/**
	 * Finishes a match: uploads its logs and dumps to s3, records the result
	 * in the match table, releases the locks and deletes the local files.
	 */
	public static void finishMatch(Match match, int team1Bankroll, int team2Bankroll, int team3Bankroll,
			MatchTableStore.Status status, String handLogFileName,
			String errorFileName, String worker_id) throws SQLException, IOException {
			
		String handLogFileKey = null;
		String errorLogFileKey = null;
		
		// S3 keys and dump names use the real team names, not the anonymized ones.
		String team1Name = teamTable.getTeamName(match.getTeam1Id());
		String team2Name = teamTable.getTeamName(match.getTeam2Id());
		String team3Name = teamTable.getTeamName(match.getTeam3Id());
		String player1DumpFile = getPlayerDumpFile(team1Name, team2Name, team3Name, team1Name);
		String player2DumpFile = getPlayerDumpFile(team1Name, team2Name, team3Name, team2Name);
		String player3DumpFile = getPlayerDumpFile(team1Name, team2Name, team3Name, team3Name);
		String player1DumpKey = null, player2DumpKey = null, player3DumpKey = null;

		if(handLogFileName != null) {
			File handLogFile = new File(handLogFileName);
			handLogFileKey = s3store.storeFileToS3(handLogFile, team1Name, team2Name, team3Name, match.getRoundId(), FileType.HAND_LOGS);
		}
		
		if(errorFileName != null) {
			File errorLogFile = new File(errorFileName);
			// Any stale file was deleted before the match, so this exists only after a crash in
			// playTable and errorlog stays null for a finished match.
			if(errorLogFile.exists()) {
				errorLogFileKey = s3store.storeFileToS3(errorLogFile, team1Name, team2Name, team3Name, match.getRoundId(), FileType.ERRORS);
			}
		}
		
		if(player1DumpFile != null) {
			File p1DumpFile = new File(player1DumpFile);
			// An empty dump is created for a bot that wrote none, so every seat always gets an
			// upload key.
			if(!p1DumpFile.exists()) {
				p1DumpFile.createNewFile();
			}
			player1DumpKey = s3store.storeDumpsToS3(p1DumpFile, team1Name, team2Name, team3Name, match.getRoundId(), team1Name);
		}
		
		if(player2DumpFile != null) {
			File p2DumpFile = new File(player2DumpFile);
			if(!p2DumpFile.exists()) {
				p2DumpFile.createNewFile();
			}
			player2DumpKey = s3store.storeDumpsToS3(p2DumpFile, team1Name, team2Name, team3Name, match.getRoundId(), team2Name);
		}

		if(player3DumpFile != null) {
			File p3DumpFile = new File(player3DumpFile);
			if(!p3DumpFile.exists()) {
				p3DumpFile.createNewFile();
			}
			player3DumpKey = s3store.storeDumpsToS3(p3DumpFile, team1Name, team2Name, team3Name, match.getRoundId(), team3Name);
		}

		MatchTableValue val = new MatchTableValue();
		val.status = status;
		val.team1Bankroll = team1Bankroll;
		val.team2Bankroll = team2Bankroll;
		val.team3Bankroll = team3Bankroll;
		val.worker_id = worker_id;
		val.handlog = handLogFileKey;
		val.errorlog = errorLogFileKey;
		val.dumpTeam1 = player1DumpKey;
		val.dumpTeam2 = player2DumpKey;
		val.dumpTeam3 = player3DumpKey;
		val.completed = new Timestamp(System.currentTimeMillis());
		// Recorded only after all uploads succeed; if an upload throws, nothing is written here
		// and the caller's finally releases the locks.
		matchTable.updateMatch(match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId(), val);
		releaseLockForMatch(match);

		// Delete all the produces files now that they've been persisted.
		deleteFiles(handLogFileName, errorFileName, player1DumpFile, player2DumpFile, player3DumpFile);
	}
}
