/*
 * Keeps a small map from integer keys to values in two parallel arrays, each held as an Object and
 * built from byte, short, int, float or Object elements as picked by the type codes 1 to 5 given
 * to the constructor. Lookups by key go through indexOfKey, a linear scan of the first size keys,
 * and the put, get and remove methods use it to find a slot before casting the arrays to the type
 * their code names. Entries keep insertion order unless putToIndex places one at a chosen
 * position, and removal shifts later entries left. getFreeKey sorts a copy of the keys with a
 * private quicksort to pick an unused key.
 */
package unnamed;

public final class MultiTypeMap {
	public byte keyType = 1;//5=Object
	public byte valueType = 1;//5=Object
	private Object keys;
	public Object values;
	/**
	 * Matches the current length of both arrays; grow raises it in steps of 10.
	 */
	private int capacity;
	/**
	 * Public count of live entries; only slots 0 to size-1 of keys and values belong to the map,
	 * and anything past that is spare room.
	 */
	public int size;

	// Constructors
	public MultiTypeMap(byte keyType, byte valueType, int initialCapacity) {
		this.keyType = keyType;
		this.valueType = valueType;
		capacity = initialCapacity;
		size = 0;

 		// The key and value arrays are picked independently, so (3, 5, 8) gives an int[8] of keys
 		// beside an Object[8] of values. A capacity of 0 is accepted: the first insert sees size 0
 		// >= capacity 0 and grows both arrays to 10.
 		if (keyType == 1) {
			keys = new byte[initialCapacity];
		} else if (keyType == 2) {
			keys = new short[initialCapacity];
		} else if (keyType == 3) {
			keys = new int[initialCapacity];
		} else if (keyType == 4) {
			keys = new float[initialCapacity];
		} else if (keyType == 5) {
			keys = new Object[initialCapacity]; 
		} else {
			// Any code outside 1 to 5 is passed to ImageCache.fail instead of creating an array.
			ImageCache.fail("MapMultiType: key type error.");
		}

		if (valueType == 1) {
			values = new byte[initialCapacity];
		} else if (valueType == 2) {
			values = new short[initialCapacity];
		} else if (valueType == 3) {
			values = new int[initialCapacity];
		} else if (valueType == 4) {
			values = new float[initialCapacity];
		} else if (valueType == 5) {
			values = new Object[initialCapacity]; 
		} else {
			ImageCache.fail("MapMultiType: value type error.");
		}
	}//end of Constructor

	/**
	 * The casts rely on the matching type code; with any other code the cast throws
	 * ClassCastException.
	 */
	public final byte[] getByteKeys() {
		return (byte[])keys;
	}

	public final byte[] getByteValues() {
		return (byte[])values;
	}

