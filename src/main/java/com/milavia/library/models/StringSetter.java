/*
 * Assigns the value to the field by reflection unchanged; Field.set throws
 * IllegalArgumentException when the value's type does not fit the field.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;

class StringSetter implements IPropertySetter {

	@Override
	public void setValue(Field field, Object obj, Object value)
			throws IllegalArgumentException, IllegalAccessException {
		field.set(obj, value);
	}

}
