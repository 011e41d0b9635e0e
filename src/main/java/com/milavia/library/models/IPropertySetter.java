/*
 * Package-private strategy that writes one value into a reflected field of an object.
 */
package com.milavia.library.models;

import java.lang.reflect.Field;

interface IPropertySetter {
	
	public void setValue(Field field, Object obj, Object value) throws IllegalArgumentException, IllegalAccessException;	

}
