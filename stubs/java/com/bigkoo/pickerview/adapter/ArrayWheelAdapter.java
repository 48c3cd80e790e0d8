/*
 * Stand-in for com.contrarywind:Android-PickerView (com.bigkoo.pickerview.adapter.ArrayWheelAdapter),
 * which no Maven registry here serves. The list of items a WheelView shows.
 */
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }
}
