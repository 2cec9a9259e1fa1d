package mvp;

/**
 * A presenter for screens that keep their logic in the activity: it drives nothing.
 */
public class LazyPresenter implements MvpPresenter<MvpView> {

    @Override
    public void attachView(MvpView view) {
    }

    @Override
    public void detachView(boolean retainInstance) {
    }
}
