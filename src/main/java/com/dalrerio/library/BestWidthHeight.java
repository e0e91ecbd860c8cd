/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalrerio.library;

public class BestWidthHeight {

}
