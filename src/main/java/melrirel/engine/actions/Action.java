package melrirel.engine.actions;

import java.util.Objects;

import melrirel.engine.player.Player;

/**
 * Something that happens at the table, done by a player or, for a deal, by nobody.
 */
public abstract class Action {
    private final Player player;
    private final int amount;

    protected Action(Player player) {
        this(player, 0);
    }

    protected Action(Player player, int amount) {
        this.player = player;
        this.amount = amount;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * The chips the action names; 0 for an action that names none.
     */
    public int getAmount() {
        return amount;
    }

    /**
     * Whether this action is of the kind the given legal action allows.
     */
    public boolean supportsCheckLegal(Action legal) {
        return legal.getClass().equals(getClass());
    }

    /**
     * Whether this action fits the bounds of the given legal action of its kind.
     */
    public boolean isLegal(Action legal) {
        return true;
    }

    /**
     * What else tells two actions of a kind apart, such as cards; null for nothing.
     */
    protected Object details() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Action other = (Action) o;
        return other.player == player && other.amount == amount
                && Objects.equals(other.details(), details());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), amount, details());
    }

    @Override
    public String toString() {
        String name = player == null ? "" : player.getPlayerName() + " ";
        String detail = details() == null ? "" : " " + details();
        String chips = amount == 0 ? "" : " " + amount;
        return name + getClass().getSimpleName().toUpperCase() + chips + detail;
    }
}
