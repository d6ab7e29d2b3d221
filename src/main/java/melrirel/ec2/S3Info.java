package melrirel.ec2;

import java.io.FileNotFoundException;
import java.util.Map;

import melrirel.engine.Parameters;

/**
 * Where the match files go: bucket, credentials, endpoint and region from a settings file such as
 * s3.conf.
 */
public class S3Info {

	final String bucket, accessKey, secretKey, endpoint, region;

	public S3Info(String fileName) throws FileNotFoundException {
		Map<String, String> settings = Parameters.readSettings(fileName);
		bucket = settings.get("bucket");
		accessKey = settings.get("accessKey");
		secretKey = settings.get("secretKey");
		endpoint = settings.get("endpoint");
		region = settings.get("region");
	}
}
