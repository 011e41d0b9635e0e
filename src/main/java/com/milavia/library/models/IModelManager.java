/*
 * Contract for saving objects and for loading them by class name from named property values.
 */
package com.milavia.library.models;

public interface IModelManager {

	public void save(Object obj);
	public Object getValue(String prop);
	public Object load(String className) throws Exception;
	
	
}
