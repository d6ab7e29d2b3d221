-- The match database that CreateMatches and RunMatches share.

CREATE TABLE IF NOT EXISTS teams (
	id INT PRIMARY KEY,
	name VARCHAR(255) NOT NULL UNIQUE
);

-- A row for each round a team has a bot in.
CREATE TABLE IF NOT EXISTS bots (
	team_id INT NOT NULL,
	round INT NOT NULL,
	PRIMARY KEY (team_id, round)
);

-- A team's seat in a round, held by the worker named, or free when worker_id is NULL.
CREATE TABLE IF NOT EXISTS locks (
	round INT NOT NULL,
	team_id INT NOT NULL,
	seat INT NOT NULL,
	worker_id VARCHAR(255) NULL,
	PRIMARY KEY (round, team_id, seat)
);

CREATE TABLE IF NOT EXISTS matches (
	team1_id INT NOT NULL,
	team2_id INT NOT NULL,
	team3_id INT NOT NULL,
	round INT NOT NULL,
	status VARCHAR(20) NULL,
	worker_id VARCHAR(255) NULL,
	team1_bankroll INT NULL,
	team2_bankroll INT NULL,
	team3_bankroll INT NULL,
	-- S3 keys of the uploaded files.
	handlog VARCHAR(1024) NULL,
	errorlog VARCHAR(1024) NULL,
	dump_team1 VARCHAR(1024) NULL,
	dump_team2 VARCHAR(1024) NULL,
	dump_team3 VARCHAR(1024) NULL,
	completed TIMESTAMP NULL,
	PRIMARY KEY (team1_id, team2_id, team3_id, round)
);
