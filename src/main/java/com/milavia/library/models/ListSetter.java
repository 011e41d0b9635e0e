/*
 * Writes a List value into a field declared as java.util.List; Field.set rejects values of other
 * types.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;

class ListSetter implements IPropertySetter {

	@Override
	public void setValue(Field field, Object obj, Object value) throws IllegalArgumentException, IllegalAccessException {
		field.set(obj, value);		
	}
}
