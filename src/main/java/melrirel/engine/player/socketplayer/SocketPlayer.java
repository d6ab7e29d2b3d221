package melrirel.engine.player.socketplayer;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import melrirel.engine.Board;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Show;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.player.Player;
import melrirel.testbots.ClientFolderPlayer;

/**
 * A player whose decisions come from a bot program over a TCP connection on this machine, in the
 * line protocol the README describes. The bot's memory is loaded from its store at the start of a
 * game and stored back at its end.
 */
public class SocketPlayer extends Player {
    private final String teamName;
    private final ClientFolderPlayer client;
    private final KeyValueStore store;
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    public SocketPlayer(String teamName, String playerName, Parameters params, ClientFolderPlayer client,
                        KeyValueStore store) {
        super(playerName, params);
        this.teamName = teamName;
        this.client = client;
        this.store = store;
    }

    /**
     * Starts the bot, waits for it to connect, and tells it of the game.
     */
    @Override
    public void handleNewGame(Player opponent1, Player opponent2, int myStack, int bigBlind, int numHands) {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(parameters.connectionTimeout * 1000);
            client.start("localhost", server.getLocalPort());
            socket = server.accept();
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("The bot of " + teamName + " did not connect", e);
        }
        send("NEWGAME", playerName, opponent1.getPlayerName(), opponent2.getPlayerName(), myStack, bigBlind,
                numHands, getTimeLeft());
    }

    @Override
    public void loadKeyValues() {
        store.connect();
        for (Map.Entry<String, String> pair : store.getValues().entrySet()) {
            send("KEYVALUE", pair.getKey(), pair.getValue());
        }
        store.disconnect();
    }

    @Override
    public void handleNewHand(int handID, int indexToActFirst, HoleCards holecards, List<Integer> initialStacks,
                              String playerName1, String playerName2, String playerName3,
                              List<Boolean> activePlayers) {
        send("NEWHAND", handID, indexToActFirst, join(holecards.getCards()), join(initialStacks),
                Joiner.on(',').join(playerName1, playerName2, playerName3), join(activePlayers), getTimeLeft());
    }

    @Override
    public Action getResponse(Board board, List<Action> previousActions, int pot, List<Integer> stackSizes,
                              List<Boolean> activePlayers, List<Action> legalActions) {
        send("GETACTION", pot, join(board.getCards()), join(stackSizes), join(activePlayers),
                tokens(previousActions, true), tokens(legalActions, false), getTimeLeft());
        String[] answer = receive().trim().split(" ");
        try {
            switch (answer[0]) {
                case "CHECK":
                    return new Check(this);
                case "FOLD":
                    return new Fold(this);
                case "CALL":
                    return new Call(this, Integer.parseInt(answer[1]));
                case "BET":
                    return new Bet(this, Integer.parseInt(answer[1]));
                case "RAISE":
                    return new Raise(this, Integer.parseInt(answer[1]));
                default:
                    break;
            }
        } catch (RuntimeException e) {
            // A malformed amount is answered as an unknown action.
        }
        // The table turns an unknown answer into a check, or a fold where a check is not legal.
        return new Check(this);
    }

    @Override
    public void handleHandOver(Board board, List<Integer> stackSizes, List<Action> showdownActions) {
        send("HANDOVER", join(board.getCards()), join(stackSizes), tokens(showdownActions, true), getTimeLeft());
    }

    /**
     * Asks the bot for its memory, KEYVALUE lines up to FINISH, and stores it.
     */
    @Override
    public void getAndStoreKeyValues() {
        send("GETKEYVALUES");
        Map<String, String> values = Maps.newLinkedHashMap();
        for (String line = receive(); !line.trim().equals("FINISH"); line = receive()) {
            String[] pair = line.trim().split(" ", 3);
            if (pair[0].equals("KEYVALUE") && pair.length == 3) {
                values.put(pair[1], pair[2]);
            }
        }
        store.connect();
        store.putValues(values);
        store.disconnect();
    }

    /**
     * Tells the bot the match is over, closes the connection and ends the bot.
     */
    @Override
    public void shutdown() {
        if (out != null) {
            send("END");
            try {
                socket.close();
            } catch (IOException e) {
                // Closing is all that is left to do.
            }
        }
        client.stop();
    }

    private void send(Object... fields) {
        out.println(Joiner.on(' ').join(fields));
    }

    private String receive() {
        try {
            String line = in.readLine();
            if (line == null) {
                throw new IOException("The bot of " + teamName + " closed its connection");
            }
            return line;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The items joined by commas, or - for none.
     */
    private static String join(List<?> items) {
        return items.isEmpty() ? "-" : Joiner.on(',').join(items);
    }

    /**
     * Actions as KIND:amount:player tokens (legal ones without the player, a bet or raise with
     * its least and most), or - for none.
     */
    private static String tokens(List<Action> actions, boolean withPlayer) {
        List<String> tokens = Lists.newArrayList();
        for (Action action : actions) {
            String token = action.getClass().getSimpleName().toUpperCase();
            if (action instanceof LegalBet) {
                token = "BET:" + ((LegalBet) action).getMinBet() + ":" + ((LegalBet) action).getMaxBet();
            } else if (action instanceof LegalRaise) {
                token = "RAISE:" + ((LegalRaise) action).getMinRaise() + ":" + ((LegalRaise) action).getMaxRaise();
            } else if (action instanceof Deal) {
                token += ":" + ((Deal) action).getRound();
            } else if (action instanceof Show) {
                token += ":" + Joiner.on(':').join(((Show) action).getHoleCards().getCards());
            } else if (action.getAmount() != 0 || action instanceof Call) {
                token += ":" + action.getAmount();
            }
            if (withPlayer && action.getPlayer() != null) {
                token += ":" + action.getPlayer().getPlayerName();
            }
            tokens.add(token);
        }
        return join(tokens);
    }
}
