/*
 * Lifecycle contract shared by the data managers.
 */
package com.milavia.library.datamanagers;

public interface IDataManager {
    void update(Object model);
    boolean save();
    void load();
    void open();
    void close();
}
