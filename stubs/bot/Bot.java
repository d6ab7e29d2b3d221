// Stand-in for a team's bot (the teams' bots are their own programs). It speaks the engine's
// line protocol: it checks where it may, else calls, and keeps in its memory how many games it
// has played.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class Bot {
	public static void main(String[] args) throws Exception {
		try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			Map<String, String> memory = new HashMap<>();
			for (String line = in.readLine(); line != null && !line.equals("END"); line = in.readLine()) {
				String[] fields = line.split(" ");
				switch (fields[0]) {
					case "NEWGAME":
						System.out.println("New game as " + fields[1]);
						break;
					case "KEYVALUE":
						memory.put(fields[1], line.split(" ", 3)[2]);
						break;
					case "GETACTION":
						out.println(answer(fields[6]));
						break;
					case "GETKEYVALUES":
						int games = Integer.parseInt(memory.getOrDefault("games", "0")) + 1;
						System.out.println("Games played: " + games);
						out.println("KEYVALUE games " + games);
						out.println("FINISH");
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Checks if it may, else calls the amount offered, else folds.
	 */
	private static String answer(String legalActions) {
		String call = "FOLD";
		for (String legal : legalActions.split(",")) {
			String[] parts = legal.split(":");
			if (parts[0].equals("CHECK")) {
				return "CHECK";
			} else if (parts[0].equals("CALL")) {
				call = "CALL " + parts[1];
			}
		}
		return call;
	}
}
