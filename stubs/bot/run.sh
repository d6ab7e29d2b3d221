# Stand-in for a team's bot (the teams' bots are their own programs): the start file that
# ClientFolderPlayer runs in the bot folder, with the engine's host and port.
exec java "$(dirname "$0")/Bot.java" "$@"
