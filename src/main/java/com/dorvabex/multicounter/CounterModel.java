/*
 * Keeps an ordered list of counter names, a table from each name to its MutableInteger value, and
 * the selected index and name, and stores them in two RMS record stores. The "names" store holds
 * the count, the selected index and the names as UTF strings. The "counter" store holds the count
 * and then one int per name in list order, so values match names only by position and loadCounters
 * must run before loadValues. Every method that changes names or the selection saves through
 * saveCounters or saveAll, and every value change calls saveValues, so state is written right
 * after each edit.
 */
package com.dorvabex.multicounter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class CounterModel {
	/**
	 * Names in display order; currentidx indexes into this list.
	 */
	Vector v = new Vector();
	/**
	 * Maps each name to its value; add and rename refuse a name that is already a key here.
	 */
	Hashtable ht = new Hashtable();
	String current = "default";
	int currentidx = 0;
	
	private RecordStore rs = null;
	static final String REC_STOREVAL = "counter";
	static final String REC_STORENAMES = "names";
	
	/**
	 * The first save adds a record, and later saves overwrite the first record that an enumeration
	 * finds, so each store keeps one record.
	 */
	void saveToRecordStore(String name, byte[] b) {
		try {
			// The second parameter indicates that the record store should be
			// created if it does not exist
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(b, 0, b.length);
			}
			else {
				RecordEnumeration re = rs.enumerateRecords(null,null,false);		    
			    int rid = re.nextRecordId();
				rs.setRecord(rid, b, 0, b.length);
				re.destroy();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the store is empty or any RMS call fails; because create is true, a first
	 * run makes an empty store and returns null.
	 */
	byte[] loadRecord(String name) {
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return null;
			}
		    RecordEnumeration re = rs.enumerateRecords(null,null,false);
		    int rid = re.nextRecordId();
		    re.destroy();
			byte[] b = rs.getRecord(rid);
			rs.closeRecordStore();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	void saveValues()  {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			
			dos.writeInt(v.size());
			for(int i=0;i<v.size();i++) {
				String st = (String)v.elementAt(i);
				MutableInteger mi = (MutableInteger)ht.get(st); 
				// A name with no table entry is saved as 0, which keeps the values lined up with
				// the names list.
				int val = 0;
				if (mi != null) {
					val = mi.intValue();
				}
				dos.writeInt(val);
			}
			
			dos.flush();
			
			byte[]b = bos.toByteArray();
			saveToRecordStore(REC_STOREVAL, b);
		}
		catch(Exception e) {
			e.printStackTrace(); 
		}	
	}

	void saveCounters()  {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			
			dos.writeInt(v.size());
			dos.writeInt(currentidx);

			for(int i=0;i<v.size();i++) {
				String st = (String)v.elementAt(i);
				dos.writeUTF(st);
			}
			
			dos.flush();
			
			byte[]b = bos.toByteArray();
			saveToRecordStore(REC_STORENAMES, b);
		}
		catch(Exception e) {
			e.printStackTrace(); 
		}
	}
	
	void saveAll() {
		saveCounters();
		saveValues();
	}
	
	void loadValues() {
		try {
			byte[] b = loadRecord(REC_STOREVAL);
			if (b == null)
				return;
			
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bis);
			int size = dis.readInt();
			
			for(int i=0;i<size;i++) {
				// The i-th saved value is paired with the i-th name that loadCounters has already
				// read.
				String st = (String)v.elementAt(i);
				int val = dis.readInt();
				MutableInteger mi = new MutableInteger(val);
				ht.put(st, mi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void loadCounters() {
		try {
			byte[] b = loadRecord(REC_STORENAMES);
			if (b == null)
				return;
			
			ByteArrayInputStream bis = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bis);
			int size = dis.readInt();
			currentidx = dis.readInt();
			
			for(int i=0;i<size;i++) {
				String val = dis.readUTF();
				v.addElement(val);
			}
			// The selected name is restored from the saved index.
			current = (String)v.elementAt(currentidx);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	void load() {
		loadCounters();
		loadValues();
	}
	
	CounterModel() {	
		
		load();

		// When no names were loaded, the model is reset to a single counter named "default" with
		// value 0, and that state is written.
		if (v.size() == 0) {
			makeDefault();
			saveAll();
		}
	}
	
	int getNumberOfCounters() {
		return v.size();
	}
	
	static CounterModel instance;
	/**
	 * Created on the first call; each later call returns the same object.
	 */
	static CounterModel getInstance() {
		if (instance == null)
			instance = new CounterModel();
		
		return instance;
	}
	
	void nextCounter() {
		currentidx++;
		// Wraps around: with 3 counters, index 2 goes to 0, and prevCounter takes 0 back to 2.
		if (currentidx >= v.size())
			currentidx = 0;
		current = (String)v.elementAt(currentidx);
		saveCounters();
	}
	
	void prevCounter() {
		currentidx--;
		if (currentidx < 0)
			currentidx = v.size()-1;
		current = (String)v.elementAt(currentidx);
		saveCounters();
	}
	
	void addCounter(String newname) {
		// A name already in use is ignored; otherwise the new counter is appended, selected and
		// started at 0.
		if (ht.containsKey(newname))
			return;
		
		v.addElement(newname);
		currentidx = v.size()-1;
		current = newname;
		
		ht.put(newname, new MutableInteger(0)); 
		saveAll();
	}
	
	void renameCounter(String newname) {
		if (ht.containsKey(newname))
			return;
		
		// The value moves to the new name at the same list position; a missing entry becomes 0.
		MutableInteger i = (MutableInteger)ht.get(current);
		if (i == null)
			i = new MutableInteger(0);
		
		ht.remove(current);
		current = newname;
		v.setElementAt(current,currentidx);
		
		ht.put(current, i);
		
		saveAll();
	}
	
	void makeDefault() {
		v.removeAllElements();
		ht.clear();
		current = "default";
		currentidx = 0;
		v.addElement(current);
		ht.put(current, new MutableInteger(currentidx));
		
		saveAll();
	}
	
	void deleteCounter() {
		// Deleting the only counter resets the model to the single "default" counter rather than
		// leaving the list empty.
		if (v.size() == 1) {
			makeDefault();
			return;
		}
		
		v.removeElementAt(currentidx);
		
		// Removing the last entry moves the selection back one: with 3 counters, deleting index 2
		// leaves index 1 selected.
		if (currentidx >= v.size())
			currentidx = v.size()-1;
		
		// Uses the old name, so it must run before current is reassigned.
		ht.remove(current);
		current = (String)v.elementAt(currentidx);
		
		saveAll();
	}
	
	int getCurrentValue() {
		// Returns 0 when the current name has no entry.
		MutableInteger i = (MutableInteger)ht.get(current); 
		if (i != null)
			return i.intValue();
		else
			return 0;
	}
	
	String getCurrentName() {
		return current;
	}
	
	void setCurrentValue(int nval) {
	   MutableInteger ii = (MutableInteger)ht.get(current); 
		if (ii != null)
			ii.set(nval);
		
    	saveValues();
	}
	
	void incCounter() {
	   // A missing entry is left as it is, but the values are still saved.
	   MutableInteger ii = (MutableInteger)ht.get(current); 
	   if (ii != null) {
		   ii.inc();
	   }
	   
	   saveValues();
	}
	
	void decCounter() {
	   MutableInteger ii = (MutableInteger)ht.get(current);
	   if (ii != null)
		   ii.dec();
	   
	   saveValues();
	}
}
