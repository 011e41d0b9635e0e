/*
 * Builds an object of a named class by reflection and fills each non-transient declared field with
 * the value that the subclass's getValue returns for that field name. The setter is chosen by the
 * field's declared type name.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseModelManager implements IModelManager {
	protected Hashtable<String, IPropertySetter> _methods = new Hashtable<String, IPropertySetter>();
	
	BaseModelManager() {
		_methods.put(String.class.getName(), new StringSetter());
		_methods.put(boolean.class.getName(), new BooleanSetter());
		_methods.put(int.class.getName(), new IntegerSetter());
		_methods.put(float.class.getName(), new FloatSetter());
		_methods.put(double.class.getName(), new DoubleSetter());
		_methods.put(List.class.getName(), new ListSetter());
	}

	@Override
	public Object load(String type) throws Exception {
		Class<?> theClass = Class.forName(type);
		Object obj = theClass.newInstance();
		Field fieldlist[] = theClass.getDeclaredFields();
		for (int i = 0; i < fieldlist.length; i++) {
			Field field = fieldlist[i];
			int foundMods = field.getModifiers();
			{
				// Static fields are filled too unless they are transient, as the constants in
				// ColleagueProfileModel and DocDetails are.
				if ((foundMods & Modifier.TRANSIENT) == Modifier.TRANSIENT)
					continue;				
				Object val = getValue(field.getName());
				String typeName = field.getType().getName();
				// A field type with no entry in _methods gets null from the table, so load throws
				// on it; a null value for a primitive field makes Field.set throw.
				_methods.get(typeName).setValue(field, obj, val);				
			}
		}
		return obj;		
	}
	
}
