/*
 * Routes a callback result by kind. Kind 0 treats the result as a Player and calls notifyChanged
 * on it. Every other kind treats it as a PlayerEvent and dispatches it.
 */
package unnamed;

public final class ActionConsumer implements ResultCallback3 {
    public final int kind;
    public final Object target;

    /**
     * Always sets kind 2, so accept2 takes the PlayerEvent branch.
     */
    public ActionConsumer(ResponseBuilder responseBuilder, Object target, long ignored) {
        this.kind = 2;
        this.target = target;
    }

    public ActionConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept2(Object downloadResult) {
        switch (kind) {
            case 0:
                Player attachedPlayer = (Player) downloadResult;
                int gameState = Constants.currentState;
                boolean lastDispatchOk = ((DispatchInfo) target).lastDispatchOk;
                attachedPlayer.notifyChanged();
                break;
            default:
                ((PlayerEvent) downloadResult).dispatch();
                break;
        }
    }
}
