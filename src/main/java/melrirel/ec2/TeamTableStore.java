/*
 * Looks up a team's name by id in the teams table, opening one connection for each lookup through
 * SQLInfo.
 */
package melrirel.ec2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The team table: each team's id and name.
 */
public class TeamTableStore {

	private final SQLInfo sqlInfo;

	public TeamTableStore(SQLInfo sqlInfo) {
		this.sqlInfo = sqlInfo;
	}

	public String getTeamName(int teamId) throws SQLException {
		try (Connection connection = sqlInfo.getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT name FROM teams WHERE id = ?")) {
			statement.setInt(1, teamId);
			ResultSet row = statement.executeQuery();
			// An unknown id raises an SQLException instead of returning a null name.
			if (!row.next()) {
				throw new SQLException("No team with id " + teamId);
			}
			return row.getString(1);
		}
	}
}
