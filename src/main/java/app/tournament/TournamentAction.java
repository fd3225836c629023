/*
 * Maps each action to its lowercase snake_case string, for example JoinTournament to
 * join_tournament.
 */
package app.tournament;

public enum TournamentAction {
    ContextChoose("context_choose"), JoinTournament("join_tournament");

    private final String value;

    private TournamentAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
