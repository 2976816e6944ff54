/*
 * An empty public class with no fields or methods.
 */
package com.belnolor.agpswidget;

public class EmptyHolder {
}
