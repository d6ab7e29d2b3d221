/*
 * Uploads match files to an S3-compatible store, using path-style access and the endpoint, region
 * and credentials from S3Info, and returns the object key so callers can record it. Both public
 * methods build the key the same way in store. A plain file keeps its own name, while a dump is
 * named after the player.
 */
package melrirel.ec2;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import java.io.File;

/**
 * Uploads a match's files to S3 under round/teams/kind/name, and returns each file's key.
 */
public class S3Store {

	private final AmazonS3 s3;
	private final String bucket;

	public S3Store(S3Info info) {
		this.bucket = info.bucket;
		this.s3 = AmazonS3ClientBuilder.standard()
				.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(info.accessKey, info.secretKey)))
				.withEndpointConfiguration(new EndpointConfiguration(info.endpoint, info.region))
				.withPathStyleAccessEnabled(true)
				.build();
	}

	public String storeFileToS3(File file, String team1Name, String team2Name, String team3Name, int roundId,
			RunMatches.FileType type) {
		return store(file, team1Name, team2Name, team3Name, roundId, type, file.getName());
	}

	public String storeDumpsToS3(File file, String team1Name, String team2Name, String team3Name, int roundId,
			String playerName) {
		return store(file, team1Name, team2Name, team3Name, roundId, RunMatches.FileType.PLAYER_DUMPS, playerName + ".dump");
	}

	private String store(File file, String team1Name, String team2Name, String team3Name, int roundId,
			RunMatches.FileType type, String name) {
		// For example, round 3, teams a, b and c, and player p give round3/a_b_c/, then the string
		// form of the type, then /p.dump.
		String key = "round" + roundId + "/" + team1Name + "_" + team2Name + "_" + team3Name + "/" + type + "/" + name;
		s3.putObject(bucket, key, file);
		return key;
	}
}
