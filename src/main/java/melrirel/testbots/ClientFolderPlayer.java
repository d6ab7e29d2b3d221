package melrirel.testbots;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.concurrent.TimeUnit;

/**
 * Starts a team's bot from its folder: {@code bash <startFile> <host> <port>} run in that folder,
 * everything the bot prints going to its dump file.
 */
public class ClientFolderPlayer {

	/**
	 * The start file a bot folder holds, unless another is named.
	 */
	public static final String DEFAULT_START_FILE = "run.sh";

	private final String playerName;
	private final File botFolder;
	private final String startFile;
	private final File dumpFile;
	private final boolean appendToDump;
	private Process process;

	/**
	 * @param startFile the start file in the folder, or null for run.sh
	 * @param appendToDump keep what the dump file holds and add to it, rather than start it anew
	 */
	public ClientFolderPlayer(String playerName, String botFolder, String startFile, String dumpFileName,
			boolean appendToDump) {
		this.playerName = playerName;
		this.botFolder = new File(botFolder);
		this.startFile = startFile == null ? DEFAULT_START_FILE : startFile;
		this.dumpFile = new File(dumpFileName).getAbsoluteFile();
		this.appendToDump = appendToDump;
	}

	/**
	 * Starts the bot, telling it to connect to the engine at host and port.
	 */
	public void start(String host, int port) throws IOException {
		if (!new File(botFolder, startFile).isFile()) {
			throw new IOException("No " + startFile + " in the bot folder of " + playerName + ": " + botFolder);
		}
		process = new ProcessBuilder("bash", startFile, host, Integer.toString(port))
				.directory(botFolder)
				.redirectErrorStream(true)
				.redirectOutput(appendToDump ? Redirect.appendTo(dumpFile) : Redirect.to(dumpFile))
				.start();
	}

	/**
	 * Ends the bot and whatever it started, if it has not ended by itself.
	 */
	public void stop() {
		if (process == null) {
			return;
		}
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		try {
			if (!process.waitFor(5, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		} catch (InterruptedException e) {
			process.destroyForcibly();
		}
	}
}
