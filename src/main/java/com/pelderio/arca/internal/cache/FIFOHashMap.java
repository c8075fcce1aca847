/*
 * Keeps key-value entries in a HashMap and links them into a doubly linked put order through
 * neighbour keys held in each wrapper, with firstIn and lastIn as the two ends. Putting an
 * existing key moves it to the tail and refreshes its timestamp, so removeFirstIn drops the entry
 * put least recently. When the timeout is above zero, getObject treats entries older than it as
 * gone and unlinks them. Links store keys, so each step along the chain is a map lookup, and the
 * class does no locking of its own.
 */
package com.pelderio.arca.internal.cache;

import com.pelderio.arca.ARCALogService;

import java.util.HashMap;

class FIFOHashMap{
	private HashMap map;
	private long objectTimeOut;
	/**
	 * Head (oldest put) and tail (newest put) of the chain; both are null when the map is empty.
	 */
	private ObjectWrapper firstIn;
	private ObjectWrapper lastIn;

	private class ObjectWrapper{

		/**
		 * Neighbour keys rather than references; a null nextKey marks the tail and a null
		 * previousKey marks the head.
		 */
		private Object nextKey;
		private Object previousKey;
		private long lastModified;
		private Object wrappedKey;
		private Object wrappedValue;

		ObjectWrapper(Object pKey, Object pValue){
			wrappedKey = pKey;
			wrappedValue = pValue;
		}

		public String toString(){
			StringBuffer buffer=new StringBuffer();
			buffer.append("{ ");
			buffer.append("PreviousKey='");
			buffer.append(previousKey);
			buffer.append("', ");
			buffer.append("Key='");
			buffer.append(wrappedKey);
			buffer.append("', ");
			buffer.append("Object='");
			buffer.append(wrappedValue);
			buffer.append("', ");
			buffer.append("NextKey='");
			buffer.append(nextKey);
			buffer.append("' }");
			return buffer.toString();
		}
	}

	FIFOHashMap(int pInitialCapacity){
	  this(pInitialCapacity,0L);
	}

	FIFOHashMap(int pInitialCapacity,long pObjectTimeOut){
	   // With load factor 1 the table holds at least pInitialCapacity entries before it grows.
	   this.map=new HashMap(pInitialCapacity,1f);
	   this.objectTimeOut=pObjectTimeOut;
	}

	boolean containsKey(Object pKey){
	   return map.containsKey(pKey);
	}

	Object getObject(Object pKey){
		ObjectWrapper objectWrapper =(ObjectWrapper)map.get(pKey);
		if(objectWrapper ==null){
			return null;
		}
		else{
			// Expiry example: an entry put at t=1000 with timeout 500 stays readable until t=1500
			// and is removed on the first read after that. A timeout of 0 disables expiry.
			if (objectTimeOut>0 && System.currentTimeMillis() > (objectWrapper.lastModified + objectTimeOut)){
				removeByKey(pKey);
				return null;
			}
			else{
				return objectWrapper.wrappedValue;
			}
		}
	}

	int putObject(Object pKey, Object pValue){
		ObjectWrapper objectWrapper= null;
	   // A null key or value returns 0 and changes nothing; 1 means the entry was stored.
	   if (pKey != null && pValue != null){
	   		objectWrapper = (ObjectWrapper)map.get(pKey);
	   		if (objectWrapper != null ){
	   			objectWrapper.wrappedValue = pValue;
	   			// Re-putting a key that is not already the tail unlinks it and relinks it after
	   			// lastIn, making it the newest entry. Here next is non-null because only the tail
	   			// lacks a successor.
	   			if(objectWrapper != lastIn){
	   				ObjectWrapper next = (ObjectWrapper)map.get(objectWrapper.nextKey);
	   				ObjectWrapper previous = (ObjectWrapper)map.get(objectWrapper.previousKey);

	   				if(previous != null){
	   					 previous.nextKey = next.wrappedKey;
	   					 next.previousKey = previous.wrappedKey;
	   				}
	   				else{
	   					 // No predecessor means this entry was the head, so its successor becomes
	   					 // firstIn.
	   					 next.previousKey = null;
	   					 firstIn = next;
	   				}
	   				objectWrapper.nextKey = null;
	   				lastIn.nextKey = objectWrapper.wrappedKey;
	   				objectWrapper.previousKey = lastIn.wrappedKey;
	   				lastIn = objectWrapper;
	   			}
	   		}
	   		else{
	   			objectWrapper = new ObjectWrapper(pKey,pValue);
	   			if (firstIn == null){
	   				firstIn = objectWrapper;
	   				lastIn = objectWrapper;
	   			}
	   			else{
	   				lastIn.nextKey = objectWrapper.wrappedKey;
	   				objectWrapper.previousKey = lastIn.wrappedKey;
	   				lastIn = objectWrapper;
	   			}
	   		}
	   		// New and updated entries both get a fresh timestamp, which restarts their timeout.
	   		objectWrapper.lastModified = System.currentTimeMillis();
	   		map.put(pKey,objectWrapper);
	  }
	  else{
	  	return 0;
	  }
	  return 1;
	}

