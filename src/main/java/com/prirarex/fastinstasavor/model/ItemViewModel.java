/*
 * Holds one live query over all stored items, highest id first, that UI observers can watch across
 * configuration changes.
 */
package com.prirarex.fastinstasavor.model;

import android.arch.lifecycle.ViewModel;

import io.objectbox.Box;
import io.objectbox.android.ObjectBoxLiveData;

public class ItemViewModel extends ViewModel {
    private ObjectBoxLiveData<Item> items;

    /**
     * The box is used only on the first call; later calls return the same live data whatever box
     * is passed.
     */
    public ObjectBoxLiveData<Item> getItems(Box<Item> box) {
        if (this.items == null) {
            this.items = new ObjectBoxLiveData<>(box.query().orderDesc(ItemEntityInfo.idProperty).build());
        }
        return this.items;
    }
}
