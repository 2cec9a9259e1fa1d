package mvp;

/**
 * A presenter, given its view after the activity is created and released when it is destroyed.
 */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView(boolean retainInstance);
}
