package melrirel.ec2;

import java.sql.Timestamp;

/**
 * The result of a match as the match table records it.
 */
public class MatchTableValue {

	public MatchTableStore.Status status;
	public int team1Bankroll, team2Bankroll, team3Bankroll;
	public String worker_id;
	/**
	 * S3 keys of the hand log, the error log and each team's dump.
	 */
	public String handlog, errorlog, dumpTeam1, dumpTeam2, dumpTeam3;
	public Timestamp completed;
}
