/*
 * Holds the country paging state as static fields shared by every caller: how many countries
 * exist, where the next page starts, and the page size, 20 by default.
 */
package com.pelvitor.adgselfservice.repositories;

/**
 * Paging state (count, offset, limit) of the countries that CountryApi reads and resets.
 */
public class CountryRepository {
    private static int count = 0;
    private static int offset = 0;
    /**
     * Page size; setLimit changes it for all later pages.
     */
    private static int limit = 20;

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        CountryRepository.count = count;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int offset) {
        CountryRepository.offset = offset;
    }

    public static int getLimit() {
        return limit;
    }

    public static void setLimit(int limit) {
        CountryRepository.limit = limit;
    }
}
