/*
 * Builds model objects by reflection from a fixed table of values filled in the constructor. load
 * instantiates a named class and copies each table entry into the public field with the same name,
 * while getValue reads the table directly.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

public class WebJsonManager extends BaseModelManager {
	
	/**
	 * Keys must match public field names exactly, case included; numbers are stored boxed, as
	 * Integer 49 and Float 26.5.
	 */
	Hashtable<String, Object> _testStuff = new Hashtable<String, Object>();
	
	public WebJsonManager() {
		super();
		_testStuff.put("Name", "My Name");
		_testStuff.put("Email", "My Email");
		_testStuff.put("Bio", "My Bio");
		_testStuff.put("Languages", new ArrayList<String>());
		_testStuff.put("Specialties", new ArrayList<String>());
		_testStuff.put("Degrees", new ArrayList<String>());
		_testStuff.put("Rating", "My Rating");
		_testStuff.put("QuestionsAnswered",49);
		_testStuff.put("AcceptSystemClients",false);
		_testStuff.put("Price",26.5f);
		_testStuff.put("ProviderNumber","AA#Dj");
	}
	
	@Override
	public Object load(String type) throws Exception {
		// The type must be a fully qualified class name with a public no-argument constructor. For
		// ProviderProfileModel only Languages, Specialties and Degrees match; the other keys
		// differ in case or name and are skipped. The lists are assigned by reference, so every
		// loaded object shares the same ArrayList instances held in the table.
		Class<?> theClass = Class.forName(type);
		Object obj = theClass.newInstance();
		//use hashtable to construct object. Keys that name no public field of the class are
		// skipped.
		for(String key : _testStuff.keySet()) {
			Field field;
			try {
				field = theClass.getField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			field.set(obj, _testStuff.get(key));
		}
		return obj;
	}

	@Override
	public void save(Object obj) {	
	}

	@Override
	public Object getValue(String fieldName) {
		// Returns null for a name not in the table.
		return _testStuff.get(fieldName);
	}
}
