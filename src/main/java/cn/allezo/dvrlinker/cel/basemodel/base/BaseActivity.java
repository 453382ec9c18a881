/*
 * Registers each screen with AppManager when it is created and removes it when it is destroyed. In
 * between, onCreate sets the subclass's layout, binds its views with ButterKnife and hands over to
 * initView. The startActivity helpers build an explicit Intent to a class and attach any extras.
 */
package cn.allezo.dvrlinker.cel.basemodel.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.allezo.dvrlinker.cel.basemodel.utils.AppManager;

/**
 * Base of every screen: sets the layout, binds its views and calls initView.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so finishActivity called from another screen finds
        // this one for as long as it exists; onDestroy removes it again.
        AppManager.instance.addActivity(this);
        setContentView(getLayoutId());
        // Binding must come after setContentView, because ButterKnife looks views up in the layout
        // just set, and before initView, which uses the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.instance.removeActivity(this);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /** Opens cls and closes this screen. */
    public void startThenKill(Class<?> cls) {
        startActivity(cls);
        finish();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
