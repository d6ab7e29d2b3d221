package melrirel.engine;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Scanner;

/**
 * The settings of a match and of the bot memory database, read from settings files whose names
 * are the fields' names.
 */
public class Parameters {
    public int bb = 2;
    public int numHands = 1000;
    public int startingStack = 200;
    /**
     * Seconds of thinking time each player has for the whole match.
     */
    public double timingRestriction = 100.0;
    public boolean enforceTimingRestriction = false;
    public boolean displayIllegalActions = true;
    /**
     * Seconds a bot has to connect to the engine.
     */
    public int connectionTimeout = 10;
    public String player1Name = "player1";
    public String player2Name = "player2";
    public String player3Name = "player3";
    public String mongoHostname = "localhost";
    public int mongoPort = 27017;
    /**
     * No user means no login.
     */
    public String mongoUsername = "";
    public String mongoPassword = "";

    public Parameters() {
    }

    public Parameters(String configFile, String dbConfFile) throws FileNotFoundException {
        read(configFile);
        read(dbConfFile);
    }

    private void read(String fileName) throws FileNotFoundException {
        for (Map.Entry<String, String> setting : readSettings(fileName).entrySet()) {
            try {
                Field field = Parameters.class.getField(setting.getKey());
                String value = setting.getValue();
                if (field.getType() == int.class) {
                    field.setInt(this, Integer.parseInt(value));
                } else if (field.getType() == double.class) {
                    field.setDouble(this, Double.parseDouble(value));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(this, Boolean.parseBoolean(value));
                } else {
                    field.set(this, value);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalArgumentException("Unknown setting in " + fileName + ": " + setting.getKey());
            }
        }
    }

    /**
     * The {@code name=value} lines of a settings file; lines starting with # are comments.
     */
    public static Map<String, String> readSettings(String fileName) throws FileNotFoundException {
        Map<String, String> settings = Maps.newLinkedHashMap();
        try (Scanner scan = new Scanner(new File(fileName))) {
            while (scan.hasNextLine()) {
                String line = scan.nextLine().trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    String[] pair = line.split("=", 2);
                    settings.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
                }
            }
        }
        return settings;
    }
}