	/**
	 * Widens each stored key to int, compares it with keyCode and returns the first matching slot,
	 * or -1. Only key types 1 to 3 are searched; with any other key type and a non-empty map the
	 * loop reaches ImageCache.fail.
	 */
	public final int indexOfKey(int keyCode) {
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (keyType == 1) {
				if (((byte[])keys)[i] == keyCode) {
					index = i;
					break;
				}
			} else if (keyType == 2) {
				if (((short[])keys )[i] == keyCode) {
					index = i;
					break;
				}
			} else if (keyType == 3) {
				if (((int[])keys)[i] == keyCode) {
					index = i;
					break;
				}
			} else {
				ImageCache.fail("getKeyIndex: key type error.");
			}
		}
		return index;
	}

	public final boolean containsKey(int keyCode) {
		int index;
		index = indexOfKey(keyCode);
		if (index != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Allocates arrays 10 slots longer than capacity and copies only the first size entries, so
	 * capacity 10 with 10 entries becomes 20 with the old entries in slots 0 to 9. Keys and values
	 * grow in the same call so their lengths stay equal.
	 */
	private void grow() {
		int i;
		if (keyType == 1) {
			byte[] temp = new byte[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((byte[])keys)[i];
			}
			keys = temp;
		} else if (keyType == 2) {
			short[] temp = new short[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((short[])keys)[i];
			}
			keys = temp;
		} else if (keyType == 3) {
			int[] temp = new int[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((int[])keys)[i];
			}
			keys = temp;
		} else if (keyType == 4) {
			float[] temp = new float[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((float[])keys)[i];
			}
			keys = temp;
		} else if (keyType == 5) {
			Object[] temp = new Object[capacity + 10]; 
			for (i = 0; i < size; i++) {
				temp[i] = ((Object[])keys)[i];
			}
			keys = temp;
		} else {
			ImageCache.fail("incSize: key type error.");
		}

		if (valueType == 1) {
			byte[] temp = new byte[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((byte[])values)[i];
			}
			values = temp;
		} else if (valueType == 2) {
			short[] temp = new short[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((short[])values)[i];
			}
			values = temp;
		} else if (valueType == 3) {
			int[] temp = new int[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((int[])values)[i];
			}
			values = temp;
		} else if (valueType == 4) {
			float[] temp = new float[capacity + 10];
			for (i = 0; i < size; i++) {
				temp[i] = ((float[])values)[i];
			}
			values = temp;
		} else if (valueType == 5) {
			Object[] temp = new Object[capacity + 10]; 
			for (i = 0; i < size; i++) {
				temp[i] = ((Object[])values)[i];
			}
			values = temp;
		} else {
			ImageCache.fail("incSize: value type error.");
		}
		capacity += 10;
	}

	// Public methods
	public final void clear() {
		// Only resets the count; old keys, values and Object references stay in the arrays until
		// later inserts overwrite them.
		size = 0;
	}

	/**
	 * An existing key has its value replaced in place; a new key is appended at slot size. Key and
	 * value are both narrowed by cast to the array type, so put(1, 300) on byte values stores 44.
	 * Only value types 1 to 3 take this path; float and Object values have their own put methods.
	 */
	public final void put(int keyCode, int value) {
		int index;
		index = indexOfKey(keyCode);

		if (index != -1) {
			if (valueType == 1) {
				((byte[])values)[index] = (byte)value;
			} else if (valueType == 2) {
				((short[])values)[index] = (short)value;
			} else if (valueType == 3) {
				((int[])values)[index] = value;
			} else {
				ImageCache.fail("put: value type error.");
			}
			return;
		} else {
			// Slot size must exist before it is written, so with size 10 and capacity 10 the
			// arrays grow to 20 first.
			if (size >= capacity) grow();

			if (keyType == 1) {
				((byte[])keys)[size] = (byte)keyCode ;
			} else if (keyType == 2) {
				((short[])keys)[size] = (short)keyCode;
			} else if (keyType == 3) {
				((int[])keys)[size] = keyCode;
			} else {
				ImageCache.fail("put: key type error.");
			}

			if (valueType == 1) {
				((byte[])values)[size] = (byte)value;
			} else if (valueType == 2) {
				((short[])values)[size] = (short)value;
			} else if (valueType == 3) {
				((int[])values)[size] = value;
			} else {
				ImageCache.fail("put: value type error.");
			}
			size += 1;
		}
	}//end of method put

	/**
	 * Same append-or-replace steps as put, for a float value array with key types 1 to 3.
	 */
	public final void putFloatValue(int keyCode, float value) {
		int index;
		index = indexOfKey(keyCode);

		if (index != -1) {
			if (valueType == 4 ) {
				((float[])values)[index] = value;
			} else {
				ImageCache.fail("put: value type error.");
			}
			return;
		} else {
			if (size >= capacity)
				grow();

			if (keyType == 1) {
				((byte[])keys)[size] = (byte)keyCode;
			} else if (keyType == 2) {
				((short[])keys)[size] = (short)keyCode;
			} else if (keyType ==   3 ) {
				((int[])keys)[size] = keyCode;
			} else {
				ImageCache.fail("put: key type error.");
			}

			if (valueType == 4) {
				((float[])values)[size] = value;
			} else {
				ImageCache.fail("put: value type error.");
			}
			size += 1;
		}
	}//end of method putFloatValue
			

	/**
	 * Same append-or-replace steps as put, storing the given reference in an Object value array.
	 */
	public final void putObjectValue(int keyCode, Object value) {
		int index;
		index = indexOfKey(keyCode);

		if (index != -1) {
			if (valueType == 5) {
				((Object[])values)[index] = value;
			} else {
				ImageCache.fail("put: value type error.");
			}
			return;
		} else {
			if (size >= capacity) grow();
			if (keyType == 1) {
				((byte[])keys)[size] = (byte)keyCode;
			} else if (keyType == 2) {
				((short[])keys)[size] = (short)keyCode;
			} else if (keyType == 3) {
				((int[])keys)[size] = keyCode;
			} else {
				ImageCache.fail("put: key type error.");
			}
			if (valueType == 5) {
				((Object[])values)[size] = value;
			} else {
				ImageCache.fail("put: value type error.");
			}
			size += 1;
		}
	}//end of method putObjectValue

	/**
	 * Inserts a new key at a chosen slot rather than at the end. Example: keys [1,2,3] and
	 * putToIndex(9, v, 1) raise size to 4, the loop copies slot 2 to 3 and slot 1 to 2, and slot 1
	 * then takes 9, giving [1,9,2,3]. index should lie between 0 and the old size.
	 */
	public final void putToIndex(int keyCode, Object value, int index) {
		int idx = indexOfKey(keyCode);
		int i;
		if (idx != -1) {
			if (value != null) {
				if (valueType == 5) {
					((Object[])values)[idx] = value;
				} else {
					ImageCache.fail("putToIndex: value type error.");
				}
				return;
			}
			// A null value for a key already present removes that entry instead of storing null.
			removeKey(keyCode);//reuse code
			return;
		} else {
			if (size >= capacity)
				grow();
			// size is raised before shifting so the loop starts at the new last slot and walks
			// down to index+1, moving each entry one place right.
			size += 1;
			for (i = size - 1; i > index; i--) {
				if (keyType == 1) {
					((byte[])keys)[i] = ((byte[])keys)[i-1];
				} else if (keyType == 2) {
					((short[])keys)[i] = ((short[])keys)[i-1];
				} else if (keyType == 3) {
					((int[])keys)[i] = ((int[])keys)[i-1];
				} else {
					ImageCache.fail("putToIndex: key type error.");
				}
				//-----------------------
				if (valueType == 5) {
					((Object[])values)[i] = ((Object[])values)[i-1];
				}  else {
					ImageCache.fail("putToIndex: value type error.");
				}
			}
			if (keyType == 1) {
				((byte[])keys)[index] = (byte)keyCode;
			} else if (keyType == 2) {
				((short[])keys)[index] = (short)keyCode;
			} else if (keyType == 3) {
				((int[])keys)[index] = keyCode;
			} else {
				ImageCache.fail("putToIndex: key type error.");
			}
			//-----------------------
			if (valueType == 5) {
				((Object[])values)[index] = value;
			} else {
				ImageCache.fail("putToIndex: value type error.");
			}
		}
	} 


	//---------- Get value 
	public final Object getValueObject(int keyCode) {
		// Returns null both for a missing key and for a stored null.
		int index = indexOfKey(keyCode);
		Object value = null;
		if (index != -1) {
			if (valueType == 5) {
				value = ((Object[])values)[index];
			} else {
				ImageCache.fail("getValueObject: value type error.");
			}
		}
		return value;
	}

	public final short getValueShort(int keyCode) {
		int index = indexOfKey(keyCode);
		// -1 is returned for a missing key, so a caller cannot tell it from a stored -1;
		// getValueFloat and getValueByte behave the same way.
		short value = -1;
		if (index != -1) {
			if (valueType == 2) {
				value = ((short[])values)[index];
			} else {
				ImageCache.fail("getValueShort: value type error.");
			}
		}
		return value;
	}

	public final float getValueFloat(int keyCode) {
		int index = indexOfKey(keyCode);
		float value = -1;
		if (index != -1) {
			if (valueType == 4) {
				value = ((float[])values)[index];
			} else {
				ImageCache.fail("getValueFloat: value type error.");
			}
		}
		return value;
	}


	public final byte getValueByte(int keyCode) {
		int index = indexOfKey(keyCode);
		byte value = -1;
		if (index != -1) {
			if (valueType == 1) {
				value = ((byte[])values)[index];
			} else {
				ImageCache.fail("getValueByte: value type error.");
			}
		}
		return value;
	}//end of method getValueByte

//----------------------------------------//get key
	//get free key
	public final int getFreeKey() {
   		// Works on a sorted copy and counts upward from the smallest key plus one while the next
   		// sorted key equals the candidate, stopping at the first gap. Keys {3,4,6} give 4, then 5,
   		// then a break because 5 differs from 6, returning 5. When there is no gap the last
   		// element still adds one, so {3} gives 5 and {3,4} gives 6. Values below the smallest key
   		// are never offered.
   		byte[] keysByte; 
		short[] keysShort; 
		int[] keysInt; 
		int freeKey = -1;

		if (keyType == 1) {
			keysByte = getSortedKeysByte();
			// An empty map yields 0. The result is an int and is not limited to the key type's
			// range; put narrows it by cast.
			freeKey = keysByte.length == 0 ?
				0 : keysByte[0] + 1;
			for (int i = 0; i < keysByte.length; i++) {
				// On the last element there is no next key to compare, so the candidate is always
				// incremented.
				if(i != keysByte.length-1 && freeKey != keysByte[i+1]) {
					break;
				}
				freeKey++;
			}
		} else if (keyType == 2) {
			keysShort = getSortedKeysShort();
			freeKey = keysShort.length == 0 ?
				0 : keysShort[0]+1;
			for (int i = 0; i < keysShort.length; i++) {
				if(i != keysShort.length - 1 && freeKey != keysShort[i + 1]) {
					break;
				}
				freeKey++;
			}
		} else if (keyType == 3) {
			keysInt = getSortedKeysInt();
			freeKey = keysInt.length == 0 ?
				0 : keysInt[0]+1;
			for (int i = 0; i < keysInt.length; i++) {
				if(i != keysInt.length - 1 && freeKey != keysInt[i + 1]) {
					break;
				}
				freeKey++;
			}
		} else {
		  ImageCache.fail("getFreeKey: key type error.");
		}
		return freeKey;
	}//end of method getFreeKey
	
	//get sorted keys kind b internal use
	private byte[] getSortedKeysByte() {
		if (keyType != 1) {
			ImageCache.fail("getSortedKeysByte: key type error.");
		}

		// Copies only the live keys, so spare slots are left out and the stored order stays
		// untouched.
		byte[] sortedKeys = new byte[size];

		for(int i = 0; i < size; i++) {
			sortedKeys[i] = ((byte[])keys)[i];
		}

		sortBytes(sortedKeys);

		return sortedKeys;
	}//end of method getSortedKeysByte
	
	private short[] getSortedKeysShort() {
		if (keyType != 2) {
			ImageCache.fail("getSortedKeysShort: key type error.");
		}

		short[] sortedKeys = new short[size];

		for(int i = 0; i < size; i++) {
			sortedKeys[i] = ((short[])keys)[i];
		}

		sortShorts(sortedKeys);

		return sortedKeys;
	}//end of method getSortedKeysShort
	
	private int[] getSortedKeysInt() {
		if (keyType != 3) {
			ImageCache.fail("getSortedKeysInt: key type error.");
		}

		int[] sortedKeys = new int[size];

		for(int i = 0; i < size; i++) {
			sortedKeys[i] = ((int[])keys)[i];
		}

		sortInts(sortedKeys);

		return sortedKeys;
	}//end of method private int[] getSortedKeysInt()
//----------------------------------------

	private byte getKeyByteByValue(Object value) {//not perfect: algorithm
		// Finds the first entry whose Object value is the same reference as value, comparing with
		// == and not equals. Each step calls getValueObject, which scans the keys again, so the
		// cost grows with the square of size. Returns -1 when nothing matches.
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (keyType == 1) {
				if (valueType == 5) {
					if (value == getValueObject(((byte[])keys)[i])) {
						index = i;
						break;
					}
				} else {
					ImageCache.fail("getKeyByteByValue: value type error.");
				}
			} else {
				ImageCache.fail("getKeyByteByValue: key type error.");
			}
		}
		if (keyType == 1) {
			if (index == -1) {
				return -1;
			}
			return ((byte[])keys)[index];
		}
		ImageCache.fail("getKeyByteByValue: key type error.");
		return -1;
	}//end of method getKeyByteByValue

	/**
	 * Same identity search as the byte version, for short keys.
	 */
	private short getKeyShortByValue(Object value) {
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (keyType == 2) {
				if (valueType == 5) {
					if (value == getValueObject(((short[])keys)[i])) {
						index = i;
						break;
					}
				} else {
					ImageCache.fail("getKeyShortByValue: value type error.");
				}
			} else {
				ImageCache.fail("getKeyShortByValue: key type error.");
			}
		}
		if (keyType == 2) {
			if (index == -1) {
				return -1;
			}
			return ((short[])keys)[index];
		}
		ImageCache.fail("getKeyShortByValue: key type error.");
		return -1;
	}//end of method getKeyShortByValue

	/**
	 * Same identity search as the byte version, for int keys.
	 */
	private int getKeyIntByValue(Object value) {
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (keyType == 3) {
				if (valueType == 5) {
					if (value == getValueObject(((int[])keys)[i])) {
						index = i;
						break;
					}
				} else {
					ImageCache.fail("getKeyIntByValue: value type error.");
				}
			} else {
				ImageCache.fail("getKeyIntByValue: key type error.");
			}
		}
		if (keyType == 3) {
			if (index == -1) {
				return -1;
			}
			return ((int[])keys)[index];
		}
		ImageCache.fail("getKeyIntByValue: key type error.");
		return -1;
	}//end of method getKeyIntByValue

	/**
	 * Shifts every entry after the removed one a slot left. Example: keys [1,9,2,3] with
	 * removeKey(9) find slot 1, move 2 and 3 left to give [1,2,3,3], then drop size to 3. A
	 * missing key leaves the map unchanged.
	 */
	public final void removeKey(int keyCode) {
		int i, index;
		index = indexOfKey(keyCode);
		if (index != -1) {
			if (index + 1 < size) {
				for (i = index + 1; i < size; i++) {
					if (keyType == 1) {
						((byte[])keys)[i-1] = ((byte[])keys)[i];
					} else if (keyType == 2) {
						((short[])keys)[i-1]= ((short[])keys)[i];
					} else if (keyType == 3) {
						((int[])keys)[i-1] = ((int[])keys)[i];
					} else {
						ImageCache.fail("removeKey: key type error.");
					}
					if (valueType == 1) {
						((byte[])values)[i - 1] = ((byte[])values)[i];
					} else if (valueType == 2) {
						((short[])values)[i - 1] = ((short[])values)[i];
					} else if (valueType == 3) {
						((int[])values)[i - 1] = ((int[])values)[i];
					} else if (valueType == 4) {
						((float[])values)[i - 1] = ((float[])values)[i];
					} else if (valueType == 5) {
						((Object[])values)[i - 1] = ((Object[])values)[i];
					} else {
						ImageCache.fail("removeKey: value type error.");
					}
				}
			}
			// After the decrement size points at the vacated last slot, which is reset to -1, or
			// to null for Object values so the map no longer holds that reference.
			size -= 1;
			//initValueAt:
			if (keyType == 1) {
				((byte[])keys)[size] = -1;
			} else if (keyType == 2) {
				((short[])keys)[size] = -1;
			} else if (keyType == 3) {
				((int[])keys)[size] = -1;
			} else {
				ImageCache.fail("removeKey: key type error.");
			}
			//---------
			if (valueType == 1) {
				((byte[])values)[size] = -1;
			} else if (valueType == 2) {
				((short[])values)[size] = -1;
			} else if (valueType == 3) {
				((int[])values)[size] = -1;
			} else if (valueType == 4) {
				((float[])values)[size] = -1;
			} else if (valueType == 5) {
				((Object[])values)[size] = null;
			} else {
				ImageCache.fail("removeKey: value type error.");
			}
		}
	}//end of method removeKey

	/**
	 * When the value is not found the key lookup returns -1, which may itself be a key, so the
	 * entry is removed only when it holds the value.
	 */
	public final void removeValue(Object value) {//not perfect: algorithm
		int keyCode;
		// Only the first entry holding this exact reference is removed. Key types 4 and 5 go to
		// ImageCache.fail.
		if (keyType == 1) {
			if (getValueObject(keyCode = getKeyByteByValue(value)) == value) removeKey(keyCode);
		} else if (keyType == 2) {
			if (getValueObject(keyCode = getKeyShortByValue(value)) == value) removeKey(keyCode);
		} else if (keyType == 3) {
			if (getValueObject(keyCode = getKeyIntByValue(value)) == value) removeKey(keyCode);
		} else if (keyType == 4) {
			ImageCache.fail("removeValue: key type not implemented yet.");
		} else if (keyType == 5) {
			ImageCache.fail("removeValue: key type not implemented yet.");
		} else {
			ImageCache.fail("removeValue: key type error.");
		}
	}//end of method removeValue 
