package melrirel.ec2;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.DriverManager;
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
}
