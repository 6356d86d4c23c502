/*
 * Callback that receives two lists once they are loaded, passed as first and second.
 */
package com.mivorio.dev31753.app106535;

import java.util.List;

abstract public interface ListsCallback {
    void onListsLoaded(List first, List second);
}