//----------------------------------------
	private static void sortBytes(byte[] array) {
		// An empty array passes range 0 to -1, which the range method skips.
		sortBytesRange(array, 0, array.length-1);
	}

	/**
	 * Recursive quicksort over the inclusive range; on input that is already sorted each partition
	 * splits off only one element, so recursion depth can reach the array length.
	 */
	private static void sortBytesRange(byte[] array, int leftIndex, int rightIndex){
		if (leftIndex < rightIndex) {
			int partitionIndex = partitionBytes(array, leftIndex, rightIndex);
			sortBytesRange(array, leftIndex, partitionIndex - 1);
			sortBytesRange(array, partitionIndex + 1, rightIndex);
		}
	}

	/**
	 * Uses the leftmost element as pivot. rightIndex moves down past larger values, leftIndex
	 * moves up past values no greater, and a swap happens when both stop. Example: [3,1,4,2] with
	 * pivot 3 advances left to slot 2, swaps 4 and 2 to get [3,1,2,4], then moves right down to 2
	 * where the indexes meet.
	 */
	private static int partitionBytes(byte[] array, int leftIndex, int rightIndex) {
		int pivotIndex = leftIndex;
		byte pivot = array[pivotIndex];
		while (leftIndex < rightIndex) {
			if(array[rightIndex] > pivot) {
				rightIndex--;
			} else if(array[leftIndex] <= pivot) {
				leftIndex++;
			} else {
				swapBytes(array, leftIndex, rightIndex);
			}
		}
		// Where the indexes meet the slot holds a value no greater than the pivot, so swapping the
		// pivot there puts smaller-or-equal values to its left and larger ones to its right; the
		// example ends as [2,1,3,4] with 2 returned.
		swapBytes(array, pivotIndex, rightIndex);
		return rightIndex;
	}

	private static void swapBytes(byte[] array, int i, int j) {
		byte temp = array[i];
		array[i] = array[j];
		array[j] = temp;
	}
