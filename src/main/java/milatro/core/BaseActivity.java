/*
 * Base class for MVP activities that applies the saved language, wraps each layout in a custom
 * Toolbar and binds views with ButterKnife. Subclass hooks run in a fixed order: readBundle during
 * onCreate, then on each setContentView(int) views are injected, initAppBar is called and
 * onAfterViewCreated follows. It can also route a fatal exception to ErrorActivity and end the
 * process.
 */
package milatro.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import java.util.Locale;

import mvp.MvpActivity;
import mvp.MvpPresenter;
import mvp.MvpView;

import milatro.core.utils.ErrorUtil;
import milatro.core.utils.Toolbar;

public abstract class BaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> {
    private Toolbar mToolbar;
    /**
     * Must be set before setContentView, because only that method reads it.
     */
    protected boolean isHaveAppBar = true;

    public void setHaveAppBar(boolean haveAppBar) {
        isHaveAppBar = haveAppBar;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isChild()) {
            onTitleChanged(getTitle(), getTitleColor());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the locale is in place before the presenter and any layout
        // inflation use resources.
        updateLocale(this);
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on a first launch, so readBundle implementations must handle
        // null.
        readBundle(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the views bound by injectViews.
        ButterKnife.reset(this);
    }

    /***
     * 绑定View
     */
    private void injectViews() {
        ButterKnife.inject(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isHaveAppBar) {
            // With the app bar on, the Toolbar builds a wrapper around the layout and the View
            // overload of setContentView installs it; otherwise mToolbar stays null and initAppBar
            // receives null.
            mToolbar = new Toolbar(this, layoutResID);
            setContentView(mToolbar.getContentView());
        } else {
            super.setContentView(layoutResID);
        }
        // Runs after either branch, so the subclass hooks fire once for every setContentView(int)
        // call.
        onCreateCustomToolBar(mToolbar);
    }

    /***
     * 初始化View
     **/
    public void onCreateCustomToolBar(Toolbar toolbar) {
        injectViews();
        initAppBar(toolbar);
        onAfterViewCreated();
    }


    protected void hideToolBar() {
        // Requires isHaveAppBar to have been true at setContentView, since only then is mToolbar
        // set.
        ViewGroup contentView = (ViewGroup) mToolbar.getUserView();
        if (contentView != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            ((FrameLayout.LayoutParams) lp).topMargin = 0;
            contentView.setLayoutParams(lp);
        }
    }

    /**
     * 从bundle中读取相关数据
     *
     * @param savedInstanceState bundle数据
     */
    abstract protected void readBundle(Bundle savedInstanceState);

    /**
     * 初始化apppBar
     *
     * @param toolbar 工具栏
     */
    abstract protected void initAppBar(Toolbar toolbar);

    /**
     * 在view绑定完成后
     */
    abstract protected void onAfterViewCreated();


    /***
     * 打开错误页面显示错误日志，然后结束进程
     **/

    protected void handleUncaughtException(Thread thread, Throwable e) {
        // we ended with a fatal error
        Log.e("Crash Log ---", ErrorUtil.getErrorReport(e));
        String cause, extype, strack, devinf;
        cause = ErrorUtil.getCause(e);
        extype = ErrorUtil.getExceptionType(e);
        strack = ErrorUtil.getStrackTrace(e);
        devinf = ErrorUtil.getDeviceInfo();

        // Passes the cause, exception type, stack trace and device info as four string extras that
        // ErrorActivity reads by these keys.
        Intent intent = new Intent(BaseActivity.this, ErrorActivity.class);
        intent.putExtra("extype-arg", extype);
        intent.putExtra("strack-arg", strack);
        intent.putExtra("devinf-arg", devinf);
        intent.putExtra("cause-arg", cause);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The process exits right after startActivity, so the error screen runs in a fresh
        // process.
        startActivity(intent);

        //KILL EVERYTHING
        System.exit(0);
    }

    static void updateLocale(Activity activity) {
        Locale newLocale;
        // A preference of 0 selects English and any other value selects Traditional Chinese; both
        // the JVM default and this activity's resources are updated.
        if (((BaseApplication) activity.getApplication()).getLanguageSettingPref() == 0) {
            newLocale = Locale.ENGLISH;
        } else {
            newLocale = Locale.TRADITIONAL_CHINESE;
        }
        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration();
        configuration.locale = newLocale;
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }
}
