package net.evberen.app.reggiotv.response;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list: its items, its number, whether more follow, the count of all items and the
 * number of pages.
 */
public class PaginationResponse<T> implements Serializable {

    public List<T> data;
    public int page;
    public boolean hasMorePages;
    public int count;
    public int totalPages;
}
