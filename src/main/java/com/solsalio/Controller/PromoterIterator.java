/*
 * Holds a copy of a list of ad items with a cursor that counts the items handed out, supporting
 * one-pass iteration through next and endless cycling through nextCircular.
 */
package com.solsalio.Controller;

import com.solsalio.ad.AdItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告队列
 *
 */
public class PromoterIterator implements Iterator<AdItem>{

	private int position = 0;
	private ArrayList<AdItem> items = new ArrayList<AdItem>();
	
	public PromoterIterator(List<AdItem> list){
		items.addAll(list);
	}
	
	public int getPosition() {
		return position;
	}
	
	public AdItem getItem(int index){
		AdItem item = null;
		if(items != null){
			item = items.get(index);
		}
		return item;
	}
	
	public void addItems(List<AdItem> list){
		if(items == null){
			items = new ArrayList<AdItem>();
		}
		// position is left alone, so an exhausted iterator yields items again once more are added.
		items.addAll(list);
	}
	
	/**
	 * 获得list总大小
	 * @return 返回大小
	 */
	public int getSize(){
		return items == null ? 0 : items.size();
	}

	@Override
	public AdItem next() {
		AdItem item = null;
		if(hasNext()){
			// Past the end this returns null instead of throwing NoSuchElementException.
			item = items.get(position++);
		}
		return item;
	}
	
	/**
	 * 获得队列下一个循环值
	 * @return 返回下一个AdItem
	 */
	public AdItem nextCircular(){
		AdItem item = null;
		if(getSize() != 0){
			// Wraps the cursor: with 3 items and position 3 it becomes 0, returns item 0 and
			// leaves position at 1.
			position = position % getSize();
			item = items.get(position++);
		}
		return item;
	}
	
	/**
	 * position is one past the last item returned, so this gives that item, or null before the
	 * first call.
	 */
	public AdItem current(){
		AdItem item = null;
		if(position > 0 && position <= getSize()){
			item = items.get(position - 1);
		}
		return item;
	}

	@Override
	public boolean hasNext() {
		boolean result = false;
		if(items != null && position >= 0 && position < items.size()){
			result = true;
		}
		return result;
	}

	@Override
	public void remove() {
		// Removes the last returned item and steps position back, so the next item is not skipped.
		if(position > 0 && position <= getSize()){
			items.remove(--position);
		}
	}
}
