/*
 * Holds one match as three team ids in seat order plus its round. Equality and hashing use all
 * four values, so matches can be gathered in hash sets such as those that MatchTableStore returns.
 */
package melrirel.ec2;

import java.util.Objects;

/**
 * One match of a round: three teams in seat order.
 */
public class Match {

	private final int team1Id, team2Id, team3Id, roundId;

	public Match(int team1Id, int team2Id, int team3Id, int roundId) {
		this.team1Id = team1Id;
		this.team2Id = team2Id;
		this.team3Id = team3Id;
		this.roundId = roundId;
	}

	public int getTeam1Id() {
		return team1Id;
	}

	public int getTeam2Id() {
		return team2Id;
	}

	public int getTeam3Id() {
		return team3Id;
	}

	public int getRoundId() {
		return roundId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Match)) {
			return false;
		}
		Match other = (Match) o;
		// Seat order counts here: Match(1,2,3,r) and Match(2,1,3,r) are not equal, just as the
		// match table names a team for each seat column.
		return other.team1Id == team1Id && other.team2Id == team2Id && other.team3Id == team3Id && other.roundId == roundId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(team1Id, team2Id, team3Id, roundId);
	}

	@Override
	public String toString() {
		return "Match(teams " + team1Id + ", " + team2Id + ", " + team3Id + ", round " + roundId + ")";
	}
}
