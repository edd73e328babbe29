/*
 * Builds a promotional screen with a swipeable card pager, a dot indicator and a vertical list.
 * Its next and back buttons are forwarded to the shared wizard presenter. onViewCreated fetches
 * the activity-scoped CreateTeamPromotionViewModel, registers this fragment with bindDialogView
 * and keeps the same object as its CreateTeamPresenter. bindViews then configures the views it
 * finds through the id cache.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class SharingErrorFragment extends Fragment implements CreateTeamPresenter.PromoCallback {
    /**
     * Throws UninitializedPropertyAccessException when read before onViewCreated sets presenter.
     */
    public static final CreateTeamPresenter getPresenter(SharingErrorFragment sharingErrorFragment) {
        CreateTeamPresenter createTeamPresenter = sharingErrorFragment.presenter;
        if (createTeamPresenter != null) {
            return createTeamPresenter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("presenter");
        throw null;
    }

    private HashMap viewCache;
    private CreateTeamPresenter presenter;

    @Override
    public void bindViews() {
        // Every view used here must exist in the inflated layout. The Intrinsics checks throw
        // IllegalStateException when one is missing.
        ViewPager2 mainPager = (ViewPager2) findCachedView(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager, "main_pager");
        mainPager.setAdapter(new PromoPagerAdapter());
        ViewPager2 mainPager2 = (ViewPager2) findCachedView(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager2, "main_pager");
        // Keeps up to three pages on each side laid out, so neighbouring cards exist to be drawn
        // beside the current one.
        mainPager2.setOffscreenPageLimit(3);
        ViewPager2 mainPager3 = (ViewPager2) findCachedView(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager3, "main_pager");
        // Turning off clipping on the pager lets those neighbours draw into its padding instead of
        // being cut off.
        mainPager3.setClipChildren(false);
        ViewPager2 mainPager4 = (ViewPager2) findCachedView(ViewIds.main_pager);
        Intrinsics.checkExpressionValueIsNotNull(mainPager4, "main_pager");
        mainPager4.setClipToPadding(false);
        ((ViewPager2) findCachedView(ViewIds.main_pager)).setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public final void transformPage(View page, float position) {
                Intrinsics.checkParameterIsNotNull(page, "page");
                View view = SharingErrorFragment.this.getView();
                View cardView;
                if (view != null) {
                    // The card is looked up from the fragment root on every call, without the
                    // cache. Before layout its measured width is 0, making the shift exactly
                    // -position times the page width.
                    cardView = view.findViewById(R.id.card_view);
                } else {
                    cardView = null;
                }
                // Shift neighbouring pages so their cards peek in beside the current one.
                if (cardView != null) {
                    // Example: a page width of 1000 and a card width of 800 leave a gap of 200.
                    // The page at position 1 moves left by 200 px, the page at -1 moves right by
                    // 200 px, and the current page stays put.
                    page.setTranslationX(position * -(page.getWidth() - cardView.getMeasuredWidth()));
                }
            }
        });
        // TabLayoutMediator requires the pager's adapter when attaching, so this must follow
        // setAdapter. autoRefresh true rebuilds the dots when the adapter's data changes.
        new TabLayoutMediator((TabLayout) findCachedView(ViewIds.dot_indicator), (ViewPager2) findCachedView(ViewIds.main_pager), true, NoOpTabConfigurator.INSTANCE).attach();
        RecyclerView tabletRecycler = (RecyclerView) findCachedView(ViewIds.tablet_recycler);
        Intrinsics.checkExpressionValueIsNotNull(tabletRecycler, "tablet_recycler");
        tabletRecycler.setAdapter(new TeamPromoAdapter());
        RecyclerView tabletRecycler2 = (RecyclerView) findCachedView(ViewIds.tablet_recycler);
        Intrinsics.checkExpressionValueIsNotNull(tabletRecycler2, "tablet_recycler");
        RecyclerView tabletRecycler3 = (RecyclerView) findCachedView(ViewIds.tablet_recycler);
        Intrinsics.checkExpressionValueIsNotNull(tabletRecycler3, "tablet_recycler");
        // LinearLayoutManager defaults to a vertical list and uses the recycler's own context.
        tabletRecycler2.setLayoutManager(new LinearLayoutManager(tabletRecycler3.getContext()));
        findCachedView(ViewIds.share_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Next is forwarded to the presenter at click time, looked up through
                // getPresenter.
                SharingErrorFragment.getPresenter(SharingErrorFragment.this).onNextClicked();
            }
        });
        findCachedView(ViewIds.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SharingErrorFragment.getPresenter(SharingErrorFragment.this).onBackClicked();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        return layoutInflater.inflate(R.layout.create_team_promo_fragment_layout, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        ViewModel viewModel = new ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel.class);
        ((CreateTeamPromotionViewModel) viewModel).bindDialogView(this);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProvider(requir…agment)\n                }");
        this.presenter = (CreateTeamPresenter) viewModel;
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up by id once and keeps it until the view is destroyed.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View rootView = getView();
            // With no root view there is nothing to search, so null is returned and nothing is
            // cached.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so a recreated view is not served views of the destroyed one.
        clearViewCache();
    }
}
