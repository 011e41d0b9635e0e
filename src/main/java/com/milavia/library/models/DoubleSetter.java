/*
 * Writes a value into a double field through Field.set, which unwraps the wrapper value and may
 * widen it.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;

class DoubleSetter implements IPropertySetter {

	@Override
	public void setValue(Field field, Object obj, Object value) throws IllegalArgumentException, IllegalAccessException {
		field.set(obj, value);		
	}
}
