/*
 * Each time the view is created, the page inflates the subclass's layout, binds it with
 * ButterKnife and calls initView. lazyFetchData runs once per instance, at the first moment when
 * the activity is created and the page is visible to the user. A pager may call onActivityCreated
 * and setUserVisibleHint in either order. Both therefore record their part in the shared flags and
 * then call fetchDataIfShown, which decides.
 */
package cn.allezo.dvrlinker.cel.basemodel.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * Base of every page: inflates the layout, binds its views, calls initView, and calls
 * lazyFetchData once, the first time the page is shown.
 */
public abstract class BaseFragment extends Fragment {
    private boolean isViewCreated;
    /**
     * Never reset, so lazyFetchData does not run again when the view is recreated after the pager
     * drops and rebuilds the page.
     */
    private boolean isDataFetched;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        fetchDataIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fetchDataIfShown();
    }

    private void fetchDataIfShown() {
        // Example: a pager sets the hint to true before the view exists, and nothing runs then;
        // onActivityCreated later passes all three checks. The flag is set before the call, so a
        // hint change made inside lazyFetchData cannot start it a second time.
        if (isViewCreated && getUserVisibleHint() && !isDataFetched) {
            isDataFetched = true;
            lazyFetchData();
        }
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void lazyFetchData();

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
