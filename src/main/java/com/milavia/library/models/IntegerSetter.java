/*
 * Writes a value into an int field through Field.set, which unboxes an Integer and rejects null.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;

class IntegerSetter implements IPropertySetter {

	@Override
	public void setValue(Field field, Object obj, Object value) throws IllegalArgumentException, IllegalAccessException {
		field.set(obj, value);		
	}
}
