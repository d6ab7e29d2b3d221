/*
 * Reads and writes rows of the matches table through SQLInfo, which opens a new connection for
 * each call. A row is keyed by its three seat ids and its round. insertMatch creates the row, the
 * two updateMatch methods change the status and worker or write the whole result, and
 * getMatchesWithStatus reads back the matches of a round that are in one status. Status values are
 * stored by their enum name, so renaming a constant leaves rows already written unmatched.
 */
package melrirel.ec2;

import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * The match table: every match of a round, its status, the worker running it and its result.
 */
public class MatchTableStore {

	/**
	 * Where a match stands.
	 */
	public static enum Status {
		NOT_STARTED, RUNNING, FINISHED, CRASHED
	}

	/**
	 * This WHERE clause is shared by both updates, and its four placeholders come after the SET
	 * values. The key arguments must therefore be passed last, in the order team1, team2, team3,
	 * round.
	 */
	private static final String MATCH_KEY = " WHERE team1_id = ? AND team2_id = ? AND team3_id = ? AND round = ?";

	private final SQLInfo sqlInfo;

	public MatchTableStore(SQLInfo sqlInfo) {
		this.sqlInfo = sqlInfo;
	}

	/**
	 * Adds the match; a match already there is left as it is.
	 */
	public void insertMatch(Match match) throws SQLException {
		sqlInfo.update("INSERT IGNORE INTO matches (team1_id, team2_id, team3_id, round) VALUES (?, ?, ?, ?)",
				match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId());
	}

	public void updateMatch(Match match, Status status, String workerId) throws SQLException {
		sqlInfo.update("UPDATE matches SET status = ?, worker_id = ?" + MATCH_KEY, status.name(), workerId,
				match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId());
	}

	public void updateMatch(int team1Id, int team2Id, int team3Id, int roundId, MatchTableValue value) throws SQLException {
		sqlInfo.update("UPDATE matches SET status = ?, team1_bankroll = ?, team2_bankroll = ?, team3_bankroll = ?, worker_id = ?,"
				+ " handlog = ?, errorlog = ?, dump_team1 = ?, dump_team2 = ?, dump_team3 = ?, completed = ?" + MATCH_KEY,
				value.status.name(), value.team1Bankroll, value.team2Bankroll, value.team3Bankroll, value.worker_id,
				value.handlog, value.errorlog, value.dumpTeam1, value.dumpTeam2, value.dumpTeam3, value.completed,
				team1Id, team2Id, team3Id, roundId);
	}

	public Set<Match> getMatchesWithStatus(int roundId, Status status) throws SQLException {
		Set<Match> matches = Sets.newHashSet();
		try (Connection connection = sqlInfo.getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT team1_id, team2_id, team3_id FROM matches WHERE round = ? AND status = ?")) {
			statement.setInt(1, roundId);
			statement.setString(2, status.name());
			ResultSet rows = statement.executeQuery();
			while (rows.next()) {
				// The query does not select the round, so each Match takes roundId from the
				// argument. The hash set gives no defined order.
				matches.add(new Match(rows.getInt(1), rows.getInt(2), rows.getInt(3), roundId));
			}
		}
		return matches;
	}
}
