/*
 * Writes a value into a boolean field through Field.set, which unboxes a Boolean and rejects null.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;

class BooleanSetter implements IPropertySetter {

	@Override
	public void setValue(Field field, Object obj, Object value) throws IllegalArgumentException, IllegalAccessException {
		field.set(obj, value);		
	}
}
