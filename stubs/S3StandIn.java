// Stand-in for S3, which can't be reached here: it hands on to S3Proxy, serving the bucket named
// in s3.conf at s3.conf's endpoint with its credentials, and keeping the objects as files under
// s3data/ in the working folder. Start it from the folder holding s3.conf:
//   java -cp target/classes:$(cat target/classpath.txt) stubs/S3StandIn.java

import java.net.URI;
import java.util.Map;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

import melrirel.engine.Parameters;

public class S3StandIn {
	public static void main(String[] args) throws Exception {
		Map<String, String> s3 = Parameters.readSettings("s3.conf");
		Properties properties = new Properties();
		properties.setProperty("jclouds.filesystem.basedir", "s3data");
		new java.io.File("s3data").mkdirs();
		BlobStoreContext context = ContextBuilder.newBuilder("filesystem").overrides(properties)
				.build(BlobStoreContext.class);
		context.getBlobStore().createContainerInLocation(null, s3.get("bucket"));
		S3Proxy proxy = S3Proxy.builder().blobStore(context.getBlobStore())
				.endpoint(URI.create(s3.get("endpoint")))
				.awsAuthentication(AuthenticationType.AWS_V2_OR_V4, s3.get("accessKey"), s3.get("secretKey"))
				.build();
		proxy.start();
		System.out.println("S3 stand-in serving bucket " + s3.get("bucket") + " at " + s3.get("endpoint"));
	}
}
