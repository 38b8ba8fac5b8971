package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;

import java.util.List;

/**
 * One linkage of a smart lock: its magic helper (time window) and the helper's config items (scenes).
 */
public class SmartLockLinkageVo {
    private SmartLockMagicHelper smartLockMagicHelper;
    private List<SmartLockMagicHelperItem> smartLockMagicHelperItems;

    public SmartLockLinkageVo(SmartLockMagicHelper helper, List<SmartLockMagicHelperItem> items) {
        smartLockMagicHelper = helper;
        smartLockMagicHelperItems = items;
    }

    public SmartLockMagicHelper getSmartLockMagicHelper() {
        return smartLockMagicHelper;
    }

    public List<SmartLockMagicHelperItem> getSmartLockMagicHelperItems() {
        return smartLockMagicHelperItems;
    }
}
