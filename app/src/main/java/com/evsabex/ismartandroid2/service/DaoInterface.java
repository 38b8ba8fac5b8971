package com.evsabex.ismartandroid2.service;

import java.util.List;

/**
 * A table of one model. conditions are SQL fragments joined by separator (or concatenated as
 * given when it is null); a null list selects every row.
 */
public interface DaoInterface<T> {
    List<T> getItemByFeiled(List<String> conditions, String separator, String orderBy);

    int insertItem(T item);

    int updateItemByFeiled(T item, List<String> conditions, String separator);

    boolean deleteItemByFeiled(List<String> conditions, String separator);
}
