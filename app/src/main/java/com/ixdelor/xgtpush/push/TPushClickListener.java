/*
 * A one-method callback interface that is handed a message string.
 */
package com.ixdelor.xgtpush.push;

public interface TPushClickListener {
    void pushClick(String message);
}