	/**
	 * A null or unknown key is only logged at alert level; nothing is thrown.
	 */
	void removeByKey(Object pKey){
		ObjectWrapper objectWrapper = null;
		if(pKey == null){
			ARCALogService.alert("[Cache] FIFOHashMap.removeByKey() - Key is null");
		}
		else{
			objectWrapper = (ObjectWrapper)map.get(pKey);
			if(objectWrapper == null){
				ARCALogService.alert("[Cache] FIFOHashMap.removeByKey() - Key '"+pKey+"' - Key not found");
			}
			else{
			  // A single entry is both ends, so both ends are cleared and the map is emptied
			  // directly.
			  if(map.size() == 1){
			  	firstIn = lastIn = null;
			  	map.clear();
			  	return;
			  }
			  else if(objectWrapper == lastIn){
			  	// Removing the tail promotes its predecessor, which exists because the size is
			  	// above one.
			  	lastIn = (ObjectWrapper)map.get(objectWrapper.previousKey);
			  	lastIn.nextKey=null;
			  }
			  else if(objectWrapper == firstIn){
			  	firstIn = (ObjectWrapper)map.get(objectWrapper.nextKey);
			  	firstIn.previousKey=null;
			  }
			  else{
			  	ObjectWrapper next = (ObjectWrapper)map.get(objectWrapper.nextKey);
			  	ObjectWrapper previous = (ObjectWrapper)map.get(objectWrapper.previousKey);
			  	previous.nextKey = next.wrappedKey;
			  	next.previousKey = previous.wrappedKey;
			  }
				// The map entry is removed only after relinking, because the neighbour lookups
				// above need it.
				map.remove(pKey);
			}
		}
	}

	/**
	 * Evicts the head, the entry put longest ago; on an empty map it only logs and returns.
	 */
	void removeFirstIn(){
		Object key = null;
		if(firstIn==null){
			ARCALogService.alert("[Cache] FIFOHashMap.removeFirstIn() - Object FirstIn is not valued");
			return;
		}
		key = firstIn.wrappedKey;
		if(firstIn.nextKey == null){
			firstIn = lastIn = null;
		}
		else{
		  firstIn = (ObjectWrapper)map.get(firstIn.nextKey);
		  firstIn.previousKey = null;
	}
	map.remove(key);
	}

	protected int size(){
		return map.size();
	}

	public String toString(){
		if(map.isEmpty()){
			return "{}";
		}
		Object key = null;
		ObjectWrapper object = null;
		StringBuffer buffer=new StringBuffer();
		buffer.append("{");
		// Walks from the head along nextKey, so the output runs in put order, oldest first.
		key = firstIn.wrappedKey;
		while (key != null){
			object = (ObjectWrapper)map.get(key);
			buffer.append("(");
			buffer.append("Key='");
			buffer.append(key);
			buffer.append("')");
			buffer.append("(");
			buffer.append("Object='");
			buffer.append(object);
			buffer.append("')");
			key = object.nextKey;
		}
		buffer.append("}");
		return buffer.toString();
	}

}
