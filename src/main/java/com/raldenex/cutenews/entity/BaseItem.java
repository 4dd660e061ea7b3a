/*
 * Common type for list rows; the adapter tells rows apart by checking which subclass each item is.
 */
package com.raldenex.cutenews.entity;

public class BaseItem {
}
