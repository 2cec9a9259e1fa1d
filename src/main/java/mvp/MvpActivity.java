/*
 * Ties a presenter to the activity's lifecycle. The subclass supplies the presenter through
 * createPresenter, onCreate attaches this activity to it as its view, and onDestroy detaches it.
 */
package mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

/**
 * Creates its presenter in onCreate and attaches itself as the view; detaches it in onDestroy.
 */
public abstract class MvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends FragmentActivity
        implements MvpView {
    protected P presenter;

    @NonNull
    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // This unchecked cast relies on the concrete subclass implementing V.
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView(false);
    }
}
