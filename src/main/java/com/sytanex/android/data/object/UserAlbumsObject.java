/*
 * Serializable page of albums: cLasttime, cNextone and cTotal, with cList nesting album entries as
 * a list of lists.
 */
package com.sytanex.android.data.object;

import java.io.Serializable;
import java.util.List;

/**
 * 个人相册列表
 */
public class UserAlbumsObject implements Serializable {
	private static final long serialVersionUID = 9098936729924749326L;
	
	public long cLasttime;
	
	public String cNextone;
	
	public int cTotal;
	
	public List<List<UserAlbumsListObject>> cList;

}
