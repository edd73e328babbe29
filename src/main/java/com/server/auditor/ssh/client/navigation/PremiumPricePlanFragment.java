/*
 * Shows the premium price header for the trial-expired screen. onCreateView takes the
 * activity-scoped TermiusTrialExpiredViewModel as its PremiumPricePresenter, and onViewCreated
 * attaches this fragment as the price view. The presenter then calls onReady, which starts keeping
 * the currency sign sized to the price, and setPrices, which writes the price with a shrunk tail
 * and sets the currency sign. Views are cached by id until the view is destroyed.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;

import java.util.HashMap;

public final class PremiumPricePlanFragment extends Fragment implements PremiumPricePresenter.PriceHeaderView {

    /**
     * Set in onCreateView only when an activity is present, and onViewCreated dereferences it.
     */
    private PremiumPricePresenter presenter;
    private HashMap viewCache;

    // Keeps the currency sign at half the size of the price text
    private void watchPriceChanges() {
        AppCompatTextView priceDigits = (AppCompatTextView) findCachedView(ViewIds.premium_adv_price);

        priceDigits.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppCompatTextView currencySign = (AppCompatTextView) findCachedView(ViewIds.currency_sign);
                AppCompatTextView priceDigits = (AppCompatTextView) findCachedView(ViewIds.premium_adv_price);
                // getTextSize returns the TextView's base size in pixels, which the
                // RelativeSizeSpan does not change, so a 48 px price gives a 24 px sign.
                // COMPLEX_UNIT_PX keeps that pixel value from being scaled again.
                currencySign.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceDigits.getTextSize() / 2);
            }
        });
    }

    // Shrinks the text from the last non-digit character to the end to half size
    private void applyPriceSpan(String price) {
        SpannableStringBuilder bi = new SpannableStringBuilder(price);

        String text = bi.toString();
        int indexOfLastDigit = -1;
        // Scanning from the end, the index stops at the first non-digit it meets. For "9.99" the
        // two trailing 9s are skipped and the dot at index 1 is chosen.
        for (int i = text.length() - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (!Character.isDigit(c)) {
                indexOfLastDigit = i;
                break;
            }
        }

        // The value stays -1 when every character is a digit or the price is empty, and then no
        // span is applied. For "9.99" the span covers indices 1 to 4, so ".99" renders at half
        // size.
        if (indexOfLastDigit != -1) {
            bi.setSpan(new RelativeSizeSpan(0.5F), indexOfLastDigit, bi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        AppCompatTextView priceDigits = (AppCompatTextView) findCachedView(ViewIds.premium_adv_price);
        // If the watcher is already registered, this setText also triggers afterTextChanged and
        // resizes the currency sign.
        priceDigits.setText(bi, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onReady() {
        watchPriceChanges();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModel sharedViewModel = new ViewModelProvider(activity).get(TermiusTrialExpiredViewModel.class);
            presenter = (PremiumPricePresenter) sharedViewModel;
        }

        return inflater.inflate(R.layout.premium_price_plan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.attachPriceView(this);
    }

    @Override
    public void setPrices(String currency, String yearlyMonthlyPrice) {
        applyPriceSpan(yearlyMonthlyPrice);

        // The price is applied before the currency text. The sign's size comes from the watcher,
        // not from this method.
        AppCompatTextView priceSign = (AppCompatTextView) findCachedView(ViewIds.currency_sign);
        priceSign.setText(currency);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }

    }

    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.getView();
            if (view == null) {
                return null;
            }

            view = view.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
