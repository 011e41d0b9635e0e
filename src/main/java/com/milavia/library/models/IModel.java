/*
 * Marker interface with no members.
 */
package com.milavia.library.models;

public interface IModel {
}
