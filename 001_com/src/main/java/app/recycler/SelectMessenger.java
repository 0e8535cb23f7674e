/*
 * Posts a message to the application handler when an item is selected, carrying the stored
 * callback, the container and two indices derived from the item's position.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

final class SelectMessenger implements CollectionContainer.SelectListener {
    
    private CollectionContainer owner;
    private Function callback;
    
    SelectMessenger(CollectionContainer container, Function function) {
        owner = container;
        callback = function;
    }
    
    @Override
    public final void onItemSelected(int position) {
        // With no callback, the selection is ignored.
        if (callback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle(2);
            bundle.putSerializable("key0", owner);
            // The data source converts the flat position; element 0 goes under key1 and element 1
            // under key2.
            int[] itemRef = owner.dataSource.toSectionIndices(position);
            bundle.putSerializable("key1", itemRef[0]);
            bundle.putSerializable("key2", itemRef[1]);
            msg.setData(bundle);
            KonyMain.getHandler().sendMessage(msg);
        }
    }
    
}
