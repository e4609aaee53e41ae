/*
 * Generic serializable page of results holding the items, a count and the total page count, all
 * read-only.
 */
package com.albevel.doctor.model.consult;

import java.io.Serializable;
import java.util.List;

public class BaseListData<T> implements Serializable {
    private List<T> list;
    private int count;
    private int totalPages;

    public List<T> getList() {
        // Returns the stored list itself, so callers share it.
        return list;
    }

    public int getCount() {
        return count;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