//----------------------------------------
	private static void sortShorts(short[] array) {
		// Same quicksort as the byte version, for short keys.
		sortShortsRange(array, 0, array.length-1);
	}

	private static void sortShortsRange(short[] array, int leftIndex, int rightIndex){
		if (leftIndex < rightIndex) {
			int partitionIndex = partitionShorts(array, leftIndex, rightIndex);
			sortShortsRange(array, leftIndex, partitionIndex - 1);
			sortShortsRange(array, partitionIndex + 1, rightIndex);
		}
	}

	private static int partitionShorts(short[] array, int leftIndex, int rightIndex) {
		int pivotIndex = leftIndex;
		short pivot = array[pivotIndex];
		while (leftIndex < rightIndex) {
			if(array[rightIndex] > pivot){
				rightIndex--;
			} else if(array[leftIndex] <= pivot) {
				leftIndex++;
			} else {
				swapShorts(array, leftIndex, rightIndex);
			}
		}
		swapShorts(array, pivotIndex, rightIndex);
		return rightIndex;
	}

	private static void swapShorts(short[] array, int i, int j) {
		short temp = array[i];
		array[i] = array[j];
		array[j] = temp;
	}
//----------------------------------------
	private static void sortInts(int[] array) {
		// Same quicksort as the byte version, for int keys.
		sortIntsRange(array, 0, array.length-1);
	}

	private static void sortIntsRange(int[] array, int leftIndex, int rightIndex){
		if (leftIndex < rightIndex) {
			int partitionIndex = partitionInts(array, leftIndex, rightIndex);
			sortIntsRange(array, leftIndex, partitionIndex - 1);
			sortIntsRange(array, partitionIndex + 1, rightIndex);
		}
	}

	private static int partitionInts(int[] array, int leftIndex, int rightIndex) {
		int pivotIndex = leftIndex;
		int pivot = array[pivotIndex];

		while (leftIndex < rightIndex) {
			if(array[rightIndex] > pivot){
				rightIndex--;
			} else if(array[leftIndex] <= pivot) {
 				leftIndex++;
			} else {
				swapInts(array, leftIndex, rightIndex);
			}
		}
		swapInts(array, pivotIndex, rightIndex);

		return rightIndex;
	}

	private static void swapInts(int[] array, int i, int j) {
		int temp = array[i];
		array[i] = array[j];
		array[j] = temp;
	}
//----------------------------------------
}//end of class
