/*
 * Hosts the intro pager screen: a ViewPager2 of intro pages with a dot indicator, a skip-all
 * button and a bottom-bar negative action shown either as text or as an arrow. The fragment is its
 * own IntroPagerView, and its presenter is built from the serialized IntroPage argument and owns
 * the enabled intros and the current index. Once the activity exists it wires listeners and the
 * adapter, then asks the presenter to load intros; the presenter answers through setData,
 * setCurrentItem and done. Page swipes go back to the presenter through setSelectedIndex, and each
 * item change refreshes button visibility and the dots.
 */
package com.pritelor.screen.intro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

public class IntroPagerFragment extends MVPAzimovFragmentImpl<IntroPagerView, IntroPagerPresenter> implements IntroPagerView {

    private static final String TAG = "IntroPagerFragment";

    private static final String ARG_PAGE = "ARG_PAGE";

    private TextView mTvSkip;
    private TextView mTvNegativeAction;
    private ImageView mIvArrow;

    private CircleIndicator3 circleIndicator;

    private IntroPagerAdapter mAdapter;

    private ViewPager2 mPager;

    /**
     * Passing the page through arguments lets createPresenter read it again when the system
     * recreates the fragment.
     */
    public static IntroPagerFragment newInstance(Intro.IntroPage page) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_PAGE, page);
        IntroPagerFragment fragment = new IntroPagerFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected IntroPagerView createView() {
        // The fragment implements IntroPagerView itself, so presenter callbacks land on this
        // instance.
        return this;
    }

    @Override
    protected boolean hasTheme() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the saved position into the presenter before intros load, so setData can return
        // to that page after recreation.
        getPresenter().onSetInstanceState(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @NonNull
    @Override
    protected IntroPagerPresenter createPresenter() {
        Serializable selectedPage = getArguments().getSerializable(ARG_PAGE);
        // A missing argument or one of another type gives a null page, and the presenter then
        // loads nothing.
        Intro.IntroPage page = selectedPage instanceof Intro.IntroPage ? (Intro.IntroPage) selectedPage : null;
        return new IntroPagerPresenter(page);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvSkip = view.findViewById(R.id.tv_skip);
        mTvNegativeAction = view.findViewById(R.id.tv_negative_action);
        mIvArrow = view.findViewById(R.id.iv_intro_arrow);
        circleIndicator = view.findViewById(R.id.indicator);
        mPager = view.findViewById(R.id.pager);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Reflect.setViewBackgroundDrawable(
                getView(),
                Theme.DrawableBuilder.with(getContext())
                        .res(R.color.intro_bg)
                        .build()
        );

        // With skip-all disabled no listener is set, and showSkipAllButton never makes the button
        // visible either.
        if (CONFIG.introEnableSkipAll()) {
            mTvSkip.setOnClickListener(v -> getPresenter().skipToLast());
        }

        if (CONFIG.introEnableBottomBarNegativeButton()) {
            // Arrow and text share one listener; showNegativeActionButton shows at most one of
            // them at a time.
            View.OnClickListener listener = v -> {
                getPresenter().skipToNextIntroPage();
            };
            mTvNegativeAction.setOnClickListener(listener);
            mIvArrow.setOnClickListener(listener);
        } else {
            hideNegativeActionButton();
        }

        mAdapter = new IntroPagerAdapter(this.getChildFragmentManager(), this.getLifecycle());

        mPager.setAdapter(mAdapter);

        // The indicator is bound before the adapter has data; the observer registered below keeps
        // the dot count in step when setIntros changes the item count.
        circleIndicator.setViewPager(mPager);
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Updates the presenter index, then reruns setCurrentItem; for the position
                // already shown this only refreshes the button states.
                onPageChanged(position);
                updateIndicatorDrawables(position);
            }
        });

        mAdapter.registerAdapterDataObserver(circleIndicator.getAdapterDataObserver());

        // Must come after the adapter is set, because setData writes into mAdapter.
        loadIntros();
    }

    /**
     * Only the child at selectedPosition gets the selected drawable; a position past the child
     * count leaves every dot plain.
     */
    private void updateIndicatorDrawables(int selectedPosition) {
        for (int i = 0; i < circleIndicator.getChildCount(); i++) {
            View indicator = circleIndicator.getChildAt(i);
            if (i == selectedPosition) {
                indicator.setBackgroundResource(R.drawable.dot_indicator_selected);
            } else {
                indicator.setBackgroundResource(R.drawable.dot_indicator);
            }
        }
    }

    private void hideNegativeActionButton() {
        // The arrow stays INVISIBLE, keeping its layout space, while the text is removed with
        // GONE.
        mIvArrow.setVisibility(View.INVISIBLE);
        mTvNegativeAction.setVisibility(View.GONE);
    }

    private void loadIntros() {
        getPresenter().loadIntros();
    }

    @Override
    public void setData(List<Intro> introList) {
        // The callback handed to the adapter lets a page ask the presenter to start the beacon
        // permission chain.
        mAdapter.setIntros(introList, () -> getPresenter().onRequestBeaconPermissions());
        // getCurrentIndex clamps a restored index that lies past the end of the new list.
        setCurrentItem(getPresenter().getCurrentIndex());
        updateIndicatorDrawables(mPager.getCurrentItem());
    }

    private void onPageChanged(int position) {
        getPresenter().setSelectedIndex(position);
        setCurrentItem(position);
    }

    public boolean canGoBack() {
        // False before onViewCreated has set the pager, and on the first page.
        return mPager != null && mPager.getCurrentItem() > 0;
    }

    public void goBack() {
        if (mPager != null && mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    private void showNegativeActionButton(int currentItem) {
        // An intro that is plain, mandatory or has the negative button disabled hides both
        // controls; otherwise empty skip text shows the arrow and non-empty text shows that text.
        // If the adapter returns no intro for the position, the screen finishes through done.
        Intro intro = mAdapter.getIntro(currentItem);
        if (intro != null) {
            String skipText = intro.getActionSkipText();
            if (intro.getIntroType() == IntroType.Companion.getPLAIN_TYPE()
                    || !CONFIG.introEnableBottomBarNegativeButton()
                    || intro.isMandatory()) {
                hideNegativeActionButton();
            } else if (TextUtils.isEmpty(skipText) || IntroType.Companion.getPLAIN_TYPE() == intro.getIntroType()) {
                mIvArrow.setVisibility(View.VISIBLE);
                mTvNegativeAction.setVisibility(View.GONE);
            } else {
                mIvArrow.setVisibility(View.GONE);
                mTvNegativeAction.setVisibility(View.VISIBLE);
                mTvNegativeAction.setText(skipText);
            }
        } else {
            done();
        }
    }

    @Override
    public void setCurrentItem(int position) {
        mPager.setCurrentItem(position);

        // Button states follow the requested position, not the pager's current item.
        showNegativeActionButton(position);
        updateSkipAllButton(position);
    }

    private void updateSkipAllButton(int position) {
        IntroPagerPresenter presenter = getPresenter();
        // Example: four enabled intros give a max index of 3, so the skip-all button is hidden on
        // position 3.
        if (presenter.isIntroMandatory() || position == presenter.getMaxIndex()) {
            hideSkipAllButton();
        } else {
            showSkipAllButton();
        }
    }

    private void hideSkipAllButton() {
        mTvSkip.setVisibility(View.INVISIBLE);
    }

    private void showSkipAllButton() {
        if (CONFIG.introEnableSkipAll()) {
            mTvSkip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void done() {
        FragmentActivity activity = getActivity();
        // done only acts when hosted by LoaderIntroActivity; under any other activity it does
        // nothing.
        if (activity instanceof LoaderIntroActivity) {
            activity.setResult(342);
            try {
                // Clears the intro video cache and stops the proxy; an IOException is only logged,
                // so finish still runs.
                IntroVideosProxyCache.cleanVideoCacheDir(getContext());
                IntroVideosProxyCache.getProxy(getContext()).shutdown();
            } catch (IOException e) {
                Log.e(TAG, "Clean Intro Video Cache: " + e.getMessage());
            }
            activity.finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The presenter writes the current index, read back in onCreate through
        // onSetInstanceState.
        getPresenter().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are handled only by the presenter, which also tracks them and
        // advances the pager.
        getPresenter().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        getPresenter().onActivityResult(requestCode, resultCode, data, getActivity());
    }
}
