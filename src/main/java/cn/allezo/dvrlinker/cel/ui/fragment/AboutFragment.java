/*
 * Shows the about screen: it hides the left title button, sets the title, and writes a version
 * line made of the current-version label followed by the app's version string.
 */
package cn.allezo.dvrlinker.cel.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.allezo.dvrlinker.cel.R;
import cn.allezo.dvrlinker.cel.app.App;
import cn.allezo.dvrlinker.cel.basemodel.base.BaseFragment;

public class AboutFragment extends BaseFragment {
    /**
     * Package-private so the binding class in the same package can assign these views before
     * initView reads them.
     */
    Button id_btn_left;
    TextView id_tv_title;
    TextView id_app_version;

    public static AboutFragment getInstance() {
        AboutFragment fragment = new AboutFragment();
        return fragment;
    }

    @Override
    protected void lazyFetchData() {

    }

    @Override
    protected void initView() {
        id_btn_left.setVisibility(View.GONE);
        id_tv_title.setText(R.string.fragment_about);
        id_app_version.setText(getText(R.string.current_version)+ App.getInstance().getVersion());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }
}
