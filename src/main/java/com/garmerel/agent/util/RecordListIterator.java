package com.garmerel.agent.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a RecordList by index; it does not detect changes made while iterating.
 */
class RecordListIterator implements Iterator {
		private RecordList list;
		private int index;
		
		
		RecordListIterator(RecordList list) {
			this.list = list;
			this.index=0;
		}
			
		@Override
		public boolean hasNext() {
			if(this.index < list.size()){
				return true;
			}else{
				return false;
			}
		}

		@Override
		public ExecutionTime next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}else{
				return list.get(index++);
			}
		}

		@Override
		public void remove() {
			// Removal is unsupported; the list can only grow through add.
			throw new UnsupportedOperationException();			
		}
		

}
