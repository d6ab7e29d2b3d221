package melrirel.ec2;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The bot table: which teams have a bot in which round.
 */
public class BotTableStore {

	private final SQLInfo sqlInfo;

	public BotTableStore(SQLInfo sqlInfo) {
		this.sqlInfo = sqlInfo;
	}

	/**
	 * The teams with a bot in the round, by id.
	 */
	public List<Integer> getTeamIds(int round) throws SQLException {
		List<Integer> teamIds = Lists.newArrayList();
		try (Connection connection = sqlInfo.getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT team_id FROM bots WHERE round = ? ORDER BY team_id")) {
			statement.setInt(1, round);
			ResultSet rows = statement.executeQuery();
			while (rows.next()) {
				teamIds.add(rows.getInt(1));
			}
		}
		return teamIds;
	}
}
