/*
 * Package-private enum with two values, EXPAND and SHRINK, and no behaviour.
 */
package com.nordenia.igrasp.control;

enum MenuState {
	EXPAND,SHRINK
}
