/*
 * Keeps the paging position for the user address list as three static integers that the address
 * calls read and reset between pages. The values persist across screens until they are set again.
 */
package com.pelvitor.adgselfservice.repositories;

/**
 * Paging state (count, offset, limit) of the user addresses that UserAddressApi reads and resets.
 */
public class UserAddressRepository {
    /**
     * Total reported by the server. It is zero until a page has been read.
     */
    private static int count = 0;
    private static int offset = 0;
    /**
     * Page size, 20 unless setLimit changes it.
     */
    private static int limit = 20;

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        UserAddressRepository.count = count;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int offset) {
        UserAddressRepository.offset = offset;
    }

    public static int getLimit() {
        return limit;
    }

    public static void setLimit(int limit) {
        UserAddressRepository.limit = limit;
    }
}
