/*
 * Holds the deal list and the single deal as LiveData, plus static paging counters shared by every
 * caller. A fresh load goes through GetDealQuantityFromApi, whose count call runs before the first
 * page, while further pages call GetDealsFromApi directly. Each page merges the rows DealApi
 * stored into the current list by deal_id.
 */
package com.pelvitor.adgselfservice.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelvitor.adgselfservice.api.DealApi;
import com.pelvitor.adgselfservice.models.Deal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Deals of the deal list, loaded page by page, and the one deal of the deal screen.
 */
public class DealRepository {
    private static final MutableLiveData<List<Deal>> deals = new MutableLiveData<>(new ArrayList<>());
    private static final MutableLiveData<Deal> deal = new MutableLiveData<>();
    private static int count = 0;
    private static int offset = 0;
    private static int limit = 20;

    public static LiveData<List<Deal>> getDeals() {
        return deals;
    }

    public static LiveData<Deal> getDeal() {
        return deal;
    }

    /**
     * The count resets the offset to 0, then the first page follows.
     */
    public static void GetDealQuantityFromApi(Runnable success, Runnable failure, String tag) {
        DealApi.GetCount(() -> GetDealsFromApi(success, failure, tag), failure, tag);
    }

    /**
     * The page at the current offset. Offset 0 replaces the list, later pages add the deals not
     * listed yet; then the offset moves on by one page.
     */
    public static void GetDealsFromApi(Runnable success, Runnable failure, String tag) {
        DealApi.Get(() -> {
            List<Deal> list = new ArrayList<>();
            // Copies the current list, so the old LiveData value is never changed in place.
            if (offset > 0 && deals.getValue() != null) {
                list.addAll(deals.getValue());
            }
            Set<Integer> listed = new HashSet<>();
            for (Deal row : list) {
                listed.add(row.deal_id);
            }
            for (Deal row : Deal.read()) {
                // Set.add returns false for an id already listed, so a deal sent again on a later
                // page is skipped; pages [1,2] then [2,3] give [1,2,3].
                if (listed.add(row.deal_id)) {
                    list.add(row);
                }
            }
            // Moves by limit even when fewer rows came back, for example from 0 to 20 with the
            // default limit.
            offset += limit;
            deals.setValue(list);
            if (success != null) {
                success.run();
            }
        }, failure, tag);
    }

    public static void GetDealFromApi(int id, Runnable success, Runnable failure, String tag) {
        DealApi.GetById(id, () -> {
            List<Deal> rows = Deal.read();
            // The first stored deal becomes the screen's deal, and an empty store publishes null.
            deal.setValue(rows.isEmpty() ? null : rows.get(0));
            if (success != null) {
                success.run();
            }
        }, failure, tag);
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        DealRepository.count = count;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int offset) {
        DealRepository.offset = offset;
    }

    public static int getLimit() {
        return limit;
    }

    public static void setLimit(int limit) {
        DealRepository.limit = limit;
    }
}
