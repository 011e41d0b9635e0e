/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.milavia.library.activities;

public class StandardListActivity {
}
