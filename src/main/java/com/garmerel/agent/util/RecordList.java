package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordList implements Iterable{

		private final List items;
		private ExecutionTime lastItem;
						
		public RecordList(){
			this.items = new ArrayList();
		}
		
		private void add(ExecutionTime item){
			this.items.add(item);
		
		}	
		
		public final int size() {
			return items.size();
		}

		public final ExecutionTime get(int index) {
			return (ExecutionTime) items.get(index);
		}
		
		@Override
		public Iterator iterator() {
			// The iterator reads through size and get, so items added after it was made are still
			// visited.
			return new RecordListIterator(this);
		}
		
		private void setLastItem(ExecutionTime item){
			lastItem = item;
		}
		
		private ExecutionTime getLastItem(){
			return this.lastItem;
		}

		
		public String toString(){
			StringBuilder sb = new StringBuilder();
			
			Iterator it = items.iterator();
			while(it.hasNext()){
				ExecutionTime item = (ExecutionTime)it.next();
				sb.append(item + "\n");
			}
			// lastItem is printed after all items and prints as "null" when unset.
			sb.append(lastItem + "\n");
			return sb.toString();
					
		}
		
	
	}
