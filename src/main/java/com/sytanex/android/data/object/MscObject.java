/*
 * One public String field, speak, null until set.
 */
package com.sytanex.android.data.object;

public class MscObject {
	
	public String speak = null;
	
}
