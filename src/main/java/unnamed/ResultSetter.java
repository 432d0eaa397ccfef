package unnamed;

/**
 * Field a picks the action: 0 sets volume, any other value sets speed. The value is read from b
 * when accept2 runs, not when this is built.
 */
public final /* synthetic */ class ResultSetter implements ResultCallback3 {
    public final /* synthetic */ int a;
    public final /* synthetic */ RequestParams b;

    public ResultSetter(RequestParams requestParams, int i) {
        this.a = i;
        this.b = requestParams;
    }

    @Override // unnamed.ResultCallback3
    public final void accept2(Object obj) {
        switch (this.a) {
            case 0:
                RequestParams requestParams = this.b;
                Player player = (Player) obj;
                int i = Constants.DEFAULT_VALUE;
                player.setVolume(requestParams.volume);
                return;
            default:
                RequestParams requestParams2 = this.b;
                Player player2 = (Player) obj;
                int i2 = Constants.DEFAULT_VALUE;
                player2.setSpeed(requestParams2.speed);
                return;
        }
    }
}
