/*
 * Prepares one round of three-player matches for the workers in RunMatches. It reads the round's
 * team ids, looks up their names and warns if any two teams would share an anonymized memory key.
 * It then builds the match list, registers each team in the lock table, and stores every match as
 * NOT_STARTED, the status workers poll for. If asked, it finally wipes each team's three Mongo bot
 * memories, using the same naming helpers the workers use.
 */
package melrirel.ec2;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import melrirel.engine.Parameters;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.db.MongoStore;

public class CreateMatches {
	
	/**
	 * Creates the matches for the given round.
	 * 
	 * args[0]: The round number to get matches for.
	 * args[1]: Does the bot run more than just one round? True/False.
	 * args[2]: Should we clear the mongoDB tables (If set to True, will delete bot memory)
	 * @throws SQLException 
	 * @throws FileNotFoundException 
	 */
	public static void main(String[] args) throws FileNotFoundException, SQLException {
		System.out.println("Starting to create matches");

		// All three arguments are required; a missing one throws before anything is written.
		// parseBoolean yields true only for "true" in any case, so any other value counts as
		// false.
		int round = Integer.parseInt(args[0]);
		boolean sharesMemoryAcrossRounds = Boolean.parseBoolean(args[1]);
		boolean clearMongoDB = Boolean.parseBoolean(args[2]);

		Parameters params = new Parameters("config.txt", "db.conf");
		
		SQLInfo sqlInfo = new SQLInfo("sql.conf");
		List<Integer> teamIds = getTeamIds(sqlInfo, round);
		List<String> teamNames = getTeamNames(sqlInfo, teamIds);
		System.out.println("Making matches for " + teamNames.size() + " teams.");
		for(String teamName : teamNames) {
			System.out.println("Team: " + teamName);
		}

		// A collision is only reported and the run goes on, so two teams could end up sharing one
		// memory store.
		if(!isAnonymizedNamesUnique(teamNames, round, sharesMemoryAcrossRounds)) {
			System.err.println("Anonymous names are not unique! Change the salt.");
		}
		
		List<Match> matches = getMatches(teamIds, round);

		// Teams are registered in the lock table before any match becomes NOT_STARTED and visible
		// to workers.
		writeTeamsToDatabase(sqlInfo, teamIds, round);
		writeMatchesToDatabase(sqlInfo, matches);
		if(clearMongoDB) {
			clearMongoDB(teamNames, round, params, sharesMemoryAcrossRounds);
		}
		
		System.out.println("Finished creating matches.");

	}

	public static List<String> getTeamNames(SQLInfo sqlinfo, List<Integer> teamIds) throws SQLException {
		List<String> teamNames = Lists.newArrayList();
		TeamTableStore table = new TeamTableStore(sqlinfo);
		for (int teamId : teamIds) {
			teamNames.add(table.getTeamName(teamId));
		}
		return teamNames;
	}

	public static List<Integer> getTeamIds(SQLInfo sqlinfo, int round) throws SQLException {
		BotTableStore table = new BotTableStore(sqlinfo);
		return table.getTeamIds(round);
	}

	public static void writeTeamsToDatabase(SQLInfo sqlinfo, List<Integer> teamIds, int round) throws SQLException {
		LockTableStore table = new LockTableStore(sqlinfo);
		for (int teamId : teamIds) {
			table.insertTeam(teamId, round);
			System.out.printf("Releasing lock for id (%d) and round (%d)\n", teamId, round);
			table.releaseLocksFor(round, teamId, 1);
			table.releaseLocksFor(round, teamId, 2);
		}
	}
	
	public static void clearMongoDB(List<String> teamNames, int round, Parameters params, boolean sharesMemoryAcrossRounds) throws SQLException {
		for (String teamName : teamNames) {
			// The round and sharing flag must match what the workers pass, or the cleared keys
			// will differ from the keys the bots read.
			String anonymizedName = RunMatches.getAnonymizedName(teamName, round, sharesMemoryAcrossRounds);
			System.out.println("Clearing db for " + anonymizedName);
			String bot1Name = RunMatches.getBot1Name(anonymizedName);
			String bot2Name = RunMatches.getBot2Name(anonymizedName);
			String bot3Name = RunMatches.getBot3Name(anonymizedName);
			// Each team gets one memory store per seat, named by the seat suffix, so all three are
			// reset.
			for(String botName : new String[] {bot1Name,bot2Name,bot3Name}) {
				KeyValueStore db = new MongoStore(botName, params.mongoHostname, params.mongoPort, params.mongoUsername, params.mongoPassword);
				db.connect();
				db.reset();
				db.disconnect();
			}
		}
	}
	
	public static boolean isAnonymizedNamesUnique(List<String> teamNames, int round, boolean sharesMemoryAcrossRounds) {
		Set<String> names = Sets.newHashSet();
		for (String teamName : teamNames) {
			String anonymizedName = RunMatches.getAnonymizedName(teamName, round, sharesMemoryAcrossRounds);
			// Returns at the first repeat; an empty or one-name list gives true.
			if(names.contains(anonymizedName)) {
				return false;
			}
			names.add(anonymizedName);
		}
		return true;
	}

	/**
	 * Gets the team names from a file, one per line.
	 * 
	 * @param filename
	 * @return
	 * @throws FileNotFoundException
	 */
	public static List<String> getTeamNames(String filename) throws FileNotFoundException {
		List<String> names = Lists.newArrayList();

		Scanner scan = new Scanner(new File(filename));
		while (scan.hasNextLine()) {
			String line = scan.nextLine();
			// Lines that are blank or only whitespace are skipped, but kept lines are stored
			// untrimmed.
			if (line.trim().length() > 0) {
				names.add(line);
			}
		}
		scan.close();

		return names;
	}

	/**
	 * Creates a list of matches to run in the give round.
	 * 
	 * 
	 * @param round
	 *            - The round matches are running for.
	 * @return The list of matches in the round.
	 */
	public static List<Match> getMatches(List<Integer> teamIds, int round) {
		List<Match> matches = Lists.newArrayList();
		// Each unordered triple with i < j < k is visited once. For example, 4 teams give 4
		// triples and 8 matches, and fewer than 3 teams give an empty list.
		for (int i = 0; i < teamIds.size(); ++i) {
			for (int j = i + 1; j < teamIds.size(); ++j) {
				for (int k = j + 1; k < teamIds.size(); ++k) {
					int teamId1 = teamIds.get(i);
					int teamId2 = teamIds.get(j);
					int teamId3 = teamIds.get(k);
					matches.add(new Match(teamId1, teamId2, teamId3, round));
					// The second match swaps the first two seats; the third team stays in seat 3
					// in both.
					matches.add(new Match(teamId2, teamId1, teamId3, round));
				}
			}
		}
		return matches;
	}

	public static void writeMatchesToDatabase(SQLInfo sqlinfo, List<Match> matches) throws SQLException {
		MatchTableStore table = new MatchTableStore(sqlinfo);
		for (Match match : matches) {
			table.insertMatch(match);
			// The status is set right after the insert so the new row is picked up by
			// getMatchesToRun.
			table.updateMatch(match, MatchTableStore.Status.NOT_STARTED, null);
		}
	}
}
