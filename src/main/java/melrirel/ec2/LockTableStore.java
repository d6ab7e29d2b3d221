package melrirel.ec2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The lock table: each team's three seats in a round, free or held by a worker, so that no two
 * workers run the same team seat at once.
 */
public class LockTableStore {

	private final SQLInfo sqlInfo;

	public LockTableStore(SQLInfo sqlInfo) {
		this.sqlInfo = sqlInfo;
	}

	/**
	 * Adds the team's three seats for the round, all free.
	 */
	public void insertTeam(int teamId, int round) throws SQLException {
		try (Connection connection = sqlInfo.getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"INSERT INTO locks (round, team_id, seat, worker_id) VALUES (?, ?, ?, NULL)"
								+ " ON DUPLICATE KEY UPDATE worker_id = NULL")) {
			for (int seat = 1; seat <= 3; seat++) {
				statement.setInt(1, round);
				statement.setInt(2, teamId);
				statement.setInt(3, seat);
				statement.executeUpdate();
			}
		}
	}

	public void releaseLocksFor(int round, int teamId, int seat) throws SQLException {
		sqlInfo.update("UPDATE locks SET worker_id = NULL WHERE round = ? AND team_id = ? AND seat = ?", round, teamId, seat);
	}

	/**
	 * Takes the three seats for the worker in one transaction: all of them, or none when any is
	 * held, missing, or the database fails.
	 */
	public boolean grabLocksFor(int round, int team1Id, int seat1, int team2Id, int seat2, int team3Id, int seat3,
			String workerId) {
		int[][] seats = {{team1Id, seat1}, {team2Id, seat2}, {team3Id, seat3}};
		try (Connection connection = sqlInfo.getConnection()) {
			connection.setAutoCommit(false);
			try (PreparedStatement select = connection.prepareStatement(
					"SELECT worker_id FROM locks WHERE round = ? AND team_id = ? AND seat = ? FOR UPDATE");
					PreparedStatement grab = connection.prepareStatement(
							"UPDATE locks SET worker_id = ? WHERE round = ? AND team_id = ? AND seat = ?")) {
				for (int[] seat : seats) {
					select.setInt(1, round);
					select.setInt(2, seat[0]);
					select.setInt(3, seat[1]);
					ResultSet row = select.executeQuery();
					if (!row.next() || row.getString(1) != null) {
						connection.rollback();
						return false;
					}
					grab.setString(1, workerId);
					grab.setInt(2, round);
					grab.setInt(3, seat[0]);
					grab.setInt(4, seat[1]);
					grab.executeUpdate();
				}
				connection.commit();
				return true;
			} catch (SQLException e) {
				connection.rollback();
				throw e;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
