package melrirel.ec2;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import melrirel.engine.Parameters;

/**
 * Where the match database is: host, port, database, user and password from a settings file such
 * as sql.conf.
 */
public class SQLInfo {

	private final String host, database, user, password;
	private final int port;

	public SQLInfo(String fileName) throws FileNotFoundException {
		Map<String, String> settings = Parameters.readSettings(fileName);
		host = settings.get("host");
		port = Integer.parseInt(settings.get("port"));
		database = settings.get("database");
		user = settings.get("user");
		password = settings.get("password");
	}

	public Connection getConnection() throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + database, user, password);
	}

	/**
	 * Runs one statement that changes rows, with the values as its parameters in order.
	 */
	public void update(String sql, Object... values) throws SQLException {
		try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}
}
